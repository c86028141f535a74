package com.gardaria.jloox;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Image;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * LxSaveUtils is used to read and write basic objects such as numbers or
 * strings from or to a stream. It also contains global variables such as
 * styles or post-processings used during the process of reading and writing.
 * For more information, see details on the JLX readable file format.
 * 
 * @see LxComponent#readFromJLX
 * @see LxComponent#saveAsJLX
 */
public final class LxSaveUtils {

    /**
     * The array separator.
     */
    public static final char ARRAY_SEPARATOR  = ';';

    /**
     * The default flag (exp: $).
     */
    public static final String DEFAULT = "$";

    /**
     * The "high priority" flag.
     */
    public static final int HIGH_PRIORITY = 1;

    /**
     * The "low priority" flag.
     */
    public static final int LOW_PRIORITY = 3;

    /**
     * The "medium priority" flag.
     */
    public static final int MEDIUM_PRIORITY = 2;

    /**
     * The null flag (exp: !).
     */
    public static final String NULL = "!";

    private static final char       SPACE                  = ' ';
    private static final char       QUOTE                  = '"';
    private static final char       NEW_LINE               = '\n';
    private static final char       C_RETURN               = '\r';
    private static final String     ARRAY_SEPARATOR_STR    = ";";
    private static final String     QUOTE_STR              = "\"";
    private static final String     EMPTY_QUOTES_STR       = "\"\"";
    private static final String     EMPTY_STR              = "";
    private static final int        BUFFER_SIZE            = 8192;
    private static final int        FULL_BUFFER_SIZE       = 9000;
    /**
     * Prints at most six decimals, with no grouping and '.' as the decimal point whatever the
     * default locale. For example, 1.23456789 prints as 1.234568 and 2.0 as 2.
     */
    private static final DecimalFormat   _format           = new DecimalFormat("0.######", new DecimalFormatSymbols(Locale.US));
    /**
     * Default style in effect while readContainer builds components. Every setter ignores its
     * argument, and the paint is always black.
     */
    private static final LxAbstractStyle DEFAULT_STYLE     = new LxAbstractStyle() {
                                                               public void setLayer(int layer, boolean state) {}
                                                               public void setLayers(LxLayers layers) {}
                                                               public void setPaint(Paint p) {}
                                                               public void setLineColor(Color c) {}
                                                               public void setLineThickness(float thickness) {}
                                                               public void setLineDashes(float[] dashes) {}
                                                               public void setTransparency(float alpha) {}
                                                               public Paint getPaint() { return Color.black; }
                                                           };
    /**
     * CLASS_NAME values found by isDefaultName, keyed by component class.
     */
    private static final HashMap    _class_names           = new HashMap();
    /**
     * One list per priority: index 0 for high, 1 for medium, 2 for low.
     */
    private static final Storage[]  postProcessings        = {new Storage(), new Storage(), new Storage()};

    /**
     * Style table shared by writer and reader; the index written for a repeated style is its
     * position here.
     */
    static private Storage          _styles                = null;
    static private Storage          _num_list              = null;

    /**
     * _position is the first unread byte in _buffer, and _buffer_size is the end of the filled
     * part.
     */
    static private int              _position;
    static private int              _buffer_size;

    /**
     * The separator that ended the last token read, and the one emitted before the next token
     * written.
     */
    static private char             _readSeparator         = SPACE;
    static private char             _writeSeparator        = SPACE;

    /**
     * Parse caches keyed by token text. They exist only between readInit and readEndOfFile; while
     * null, every value is parsed again.
     */
    static private HashMap          _int_cache             = null;
    static private HashMap          _long_cache            = null;
    static private HashMap          _flt_cache             = null;
    static private HashMap          _dbl_cache             = null;

    static private char[]           _token                 = null;

    static private int              _token_index;
    /**
     * Number of components the target graph held before reading, added to the first index of every
     * reference.
     */
    static private int              _num_objects_in_graph  = 0;

    static private byte             _zero                  = (byte)'0';
    static private byte             _one                   = (byte)'1';

    static private byte[]           _buffer                = null;
    static private byte[]           _byteBuffer            = null;

    /**
     * Scratch arrays reused by writePoint2D and writeRectangle2D. All state here is static, so
     * only one read or write may run at a time.
     */
    static private double[]         _point                 = new double[2];
    static private double[]         _rect                  = new double[4];

    /**
     * This private constructor prevents anyone from creating an instance of
     * this class.
     */
    private LxSaveUtils() { }

    /**
     * Adds a post-processing operation. The given post-processing operation
     * runs after all the objects are loaded if it contains references to
     * objects that do not exist yet. The "medium priority" is defined.
     * 
     * @param p the post-processing operation.
     */
    public static void addPostProcessing(PostProcessing p) { addPostProcessing(MEDIUM_PRIORITY, p); }

    /**
     * Adds a post-processing operation. The "high priority" runs first, the
     * "medium priority" second, and the "low priority" last.
     * 
     * @param priority the priority of the post-processing operation.
     * @param p the post-processing operation.
     */
    public static void addPostProcessing(int priority, PostProcessing p) {
        if (p != null) {
            // Priorities 1 to 3 map to lists 0 to 2. Any other value, including 0, goes to the
            // low-priority list.
            if ((--priority < 0) || (priority >= postProcessings.length)) {
                priority = 2;
            }
            postProcessings[priority].addElement(p);
        }
    }

    /**
     * Returns the component contained in the given graph and referenced by the
     * given location in the aggregation tree.
     * 
     * @param parent the graph in which we want to get the component.
     * @param reference the reference code to the component.
     */
    public static LxComponent getComponentByReference(LxAbstractGraph parent, String reference) throws IOException {
        if (reference.equals(NULL)) {
            return(null);
        }

        StringTokenizer st = new StringTokenizer(reference, ".");
        Object c = parent;

        while (st.hasMoreTokens()) {
            int i;

            try {
                i = _parseInt(st.nextToken());
            }
            catch (NumberFormatException e) {
                throw(new IOException("Bad reference format: not a valid integer"));
            }

            // Every step except the last must land on a container, so a leaf in the middle of the
            // path is refused as invalid depth.
            if (c instanceof LxContainer) {
                try {
                    // Only the first step is offset. When reading into a graph that already held
                    // components, file indices start after them. With 3 existing components, "1.2"
                    // selects graph component 4 and then its child 2.
                    if (c == parent) {
                        i += _num_objects_in_graph;
                    }
                    c = ((LxContainer)c).getComponent(i);
                }
                catch (Exception e) {
                    throw(new IOException("Bad reference: object not found"));
                }
            }
            else {
                throw(new IOException("Bad reference: invalid depth"));
            }
        }

        return((LxComponent)c);
    }

    /**
     * Returns the aggregation tree reference code for the given component.
     * 
     * @param comp the component for which to return the reference.
     */
    public static String getComponentReference(LxComponent comp) {
        if (comp == null) {
            return(NULL);
        }
        LxContainer c = comp.getParent();
        // A component without a parent has no reference; writeReference writes it as the null
        // flag.
        if (c == null) {
            return(null);
        }

        // Counts only the writable siblings before comp, because writeGroup skips the others. The
        // index then matches the component's position in the file.
        int index = 0;
        for (int i = 0, n = c.getComponentCount(); i < n; ++i) {
            LxComponent temp = c.getComponent(i);
            if (temp == comp) {
                break;
            }
            if (temp.isWritable()) {
                ++index;
            }
        }
        // Builds a dotted path from the top container. For example, "2.0" is the first child of
        // the third written component. The path stops at a container that is not itself a
        // component.
        String ref = Integer.toString(index);
        if (c instanceof LxComponent) {
            ref = getComponentReference((LxComponent)c) + "." + ref;
        }

        return(ref);
    }

