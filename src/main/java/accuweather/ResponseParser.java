package accuweather;

import com.pelderen.handler.HttpFetcher;
import com.pelderen.handler.RecordParser;
import com.pelderen.holder.ByteData;
import com.pelderen.holder.ImageHolder;
import com.pelderen.holder.ListData;
import com.pelderen.holder.TextHolder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Reads the binary response: a header, a count, then for each block a "#"-separated descriptor
 * followed by its payload.
 */
final public class ResponseParser extends RecordParser {
    public static ResponseParser instance = null;
    private ItemList itemCache = null;
    private boolean useNewHolder = false;
    
    private ResponseParser() {
        instance = this;
    }

    public final static ResponseParser getInstance() {
        if (instance == null) {
            new ResponseParser();
        }

        return instance;
    }


    public final Vector parse(DataInputStream wis) {
        Vector allData = new Vector(4, 5);
        String[] expValues = null;
        String scale = "";
        int startPos = 0;
        int endPos = 0;
        int sortKey = 0;
        int endCode = 0;
        int quantity = 0;
        String extraText = null;
        String numbers = "";

        try {

            if (wis != null) {
                DataInputStream dis = wis;
                readHeader(dis);

                quantity = dis.readInt();

                for (int ii = 0; ii < quantity; ++ii) {
                    numbers = dis.readUTF();

                    expValues = RecordParser.split(numbers, "#");

                    // Descriptor fields: start position, sort key, entry count, scale and an
                    // optional end code; fields 0 to 3 must exist or the index throws.
                    if (expValues != null && expValues[0] != null) {
                        startPos = Integer.parseInt(expValues[0]);
                    }

                    if (expValues != null && expValues[1] != null) {
                        sortKey = Integer.parseInt(expValues[1]);
                    }

                    if (expValues != null && expValues[2] != null) {
                        endPos = Integer.parseInt(expValues[2]);
                    }

                    if (expValues != null && expValues[3] != null) {
                        scale = expValues[3];
                    }

                    if (expValues != null &&
                        expValues.length > 4 &&
                        expValues[4] != null) {
                        endCode = Integer.parseInt(expValues[4]);
                    }

                    // Every case must read its whole payload, or the next descriptor is read from
                    // the wrong place in the stream.
                    switch (sortKey) {
                    case 1:
                    case 4: {
                    	ListData buff = null;
                    	
                    	// The one-shot flag wraps only the next list in a new ListData and is then
                    	// cleared.
                    	if (useNewHolder){
                    		buff = new ListData(readEntryListTyped(dis, endPos, scale,
                                    sortKey));
                    		useNewHolder = false;
                    	} else {
                    		buff = readEntryListTyped(dis, endPos, scale,
                                    sortKey);
                    	}
                        buff.sortKey = sortKey;
                        buff.startPos = startPos;
                        buff.endPos = endCode;
                        allData.addElement(buff);
                        break;
                    }

                    case 2: {
                        TextHolder buff = readStringList(dis, endPos, scale);
                        buff.sortKey = 2;
                        buff.startPos = startPos;
                        buff.endPos = endCode;
                        allData.addElement(buff);
                        break;
                    }

                    case 3: {
                        extraText = dis.readUTF();
                        ImageHolder imgHolder = null;
                        imgHolder = readImages(dis, endPos, scale);
                        imgHolder.sortKey = 3;
                        imgHolder.startPos = startPos;
                        imgHolder.endPos = endCode;
                        imgHolder.imageIndex = Integer.parseInt(RecordParser.
                                split(extraText, "#")[0]);
                        allData.addElement(imgHolder);
                        break;
                    }
                    
                    case 10:
                    	LocalizedMenus.footerPrefix = dis.readUTF();
                    	ItemList menuHolder = 
                    		readItemList(dis, endPos);
                    	menuHolder.sortKey = 10;
                    	menuHolder.startPos = startPos;
                    	menuHolder.endPos = endCode;
                    	
                    	allData.addElement(menuHolder);
                    	break;

                    case 11:
                    	if (startPos == 200 || startPos == 202){
                            TextHolder textData = null;
                            
                            textData = readStringList(dis, endPos, scale);
                            textData.sortKey = 11;
                            textData.startPos = startPos;
                            textData.endPos = endCode;
                            allData.addElement(textData);
                    	} else if (startPos == 204) {
                            dis.readUTF();
                            ByteData byteHolder = null;
                            byteHolder = readBlob(dis, endPos);
                            byteHolder.sortKey = 11;
                            byteHolder.startPos = startPos;
                            byteHolder.endPos = endCode;
                            allData.addElement(byteHolder);
                        } else if (startPos == 300) {
                            dis.readUTF();
                            dis.readUTF();
                            ByteData byteHolder = new ByteData();
                            byteHolder.sortKey = 11;
                            byteHolder.startPos = startPos;
                            byteHolder.endPos = endCode;
                            allData.addElement(byteHolder);
                        }
                    	
                    	break;
                    	
                    case 12: {
                        ListData buff = null;
                        buff = readEntryListTyped(dis, endPos, scale, 1);
                        buff.sortKey = sortKey;
                        buff.startPos = startPos;
                        buff.endPos = endCode;
                        allData.addElement(buff);
                        // This block has an extra string after the list, added as its own element.
                        allData.addElement(dis.readUTF());
                        break;
                    }
                    
                    case 13:
                    	LocalizedMenus.footerPrefix = dis.readUTF();
                    	ItemList dataItem = 
                    		readItemList(dis, endPos);
                    	dataItem.sortKey = 13;
                    	dataItem.startPos = startPos;
                    	dataItem.endPos = endCode;
                    	allData.addElement(dataItem);
                    	break;
                    default:
                        break;
                    }

                }
                
                return allData;
            }
        } catch (Exception err) {
            err.printStackTrace();

            WeatherNavigator.instance.showMessage(HttpFetcher.fetchMode,
                    "An error occured please try again later");

            return null;
        }

        return null;
    }
    
