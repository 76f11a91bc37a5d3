/*
 * Static helpers for a MIDP game: clipped and tiled image drawing on a 176×208 screen, inclusive
 * random integers, saving an int array to one record of the "data" record store, splitting numbers
 * into digits, and selection sort. saveData and loadData share that record, so loadData reads
 * correctly only when its array is no longer than the saved one.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameUtils {

    private static Random random = new Random();

    /**
     * Draws the awidth×aheight region of img that starts at (ax, ay) onto the screen at (bx, by).
     * The image is shifted by (bx-ax, by-ay) so that image pixel ax lands on screen x bx.
     */
    public static void drawClipped(Graphics g, Image img, int ax, int ay, int awidth, int aheight, int bx, int by) {
        int offx = bx - ax;
        int offy = by - ay;
        g.setClip(bx, by, awidth, aheight);
        g.drawImage(img, offx, offy, 0);
        // Resets the clip to the whole 176×208 screen, discarding any clip the caller had set.
        g.setClip(0, 0, 176, 208);
    }

    public static void drawTiled(Graphics g, Image img, int x, int y, int awidth, int aheight) {
        int maxX = x + awidth;
        int maxY = y + aheight;
        // Tiles start at (x, y), and the last tile in each row or column can extend past x+awidth
        // or y+aheight, because no clip is set.
        for (int ax = x; ax < maxX; ax += img.getWidth()) {
            for (int ay = y; ay < maxY; ay += img.getHeight()) {
                g.drawImage(img, ax, ay, 0);
            }
        }
    }

    /**
     * Returns a value in the inclusive range, in either argument order; for example, (5, 3)
     * becomes 3..5, since the modulus 3 gives 0..2, plus 3.
     */
    public static int randomInRange(int min, int max) {
        if (min == max) {
            return min;
        }

        int max1; 
        int min1; 
        if (min > max) {
            max1 = min;
            min1 = max;
        } else {
            max1 = max;
            min1 = min;
        }

        return Math.abs(random.nextInt()) % (max1 - min1 + 1) + min1;
    }

    /**
     * Each int is written as 4 bytes, so the record holds 4·length bytes; a null array stores an
     * empty record.
     */
    public static void saveData(int[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore("data", true);
        RecordEnumeration re = store.enumerateRecords(null, null, false);
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                dos.writeInt(data[i]);
            }
        }

        byte[] bytes = baos.toByteArray();

        // Overwrites the first existing record, so the store keeps a single saved array.
        if (re.hasNextElement()) {
            store.setRecord(re.nextRecordId(), bytes, 0, bytes.length);
        } else {
            store.addRecord(bytes, 0, bytes.length);
        }

        store.closeRecordStore();
    }

    /**
     * Returns false when nothing was saved; if the record is shorter than the array, readInt
     * throws EOFException.
     */
    public static boolean loadData(int[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore("data", true);
        RecordEnumeration re = store.enumerateRecords(null, null, false);
        
        if (re.hasNextElement()) {
            ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
            DataInputStream dis = new DataInputStream(bais);

            if (data != null) {
                for (int i = 0; i < data.length; i++) {
                    data[i] = dis.readInt();
                }
            }

            store.closeRecordStore();
            return true;
        }

        store.closeRecordStore();
        return false;
    }

    /**
     * For example, 407 becomes [3,4,0,7]: first the count, then the digits, most significant
     * first. 0 becomes [1,0], and toArray needs count+1 slots.
     */
    public static void splitDigits(int value, int[] toArray) {
        int[] digits = new int[20];
        int i = 0;
        do {
            int dig = value % 10;
            digits[i] = dig;
            value = value / 10;
            i++;
        } while (value != 0);

        // digit count goes first in the output, followed by the digits most significant first
        digits[i] = i;
        int k = 0;
        while (i >= 0) {
            toArray[k] = digits[i];
            i--;
            k++;
        }        
    }

    /**
     * Writes the digits most significant first, zero-padded on the left and truncated from the
     * left; for example, 42 into a length-4 array gives [0,0,4,2].
     */
    public static void fillDigitsReversed(int value, int[] result) {
        for (int i = result.length - 1; i >= 0; i--) {
            int dig = value % 10;
            result[i] = dig;
            value /= 10;
        }        
    }
    
    /**
     * Sorts only arr[0..size-1]. When desc is true, min_idx tracks the largest value, so larger
     * values move to the front.
     */
    public static void selectionSort(int[] arr, int size, boolean desc) {
        for (int i = 0; i < size - 1; i++) {
            int min_idx = i;
            for (int j = i; j < size; j++) {
                if (desc) {
                    if (arr[j] > arr[min_idx]) {
                        min_idx = j;
                    }
                } else {
                    if (arr[j] < arr[min_idx]) {
                        min_idx = j;
                    }
                }
            }

            int temp = arr[i];
            arr[i] = arr[min_idx];
            arr[min_idx] = temp;
        }
    }
}