    /**
     * Returns the index of the first space or newline from _position to the end of the filled
     * data, or -1 if there is none or the buffer is empty. A byte above 0x7F becomes a char at or
     * above 0xFF80 after the cast, so it never matches.
     */
    static private int _getSeparatorIndex() {
        if (_buffer_size > 0) {
            byte[] ba = _buffer;

            for (int i = _position, n = _buffer_size; i < n; ++i) {
                char c = (char)ba[i];

                if ((c == NEW_LINE) || (c == SPACE)) {
                    return(i);
                }
            }
        }
        return(-1);
    }

    static private void _initTokens(String s) {
        _token = s.toCharArray();
        _token_index = 0;
    }

    /**
     * Returns the next ';'-separated piece of the text set by _initTokens, or null when none is
     * left. A trailing ';' yields no empty last piece.
     */
    static private String _nextToken() {
        String result;
        char[] ca;
        int index, size;

        ca = _token;
        index = _token_index;
        size = ca.length;

        if (index >= size) {
            return(null);
        }
        else {
            // The first character always belongs to the token.
            int start = index++;

            while ((index < size) && (ca[index] != ARRAY_SEPARATOR)) {
                ++index;
            }
            result = new String(ca, start, (index - start));

            _token_index = (index + 1);
            return(result);
        }
    }

    static private double _parseDouble(String s) throws IOException {
        if (_dbl_cache != null) {
            double[] temp = (double[])_dbl_cache.get(s);
            if (temp != null) {
                return(temp[0]);
            }
        }

        double d = Double.parseDouble(s);

        if (_dbl_cache != null) {
            _dbl_cache.put(s, new double[]{d});
        }
        return(d);
    }

    static private float _parseFloat(String s) throws IOException {
        if (_flt_cache != null) {
            float[] temp = (float[])_flt_cache.get(s);
            if (temp != null) {
                return(temp[0]);
            }
        }

        float result = Float.parseFloat(s);

        if (_flt_cache != null) {
            _flt_cache.put(s, new float[]{result});
        }
        return(result);
    }

    static private int _parseInt(String s) throws IOException {
        if (_int_cache != null) {
            int[] temp = (int[])_int_cache.get(s);
            if (temp != null) {
                return(temp[0]);
            }
        }

        int result = Integer.parseInt(s);

        if (_int_cache != null) {
            _int_cache.put(s, new int[]{result});
        }
        return(result);
    }

    static private long _parseLong(String s) throws IOException {
        if (_long_cache != null) {
            long[] temp = (long[])_long_cache.get(s);
            if (temp != null) {
                return(temp[0]);
            }
        }

        // Colors are stored as unsigned hex, hence base 16. The leading "0" makes an empty token
        // parse as 0. The cache is keyed by the token without that prefix.
        long result = Long.parseLong("0" + s, 16);

        if (_long_cache != null) {
            _long_cache.put(s, new long[]{result});
        }
        return(result);
    }

    /**
     * Reads a token from the input stream. This is a string read to the next
     * space character. It can be NULl or DEFAULT. Returns null if the end of
     * the stream has been reached.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static String read(InputStream ins) throws IOException {
        int separator = _getSeparatorIndex();

        // Until a space or newline is found, unread bytes are moved to the front of the buffer and
        // more input is appended. At end of stream a partial token with no separator after it is
        // dropped and null is returned.
        while (separator == -1) {
            int size = _buffer_size - _position;
            if (size > 0) {
                System.arraycopy(_buffer, _position, _buffer, 0, size);
            }
            _position = 0;

            // Grows the buffer when one unfinished token already fills it. Without this the read
            // length below would be 0, ins.read would return 0 and the loop would never end. Each
            // growth doubles the size, e.g. 9000 to 18000 bytes.
            if (size >= _buffer.length) {
                byte[] temp = new byte[_buffer.length * 2];
                System.arraycopy(_buffer, 0, temp, 0, size);
                _buffer = temp;
            }

            // At most BUFFER_SIZE (8192) bytes are read at once, which always fits in _byteBuffer
            // (FULL_BUFFER_SIZE, 9000 bytes).
            int n = ins.read(_byteBuffer, 0, Math.min(BUFFER_SIZE, (_buffer.length - size)));

            if (n == 0) {
                continue;
            }
            else if (n == -1) {
                return(null);
            }
            else {
                for (int i = 0; i < n; ++i) {
                    _buffer[size + i] = _byteBuffer[i];
                }
                _buffer_size = n + size;
                separator = _getSeparatorIndex();
            }
        }

        if (separator != -1) {
            String result;

            if (Lx.getDefaultEncoding() != null) {
                // Bytes are decoded with Lx.getDefaultEncoding() when one is set, otherwise with
                // the platform default charset. Tokens are split on raw bytes before decoding.
                result = new String(_buffer, _position, (separator - _position), Lx.getDefaultEncoding());
            }
            else {
                result = new String(_buffer, _position, (separator - _position));
            }

            // Records whether the token ended with a space or a newline. readEndOfPart,
            // readEndOfObject, readEndOfGroup and readString depend on this value.
            _readSeparator = (char)_buffer[separator];
            _position = (separator + 1);

            int last = result.length();

            // Strips a carriage return so CRLF line ends read like LF. The length check stops an
            // empty token from looking at the byte before its own start.
            if ((last > 0) && (_buffer[separator - 1] == C_RETURN)) {
                return(result.substring(0, last - 1));
            }
            else {
                return(result);
            }
        }
        else {
            return(null);
        }
    }

    /**
     * Reads a boolean value from an input stream.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static boolean readBoolean(InputStream ins) throws IOException {
        String s = read(ins);

        if (s.equals("1")) {
            return(true);
        }
        else if (s.equals("0")) {
            return(false);
        }
        else {
            throw(new IOException("Bad Format: expected boolean value"));
        }
    }

    /**
     * Reads a boolean array from an input stream. If the boolean array has more
     * or less than the given size, it fails.
     * 
     * @param ins the input stream from which we want to read data.
     * @param size the expected size of the array. It can be 0 if the size is
     * variable.
     */
    public static boolean[] readBooleanArray(InputStream ins, int size) throws IOException {
        int expected_size = size;
        String s = read(ins);

        if (s.equals(DEFAULT)) {
            if (size != 0) {
                return(new boolean[size]);
            }
            else {
                return(null);
            }
        }
        else {
            // With size 0 the token length gives the array size; otherwise the length must match
            // exactly.
            if (size == 0) {
                size = s.length();
            }
            else if (s.length() != size) {
                throw(new IOException("Bad Format: bad array size"));
            }

            boolean[] result = new boolean[size];

            for (int i = 0; i < size; ++i) {
                if (s.charAt(i) == '1') {
                    result[i] = true;
                }
                else if (s.charAt(i) == '0') {
                    result[i] = false;
                }
                else {
                    throw(new IOException("Bad Format: expected boolean value"));
                }
            }

            return(result);
        }
    }