    /**
     * Reuses a single ItemList, so a second read overwrites what earlier callers hold.
     */
    public final ItemList readItemList(DataInputStream dis, int quantity)
    	throws IOException {
        if (itemCache == null){
        	itemCache = new ItemList();
        }

        if (quantity < 0) {
            throw new IOException("Invalid item count");
        }

        // Entries are staged first so a read failure leaves the cached list unchanged.
        Vector entries = new Vector();
        
        for (int j = 0; j < quantity; j++) {
            Object[] entry = new Object[4];

        	String title = dis.readUTF();
        	entry[0] = title;
            
            String subTitle =  dis.readUTF();
            entry[1] = subTitle;
            
            String actionCode = dis.readUTF();
            entry[2] = actionCode;
            
            int size = dis.readInt();
            
            // A size of 0 or less means no icon, so that slot stays null.
            if (size > 0){
            	Image temp = null;
            	byte[] data = readBytes(dis, size);
            	
            	temp = Image.createImage(data, 0, data.length);
            	entry[3] = temp;
            	
            	temp = null;
            }

            entries.addElement(entry);
        }

        itemCache.allocate(quantity);

        for (int j = 0; j < quantity; j++) {
            Object[] entry = (Object[]) entries.elementAt(j);
            itemCache.titles[j] = (String) entry[0];
            itemCache.subtitles[j] = (String) entry[1];
            itemCache.codes[j] = (String) entry[2];
            itemCache.icons[j] = (Image) entry[3];
        }

        return itemCache;
    }

    /**
     * Reads in chunks of at most 4096 bytes so a large declared size does not reserve a buffer
     * that big at once; example: 10000 bytes is read as 4096, 4096 and 1808.
     */
    private static byte[] readBytes(DataInputStream dis, int size)
        throws IOException {
        ByteArrayOutputStream out =
            new ByteArrayOutputStream(Math.min(size, 4096));
        byte[] chunk = new byte[4096];
        int remaining = size;

        while (remaining > 0) {
            int len = Math.min(chunk.length, remaining);
            dis.readFully(chunk, 0, len);
            out.write(chunk, 0, len);
            remaining -= len;
        }

        return out.toByteArray();
    }

    public final void readHeader(DataInputStream dis) throws IOException {
        if (dis == null) {
            return;
        }

        String accuId = dis.readUTF();
        String storedId = AppStorage.loadAccuxId();

        // A new id is kept only when none is stored yet and the server sent one that is not blank.
        if (storedId == null && (accuId != null && accuId.trim().length() > 0)) {
            AppStorage.saveAccuxId(accuId);
        }

        // Both ticker strings are read in order before the first count.
        AppStorage.saveTicker(
                dis.readUTF(),
                dis.readUTF());
    }
}
