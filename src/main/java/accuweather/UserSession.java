package accuweather;

/**
 * The selected location: its region code and the country and city names of each language
 * (0 to 4), and the fields of the location added last.
 */
final class UserSession {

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

	public String slot1;
	public String slot2;
	public String slot3;
	public String slot4;
	public String slot5;
	public String slot6;
	public String slot7;
	public String slot8;
	public String slot9;
	public String slot10;
	public String slot11;

}
