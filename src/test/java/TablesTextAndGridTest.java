/*
 * Checks record tables, text reading, grid placement and sprite loading without a running game;
 * record stores still need the host that GamePlay starts. RecordTable keeps a fixed number of rows
 * sorted by key, lowest first. Each row's name is cut or padded to a fixed width, and the whole
 * table is stored as one record that reloads into a new table. EncodedTextReader decodes a byte
 * stream by the encoding name it is given and serves the text by line and through read.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs that need no game running: record tables, text decoding, the grid, sprites. */
public class TablesTextAndGridTest {

    @BeforeClass
    public static void startTheHost() {
        assertNotNull(GamePlay.started); // record stores need MicroEmulator running
    }

    @Test
    public void insertSortedKeepsTheBestLastAndDropsTheLowest() {
        RecordTable table = new RecordTable("ordering", 3, 4);
        // Keys stay in ascending order, so row 0 holds the lowest and is the one a better entry
        // pushes out.
        table.insertSorted("A", 300);
        table.insertSorted("B", 100);
        table.insertSorted("C", 200);
        assertArrayEquals(new int[] {100, 200, 300}, GamePlay.keys(table));
        assertEquals("B   ", table.getRow(0));
        // Dexter is cut to four characters and its 150 pushes out 100. Another 150, equal to the
        // lowest, is not added, and 400 pushes out the 150.
        table.insertSorted("Dexter", 150);
        assertArrayEquals(new int[] {150, 200, 300}, GamePlay.keys(table));
        assertEquals("Dext", table.getRow(0));
        table.insertSorted("E", 150);
        assertEquals("Dext", table.getRow(0));
        table.insertSorted("F", 400);
        assertArrayEquals(new int[] {200, 300, 400}, GamePlay.keys(table));
        assertEquals("F   ", table.getRow(2));
    }

    @Test
    public void aTableIsOneRecordOfNameBytesAndLittleEndianKeysThatReloads() throws Exception {
        RecordTable table = new RecordTable("layout", 2, 4);
        table.insertSorted("Ab", 0x01020304);
        RecordStore store = RecordStore.openRecordStore("layout", false);
        assertEquals(1, store.getNumRecords());
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // Each row is stored as its four name bytes followed by its key in little-endian order,
        // lowest row first. The empty row holds spaces and key -1, and 0x01020304 is stored as 4,
        // 3, 2, 1.
        byte[] expected = {' ', ' ', ' ', ' ', -1, -1, -1, -1, 'A', 'b', ' ', ' ', 4, 3, 2, 1};
        assertArrayEquals(expected, record);
        RecordTable reloaded = new RecordTable("layout", 2, 4);
        assertEquals("Ab  ", reloaded.getRow(1));
        assertEquals(0x01020304, reloaded.getKey(1));
        assertEquals(-1, reloaded.getKey(0));
    }

    @Test
    public void setCellPlacesCellsSixToARowSixteenPixelsApart() {
        GridCursor cell = new GridCursor();
        cell.state = 5;
        cell.color = 4;
        // Cell 8 is row 1, column 2, which gives x = 2 * 16 = 32 and y = 1 * 16 = 16, and setCell
        // also zeroes state, color and falling. Cell 77 is row 12, column 5: x 80, y 192.
        cell.setCell(8);
        assertEquals(32, cell.xPos);
        assertEquals(16, cell.yPos);
        assertEquals(0, cell.state + cell.color + cell.falling);
        cell.setCell(77);
        assertEquals(80, cell.xPos);
        assertEquals(192, cell.yPos);
    }

    private static EncodedTextReader reader(byte[] bytes, String encoding) throws UnsupportedEncodingException {
        return new EncodedTextReader(new ByteArrayInputStream(bytes), encoding);
    }

    @Test
    public void unicodeTextIsReadInEitherByteOrderAndSplitIntoLines() throws Exception {
        String text = "Mix\r\nGr\u00fcn \u2713\nlast";
        String[] encodings = {"UTF-16BE", "UTF-16LE"};
        for (int e = 0; e < encodings.length; e++) {
            // The byte order mark selects the byte order. CR LF and LF both end a line, and lines
            // past the end read as empty.
            EncodedTextReader reader = reader(("\ufeff" + text).getBytes(encodings[e]), "Unicode");
            assertEquals("Mix", reader.getLine(0));
            assertEquals("Gr\u00fcn \u2713", reader.getLine(1));
            assertEquals("", reader.getLine(2));
            assertEquals("", reader.getLine(7));
        }
        // Without a mark, the bytes are read as big-endian.
        assertEquals("No mark", reader("No mark\n".getBytes("UTF-16BE"), "Unicode").getLine(0));
    }

    @Test
    public void utf8TextIsDecodedAndOtherEncodingsAreRefused() throws Exception {
        EncodedTextReader reader = reader("Gr\u00fcn\n\u2713 ok\n".getBytes("UTF-8"), "UTF8");
        assertEquals("Gr\u00fcn", reader.getLine(0));
        assertEquals("\u2713 ok", reader.getLine(1));
        try {
            // ISO-8859-1 is refused with UnsupportedEncodingException.
            reader(new byte[0], "ISO-8859-1");
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
    }

    @Test
    public void readServesTheWholeTextThenMinusOneAtTheEnd() throws Exception {
        EncodedTextReader reader = reader("Mix\nEm\n".getBytes("UTF-8"), "UTF8");
        char[] buffer = new char[4];
        // Each read fills up to the requested count: 4 chars, then the remaining 3 of the 7, then
        // -1 at the end.
        assertEquals(4, reader.read(buffer, 0, 4));
        assertEquals(3, reader.read(buffer, 0, 4));
        assertEquals("Em\n", new String(buffer, 0, 3));
        assertEquals(-1, reader.read(buffer, 0, 4));
    }

    @Test
    public void anImageThatCannotBeLoadedDrawsNothingAndBreaksNoFrame() {
        // The resource does not exist; drawing the sprite must not throw.
        new ImageSprite("/game/no_such_picture.png").draw(0, 0, Image.createImage(8, 8).getGraphics());
    }
}