    /**
     * Reads a color from an input stream.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static Color readColor(InputStream ins) throws IOException {
        String s = read(ins);

        if (s.equals(NULL)) {
            return(null);
        }
        else if (s.equals(DEFAULT)) {
            // DEFAULT is what writeColor emits for opaque black.
            return(Lx._getColor(0, 0, 0));
        }
        else {
            try {
                // Parsing into a long accepts every eight-digit value up to ffffffff, and the cast
                // back to int restores the sign. For example, "80ff0000" gives alpha 128, red 255,
                // green 0 and blue 0.
                int v = (int)_parseLong(s);
                // Each shift pair isolates one byte: (v << 8) >>> 24 is red, (v << 16) >>> 24
                // green, (v << 24) >>> 24 blue, and v >>> 24 alpha.
                return(Lx._getColor((v << 8) >>> 24, (v << 16) >>> 24, (v << 24) >>> 24, v >>> 24));
            }
            catch (NumberFormatException e) {
                throw(new IOException("Bad Format: expected integer value"));
            }
        }
    }

    /**
     * Reads a Dimension2D from an input stream.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static Dimension2D readDimension2D(InputStream ins) throws IOException {
        double[] da = readDoubleArray(ins, 2);

        if (da == null) { return(null); }
        return(new Dimension2DDouble(da[0], da[1]));
    }

    /**
     * Reads a double from an input stream.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static double readDouble(InputStream ins) throws IOException {
        String s = read(ins);

        // Single letters are the codes writeDouble uses for extreme values and NaN.
        if (s.length() == 1) {
            switch (s.charAt(0)) {
                case 'N': return(Double.NaN);
                case 'M': return(Double.MAX_VALUE);
                case 'm': return(Double.MIN_VALUE);
                case 'I': return(Double.POSITIVE_INFINITY);
                case 'i': return(Double.NEGATIVE_INFINITY);
            }
        }

        try {
            return(_parseDouble(s));
        }
        catch (NumberFormatException e) {
            throw(new IOException("Bad Format: expected double value"));
        }
    }

    /**
     * Reads a double array from an input stream. If the given expected size is
     * 0, we accept any array size.
     * 
     * @param ins the input stream from which we want to read data.
     * @param expected_size the expected size of the array. It can be 0 if the
     * size is variable.
     */
    public static double[] readDoubleArray(InputStream ins, int expected_size) throws IOException {
        String s = read(ins);

        if (s.equals(NULL)) {
            return(null);
        }
        else if (s.equals(DEFAULT)) {
            // DEFAULT stands for all zeros. With no expected size there is no length to build
            // from, so null is returned.
            return(((expected_size) != 0) ? (new double[expected_size]) : null);
        }
        else {
            _initTokens(s);

            Storage tokens = null;
            double[] result = null;
            double d;
            boolean has_expected_size = (expected_size != 0);
            int index = 0;

            if (has_expected_size) {
                // With an expected size, values go straight into the result. Otherwise they are
                // gathered in the shared _num_list, which is emptied again before returning.
                result = new double[expected_size];
            }
            else {
                tokens = _num_list;
            }

            String token;
            while ((token = _nextToken()) != null) {
                try {
                    // The same single-letter codes as readDouble, accepted for each array element.
                    if (token.equals("M")) {
                        d = Double.MAX_VALUE;
                    }
                    else if (token.equals("m")) {
                        d = Double.MIN_VALUE;
                    }
                    else if (token.equals("I")) {
                        d = Double.POSITIVE_INFINITY;
                    }
                    else if (token.equals("i")) {
                        d = Double.NEGATIVE_INFINITY;
                    }
                    else if (token.equals("N")) {
                        d = Double.NaN;
                    }
                    else {
                        d = _parseDouble(token);
                    }

                    if (has_expected_size) {
                        result[index++] = d;
                    }
                    else {
                        tokens.addElement(new double[]{d});
                    }
                }
                catch (NumberFormatException e) {
                    throw(new IOException("Bad Format: expected double value"));
                }
            }

            if (!has_expected_size) {
                int size = tokens.size();
                result = new double[size];

                for (int i = 0; i < size; ++i) {
                    result[i] = ((double[])tokens.elementAt(i))[0];
                }
                tokens.removeAllElements();
            }

            return(result);
        }
    }

    /**
     * To call at the end of the entire file from which we read data. This is
     * necessary to clear all the data buffers used for reading.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static void readEndOfFile(InputStream ins) throws IOException {
        _position++;
        _readSeparator = SPACE;
        // Drops the style table and caches so the next session starts empty.
        if (_styles != null) {
            _styles.removeAllElements();
            _styles = null;
        }
        if (_int_cache != null) {
            _int_cache.clear();
            _int_cache = null;
        }
        if (_long_cache != null) {
            _long_cache.clear();
            _long_cache = null;
        }
        if (_dbl_cache != null) {
            _dbl_cache.clear();
            _dbl_cache = null;
        }
        if (_flt_cache != null) {
            _flt_cache.clear();
            _flt_cache = null;
        }
        _num_list = null;
    }

    /**
     * To call at the end of a group of components. That is, call it after
     * reading all the components belonging to the same LxContainer.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static void readEndOfGroup(InputStream ins) throws IOException {
        String s = read(ins);

        // Expects the empty, newline-terminated token written by writeEndOfGroup.
        if (s.equals(EMPTY_STR) && (_readSeparator == NEW_LINE)) {
            _readSeparator = SPACE;
        }
        else {
            throw(new IOException("Bad Format: expected end of group"));
        }
    }

    /**
     * To call at the end of an object description. You have to call it after
     * reading all the object' data.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static void readEndOfObject(InputStream ins) throws IOException {
        String s = read(ins);

        // Expects the empty, newline-terminated token written by writeEndOfObject.
        if (s.equals(EMPTY_STR) && (_readSeparator == NEW_LINE)) {
            _readSeparator = SPACE;
        }
        else {
            throw(new IOException("Bad Format: expected end of object"));
        }
    }

    /**
     * To call at the end of an object part. An object can contain several
     * parts. These parts are used to separate data blocks such as style
     * information or text information.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static void readEndOfPart(InputStream ins) throws IOException {
        // Consumes no token. It only checks that the last token read ended with a newline, so it
        // must be called right after the part's last value.
        if (_readSeparator == NEW_LINE) {
            _readSeparator = SPACE;
        }
        else {
            throw(new IOException("Bad Format: expected end of part"));
        }
    }

    /**
     * Reads a float from an input stream.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static float readFloat(InputStream ins) throws IOException {
        String s = read(ins);

        if (s.length() == 1) {
            switch (s.charAt(0)) {
                case 'N': return(Float.NaN);
                case 'M': return(Float.MAX_VALUE);
                case 'm': return(Float.MIN_VALUE);
                case 'I': return(Float.POSITIVE_INFINITY);
                case 'i': return(Float.NEGATIVE_INFINITY);
            }
        }

        try {
            return(_parseFloat(s));
        }
        catch (NumberFormatException e) {
            throw(new IOException("Bad Format: expected float value"));
        }
    }

    /**
     * Reads a float array from an input stream. If the given expected size is
     * 0, we accept any array size.
     * 
     * @param ins the input stream from which we want to read data.
     * @param expected_size the expected size of the array. It can be 0 if the
     * size is variable.
     */
    public static float[] readFloatArray(InputStream ins, int expected_size) throws IOException {
        String s = read(ins);

        if (s.equals(NULL)) {
            return(null);
        }
        else if (s.equals(DEFAULT)) {
            return(((expected_size) != 0) ? (new float[expected_size]) : null);
        }
        else {
            if (s.equals("0 0")) {
                return(new float[]{0, 0});
            }

            _initTokens(s);

            // Values are gathered in the shared _num_list, and the size is checked only after
            // every token has parsed.
            Storage tokens = _num_list;
            float[] result;
            int size;
            String token;

            while ((token = _nextToken()) != null) {
                try {
                    tokens.addElement(new float[]{_parseFloat(token)});
                }
                catch (NumberFormatException e) {
                    throw(new IOException("Bad Format: expected float value"));
                }
            }

            size = tokens.size();
            if ((expected_size != 0) && (expected_size != size)) {
                throw(new IOException("Bad Format: bad array size"));
            }

            result = new float[size];

            for (int i = 0; i < size; ++i) {
                result[i] = ((float[])tokens.elementAt(i))[0];
            }
            tokens.removeAllElements();

            return(result);
        }
    }

