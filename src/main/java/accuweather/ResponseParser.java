/*
 * Decodes a binary server response from a DataInputStream into a Vector of holder objects. parse
 * first reads a header, made of an id string saved once and two ticker strings, and then an int
 * block count. Each block is a '#'-separated descriptor string followed by a body whose layout
 * depends on the block type. Each body is read by a RecordParser helper or by readItemList, tagged
 * with the descriptor's type and screen numbers, and appended in stream order. Because the stream
 * is read sequentially, every body field must be consumed in order even when its value is
 * discarded. Any exception shows an error message and returns null, so callers get either every
 * block or nothing.
 */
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

final public class ResponseParser extends RecordParser {
    public static ResponseParser instance = null;
    /**
     * Reused across calls: readItemList always returns this same object, so a list returned
     * earlier is overwritten by the next read.
     */
    private ItemList itemCache = null;
    /**
     * When true, the next type 1 or 4 list is copied into a new ListData and the flag is reset, so
     * it applies to one block only.
     */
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


    public final Vector parse(DataInputStream dis) {
        Vector allData = new Vector(4, 5);
        String[] fields = null;
        String title = "";
        int startScreen = 0;
        int count = 0;
        int blockType = 0;
        // These locals are not reset for each block. A descriptor without a fifth field therefore
        // keeps the previous block's endScreen, which is 0 for the first block.
        int endScreen = 0;
        int blockCount = 0;
        String extraText = null;
        String descriptor = "";

        try {

            if (dis != null) {
                readHeader(dis);

                // The block count follows the header directly; a count of 0 returns an empty
                // Vector.
                blockCount = dis.readInt();

                for (int i = 0; i < blockCount; ++i) {
                    descriptor = dis.readUTF();

                    fields = RecordParser.split(descriptor, "#");

                    // Descriptor fields: start position, block type, entry count, title and
                    // an optional end screen; fields 0 to 3 must exist or the index throws.
                    if (fields != null && fields[0] != null) {
                        startScreen = Integer.parseInt(fields[0]);
                    }

                    if (fields != null && fields[1] != null) {
                        blockType = Integer.parseInt(fields[1]);
                    }

                    if (fields != null && fields[2] != null) {
                        count = Integer.parseInt(fields[2]);
                    }

                    if (fields != null && fields[3] != null) {
                        title = fields[3];
                    }

                    if (fields != null &&
                        fields.length > 4 &&
                        fields[4] != null) {
                        endScreen = Integer.parseInt(fields[4]);
                    }

                    // Any other type reads no body, so the next iteration reads a descriptor
                    // straight after this one.
                    switch (blockType) {
                    case 1:
                    case 4: {
                    	ListData buff = null;
                    	
                    	if (useNewHolder){
                    		buff = new ListData(readEntryListTyped(dis, count, title,
                                    blockType));
                    		useNewHolder = false;
                    	} else {
                    		buff = readEntryListTyped(dis, count, title,
                                    blockType);
                    	}
                        buff.blockType = blockType;
                        buff.startScreen = startScreen;
                        buff.endScreen = endScreen;
                        allData.addElement(buff);
                        break;
                    }

                    case 2: {
                        TextHolder buff = readStringList(dis, count, title);
                        buff.blockType = 2;
                        buff.startScreen = startScreen;
                        buff.endScreen = endScreen;
                        allData.addElement(buff);
                        break;
                    }

                    // Type 3 has an extra string before its images. Its first '#' field becomes
                    // the image index; for example, "2#..." gives imageIndex 2.
                    case 3: {
                        extraText = dis.readUTF();
                        ImageHolder imgHolder = null;
                        imgHolder = readImages(dis, count, title);
                        imgHolder.blockType = 3;
                        imgHolder.startScreen = startScreen;
                        imgHolder.endScreen = endScreen;
                        imgHolder.imageIndex = Integer.parseInt(RecordParser.
                                split(extraText, "#")[0]);
                        allData.addElement(imgHolder);
                        break;
                    }
                    
                    // Types 10 and 13 read a footer string into DetailForm.footerText and then
                    // count item records. Both use the shared itemCache, so a response containing
                    // both adds the same object twice, holding the later data and type.
                    case 10:
                    	DetailForm.footerText = dis.readUTF();
                    	ItemList menuHolder = 
                    		readItemList(dis, count);
                    	menuHolder.blockType = 10;
                    	menuHolder.startScreen = startScreen;
                    	menuHolder.endScreen = endScreen;
                    	
                    	allData.addElement(menuHolder);
                    	break;

                    // Type 11 depends on startScreen. 200 or 202 read a string list, 204 skips one
                    // string and reads a blob with readBlob, and 300 skips two strings and adds an
                    // empty ByteData. Any other start screen reads no body.
                    case 11:
                    	if (startScreen == 200 || startScreen == 202){
                            TextHolder textData = null;
                            
                            textData = readStringList(dis, count, title);
                            textData.blockType = 11;
                            textData.startScreen = startScreen;
                            textData.endScreen = endScreen;
                            allData.addElement(textData);
                    	} else if (startScreen == 204) {
                            dis.readUTF();
                            ByteData byteHolder = null;
                            byteHolder = readBlob(dis, count);
                            byteHolder.blockType = 11;
                            byteHolder.startScreen = startScreen;
                            byteHolder.endScreen = endScreen;
                            allData.addElement(byteHolder);
                        } else if (startScreen == 300) {
                            dis.readUTF();
                            dis.readUTF();
                            ByteData byteHolder = new ByteData();
                            byteHolder.blockType = 11;
                            byteHolder.startScreen = startScreen;
                            byteHolder.endScreen = endScreen;
                            allData.addElement(byteHolder);
                        }
                    	
                    	break;
                    	
                    // Read as a type 1 list but tagged 12. It is followed by one more string,
                    // which is added to the Vector as its own element right after the list.
                    case 12: {
                        ListData buff = null;
                        buff = readEntryListTyped(dis, count, title, 1);
                        buff.blockType = blockType;
                        buff.startScreen = startScreen;
                        buff.endScreen = endScreen;
                        allData.addElement(buff);
                        allData.addElement(dis.readUTF());
                        break;
                    }
                    
                    case 13:
                    	DetailForm.footerText = dis.readUTF();
                    	ItemList dataItem = 
                    		readItemList(dis, count);
                    	dataItem.blockType = 13;
                    	dataItem.startScreen = startScreen;
                    	dataItem.endScreen = endScreen;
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

        // Reached only when dis is null.
        return null;
    }
    
    /**
     * Each entry is a title, a subtitle, an action code and an int byte length, followed by that
     * many image bytes when the length is positive; a length of 0 or less leaves the icon null.
     * Entries are collected first and copied into the cache only after every read succeeds, so an
     * exception partway through leaves the cache's earlier arrays unchanged.
     */
    public final ItemList readItemList(DataInputStream dis, int quantity)
    	throws IOException {
        if (itemCache == null){
        	itemCache = new ItemList();
        }

        // Checked before any read, so a negative count raises IOException rather than a
        // NegativeArraySizeException from allocate.
        if (quantity < 0) {
            throw new IOException("Invalid item count");
        }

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
            
            if (size > 0){
            	Image temp = null;
            	byte[] data = readBytes(dis, size);
            	
            	// Image.createImage throws on bytes it cannot decode, and that aborts the whole
            	// parse.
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
     * Reads exactly size bytes in chunks of at most 4096, so the buffer grows as data arrives
     * instead of being allocated in full up front. For example, size 10000 takes reads of 4096,
     * 4096 and 1808. readFully throws EOFException if the stream ends early.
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

        // This id is stored only when none is stored yet and the received one is not blank; a
        // later id never replaces it.
        String accuId = dis.readUTF();
        String storedId = AppStorage.loadAccuxId();

        if (storedId == null && (accuId != null && accuId.trim().length() > 0)) {
            AppStorage.saveAccuxId(accuId);
        }

        // Java evaluates arguments left to right, so the first ticker string read becomes the
        // first argument.
        AppStorage.saveTicker(
                dis.readUTF(),
                dis.readUTF());
    }
}
