package accuweather;

/**
 * The selected location: its region code and the country and city names of each language
 * (0 to 4), and the fields of the location added last.
 */
final class UserSession {

	/**
	 * The current location's fields start as empty strings, not null; the added fields stay null
	 * until a location is added.
	 */
	public String regionCode = "";
	public String country0 = "";
	public String city0 = "";
	public String country1 = "";
	public String city1 = "";
	public String country2 = "";
	public String city2 = "";
	public String country3 = "";
	public String city3 = "";
	public String country4 = "";
	public String city4 = "";

	public String addedRegionCode;
	public String addedCity0;
	public String addedCountry0;
	public String addedCity1;
	public String addedCountry1;
	public String addedCity2;
	public String addedCountry2;
	public String addedCity3;
	public String addedCountry3;
	public String addedCity4;
	public String addedCountry4;

}