    /**
     * Reads a container from an input stream. If the container is a graph (a
     * LxAbstractGraph instance), we allow components to have references on
     * the components already existing in this graph. For more information, see
     * details about the JLX readable format.
     * 
     * @param ins the input stream from which we want to read data.
     * @param container the destination container where components are added.
     * @param version the version of the JLX readable format which is used to
     * write a file.
     */
    public static void readContainer(InputStream ins, LxContainer container, String version) throws IOException {
        // A graph keeps its components and records their count, which offsets references in
        // getComponentByReference. Any other container is emptied first.
        boolean is_graph = (container instanceof LxAbstractGraph);
        if (!is_graph) {
            container.removeAll();
        }
        else {
            _num_objects_in_graph = container.getComponentCount();
        }

        int n = readInt(ins);

        readEndOfPart(ins);
        readEndOfObject(ins);

        boolean default_dblc = Lx.getDefaultDoubleClickActionActive();
        LxAbstractStyle default_style = Lx.getDefaultStyle();

        try {
            // While components are built, the double-click action is on only for graphs, and the
            // default style ignores every setter call. The finally block restores both defaults
            // even when reading fails.
            Lx.setDefaultDoubleClickActionActive(is_graph);
            Lx.setDefaultStyle(DEFAULT_STYLE);

            for (int i = 0; i < n; ++i) {
                String class_name = read(ins);

                if (class_name == null) {
                    throw(new IOException("Invalid class name: null"));
                }

                LxComponent object;
                try {
                    // The class is loaded without initializing it and is checked before
                    // instantiation. Only LxComponent subclasses with an accessible no-argument
                    // constructor are created.
                    Class component_class = Class.forName(class_name, false, LxSaveUtils.class.getClassLoader());
                    if (!LxComponent.class.isAssignableFrom(component_class)) {
                        throw(new IOException("Not a component class: " + class_name));
                    }
                    object = (LxComponent)component_class.newInstance();
                }
                catch (ClassNotFoundException e) {
                    throw(new IOException("Class not found: " + class_name));
                }
                catch (IllegalAccessException e) {
                    throw(new IOException("Illegal access to class: " + class_name));
                }
                catch (InstantiationException e) {
                    throw(new IOException("Class instantiation error: " + class_name));
                }

                readEndOfPart(ins);
                object.readFromJLX(ins, version);
                readEndOfObject(ins);

                container.add(object);
            }
        }
        finally {
            Lx.setDefaultDoubleClickActionActive(default_dblc);
            Lx.setDefaultStyle(default_style);
        }
        // The group end is checked after the defaults are restored.
        readEndOfGroup(ins);
    }

    /**
     * Sets up the reading mechanisms. You have to call it before using any of
     * the read methods.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static void readInit(InputStream ins) throws IOException {
        // Starts a read session with empty 9000-byte buffers, fresh caches and style table, and no
        // graph offset. It must come before any read call.
        _readSeparator = SPACE;
        _buffer = new byte[FULL_BUFFER_SIZE];
        _byteBuffer = new byte[FULL_BUFFER_SIZE];
        _buffer_size = 0;
        _position = 0;
        _int_cache = new HashMap();
        _long_cache = new HashMap();
        _flt_cache = new HashMap();
        _dbl_cache = new HashMap();
        _num_list = new Storage();
        _styles = new Storage();
        _num_objects_in_graph = 0;
    }

    /**
     * Reads an integer from an input stream.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static int readInt(InputStream ins) throws IOException {
        String s = read(ins);

        try {
            return(_parseInt(s));
        }
        catch (NumberFormatException e) {
            throw(new IOException("Bad Format: expected integer value"));
        }
    }

    /**
     * Reads an integer array from an input stream. If the given expected size
     * is 0, we accept any array size.
     * 
     * @param ins the input stream from which we want to read data.
     * @param expected_size the expected size of the array. It can be 0 if the
     * size is variable.
     */
    public static int[] readIntArray(InputStream ins, int expected_size) throws IOException {
        String s = read(ins);

        // A lone "0" returns a one-element array without using the shared token list, e.g. for a
        // layer set holding only layer 0.
        if (s.equals("0")) {
            return(new int[]{0});
        }
        if (s.equals(NULL)) {
            return(null);
        }
        else if (s.equals(DEFAULT)) {
            return(((expected_size != 0) ? (new int[expected_size]) : null));
        }
        else {
            _initTokens(s);

            Storage tokens = _num_list;
            int[] result;
            int size;
            String token;

            while ((token = _nextToken()) != null) {
                try {
                    tokens.addElement(new int[]{Integer.parseInt(token)});
                }
                catch (NumberFormatException e) {
                    throw(new IOException("Bad Format: expected integer value"));
                }
            }

            size = tokens.size();
            if ((expected_size != 0) && (expected_size != size)) {
                throw(new IOException("Bad Format: bad array size"));
            }

            result = new int[size];

            for (int i = 0; i < size; ++i) {
                result[i] = ((int[])tokens.elementAt(i))[0];
            }
            tokens.removeAllElements();

            return(result);
        }
    }

