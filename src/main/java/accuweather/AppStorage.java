/*
 * Keeps the app's state in device record stores through RecordStoreUtil. The preferences store
 * holds one integer string per slot. The locations store holds a default-location index as its
 * first record, then one '|'-joined location per record. Separate one-record stores hold an id, a
 * ticker id and a ticker text. Every method catches its own exceptions and reports failure only by
 * its return value (null, -1, "0", "" or a result code), or not at all. Location adds go through
 * addLocation, which runs hasLocation before appendLocation; removeLocation lowers the default
 * index before deleting an earlier location.
 */
package accuweather;

import java.util.Vector;

import javax.microedition.rms.RecordStoreFullException;

public final class AppStorage {

	/**
	 * Replaces the whole preferences store. Deleting the old store first makes saveRecords start
	 * empty, so the vector's order becomes the slot order that loadPreferenceInts reads back and
	 * that loadPreference and savePreference address by index. Errors are swallowed, so the caller
	 * gets no sign of failure.
	 */
	static final void savePreferenceVector(java.util.Vector prefsVector) {
		
		try {
			if(com.pelderen.handler.RecordStoreUtil.storeExists("preferences"))
				com.pelderen.handler.RecordStoreUtil.deleteStore("preferences");
			
			com.pelderen.handler.RecordStoreUtil.saveRecords("preferences", prefsVector);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Returns one int per stored record, in read order; for example, records "0", "1" and "2" give
	 * {0, 1, 2}. Returns null when the store is missing or empty.
	 */
	static final int[] loadPreferenceInts() {
		
		java.util.Vector prefsVector = null; 
		int[] prefsIntArr = null;
		try {

			if(com.pelderen.handler.RecordStoreUtil.storeExists("preferences"))
				prefsVector = com.pelderen.handler.RecordStoreUtil.readAllRecords("preferences");
			
			if(prefsVector == null || prefsVector.size() <= 0)
				return null; 
			
			prefsIntArr = new int[prefsVector.size()];
			
			for (int i = 0; i < prefsVector.size(); i++) {
				// A record that is not a decimal integer throws NumberFormatException here. The
				// catch below then returns null, so one bad slot discards the whole array.
				prefsIntArr[i] = Integer.parseInt(prefsVector.elementAt(i).toString());
			}
			return prefsIntArr;
					
			
		} catch (Exception e) {
			
		}
		return null;
	}	
	
	/**
	 * The in-memory language and the loaded resource text change even when savePreference returns
	 * false because the preferences store does not exist yet. Reloading here makes later menu and
	 * message lookups use the new language.
	 */
	public static final void saveLanguage(int langId) {
		
		// preference slot 5 holds the language
		savePreference(5, langId);
		WeatherNavigator.settings.langId = langId;
		LocalizedMenus.loadResource(langId);
	}
	
	/**
	 * Overwrites the record for slot idx with the decimal text of preference; for example,
	 * savePreference(5, 2) writes the bytes of "2". It never creates the store, so
	 * savePreferenceVector must have run first. Otherwise, or on any exception, it returns false.
	 */
	static final boolean savePreference(int idx, int preference) {
		
		int id = 0;
		
		try {
			if(com.pelderen.handler.RecordStoreUtil.storeExists("preferences")) {
				
				id = com.pelderen.handler.RecordStoreUtil.findRecordId(com.pelderen.handler.RecordStoreUtil.openStore("preferences"), idx);
				
				com.pelderen.handler.RecordStoreUtil.writeRecord(id, "preferences", (String.valueOf(preference)).getBytes());
			} else
				return false;
			
			return true;
		} catch (Exception e) { return false; }		
	
	}

	/**
	 * Returns the stored int for slot idx. Returns -1 when the store is missing or the record
	 * cannot be read or parsed; callers such as getMessageParts accept only values above 0.
	 */
	static final int loadPreference(int idx) {
		
		int id = 0;
		byte[] rec = null;
		int preference = -1;
		
		try {
			if(com.pelderen.handler.RecordStoreUtil.storeExists("preferences")) {
				
				id = com.pelderen.handler.RecordStoreUtil.findRecordId(com.pelderen.handler.RecordStoreUtil.openStore("preferences"), idx);
				
				rec = com.pelderen.handler.RecordStoreUtil.readRecord(id, "preferences");
				preference = Integer.parseInt(new String(rec));
			}
			
			return preference;
		} catch (Exception e) { return -1; }
	}

	/**
	 * Compares the joined '|' record without regard to case. A region code check sets nothing
	 * useful, and with no locations store getAllLocations returns null, the loop throws, and the
	 * method returns false.
	 */
	public static final boolean hasLocation(String regionCode,
			String country0, String city0, String country1, String city1, String country2,
			String city2, String country3, String city3, String country4, String city4) {
		
		boolean exists = false;
		Vector locations = null;
		
		try {
			
			if(regionCode == null || regionCode.equals("")) {
				exists = false;
			}
			
			locations = getAllLocations();
			
			for(int i = 0; i < locations.size(); i ++) {
				// The eleven fields are joined in the same order addLocation passes to
				// appendLocation, so a stored record matches regardless of case. A null field
				// turns into the text "null" on both sides. The first record, which holds the
				// default index, is compared too but is only a number.
				if(((String)locations.elementAt(i)).toUpperCase().equals((regionCode + "|" + country0  + "|" + city0  + "|" + country1   + "|" + city1  + "|" + country2  + "|" + city2  + "|" + country3  + "|" + city3  + "|" + country4  + "|" + city4).toUpperCase()))
					exists = true;
			}
			
			return exists;
		} catch (Exception e) { return exists; }
	}	
	
	/**
	 * Returns 0 for a duplicate, 2 when added (and copies the fields into the session's added
	 * fields), 1 when the store is full, and 3 on any other error.
	 */
	public static final int addLocation(String regionCode,
			String country0, String city0, String country1, String city1, String country2,
			String city2, String country3, String city3, String country4, String city4) {

		int result = 0;
		
		if(hasLocation(regionCode, country0, city0, country1, city1, country2, city2, country3, city3, country4, city4)) {
			return 0;
		} else {
			
			// appendLocation's codes are remapped here: its 0 (stored) becomes 2, its 1 (store
			// full) stays 1, and its 2 (other error) becomes 3.
			result = appendLocation(regionCode + "|" + country0  + "|" + city0  + "|" + country1   + "|" + city1  + "|" + country2  + "|" + city2  + "|" + country3  + "|" + city3  + "|" + country4  + "|" + city4);

			if(result == 0) {
				WeatherNavigator.session.addedRegionCode = regionCode;
				WeatherNavigator.session.addedCity0 = city0;
				WeatherNavigator.session.addedCountry0 = country0;
				WeatherNavigator.session.addedCity1 = city1;
				WeatherNavigator.session.addedCountry1 = country1;
				WeatherNavigator.session.addedCity2 = city2;
				WeatherNavigator.session.addedCountry2 = country2;
				WeatherNavigator.session.addedCity3 = city3;
				WeatherNavigator.session.addedCountry3 = country3;
				WeatherNavigator.session.addedCity4 = city4;
				WeatherNavigator.session.addedCountry4 = country4;								
				return 2;
				
			} else if(result == 1)
				return 1;
			else 
				return 3;
		}
	} 	
	
	/**
	 * Returns 0 on success, 1 when the record store is full, and 2 on any other exception. Before
	 * appending, the first record is set to the record count taken before the save. With the first
	 * record and two locations stored, the count is 3, it is written as "3", and the new location
	 * becomes the fourth record. So each append makes the new location the default.
	 */
	public static final int appendLocation(String locationData) {
		
		try {	
			
			// the first record holds the default location index
			if(!com.pelderen.handler.RecordStoreUtil.storeExists("locations"))
				com.pelderen.handler.RecordStoreUtil.saveRecord("locations", "1".getBytes());
			else
				com.pelderen.handler.RecordStoreUtil.writeRecord(1, "locations", ("" + com.pelderen.handler.RecordStoreUtil.countRecords("locations")).getBytes());
			
			com.pelderen.handler.RecordStoreUtil.saveRecord("locations", locationData.getBytes());

		} catch(RecordStoreFullException e) { return 1; }
		  catch(Exception e) { return 2; }
		
		return 0;
	}	
	
	/**
	 * idx counts locations from 1, so the record searched is idx + 1, because record 1 holds the
	 * default index. The store is left untouched when it does not exist, and errors are swallowed.
	 */
	public static final void removeLocation(int idx) {
		
		int id = 0;
		
		try {
			
			if(com.pelderen.handler.RecordStoreUtil.storeExists("locations")) {
				
				// When the removed location comes before the default, the default moves down by one
				// before the record is deleted.
				if(idx < getDefaultLocation())
					setDefaultLocation(getDefaultLocation() - 1);
				
				id = com.pelderen.handler.RecordStoreUtil.findRecordId(com.pelderen.handler.RecordStoreUtil.openStore("locations"), idx + 1);
				
				com.pelderen.handler.RecordStoreUtil.removeRecord(id, "locations");	
			}
		} catch(Exception e) { }
	}	
	
	/**
	 * Splits the stored record on '|' into regionCode, country0, city0 and so on through city4, in
	 * the order addLocation joins them. Unlike removeLocation, this method passes idx to
	 * findRecordId without adding one. Returns null when the store is missing or on any error.
	 */
	public static final String[] getLocationParts(int idx) {
		
		String locationString = null; 
		String[] locationParts = null;
		byte[] record = null;	
		int id = 0;
		
		try {
			
			if(!com.pelderen.handler.RecordStoreUtil.storeExists("locations"))
				return null;
			
			id = com.pelderen.handler.RecordStoreUtil.findRecordId(com.pelderen.handler.RecordStoreUtil.openStore("locations"), idx);
			
			record = com.pelderen.handler.RecordStoreUtil.readRecord(id, "locations");
			locationString = new String(record);
			
			locationParts = com.pelderen.handler.RecordParser.split(locationString, "|");
			
		} catch(Exception e) {
			return null; 
		}
		
		return locationParts;
	}	
	
	/**
	 * The returned vector holds every record in the store, including the first one, which holds
	 * the default-location index. Returns null when the store is missing or the read fails.
	 */
	static final Vector getAllLocations() {
		Vector locations = null;
		
		try {
			
			if(!com.pelderen.handler.RecordStoreUtil.storeExists("locations"))
				return null;
			
			locations = com.pelderen.handler.RecordStoreUtil.readAllRecords("locations");
			
		} catch(Exception e) { 
			System.out.println("exception in getAllLocations  ");
			e.printStackTrace();
			return null; 
		}
		
		return locations;
	}	
	
	/**
	 * When the locations store does not exist, saving idx creates it with idx as its first record,
	 * the slot getDefaultLocation reads.
	 */
	public static final void setDefaultLocation(int idx){
		
		int id = 0;
		
		try {

			if(com.pelderen.handler.RecordStoreUtil.storeExists("locations")) {
				
				id = com.pelderen.handler.RecordStoreUtil.findRecordId(com.pelderen.handler.RecordStoreUtil.openStore("locations"), 1);
				
				com.pelderen.handler.RecordStoreUtil.writeRecord(id, "locations", (String.valueOf(idx)).getBytes());
			} else
				com.pelderen.handler.RecordStoreUtil.saveRecord("locations", (String.valueOf(idx)).getBytes());
			
		} catch (Exception e) {}
	}	
	
	/**
	 * Parses the first record of the locations store. Returns -1 when the store is missing, and
	 * also when reading or parsing fails, because defaultLocation keeps its start value.
	 */
	public static final int getDefaultLocation(){
		int defaultLocation = -1;
		byte[] record = null;
		int id = 0;
		
		try {

			if(!com.pelderen.handler.RecordStoreUtil.storeExists("locations"))
				return -1;

			id = com.pelderen.handler.RecordStoreUtil.findRecordId(com.pelderen.handler.RecordStoreUtil
					.openStore("locations"), 1);

			record = com.pelderen.handler.RecordStoreUtil.readRecord(id, "locations");
			defaultLocation = Integer.parseInt(new String(record));
			
		} catch (Exception e) {}
		
		return defaultLocation;
	}	
	
	/**
	 * Deleting the store before saving keeps the id as the only record, which is the record
	 * loadAccuxId looks up by position 1.
	 */
	static final void saveAccuxId(String accuxId) {
		
		try {
			if(com.pelderen.handler.RecordStoreUtil.storeExists("accuxid"))
				com.pelderen.handler.RecordStoreUtil.deleteStore("accuxid");
			
			com.pelderen.handler.RecordStoreUtil.saveRecord("accuxid", accuxId.getBytes());
		} catch (Exception e) {
			
		}
	}	
	
	/**
	 * Returns null when no store exists but "" on an exception, so callers can tell "never saved"
	 * apart from "unreadable".
	 */
	static final String loadAccuxId() {
		
		int id = 0;
		byte[] rec = null;
		String accuxId = null;
		
		try {
			if(com.pelderen.handler.RecordStoreUtil.storeExists("accuxid")) {
				
				id = com.pelderen.handler.RecordStoreUtil.findRecordId(com.pelderen.handler.RecordStoreUtil
						.openStore("accuxid"), 1);
				
				rec = com.pelderen.handler.RecordStoreUtil.readRecord(id, "accuxid");
				accuxId = new String(rec);
			}
			
			return accuxId;
		} catch (Exception e) { return ""; }
	}	
	
	/**
	 * Reads the single ticker-text record. Returns null when none was saved and "" when reading
	 * fails.
	 */
	public static final String loadTickerText() {
		
		int id = 0;
		byte[] rec = null;
		String tickerText = null;
		
		try {
			if(com.pelderen.handler.RecordStoreUtil.storeExists("tickertxt")) {
				
				id = com.pelderen.handler.RecordStoreUtil.findRecordId(com.pelderen.handler.RecordStoreUtil
						.openStore("tickertxt"), 1);
				
				rec = com.pelderen.handler.RecordStoreUtil.readRecord(id, "tickertxt");
				tickerText = new String(rec);
			}
			
			return tickerText;
		} catch (Exception e) { return ""; }
	}	
	
	
	/**
	 * Each part is saved on its own and skipped when null or blank, so a blank message keeps the
	 * earlier ticker text while a new id is still stored.
	 */
	public static final void saveTicker(String tickId, String tickermessage) {
		
		AppStorage.saveTickerId(tickId);
		AppStorage.saveTickerText(tickermessage);
	}

	private static void saveTickerText(String tickerm) {
		
		if(tickerm == null || tickerm.trim().length() < 1)
				return;
		
		int id = 0;
		
		try {

			if(com.pelderen.handler.RecordStoreUtil.storeExists("tickertxt")) {
				
				id = com.pelderen.handler.RecordStoreUtil.findRecordId(com.pelderen.handler.RecordStoreUtil.openStore("tickertxt"), 1);
				
				com.pelderen.handler.RecordStoreUtil.writeRecord(id, "tickertxt", (String.valueOf(tickerm)).getBytes());
			} else
				com.pelderen.handler.RecordStoreUtil.saveRecord("tickertxt", (String.valueOf(tickerm)).getBytes());
			
		} catch (Exception e) {}
	}

	private static void saveTickerId(String tickId) {

		if(tickId == null || tickId.trim().length() < 1)
			return;
		
		int id = 0;
		
		try {

			if(com.pelderen.handler.RecordStoreUtil.storeExists("tickerid")) {
				
				id = com.pelderen.handler.RecordStoreUtil.findRecordId(com.pelderen.handler.RecordStoreUtil.openStore("tickerid"), 1);
				
				com.pelderen.handler.RecordStoreUtil.writeRecord(id, "tickerid", (String.valueOf(tickId)).getBytes());
			} else
				com.pelderen.handler.RecordStoreUtil.saveRecord("tickerid", (String.valueOf(tickId)).getBytes());
			
		} catch (Exception e) {}
	}	
	
	/**
	 * Returns "0" when no ticker id was saved or reading fails, and "-1" whenever a ticker text is
	 * also stored. Only otherwise is the saved id read and returned.
	 */
	public static final String loadTickerId() {
		
		int id = 0;
		byte[] rec = null;
		String tickerId = null;
		
		try {
			if(com.pelderen.handler.RecordStoreUtil.storeExists("tickerid")) {
				
				// "-1" while a ticker text is stored
				if(com.pelderen.handler.RecordStoreUtil.storeExists("tickertxt"))
					return "-1";
				
				id = com.pelderen.handler.RecordStoreUtil.findRecordId(com.pelderen.handler.RecordStoreUtil
						.openStore("tickerid"), 1);
				
				rec = com.pelderen.handler.RecordStoreUtil.readRecord(id, "tickerid");
				tickerId = new String(rec);
			} else 
				return "0";
			
			return tickerId;
		} catch (Exception e) { return "0"; }
		
	}	
	

}
