/*
 * Plain holder for the five user preferences, shared through WeatherNavigator.settings and filled
 * in by SettingsStore.
 */
package accuweather;

final class UnitSettings {
	
	public int tempUnits;
	public int windUnits;
	public int otherUnits;
	public int dateFormat;
	public int langId;

}