    /**
     * Reads an image from an input stream.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static Image readImage(InputStream ins) throws IOException {
        String s = readString(ins);

        if ((s == null) || s.equals(NULL)) {
            return(null);
        }
        else {
            // The token is a quoted URL string. A null image from Lx.getImage is a read error.
            Image result = Lx.getImage(new URL(s), LxAbstractImage.isSharedByDefault());

            if (result != null) {
                return(result);
            }
            else {
                throw(new IOException("Read error: invalid image"));
            }
        }
    }

    /**
     * Reads an LxAbstractStyle from an input stream. If the style has already
     * been read (i.e. if the object is in the style storage), it returns the
     * stored object. Otherwise, it creates a new LxAbstractStyle instance, reads
     * data, and stores it in the storage if we might need it later.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static LxAbstractStyle readLxAbstractStyle(InputStream ins) throws IOException {
        return(readLxAbstractStyle(ins, "1.0.0"));
    }

    /**
     * Reads an LxAbstractStyle from an input stream. If the style has already
     * been read (i.e. if the object is in the style storage), it returns the
     * stored object. Otherwise, it creates a new LxAbstractStyle instance, reads
     * data, and stores it in the storage if we might need it later.
     * 
     * @param ins the input stream from which we want to read data.
     * @param version the version of the JLX readable format which is used to
     * write a file.
     */
    public static LxAbstractStyle readLxAbstractStyle(InputStream ins, String version)
        throws IOException {

        String s = read(ins);

        if (s.equals(NULL)) {
            // Keeps the slot numbering aligned with the writer's null entry.
            _styles.addElement(null);
            return(null);
        }
        else if (s.equals("A")) {
            LxAbstractStyle style = new LxStyle();
            float[] fa = readFloatArray(ins, 0);

            // A single value is a predefined dashes index; any other length is the dash pattern
            // itself.
            if ((fa != null) && (fa.length == 1)) {
                style.setLineDashes(Lx.getPredefinedDashes((int)fa[0]));
            }
            else {
                style.setLineDashes(fa);
            }

            float f = readFloat(ins);

            style.setLineThickness(f);

            // The writer always emits cap and join, but files in older formats lack them. Versions
            // are compared as plain strings, so they need the same digit layout to order
            // correctly.
            if (version.compareTo("2.0.0") >= 0) {
                style.setLineCap(readInt(ins));
                style.setLineJoin(readInt(ins));
            }

            style.setLineColor(readColor(ins));
            style.setTransparency(readFloat(ins));

            Paint paint = null;

            s = read(ins);

            if (s.equals(NULL)) {
                paint = null;
            }
            else if (s.equals("F")) {
                // Java evaluates arguments left to right, so the first readColor consumes the
                // first color written. Tags F and B store their two colors in opposite order, and
                // that order is passed through unchanged.
                paint = Lx.getFillPatternPaint(1, readColor(ins), readColor(ins));
            }
            else if (s.equals("B")) {
                paint = Lx.getFillPatternPaint(2, readColor(ins), readColor(ins));
            }
            else if (s.equals("C")) {
                paint = readColor(ins);
            }
            else if (s.equals("G")) {
                float[] coords = readFloatArray(ins, 4);
                boolean[] flags = readBooleanArray(ins, 2);
                Color color1 = readColor(ins);
                Color color2 = readColor(ins);
                int gradient_type = 0;
                // The gradient type is present only from format 2.0.2 on; earlier files are read
                // as linear.
                if (version.compareTo("2.0.2") >= 0) {
                    gradient_type = readInt(ins);
                }
                // The transparency flag is stored apart from the colors, so the first color is
                // rebuilt with alpha 0 here.
                if (flags[1]) {
                    color1 = Lx._getColor(color1.getRed(), color1.getGreen(), color1.getBlue(), 0);
                }
                // 0: linear gradient, 1: radial gradient
                if (gradient_type == 0) {
                    // Gradient types other than 0 and 1 leave the paint null.
                    paint = Lx.getGradientPaint(coords[0], coords[1], color1,
                        coords[2], coords[3], color2, flags[0]);

                    ((Lx.JLooxGradientPaint)paint)._info._transparent = flags[1];
                }
                else if (gradient_type == 1) {
                    paint = Lx.getRadialGradientPaint(coords[0], coords[1], color1,
                        coords[2], coords[3], color2);

                    ((Lx.JLooxRadialGradientPaint)paint)._info._transparent = flags[1];
                }
            }
            else if (s.equals("T")) {
                paint = Lx.getFillPatternPaint(readImage(ins), readColor(ins), readColor(ins));
            }
            else if (s.equals("S")) {
                paint = Lx.getFillPatternPaint(readInt(ins), readColor(ins), readColor(ins));
            }
            else {
                throw(new IOException("Read error: unknown paint type"));
            }

            style.setPaint(paint);
            style.setLayers(readLxLayers(ins));

            _styles.addElement(style);
            return(style);
        }
        else {
            int id;

            try {
                id = _parseInt(s);
            }
            catch (Exception e) {
                throw(new IOException("Bad Format: invalid style"));
            }

            // Indices count every style and null read since readInit. A slot holding null is
            // refused.
            LxAbstractStyle style = (LxAbstractStyle)_styles.elementAt(id);

            if (style == null) {
                throw(new IOException("Bad Format: invalid style"));
            }
            return(style);
        }
    }

    /**
     * Reads a layer set (LxLayers instance) from an input stream.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static LxLayers readLxLayers(InputStream ins) throws IOException {
        LxLayers layers = new LxLayers();
        // Layer 0 is cleared before the listed layers are set.
        layers.setLayer(0, false);

        int[] ia = readIntArray(ins, 0);

        if (ia != null) {
            for (int i = 0; i < ia.length; ++i) {
                layers.setLayer(ia[i], true);
            }
            return(layers);
        }
        else {
            return(layers);
        }
    }

    /**
     * Reads the name of an LxComponent instance from an input stream.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static String readName(InputStream ins) throws IOException {
        return(readString(ins));
    }

    /**
     * Reads a Point2D from an input stream.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static Point2D readPoint2D(InputStream ins) throws IOException {
        double[] da = readDoubleArray(ins, 2);

        // The null flag gives null, and DEFAULT gives the point (0, 0).
        if (da == null) { return(null); }
        return(new Point2DDouble(da[0], da[1]));
    }

    /**
     * Reads a Rectangle2D from an input stream.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static Rectangle2D readRectangle2D(InputStream ins) throws IOException {
        double[] da = readDoubleArray(ins, 4);

        if (da == null) { return(null); }
        return(new Rectangle2DDouble(da[0], da[1], da[2], da[3]));
    }

    /**
     * Reads a reference from an input stream. A reference is a text that a
     * component uses to indicate its parent in the aggregation tree. For more
     * information about reference, see details about the JLX readable format.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static String readReference(InputStream ins) throws IOException {
        return(read(ins));
    }

    /**
     * Reads a string from an input stream. If the string contains spaces, you
     * need to store it with quotes.
     * 
     * @param ins the input stream from which we want to read data.
     */
    public static String readString(InputStream ins) throws IOException {
        String s = read(ins);

        // The null flag and an empty token mean null, and DEFAULT means the empty string. Since
        // writeString quotes everything else, a literal $ or ! never collides with the flags.
        if (s.equals(NULL) || (s.length() == 0)) {
            return(null);
        }
        else if (s.equals(DEFAULT)) {
            return(EMPTY_STR);
        }
        else {
            int count = 0;
            char separator;

            for (int i = 0; i < s.length(); ++i) {
                if (s.charAt(i) == QUOTE) {
                    count++;
                }
            }

            // An odd quote count means the quoted text held a space or newline and was split into
            // several tokens. The pieces are rejoined with the separator that ended each one, so
            // runs of spaces and newlines inside strings survive.
            while ((count & 1) == 1) {
                separator = _readSeparator;
                // Reset so that a newline inside the string is not later taken for the end of a
                // part.
                _readSeparator = SPACE;

                String temp = read(ins);

                s = s + separator + temp;

                int len = temp.length();
                for (int i = 0; i < len; ++i) {
                    if (temp.charAt(i) == QUOTE) {
                        count++;
                    }
                }
            }

            // Inner doubled quotes are undone. For example, the text "a""b" with its outer quotes
            // holds four quotes and yields a"b.
            if ((s.charAt(0) == QUOTE) && (s.charAt(s.length() - 1) == QUOTE)) {
                if (count == 2) {
                    return(s.substring(1, s.length() - 1));
                }
                else {
                    String result = EMPTY_STR;
                    String str = s.substring(1, s.length() - 1);
                    int index = 0;
                    int newIndex = 0;

                    while (newIndex != -1) {
                        newIndex = str.indexOf(EMPTY_QUOTES_STR, index);

                        if (newIndex != -1) {
                            // Keeps the first quote of each pair and skips the second.
                            result = result + str.substring(index, newIndex + 1);
                        }
                        else {
                            result = result + str.substring(index);
                        }
                        index = newIndex + 2;
                    }

                    return(result);
                }
            }
            else {
                throw(new IOException("Bad Format: expected string"));
            }
        }
    }

