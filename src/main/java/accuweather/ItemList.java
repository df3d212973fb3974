/*
 * Holds entries as parallel arrays: index j of titles, subtitles, codes and icons all describe the
 * same entry, as filled by ResponseParser.readItemList.
 */
package accuweather;

import com.pelderen.holder.ItemBase;

import javax.microedition.lcdui.Image;

final public class ItemList extends ItemBase {
    String[] titles = null;
    String[] subtitles = null;
    String[] codes = null;
    Image[] icons;

    public ItemList() {
        super();
    }

    /**
     * Replaces all four arrays with new ones of length cnt, so earlier contents are dropped.
     */
    public final void allocate(int cnt) {
        titles = new String[cnt];
        subtitles = new String[cnt];
        codes = new String[cnt];
        icons = new Image[cnt];
    }

}
