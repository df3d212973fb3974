/*
 * Reads stored locations through AppStorage and turns them into either a display list or the
 * session's current city and country. Each stored location is a '|'-separated record whose field 0
 * is a region code, followed by one country/city pair for each langId from 0 to 4.
 * loadLocationList puts the default location first with an asterisk. selectLocation and
 * reloadSelected copy one record's fields for the active language into WeatherNavigator.session.
 */
package accuweather;

import com.pelderen.handler.RecordParser;
import com.pelderen.handler.RecordStoreUtil;
import com.pelderen.holder.ListData;

import java.util.Vector;

final public class LocationManager {
    final public ListData loadLocationList() {
        ListData list = ListData.getInstance();
        Vector locations = null;

        try {
            String[] values = null;

            locations = AppStorage.getAllLocations();

            if (locations == null) {
                return null;
            }

            // Element 0 of the stored vector is not shown as a location, so this allocates size -
            // 1 slots; for example, a 4-element vector gives 3.
            list.allocate(locations.size() - 1);

            // Holds one name per language separated by '|'; pickLocalized chooses among them.
            list.name = LocalizedMenus.pickLocalized("Locations|Ciudades|St\u00e4dte|Emplacements|Luoghi");

            int selected = AppStorage.getDefaultLocation();

            // -1 means no default is stored, so location 1 is saved as the default and used.
            if (selected == -1) {
                AppStorage.setDefaultLocation(1);
                selected = 1;
            }


            // A placeholder row comes first. When the loop reaches the selected location, setAt at
            // position 0 writes that location there instead of appending it, so the default shows
            // first with a '*' prefix.
            list.add(1, "*", 0, "");

            for (int i = 1; i < locations.size(); ++i) {
                // langId n reads values[2n+2] as the city and values[2n+1] as the country, shown
                // as "city, country". Each row's payload is the raw record followed by '|' and its
                // vector index, for example "record|3".
                values = RecordParser.split((String) locations.elementAt(i), "|");

                // A langId outside 0..4 adds no rows, which leaves only the placeholder.
                if (WeatherNavigator.settings.langId == 0) {
                    if (i == selected) {
                        list.setAt(
                                0,
                                0,
                                "*" + values[2] + ", " + values[1],
                                0,
                                (String) locations.elementAt(i) + "|" + i);
                    } else {
                        list.add(
                                i,
                                values[2] + ", " + values[1],
                                0,
                                (String) locations.elementAt(i) + "|" + i);
                    }
                } else if (WeatherNavigator.settings.langId == 1) {
                    if (i == selected) {
                        list.setAt(
                                0,
                                0,
                                "*" + values[4] + ", " + values[3],
                                0,
                                (String) locations.elementAt(i) + "|" + i);
                    } else {
                        list.add(
                                i,
                                values[4] + ", " + values[3],
                                0,
                                (String) locations.elementAt(i) + "|" + i);
                    }
                } else if (WeatherNavigator.settings.langId == 2) {
                    if (i == selected) {
                        list.setAt(
                                0,
                                0,
                                "*" + values[6] + ", " + values[5],
                                0,
                                (String) locations.elementAt(i) + "|" + i);
                    } else {
                        list.add(
                                i,
                                values[6] + ", " + values[5],
                                0,
                                (String) locations.elementAt(i) + "|" + i);

                    }
                } else if (WeatherNavigator.settings.langId == 3) {
                    if (i == selected) {
                        list.setAt(0,
                                0,
                                "*" + values[8] + ", " + values[7],
                                0,
                                (String) locations.elementAt(i) + "|" + i);
                    } else {
                        list.add(
                                i,
                                values[8] + ", " + values[7],
                                0,
                                (String) locations.elementAt(i) + "|" + i);
                    }
                } else if (WeatherNavigator.settings.langId == 4) {
                    if (i == selected) {
                        list.setAt(0, 0,
                                "*" + values[10] + ", " + values[9],
                                0,
                                (String) locations.elementAt(i) + "|" + i);

                    } else {
                        list.add(
                                i,
                                values[10] + ", " + values[9],
                                0,
                                (String) locations.elementAt(i) + "|" + i);
                    }
                }
            }

            return list;
        } catch (Exception err) {
            // Any exception returns null for the whole list, including an index error from a
            // record with fewer than 11 fields.
            err.printStackTrace();
            return null;
        }
    }

    /**
     * Returns -1 when the store is missing or cannot be read. Otherwise it returns the record
     * count minus one; for example, 4 records give 3.
     */
    public final static int countLocations() {
        try {
            if (!RecordStoreUtil.storeExists("locations")) {
                return -1;
            }

            int count = RecordStoreUtil.countRecords("locations");

            return count - 1;
        } catch (Exception err) {
            return -1;
        }
    }

    /**
     * Reads stored record pos + 1 and copies its region code and the current language's country
     * and city into the session; the other languages' session fields keep their values. A null
     * record changes nothing. An exception is swallowed, possibly after regionCode has already
     * been set.
     */
    public final void selectLocation(int pos) {
        try {
            String[] values = AppStorage.getLocationParts(pos + 1);

            if (values != null) {
                WeatherNavigator.session.regionCode = values[0];

                if (WeatherNavigator.settings.langId == 0) {
                    WeatherNavigator.session.country0 = values[1];
                    WeatherNavigator.session.city0 = values[2];
                } else if (WeatherNavigator.settings.langId == 1) {
                    WeatherNavigator.session.country1 = values[3];
                    WeatherNavigator.session.city1 = values[4];
                } else if (WeatherNavigator.settings.langId == 2) {
                    WeatherNavigator.session.country2 = values[5];
                    WeatherNavigator.session.city2 = values[6];
                } else if (WeatherNavigator.settings.langId == 3) {
                    WeatherNavigator.session.country3 = values[7];
                    WeatherNavigator.session.city3 = values[8];
                } else if (WeatherNavigator.settings.langId == 4) {
                    WeatherNavigator.session.country4 = values[9];
                    WeatherNavigator.session.city4 = values[10];
                }
            }
        } catch (Exception err) {
            return;
        }
    }

    /**
     * Passes the stored default index to selectLocation. SettingsStore.buildQueryString calls this
     * before it reads the session's location fields.
     */
    public final void reloadSelected() {
        try {
            int pos = AppStorage.getDefaultLocation();
            selectLocation(pos);
        } catch (Exception err) {
            return;
        }
    }

}