    /**
     * Runs all the post-processing operations.
     */
    public static void runPostProcessings() throws IOException {
        try {
            for (int j = 0; j < postProcessings.length; ++j) {
                Storage storage = postProcessings[j];

                // size() is checked on every pass, so operations added during the run to the
                // current or a later list also run. Ones added to an earlier list are discarded,
                // since the finally block empties all lists, even when one throws.
                for (int i = 0; i < storage.size(); ++i) {
                    ((PostProcessing)storage.elementAt(i)).run();
                }
            }
        }
        finally {
            postProcessings[0].removeAllElements();
            postProcessings[1].removeAllElements();
            postProcessings[2].removeAllElements();
        }
    }

    /**
     * Writes a token to an output stream. The writing of different and
     * consecutive tokens separates the values with spaces.
     */
    public static void write(OutputStream outs, String s) throws IOException {
        // Every token begins with the pending separator: a space by default, a newline after an
        // end of part, or ';' inside arrays. The first token of a file is therefore preceded by a
        // space.
        outs.write((byte)_writeSeparator);

        // OutputStream.write(int) keeps only the low eight bits of each char; the overload with an
        // encoding writes the encoded bytes instead.
        for (int i = 0, size = s.length(); i < size; ++i) {
            outs.write(s.charAt(i));
        }

        _writeSeparator = SPACE;
    }

    /**
     * This is like write(OutputStream, String) but with a given encoding for
     * non-ascii values.
     */
    public static void write(OutputStream outs, String s, String encoding) throws IOException {
        outs.write((byte)_writeSeparator);
        byte[] buffer = s.getBytes(encoding);
        for (int i = 0; i < buffer.length; ++i) {
            outs.write(buffer[i]);
        }
        _writeSeparator = SPACE;
    }

    /**
     * Writes a boolean value to an output stream.
     */
    public static void writeBoolean(OutputStream outs, boolean b) throws IOException {
        write(outs, (b ? "1" : "0"));
    }

    /**
     * Writes a boolean array to an output stream.
     */
    public static void writeBooleanArray(OutputStream outs, boolean[] ba) throws IOException {
        if (ba == null) {
            write(outs, NULL);
        }
        else {
            writeBooleanArray(outs, ba, ba.length);
        }
    }

    /**
     * Writes a boolean array to an output stream. We want to write the array up
     * to the given size. That is, we omit values beyond this size.
     */
    public static void writeBooleanArray(OutputStream outs, boolean[] ba, int size) throws IOException {
        if (ba == null) {
            write(outs, NULL);
        }
        else {
            int i = 0;
            // Booleans are written as one digit each with no separator, e.g. {true, false, true}
            // as "101". An array that is all false is written as DEFAULT.
            while ((i < size) && (ba[i] == false)) { ++i; }

            if (i != size) {
                // Bytes are written directly here, so the pending separator is emitted and reset
                // by hand, as write does.
                outs.write((byte)_writeSeparator);
                for (i = 0; i < size; ++i) {
                    outs.write(ba[i] ? _one : _zero);
                }
                _writeSeparator = SPACE;
            }
            else {
                write(outs, DEFAULT);
            }
        }
    }

    /**
     * Writes a color to an output stream.
     */
    public static void writeColor(OutputStream outs, Color color) throws IOException {
        if (color == null) {
            write(outs, NULL);
        }
        else {
            int red = color.getRed();
            int green = color.getGreen();
            int blue = color.getBlue();
            int alpha = color.getAlpha();

            // Packs the color as ARGB: alpha in the top byte, then red, green and blue. An alpha
            // above 127 overflows into the sign bit, and Integer.toHexString still prints it
            // unsigned. For example, red at alpha 128 becomes "80ff0000" and blue at alpha 0
            // becomes "ff".
            int value = (alpha << 8) + red;
            value = (value << 8) + green;
            value = (value << 8) + blue;

            // -16777216 is 0xFF000000, opaque black, which is written as the DEFAULT flag.
            if (value == -16777216) {
                write(outs, DEFAULT);
            }
            else {
                write(outs, Integer.toHexString(value));
            }
        }
    }

    /**
     * Writes a Dimension2D to an output stream.
     */
    public static void writeDimension2D(OutputStream outs, Dimension2D dim) throws IOException {
        if (dim == null) {
            write(outs, NULL);
        }
        else {
            double[] da = new double[]{dim.getWidth(), dim.getHeight()};
            writeDoubleArray(outs, da);
        }
    }

    /**
     * Writes a double to an output stream.
     */
    public static void writeDouble(OutputStream outs, double value) throws IOException {
        long v = Double.doubleToLongBits(value);

        // These bit patterns are Double.MAX_VALUE, Double.MIN_VALUE, positive infinity, negative
        // infinity and NaN. doubleToLongBits folds every NaN into 0x7FF8000000000000L. Single
        // letters keep these values exact; the "0.######" format would print MIN_VALUE as 0.
        if (v == 0x7FEFFFFFFFFFFFFFL) {
            write(outs, "M");
        }
        else if (v == 1L) {
            write(outs, "m");
        }
        else if (v == 0x7FF0000000000000L) {
            write(outs, "I");
        }
        else if (v == 0xFFF0000000000000L) {
            write(outs, "i");
        }
        else if (v == 0x7FF8000000000000L) {
            write(outs, "N");
        }
        else {
            write(outs, _format.format(value));
        }
    }

    /**
     * Writes a double array to an output stream.
     */
    public static void writeDoubleArray(OutputStream outs, double[] da) throws IOException {
        if (da == null) {
            write(outs, NULL);
        }
        else {
            writeDoubleArray(outs, da, da.length);
        }
    }

    /**
     * Writes a double array to an output stream. We want to write the array up
     * to the given size. That is, we omit values beyond this size.
     */
    public static void writeDoubleArray(OutputStream outs, double[] da, int size) throws IOException {
        if (da == null) {
            write(outs, NULL);
        }
        else {
            int i = 0;
            // An array whose first size values are all zero, including an empty one, is written as
            // DEFAULT. On reading, DEFAULT gives a zero array of the expected size, or null when
            // the expected size is 0.
            while ((i < size) && (da[i] == 0)) { ++i; }

            if (i != size) {
                writeDouble(outs, da[0]);
                for (i = 1; i < size; ++i) {
                    // Values after the first are joined with ';'. For example, {1.5, 0, 2} is
                    // written as "1.5;0;2".
                    _writeSeparator = ARRAY_SEPARATOR;
                    writeDouble(outs, da[i]);
                }
            }
            else {
                write(outs, DEFAULT);
            }
        }
    }

    /**
     * To call at the end of all data writing. This is necessary to clear all
     * the data buffers used for writing.
     */
    public static void writeEndOfFile(OutputStream outs) throws IOException {
        // The final newline terminates the last token; read drops any token that has no separator
        // after it.
        outs.write(NEW_LINE);
        if (_styles != null) {
            _styles.removeAllElements();
            _styles = null;
        }
    }

