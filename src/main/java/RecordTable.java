/*
 * Keeps a fixed number of text rows, each padded to a set width and paired with an int key, and
 * persists them as one record in an RMS record store. The constructor opens the store and either
 * writes the blank table or loads the stored one. insertSorted and insertFirst change rows in
 * memory and then save the whole table. Store errors are caught and ignored, so the table keeps
 * working from memory.
 */
import javax.microedition.rms.RecordStore;

final class RecordTable
{
    protected String storeName;
    protected StringBuffer rows[];
    protected int keys[];
    protected int rowCount;
    protected int rowWidth;
    protected byte buffer[];
    protected RecordStore store;

    protected final int getRecordSize()
    {
        // Each row takes one byte per character plus four key bytes; width 10 gives 14 bytes per
        // row and 70 bytes for five rows.
        return rowWidth + 4;
    }

    protected final int getDataSize()
    {
        return getRecordSize() * rowCount;
    }

    protected final void openStore()
    {
        try
        {
            store = RecordStore.openRecordStore(storeName, true);
        }
        catch(Exception ex) { }
    }

    protected final boolean isEmpty()
    {
        try
        {
            // If the store failed to open, store is null and the resulting exception makes this
            // report empty.
            return store.getNumRecords() == 0;
        }
        catch(Exception ex)
        {
            return true;
        }
    }

    public final int toUnsigned(byte b)
    {
        return b & 0xff;
    }

    protected final int toInt(byte b1, byte b2, byte b3, byte b4)
    {
        // Little-endian: bytes 0x10, 0x27, 0, 0 give 10000. writeValue writes the bytes in the
        // same order.
        return toUnsigned(b1) | toUnsigned(b2) << 8 | toUnsigned(b3) << 16 | toUnsigned(b4) << 24;
    }

    protected final void loadRow(StringBuffer s, int row)
    {
        int offset = row * getRecordSize();
        // Each stored byte widens back to a char from 0 to 255, matching saveRow, which keeps only
        // the low 8 bits of each char.
        for(int i = 0; i < rowWidth; i++)
            s.setCharAt(i, (char)buffer[offset + i]);
    }

    protected final int readValue(int row)
    {
        int offset = row * getRecordSize() + rowWidth;
        return toInt(buffer[offset], buffer[offset + 1], buffer[offset + 2], buffer[offset + 3]);
    }

    protected final void load()
    {
        try
        {
            // If the read fails, buffer is left as it was and the loop below still decodes the
            // rows from it.
            store.getRecord(1, buffer, 0);
        }
        catch(Exception ex) { }
        for(int i = 0; i < rowCount; i++)
        {
            loadRow(rows[i], i);
            keys[i] = readValue(i);
        }
    }

    protected final void saveRow(StringBuffer s, int row)
    {
        int offset = row * getRecordSize();
        for(int i = 0; i < rowWidth; i++)
            buffer[offset + i] = (byte)s.charAt(i);
    }

    protected final void writeValue(int value, int row)
    {
        int offset = row * getRecordSize() + rowWidth;
        buffer[offset] = (byte)(value & 0xff);
        buffer[offset + 1] = (byte)(value >> 8 & 0xff);
        buffer[offset + 2] = (byte)(value >> 16 & 0xff);
        buffer[offset + 3] = (byte)(value >> 24 & 0xff);
    }

    protected final void save()
    {
        for(int i = 0; i < rowCount; i++)
        {
            saveRow(rows[i], i);
            writeValue(keys[i], i);
        }

        try
        {
            // The first save adds the record, which a new store numbers 1; later saves overwrite
            // record 1, the one load reads.
            if(isEmpty())
                store.addRecord(buffer, 0, getDataSize());
            else
                store.setRecord(1, buffer, 0, getDataSize());
        }
        catch(Exception ex) { }
    }

    protected final void copyRow(StringBuffer dest, StringBuffer src)
    {
        // Pads dest with spaces first, so a shorter source leaves trailing spaces instead of old
        // characters.
        clearRow(dest);
        int length = Math.min(dest.length(), src.length());
        for(int i = 0; i < length; i++)
            dest.setCharAt(i, src.charAt(i));
    }

    protected final void setRow(StringBuffer s, String value)
    {
        clearRow(s);
        int length = Math.min(s.length(), value.length());
        for(int i = 0; i < length; i++)
            s.setCharAt(i, value.charAt(i));
    }

    protected final void clearRow(StringBuffer s)
    {
        for(int i = 0; i < rowWidth; i++)
            s.setCharAt(i, ' ');
    }

    public RecordTable(String name, int rows, int width)
    {
        storeName = name;
        rowCount = rows;
        rowWidth = width;
        buffer = new byte[getDataSize()];
        this.rows = new StringBuffer[rowCount];
        keys = new int[rowCount];
        for(int i = 0; i < rowCount; i++)
        {
            this.rows[i] = new StringBuffer(rowWidth);
            for(int j = 0; j < rowWidth; j++)
                this.rows[i].append(' ');

            // Empty slots hold key -1, below any score of 0 or more.
            keys[i] = -1;
        }

        openStore();
        if(isEmpty())
            save();
        else
            load();
    }

    public final void insertSorted(String s, int value)
    {
        int i = 0;
        do
        {
            // Keys stay ascending, with the highest last. Walking up, each key below value shifts
            // down one place and value takes its slot. Keys [-1,-1,5,9] with 7 become [-1,5,7,9];
            // a value not above keys[0] changes nothing but is still saved.
            if(i >= rowCount || value <= keys[i])
                break;
            if(i > 0)
            {
                keys[i - 1] = keys[i];
                copyRow(rows[i - 1], rows[i]);
            }
            keys[i] = value;
            setRow(rows[i], s);
            i++;
        } while(true);
        save();
    }

    /**
     * Each step moves row i down into row i-1 before it writes s and value into row i, so the
     * entry ends on top (the last row), the other rows move down one place and row 0 drops off.
     */
    public final void insertFirst(String s, int value)
    {
        for(int i = 0; i < rowCount; i++)
        {
            if(i > 0)
            {
                keys[i - 1] = keys[i];
                copyRow(rows[i - 1], rows[i]);
            }
            keys[i] = value;
            setRow(rows[i], s);
        }

        save();
    }

    public final int getWidth()
    {
        return rowWidth;
    }

    /**
     * Always exactly rowWidth characters, padded with spaces.
     */
    public final String getRow(int row)
    {
        return rows[row].toString();
    }

    public final int getKey(int row)
    {
        return keys[row];
    }
}
