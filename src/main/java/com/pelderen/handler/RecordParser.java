/*
 * Base for decoders that turn a binary response stream into holder objects: a subclass implements
 * parse and calls the helpers in the order the stream lays out its sections. The helpers read UTF
 * strings into a text holder, '#'-separated id and text pairs into a list, two length-prefixed
 * byte arrays into a ByteData, or a run of length-prefixed images into an image holder. Each
 * helper returns null for a null stream, keeps the filled holder in a field, and lets a short
 * stream or malformed data throw to the caller.
 */
package com.pelderen.handler;

import com.pelderen.holder.ByteData;
import com.pelderen.holder.ImageHolder;
import com.pelderen.holder.ListData;
import com.pelderen.holder.TextHolder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public abstract class RecordParser {

    public TextHolder stringList;

    public ImageHolder imageList;

    /**
     * A new ByteData on each readBlob call, replacing the previous one.
     */
    ByteData blobHolder = null;

    /**
     * Holds one image's bytes only until it is decoded, then set back to null.
     */
    byte imageBuffer[] = null;

    /*
     * Record Handler for Data Communication
     */

    // parse records from dis
    public abstract Vector parse(DataInputStream dis);

    // Read count strings from dis into the text holder
    public final TextHolder readStringList(DataInputStream dis, int count,
            String title) throws Exception {
        // A null stream returns null before stringList is touched, so it keeps its previous
        // holder.
        if (dis == null) {
            return null;
        }

        String line = null;
        stringList = TextHolder.getInstance();
        stringList.setTitle(title);
        // Each readUTF reads a two-byte length and then that many bytes of text; a stream that
        // ends early throws EOFException.
        for (int i = 0; i < count; i++) {
            line = dis.readUTF();
            stringList.setText(line);
        }
        return stringList;
    }

    // Read entries from dis into the first or the alternative list
    public final ListData readEntryListTyped(DataInputStream dis, int count,
            String title, int listNumber) throws Exception {
        // Only 1 selects the main list; any other number selects the alternative one.
        if (listNumber == 1) {
            return readEntryList(dis, count, title, ListData.getInstance());
        } else {
            return readEntryList(dis, count, title, ListData.getAltInstance());
        }
    }

    // Read '#'-separated entries (id, text, id, text) from dis into listData
    public final ListData readEntryList(DataInputStream dis, int count,
            String title, ListData listData) throws Exception {
        String line = null;
        String tokens[] = null;

        if (dis == null) {
            return null;
        }

        // The list is named and sized for count entries before any line is read.
        listData.name = title;
        listData.allocate(count);
        for (int i = 0; i < count; i++) {
            line = dis.readUTF();

            // Each line holds four fields; '5#Rain#7#Snow' gives ids 5 and 7 with texts 'Rain' and
            // 'Snow'. A null field gets -1 for an id or empty text, and a non-numeric id makes
            // parseInt throw.
            tokens = split(line, "#");
            if (tokens[0] == null) {
                tokens[0] = "-1";
            }
            if (tokens[1] == null) {
                tokens[1] = "";
            }
            if (tokens[2] == null) {
                tokens[2] = "-1";
            }
            if (tokens[3] == null) {
                tokens[3] = "";
            }
            listData.add(Integer.parseInt(tokens[0]), tokens[1],
                    Integer.parseInt(tokens[2]), tokens[3]);

        }
        return listData;
    }

    // Read two length-prefixed byte arrays from dis
    public final ByteData readBlob(DataInputStream dis, int count)
            throws Exception {
        if (dis == null) {
            return null;
        }

        // The stream holds the body first, then the header, each as an int length followed by that
        // many bytes; a negative length throws IOException.
        blobHolder = new ByteData();

        int size = dis.readInt();
        blobHolder.bodyBytes = readBytes(dis, size);

        size = dis.readInt();
        blobHolder.headerBytes = readBytes(dis, size);

        return blobHolder;
    }

    // Read count length-prefixed images from dis into the image holder
    public final ImageHolder readImages(DataInputStream dis, int count,
            String title) throws Exception {
        int size;
        Image img = null;
        imageList = null;
        // imageList is cleared first so the previous holder can be collected; garbage collection
        // also runs before each decode and at the end.
        Runtime.getRuntime().gc();
        if (dis == null) {
            return null;
        }
        // get image holder instance
        imageList = ImageHolder.getInstance();
        imageList.allocate(count);
        imageList.setTitle(title);
        for (int i = 0; i < count; i++) {
            size = dis.readInt();
            // A size of zero or less reads no bytes and adds a null image, so the holder still
            // gets one slot per index.
            if (size > 0) {
                Runtime.getRuntime().gc();
                imageBuffer = readBytes(dis, size);
                // createImage throws IllegalArgumentException if the bytes are not a decodable
                // image.
                img = Image.createImage(imageBuffer, 0, imageBuffer.length);
                imageBuffer = null;
            }
            // add image to holder
            imageList.addImage(img);
            img = null;
        }
        Runtime.getRuntime().gc();
        return imageList;
    }

    // Read exactly size bytes from dis, growing the buffer as data arrives
    private static byte[] readBytes(DataInputStream dis, int size)
            throws IOException {
        // Reads in chunks of at most 4096 bytes because read may return fewer bytes than asked;
        // for size 10000 with full reads, the loop asks for 4096, 4096, then 1808. Size 0 returns
        // an empty array without reading, and an end of stream before size bytes throws
        // EOFException.
        if (size < 0) {
            throw new IOException("Invalid length: " + size);
        }
        int chunkSize = Math.min(size, 4096);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = size;
        while (remaining > 0) {
            int n = dis.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Splits at each delimiter and keeps empty fields: 'a##b' gives 'a', '' and 'b', 'a#' gives
     * 'a' and '', and a string without the delimiter comes back whole in a one-element array. Only
     * the first character of delimeter is used to find the last delimiter.
     */
    public static final String[] split(String strToSplit, String delimeter) {
        if (strToSplit == null)
            return null;

        String splitedArray[] = null;

        int startIndex = 0;
        int endIndex = 0;
        int delimIdx = 0;
        char lookFor = delimeter.charAt(0);

        if ((delimIdx = strToSplit.lastIndexOf(lookFor)) < 0) {
            splitedArray = new String[1];
            splitedArray[0] = strToSplit;
            return splitedArray;
        }

        Vector splitVector = new Vector();

        while (endIndex >= 0 && endIndex <= delimIdx
                && endIndex < strToSplit.length()) {
            endIndex = strToSplit.indexOf(delimeter, startIndex);
            if (endIndex != -1) {
                if (startIndex != endIndex) {
                    splitVector.addElement(strToSplit.substring(startIndex,
                            endIndex));

                } else if (endIndex - 1 != delimIdx) {
                    splitVector.addElement("");
                }
            }
            // Once startIndex passes the last delimiter, the text after it is added as the final
            // field.
            if (startIndex - 1 == delimIdx && strToSplit.length() > delimIdx) {
                splitVector.addElement(strToSplit.substring(delimIdx + 1));
            }
            startIndex = endIndex + 1;

            // A delimiter past position 2000 ends the scan, so fields after it are not returned.
            if (endIndex > 2000) {
                break;
            }

        }

        if (splitVector.size() > 0) {
            splitedArray = new String[splitVector.size()];
            splitVector.copyInto(splitedArray);
        }

        return splitedArray;

    }

}