    /**
     * To call at the end of a group of components. That is, call it after
     * writing all the components belonging to the same LxContainer.
     */
    public static void writeEndOfGroup(OutputStream outs) throws IOException {
        // Same shape as the end of an object, and readEndOfGroup checks it the same way. The two
        // are told apart only by the order of calls.
        write(outs, EMPTY_STR);
        _writeSeparator = NEW_LINE;
    }

    /**
     * To call at the end of an object description. You have to call it after
     * saving all the object' data.
     */
    public static void writeEndOfObject(OutputStream outs) throws IOException {
        // Writes an empty token after the pending separator, then makes the next token start a new
        // line. readEndOfObject expects exactly this empty, newline-terminated token.
        write(outs, EMPTY_STR);
        _writeSeparator = NEW_LINE;
    }

    /**
     * To call at the end of an object part. That is, after writing an object
     * data block.
     */
    public static void writeEndOfPart(OutputStream outs) throws IOException {
        // Writes nothing. The next token is preceded by a newline, which readEndOfPart detects
        // from the separator of the last token read.
        _writeSeparator = NEW_LINE;
    }

    /**
     * Writes a float to an output stream.
     */
    public static void writeFloat(OutputStream outs, float value) throws IOException {
        // The same codes as writeDouble, using the float bit patterns. floatToIntBits also folds
        // every NaN into 0x7fc00000.
        switch (Float.floatToIntBits(value)) {
            case 0x7f7fffff: {
                write(outs, "M");
                break;
            }
            case 0x1:{
                write(outs, "m");
                break;
            }
            case 0x7f800000: {
                write(outs, "I");
                break;
            }
            case 0xff800000: {
                write(outs, "i");
                break;
            }
            case 0x7fc00000: {
                write(outs, "N");
                break;
            }
            default: {
                write(outs, _format.format(value));
            }
        }
    }

    /**
     * Writes a float array to an output stream.
     */
    public static void writeFloatArray(OutputStream outs, float[] fa) throws IOException {
        if (fa == null) {
            write(outs, NULL);
        }
        else {
            writeFloatArray(outs, fa, fa.length);
        }
    }

    /**
     * Writes a float array to an output stream. We want to write the array up
     * to the given size. That is, we omit values beyond this size.
     */
    public static void writeFloatArray(OutputStream outs, float[] fa, int size) throws IOException {
        if (fa == null) {
            write(outs, NULL);
        }
        else {
            int i = 0;
            while ((i < size) && (fa[i] == 0)) { ++i; }

            if (i != size) {
                writeFloat(outs, fa[0]);
                for (i = 1; i < size; ++i) {
                    _writeSeparator = ARRAY_SEPARATOR;
                    writeFloat(outs, fa[i]);
                }
            }
            else {
                write(outs, DEFAULT);
            }
        }
    }

    /**
     * Writes a container in an output stream.
     */
    public static void writeGroup(OutputStream outs, LxContainer group) throws IOException {
        LxComponent[] ca = group.getComponents();

        // The count covers writable components only, matching the number of objects readContainer
        // reads.
        int size = 0;
        for (int i = 0; i < ca.length; ++i) {
            if (ca[i].isWritable()) {
                size++;
            }
        }
        writeInt(outs, size);
        writeEndOfPart(outs);
        writeEndOfObject(outs);

        // Each object is written as class name, end of part, the component's own data and end of
        // object. readContainer reads the same sequence.
        for (int i = 0; i < ca.length; ++i) {
            if (ca[i].isWritable()) {
                write(outs, ca[i].getClass().getName());
                writeEndOfPart(outs);
                ca[i].saveAsJLX(outs);
                writeEndOfObject(outs);
            }
        }

        writeEndOfGroup(outs);
    }

    /**
     * Sets up the writing mechanisms. You have to call it before using any of
     * the write methods.
     */
    public static void writeInit(OutputStream outs) throws IOException {
        _writeSeparator = SPACE;
        // The style table starts empty, so style indices begin at 0 in every file.
        _styles = new Storage();
    }

    /**
     * Writes an integer to an output stream.
     */
    public static void writeInt(OutputStream outs, int value) throws IOException {
        write(outs, Integer.toString(value));
    }

    /**
     * Writes an integer array to an output stream.
     */
    public static void writeIntArray(OutputStream outs, int[] ia) throws IOException {
        if (ia == null) {
            write(outs, NULL);
        }
        else {
            writeIntArray(outs, ia, ia.length);
        }
    }

    /**
     * Writes an integer array to an output stream. We want to write the array
     * up to the given size. That is, we omit values beyond this size.
     */
    public static void writeIntArray(OutputStream outs, int[] ia, int size) throws IOException {
        if (ia == null) {
            write(outs, NULL);
        }
        else {
            int i = 0;
            while ((i < size) && (ia[i] == 0)) { ++i; }

            if (i != size) {
                writeInt(outs, ia[0]);
                for (i = 1; i < size; ++i) {
                    _writeSeparator = ARRAY_SEPARATOR;
                    writeInt(outs, ia[i]);
                }
            }
            else {
                write(outs, DEFAULT);
            }
        }
    }

    /**
     * Writes an image to an output stream.
     */
    public static void writeImage(OutputStream outs, Image image) throws IOException {
        String s = null;

        if (image != null) {
            URL url = Lx.getURLFromImage(image);

            // An image without a URL is written as the null flag.
            if (url != null) {
                s = url.toString();
            }
        }

        writeString(outs, s);
    }

