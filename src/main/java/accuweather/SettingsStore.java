/*
 * Keeps five unit and language preferences in a record store, mirrors them into
 * WeatherNavigator.settings, and builds the query-string tail used for server requests.
 * initSettings runs the steps in order: ensurePreferences creates the store with five zeros on
 * first run, loadUnits copies the stored values into settings, and buildQueryString reloads the
 * selected location into the session before reading it. setSetting updates the in-memory value
 * only when the store write succeeds. Failures in ensurePreferences and loadUnits are swallowed,
 * which leaves the settings at their previous values.
 */
package accuweather;

import com.pelderen.handler.RecordStoreUtil;

import java.util.Vector;

final public class SettingsStore {
    public final void ensurePreferences() {
        try {

            if (!RecordStoreUtil.storeExists("preferences")) {
                // Five zeros in the order loadUnits reads them: temperature, wind, other units,
                // date format and langId.
                Vector v = new Vector();
                v.addElement("0");
                v.addElement("0");
                v.addElement("0");
                v.addElement("0");
                v.addElement("0");
                AppStorage.savePreferenceVector(v);
            }
        } catch (Exception err) {
        }
    }

    public final void initSettings() {
        ensurePreferences();
        loadUnits();
        // The returned string is discarded here; the call still reloads the selected location into
        // the session.
        buildQueryString();
    }

    final public static void loadUnits() {
        try {
            int[] prefs = null;

            prefs = AppStorage.loadPreferenceInts();

            if (prefs != null) {
                // Only an array of exactly five elements is applied; any other length leaves every
                // setting unchanged.
                if (prefs.length == 5) {
                    WeatherNavigator.settings.tempUnits = prefs[0];
                    WeatherNavigator.settings.windUnits = prefs[1];
                    WeatherNavigator.settings.otherUnits = prefs[2];
                    WeatherNavigator.settings.dateFormat = prefs[3];
                    WeatherNavigator.settings.langId = prefs[4];
                }
            }
        } catch (Exception err) {
        }
    }

    /**
     * prop is 1-based: 1 is temperature, 2 wind, 3 other units, 4 date format and 5 langId. Any
     * other value updates no field here.
     */
    public final void setSetting(int prop, int value) {
        if (AppStorage.savePreference(prop, value)) {
            if (prop == 1) {
                WeatherNavigator.settings.tempUnits = value;
            } else if (prop == 2) {
                WeatherNavigator.settings.windUnits = value;
            } else if (prop == 3) {
                WeatherNavigator.settings.otherUnits = value;
            } else if (prop == 4) {
                WeatherNavigator.settings.dateFormat = value;
            } else if (prop == 5) {
                WeatherNavigator.settings.langId = value;
            }
        }
    }

    /**
     * Produces '&key=value' pairs ending in a trailing '&'. Only the city and country names are
     * percent-encoded; the other values are appended as they are, and a null value appears as
     * "null".
     */
    public final static String buildQueryString() {
        StringBuffer strBuff = null;
        String countryName = "";
        String cityName = "";

        String qString = "";
        String ret = "";

        LocationManager lm = new LocationManager();
        lm.reloadSelected();

        // A langId outside 0..4 leaves both names empty.
        if (WeatherNavigator.settings.langId == 0) {
            cityName = WeatherNavigator.session.city0;
            countryName = WeatherNavigator.session.country0;
        } else if (WeatherNavigator.settings.langId == 1) {
            cityName = WeatherNavigator.session.city1;
            countryName = WeatherNavigator.session.country1;
        } else if (WeatherNavigator.settings.langId == 2) {
            cityName = WeatherNavigator.session.city2;
            countryName = WeatherNavigator.session.country2;
        } else if (WeatherNavigator.settings.langId == 3) {
            cityName = WeatherNavigator.session.city3;
            countryName = WeatherNavigator.session.country3;
        } else if (WeatherNavigator.settings.langId == 4) {
            cityName = WeatherNavigator.session.city4;
            countryName = WeatherNavigator.session.country4;
        }

        strBuff = new StringBuffer();
        strBuff.append(qString);
        strBuff.append("&region_code=");
        strBuff.append(WeatherNavigator.session.regionCode);
        strBuff.append("&city_name=");
        strBuff.append(encodeParam(cityName));
        strBuff.append("&country_name=");
        strBuff.append(encodeParam(countryName));
        strBuff.append("&lang_id=");
        strBuff.append(WeatherNavigator.settings.langId);
        strBuff.append("&wind_units=");
        strBuff.append(WeatherNavigator.settings.windUnits);
        strBuff.append("&temp_units=");
        strBuff.append(WeatherNavigator.settings.tempUnits);
        strBuff.append("&other_units=");
        strBuff.append(WeatherNavigator.settings.otherUnits);
        strBuff.append("&dtfrmt=");
        strBuff.append(WeatherNavigator.settings.dateFormat);
        strBuff.append("&dev_id=");
        strBuff.append(AccuweatherMain.devId);
        strBuff.append("&accu_xid=");
        strBuff.append(AppStorage.loadAccuxId());
        strBuff.append("&app_ver=");
        strBuff.append(AccuweatherMain.appVersion);
        strBuff.append("&app_type=");
        strBuff.append(AccuweatherMain.appType);
        strBuff.append("&tic_ver=");
        strBuff.append(AppStorage.loadTickerId());

        strBuff.append("&lang_support=");
        strBuff.append(AccuweatherMain.langSupport);

        strBuff.append("&3SK=");
        strBuff.append(AccuweatherMain.apiKey);
        strBuff.append("&");

        ret = strBuff.toString();
        return ret;
    }

    /**
     * Percent-encodes a name's UTF-8 bytes for the query, so a space, "&" or accented letter
     * cannot break it; letters, digits and "-_.~" stay as they are.
     */
    final static String encodeParam(String value) {
        StringBuffer strBuff = new StringBuffer();
        try {
            // String.valueOf turns null into "null", so a missing name is sent as that text.
            byte[] bytes = String.valueOf(value).getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i] & 0xff;
                if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                        || b == '-' || b == '_' || b == '.' || b == '~') {
                    strBuff.append((char) b);
                } else {
                    strBuff.append('%');
                    // Writes two uppercase hex digits; for example, byte 0xC3 gives 0x1C3, which
                    // becomes "1c3", then "c3" without the leading digit, then "%C3", and a space
                    // becomes "%20".
                    strBuff.append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
                }
            }
        } catch (Exception err) {
        }
        // If UTF-8 encoding throws, the exception is swallowed and an empty string is returned.
        return strBuff.toString();
    }
}
