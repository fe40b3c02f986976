import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Reader that loads the whole stream into text on first use and serves it from memory. Only "UTF8"
 * and "Unicode" are accepted as encodings.
 */
public final class EncodedTextReader extends Reader {
    private InputStream stream;
    private int encoding;
    private int position;
    public String text;

    private static final int UTF8Encoding = 10;
    private static final int UnicodeEncoding = 20;

    public EncodedTextReader(InputStream stream, String encoding)
        throws UnsupportedEncodingException
    {
        super();
        this.stream = stream;
        if ("UTF8".equals(encoding)) {
            this.encoding = UTF8Encoding;
        } else if ("Unicode".equals(encoding)) {
            this.encoding = UnicodeEncoding;
        } else {
            throw new UnsupportedEncodingException(encoding);
        }
    }
    /**
     * Leaves stream null, so load and close work only once text has been set directly.
     */
    public EncodedTextReader()
    {
         super();
    }
    /**
     * Returns line lineNo, counted from zero, with any trailing CR removed. Lines past the end,
     * and a final line with no closing newline, come back as "".
     */
    public final String getLine(int lineNo) throws IOException
    {
        int sp = 0;
        int nl = 0;
        int i = 0;
        if (text == null) load();
        // seek start of line
        while (i != lineNo) {
            if ((nl = text.indexOf('\n', sp)) == -1) {
                return ""; // end of text
            }
            sp = nl + 1;
            i++;
        }
        if (sp >= text.length()) return "";
        // seek end of line
        if ((nl = text.indexOf('\n', sp)) == -1) {
            return "";
        }
        String line = text.substring(sp, nl);
        // strip trailing cr
        if (line.endsWith("\r")) {
            line = line.substring(0, line.length() - 1);
        }
        return line;
    }

    public final int read(char[] buffer, int offset, int length) throws IOException {
        if (text == null) load();
        // At the end of the text this returns -1; otherwise length is clamped to the characters left.
        if (position >= text.length()) return -1;
        if (length > text.length() - position) {
            length = text.length() - position;
        }
        text.getChars(position, position + length, buffer, offset);
        position += length;
        return length;
    }

    public final void close() throws IOException {
        stream.close();
    }

    public final void load() throws IOException {
        try {
            byte[] data;
            byte[] buffer = new byte[4096];
            ByteArrayOutputStream outputStream;
            outputStream = new ByteArrayOutputStream();
            // reserve space for the length prefix
            outputStream.write('\0');
            outputStream.write('\0');
            // read the string into a byte array
            int bytesRead = stream.read(buffer);
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
                bytesRead = stream.read(buffer);
            }
            stream.close();
            outputStream.close();
            // set the length prefix
            data = outputStream.toByteArray();
            // The prefix keeps only the low 16 bits. A body of 70000 bytes would be stored as
            // 4464, so readUTF would read a shortened string.
            data[0] = (byte)((((data.length - 2) & 0xFF00) >> 8) & 0xFF);
            data[1] = (byte)((data.length - 2) & 0xFF);
            switch (encoding) {
            case UTF8Encoding:
                DataInputStream din = new DataInputStream(
                        new ByteArrayInputStream(data));
                text = din.readUTF();
                din.close();
                break;
            case UnicodeEncoding:
                StringBuffer newStr = new StringBuffer();
                int high = 0, low = 1, ch = 0;
                // sniff byte order
                ch = ((data[2] << 8) & 0xff00) | (data[3] & 0x00ff);
                switch ((char)ch) {
                case 0xfeff:
                    break;
                case 0xfffe:
                    high = 1;
                    low = 0;
                    break;
                default:
                    newStr.append( (char)ch );
                }
                int i = 4;
                // With an odd body length the last step reads one byte past the array. The
                // exception is caught below and leaves the text empty.
                while (i < data.length) {
                    ch = ((data[i + high] << 8) & 0xff00) | (data[i + low] & 0x00ff);
                    newStr.append( (char) ch );
                    i += 2;
                }
                text = newStr.toString();
                break;
            }
            // strip a leading BOM
            if (0xfeff == text.charAt(0)) {
                text = text.substring(1);
            }
        }catch (Exception e)
        {
            System.out.println("e is "+e.toString());
            // An unreadable text reads as empty, so it is not loaded again on every getLine.
            text = "";
        }
    }
}