    /**
     * Writes an LxAbstractStyle to an output stream. If the style has already
     * been written, we only need to write the style ID that is stored in the
     * style storage. Otherwise, we must write all the style data and stores
     * this style in the style storage.
     */
    public static void writeLxAbstractStyle(OutputStream outs, LxAbstractStyle style)
        throws IOException {

        if (style == null) {
            write(outs, NULL);
            // A null style also takes a slot; readLxAbstractStyle adds null too, so later indices
            // stay aligned.
            _styles.addElement(null);
            return;
        }
        else {
            // Each style is written in full once and afterwards only by its index in _styles.
            // Writer and reader append in the same order, so the indices agree.
            int id = _styles.indexOf(style);

            if (id >= 0) {
                write(outs, Integer.toString(id));
                return;
            }
            else {
                _styles.addElement(style);
                write(outs, "A");

                float[] da = style.getLineDashes();

                // A dash array of one value is never written as a pattern, so the reader can treat
                // a single value as a predefined dashes index.
                if ((da != null) && (da.length <= 1)) {
                    da = null;
                }

                if ((id = Lx.getPredefinedDashesIndex(da)) != -1) {
                    writeInt(outs, id);
                }
                else {
                    writeFloatArray(outs, da);
                }

                writeFloat(outs, style.getLineThickness());
                writeInt(outs, style.getLineCap());
                writeInt(outs, style.getLineJoin());

                writeColor(outs, style.getLineColor());

                writeFloat(outs, style.getTransparency());

                Paint paint = style.getPaint();

                // The fill pattern number chooses between tags F and B for a JLooxColor, and
                // between T and S for a JLooxTexturePaint.
                int type = Lx.getFillPattern(paint);

                if (paint == null) {
                    write(outs, NULL);
                }
                else if (paint instanceof Color) {
                    if (paint instanceof Lx.JLooxColor) {
                        switch (type) {
                            // Pattern 1 writes tag F with the color itself first. Every other
                            // pattern writes tag B with the other color first.
                            case 1: {
                                write(outs, "F");
                                writeColor(outs, (Color)paint);
                                writeColor(outs, ((Lx.JLooxColor)paint)._other_color);
                                break;
                            }
                            default: {
                                write(outs, "B");
                                writeColor(outs, ((Lx.JLooxColor)paint)._other_color);
                                writeColor(outs, (Color)paint);
                            }
                        }
                    }
                    else {
                        write(outs, "C");
                        writeColor(outs, (Color)paint);
                    }
                }
                else if ((paint instanceof GradientPaint) || (paint instanceof Lx.JLooxRadialGradientPaint)) {
                    if ((paint instanceof Lx.JLooxGradientPaint) || (paint instanceof Lx.JLooxRadialGradientPaint)) {
                        write(outs, "G");
                        Lx.GradientInfo gi = null;
                        if (paint instanceof Lx.JLooxGradientPaint) {
                            gi = ((Lx.JLooxGradientPaint)paint)._info;
                        }
                        else if (paint instanceof Lx.JLooxRadialGradientPaint) {
                            gi = ((Lx.JLooxRadialGradientPaint)paint)._info;
                        }

                        // Gradient order is coordinates, cyclic and transparent flags, fill and
                        // line colors, then type. readLxAbstractStyle reads the same order.
                        writeFloatArray(outs, new float[]{gi._start_x, gi._start_y,
                            gi._end_x, gi._end_y});
                        writeBooleanArray(outs, new boolean[]{gi._cyclic, gi._transparent});
                        writeColor(outs, gi._fill_color);
                        writeColor(outs, gi._line_color);
                        writeInt(outs, gi._type);
                    }
                    else {
                        // Gradients not made by Lx are written as no paint.
                        write(outs, NULL);
                    }
                }
                else if (paint instanceof TexturePaint) {
                    if (paint instanceof Lx.JLooxTexturePaint) {
                        Lx.JLooxTexturePaint texture = (Lx.JLooxTexturePaint)paint;

                        // Fill pattern 14 is an image texture.
                        if (type == 14) {
                            write(outs, "T");
                            writeImage(outs, texture._image);
                            writeColor(outs, texture._fg);
                            writeColor(outs, texture._bg);
                        }
                        else {
                            write(outs, "S");
                            writeInt(outs, type);
                            writeColor(outs, texture._fg);
                            writeColor(outs, texture._bg);
                        }
                    }
                    else {
                        write(outs, NULL);
                    }
                }
                else {
                    write(outs, NULL);
                }

                // Layers come last; readLxAbstractStyle reads them right after the paint.
                writeLxLayers(outs, style._getLayers());
            }
        }
    }

    /**
     * Writes a layer set (LxLayers instance) to an output stream.
     */
    public static void writeLxLayers(OutputStream outs, LxLayers layers) throws IOException {
        if (layers == null) {
            write(outs, NULL);
        }
        else {
            String s = layers.toString();

            // An empty layer set is written as DEFAULT. readLxLayers then gets a null array and
            // sets no layer.
            if (s.equals("{}")) {
                write(outs, DEFAULT);
            }
            else {
                // The text is taken as one wrapper char at each end around comma-separated items.
                // For example, "{1, 4, 7}" becomes "1;4;7". Copying in place works because index
                // never passes i.
                char[] buffer = s.toCharArray();
                int index = 1;

                for (int i = 1; i < (buffer.length - 1); ++i) {
                    if (buffer[i] == ',') {
                        buffer[i] = ';';
                    }

                    if (buffer[i] != SPACE) {
                        buffer[index++] = buffer[i];
                    }
                }

                write(outs, new String(buffer, 1, index - 1));
            }
        }
    }

    /**
     * Writes the name of an LxComponent instance to an output stream.
     */
    public static void writeName(OutputStream outs, LxComponent component) throws IOException {
        // A null component writes no token at all.
        if (component == null) {
            return;
        }
        String name = component.getName();
        // A name equal to the class's CLASS_NAME is written as the null flag, so readName returns
        // null for it.
        if (isDefaultName(name, component.getClass())) {
            write(outs, NULL);
        }
        else {
            writeString(outs, name);
        }
    }

    /**
     * Writes a Point2D to an output stream.
     */
    public static void writePoint2D(OutputStream outs, Point2D pt) throws IOException {
        if (pt == null) {
            write(outs, NULL);
        }
        else {
            _point[0] = pt.getX();
            _point[1] = pt.getY();
            writeDoubleArray(outs, _point);
        }
    }

    /**
     * Writes a Rectangle2D to an output stream.
     */
    public static void writeRectangle2D(OutputStream outs, Rectangle2D rect) throws IOException {
        if (rect == null) {
            write(outs, NULL);
        }
        else {
            _rect[0] = rect.getX();
            _rect[1] = rect.getY();
            _rect[2] = rect.getWidth();
            _rect[3] = rect.getHeight();

            writeDoubleArray(outs, _rect);
        }
    }

    /**
     * Writes a reference to an output stream. A reference is a text that a
     * component uses to indicate its parent in the aggregation tree.
     */
    public static void writeReference(OutputStream outs, LxComponent comp) throws IOException {
        String ref = getComponentReference(comp);
        if (ref == null) {
            ref = NULL;
        }
        write(outs, ref);
    }

    /**
     * Writes a string to an output stream. The string is saved in quotes,
     * with inner quotes doubled.
     */
    public static void writeString(OutputStream outs, String str) throws IOException {
        if (str == null) {
            write(outs, NULL);
        }
        else if (str == EMPTY_STR) {
            write(outs, DEFAULT);
        }
        else {
            String result = QUOTE_STR;
            int index = 0;
            int newIndex = 0;

            // Every quote is doubled and the result wrapped in quotes. For example, say "hi"
            // becomes "say ""hi""".
            while (newIndex != -1) {
                newIndex = str.indexOf(QUOTE, index);

                if (newIndex != -1) {
                    result = result + str.substring(index, newIndex) + EMPTY_QUOTES_STR;
                }
                else {
                    result = result + str.substring(index);
                }
                index = newIndex + 1;
            }
            result += QUOTE_STR;

            if (Lx.getDefaultEncoding() != null) {
                write(outs, result, Lx.getDefaultEncoding());
            }
            else {
                write(outs, result);
            }
        }
    }

    static private boolean isDefaultName(String name, Class _class) {
        if (name == null) {
            return(false);
        } else {
            String class_name = (String)_class_names.get(_class);
            if (class_name != null) {
                return(class_name.equals(name));
            } else {
                Class my_class = _class;
                // Walks up the class hierarchy to the first class that declares CLASS_NAME and
                // caches that value for the original class. Any exception while reading the field,
                // including a missing field, moves on to the superclass.
                while (my_class != null) {
                    try {
                        Field f = my_class.getDeclaredField("CLASS_NAME");
                        class_name = (String)f.get(null);
                        _class_names.put(_class, class_name);
                        return(name.equals(class_name));
                    } catch (Exception e) { }

                    my_class = my_class.getSuperclass();
                }
            }
        }
        return(false);
    }

    /**
     * PostProcessing is an interface that makes it possible to store an object
     * as a reference, even if it doesn't exist in the file yet. This interface
     * defines a method that allows us to make the link between objects once
     * they are all loaded (after the method "readFromJLX" is called). To add a
     * post-processing operation in the system, you need to call the method
     * "addPostProcessing".
     *
     * @see LxSaveUtils#addPostProcessing
     */
    public static interface PostProcessing {

        /**
         * Runs the post-processing operation.
         */
        public void run() throws IOException;
    }
}
