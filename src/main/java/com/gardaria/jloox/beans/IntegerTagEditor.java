/*
 * Implements a bean PropertyEditor that maps an integer property value to a display tag and a Java
 * source expression through three parallel arrays sharing one index. Construction first runs a
 * license check, which reads a properties file in the user's home directory and validates an
 * expiry date and a key derived from product, version, date and user or host identity. A failed
 * check clears a static flag, shows an error dialog and pauses, and later text lookups then pause
 * as well. setValue and setAsText store the value and notify the single registered listener, while
 * getAsText and getJavaInitializationString search values for the current integer. The nested Dlg
 * class holds the key-derivation and expiry routines used by the check.
 */
package com.gardaria.jloox.beans;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * This class represents the properties editor class for properties that can take well defined
 * tag values.
 * The value of the property is an integer and the tags are the string associated to the values.
 * The source code strings can be used to override the default behavior, which is to write
 * the resource strings in the getJavaInitializationString method.
 * The setAsText method will set the value of the property based on a string, which is one of the tags.
 */
public class IntegerTagEditor implements PropertyEditor {
    /**
     * The array of values.
     */
    int[] values;
    /**
     * The resource strings.
     */
    String[] resourceStrings;
    /**
     * The source code strings.
     */
    String[] sourceCodeStrings;
    /**
     * The property change listener for this editor instance.
     */
    private PropertyChangeListener listener;
    /**
     * The value.
     */
    private Object value;

    /**
     * Construct a TagEditor on the string (that would appear as tags in a pull down menu)
     * and the associated integer values.
     *
     * @param values        integer values
     * @param resourceStrings strings displayed in the menu
     * @param sourceStrings strings written in the source code
     */
    public IntegerTagEditor(int[] values, String[] resourceStrings, String[] sourceStrings) {
        // The license field is already built here because instance initializers run before the
        // constructor body. licensed is static, so the outcome of the most recent construction
        // applies to every editor instance.
        if (!checkLicense(license)) {
            licensed = false;
            // The modal dialog blocks the constructor until it is dismissed, and the three-second
            // sleep follows it, so an unlicensed construction takes at least that long.
            JOptionPane.showConfirmDialog(null, "No JLOOX License on this computer.\n\n" +
                    "Please register your license or make sure your license\n" +
                    "is properly installed on your computer and restart.", "JLOOX License Alert!", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            try {
                Thread.sleep(3000);
            } catch (Exception e) {
            }
        } else {
            licensed = true;
        }
        // A null values array defaults to the indices of the tags: with three resource strings it
        // becomes {0, 1, 2}. resourceStrings must then be non-null. The three arrays are expected
        // to have the same length, and no check enforces this.
        if (values == null) {
            values = new int[resourceStrings.length];
            for (int i = 0; i < values.length; i++) values[i] = i;
        }
        this.values = values;
        this.resourceStrings = resourceStrings;
        // With null sourceStrings, getJavaInitializationString returns the display tag itself.
        this.sourceCodeStrings = sourceStrings != null ? sourceStrings : resourceStrings;
    }
    //====PropertyEditor support

    public void setValue(Object o) {
        // Any object is accepted without a type check. A non-Integer value reads back as the text
        // of values[0]. The listener is notified even when the value is unchanged.
        value = o;
        fire();
    }

    public Object getValue() {
        return value;
    }

    public boolean isPaintable() {
        return false;
    }

    public void paintValue(Graphics graphics, Rectangle rectangle) {
    }

    /**
     * Does a linear search for the first index whose value equals the current integer, falling
     * back to values[0] for a null or non-Integer value. With the DNDEditor arrays, value 4
     * matches index 4 and gives "Silent mode" or "LxViewBean.DND_SILENT_MODE". An integer absent
     * from values yields "". If values holds duplicates, the first match wins. An empty values
     * array makes the fallback throw.
     */
    private String getAsText(boolean sourceCode) {
        // Combined with the pause in the public getAsText, an unlicensed display lookup waits
        // about six seconds, while getJavaInitializationString waits about three.
        if (!licensed) {
            try {
                Thread.sleep(3000);
            } catch (Exception e) {
            }
        }

        int valueInt = (value != null) && (value instanceof Integer) ? ((Integer) value).intValue() : values[0];
        int i = 0;
        while ((i < values.length) && (values[i] != valueInt)) i++;
        if (i >= values.length) return "";
        return sourceCode ? sourceCodeStrings[i] : resourceStrings[i];
    }

    public String getAsText() {
        if (!licensed) {
            try {
                Thread.sleep(3000);
            } catch (Exception e) {
            }
        }
        return getAsText(false);
    }

    public String getJavaInitializationString() {
        return getAsText(true);
    }

    /**
     * Matches exact, case-sensitive display tags. Null input returns with no change and no event.
     * Unknown text throws, and the value stays unchanged. For example, with EditModeEditor,
     * "Editor mode" is found at index 1 and stores 2.
     */
    public void setAsText(String s) throws IllegalArgumentException {
        if (s == null) return;
        int i = 0;
        while ((i < resourceStrings.length) && (!s.equals(resourceStrings[i]))) i++;
        if (i >= resourceStrings.length) throw new IllegalArgumentException();
        // An Integer is stored, so getValue afterwards returns an Integer that getAsText can look
        // up.
        value = new Integer(values[i]);
        fire();
    }

    /**
     * The internal array itself is returned, so a caller that changes its elements changes this
     * editor's tags.
     */
    public String[] getTags() {
        return resourceStrings;
    }

    public Component getCustomEditor() {
        return null;
    }

    public boolean supportsCustomEditor() {
        return false;
    }

    /**
     * The event carries the fixed property name "???" and a null old value, and only the one
     * stored listener receives it.
     */
    private void fire() {
        if (listener != null) {
            listener.propertyChange(new PropertyChangeEvent(this, "???", null, value));
        }
    }

    /**
     * Only one listener is held, so each registration replaces the previous one.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The argument is not compared, so whichever listener is held gets cleared.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.listener = null;
    }

    /**
     * Starts true and is rewritten by each constructor call.
     */
    private static boolean licensed = true;
    private Dlg license = new Dlg();

    /**
     * Returns true only when a properties file loads, all four entries are present, the date entry
     * has not expired, and the stored key matches a key derived for one of the identity
     * candidates. An input that is too short for key derivation throws an exception, which leaves
     * this method and the constructor.
     */
    private boolean checkLicense(Dlg license) {

        boolean _buildercode = true;
        Properties properties = new Properties();
        // Tries the first file name in user.home. If it cannot be opened or loaded, the code
        // switches to the second file name and selects computeKeyA instead of computeKeyB.
        String _licfilepath = System.getProperty("user.home") + File.separator + ".JLooxTelecomWizard";
        try {
            FileInputStream fileinputstream = new FileInputStream(_licfilepath);
            BufferedInputStream bufferedinputstream = new BufferedInputStream(fileinputstream);
            properties.load(fileinputstream);
            bufferedinputstream.close();
        }
        catch (Exception e) {
            _licfilepath = System.getProperty("user.home") + File.separator + ".JLooxMaker";
            properties = new Properties();
            _buildercode = false;
        }

        // Loads the chosen file into the properties, so a file already read by the first attempt
        // is read again. Any failure here beeps and reports no license.
        try {
            FileInputStream filter = new FileInputStream(_licfilepath);
            BufferedInputStream bufferedinputstream = new BufferedInputStream(filter);
            properties.load(filter);
            bufferedinputstream.close();
        }
        catch (Exception _e) {
            Toolkit.getDefaultToolkit().beep();
            return false;
        }

        // The four entry names are built from Dlg's character tables. If any entry is missing, the
        // check fails before the expiry or the key is examined.
        String keyString = properties.getProperty(new String(license._krl));
        String jproduct = properties.getProperty(new String(license._curl));
        String jversion = properties.getProperty(new String(license._corl));
        String s = properties.getProperty(new String(license._drl));
        if (keyString == null || jproduct == null || jversion == null || s == null) {
            return false;
        }

        // Expiry is checked before the comparatively costly key derivations.
        if (!license.checkExpiry(s)) {
            return false;
        }

        String s1 = "";
        byte abyte0[] = s1.getBytes();
        String user = System.getProperty("user.name");
        try {
            user = user + ":" + InetAddress.getLocalHost().getHostName().toLowerCase();
        }
        catch (Exception _exception) {
        }
        String s3 = user;
        try {
            s3 = user + ":" + InetAddress.getLocalHost().getHostAddress().toLowerCase();
        }
        catch (Exception _exception) {
        }

        // The stored key is lowercased before each comparison, so its case in the file does not
        // matter. The builder-file branch also accepts a fourth candidate built from s1.
        if (_buildercode) {

            if (!keyString.toLowerCase().equals(license.computeKeyB(jversion, s, jproduct, System.getProperty("user.name"))) && !keyString.toLowerCase().equals(license.computeKeyB(jversion, s, jproduct, user)) && !keyString.toLowerCase().equals(license.computeKeyB(jversion, s, jproduct, s3))) {
                if (!keyString.toLowerCase().equals(license.computeKeyB(jversion, s, jproduct, new String(abyte0)))) {
                    return false;
                }
            }

        } else {

            if (!keyString.toLowerCase().equals(license.computeKeyA(jversion, s, jproduct, System.getProperty("user.name"))) && !keyString.toLowerCase().equals(license.computeKeyA(jversion, s, jproduct, user)) && !keyString.toLowerCase().equals(license.computeKeyA(jversion, s, jproduct, s3))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Holds the character tables that supply property names and month names, plus the
     * key-derivation and date routines. The arrays are final references, yet their contents are
     * modified in place.
     */
    static class Dlg {

        private final char _krl[] = {};
        private final char _curl[] = {};
        private final char _drl[] = {};
        private final char _corl[] = {};
        private final char _logl[] = {};
        protected final char _mo[][] = {};

        /**
         * Shifts each stored character down by an amount that depends on its position: element i
         * of the four name tables drops by 20 - i, and element j of each month row drops by 56 -
         * j.
         */
        public Dlg() {
            for (int i = 0; i < _krl.length; i++)
                _krl[i] -= 20 - i;

            for (int i = 0; i < _curl.length; i++)
                _curl[i] -= 20 - i;

            for (int i = 0; i < _drl.length; i++)
                _drl[i] -= 20 - i;

            for (int i = 0; i < _corl.length; i++)
                _corl[i] -= 20 - i;

            for (int i = 0; i < _mo.length; i++)
                for (int j = 0; j < _mo[i].length; j++)
                    _mo[i][j] -= 56 - j;
        }

        /**
         * Returns 14 chars whose first two are the seed ac. Each later char j is the sum of char
         * j-2 and two characters of s (positions j-2 and the mirrored i-j+1) while j-2 is below
         * s's length, and otherwise the sum of the two previous chars, taken mod 256. Example:
         * seed "AB" and s "a" give 65+97+97=259, which is 3 after mod 256 and is raised to 81 'Q';
         * then 66+81=147 is lowered to 69 'E'.
         */
        private char[] deriveChars(String s, char ac[]) {
            char ac1[] = new char[14];
            String s1 = s;
            char ac2[] = ac;
            ac1[0] = ac2[0];
            ac1[1] = ac2[1];
            int i = s1.length();
            for (int j = 2; j < ac1.length; j++) {
                if (j - 2 < i)
                    ac1[j] = (char) ((ac1[j - 2] + s1.charAt(j - 2) + s1.charAt((i - j) + 1)) % 256);
                else
                    ac1[j] = (char) ((ac1[j - 2] + ac1[j - 1]) % 256);
                // Subtracting or adding 26 folds each derived char into 'A'..'Z', so positions 2
                // to 13 are always capital letters.
                for (; ac1[j] > 'Z'; ac1[j] -= 26) ;
                for (; ac1[j] < 'A'; ac1[j] = (char) (ac1[j] + '\032')) ;
            }

            return ac1;
        }

        /**
         * Lowercases the inputs and seeds from the first two characters of the product, which must
         * therefore be at least two long. It runs three rounds of four derivations, each round
         * reseeded from earlier results. It then takes character i of result i and derives once
         * more, giving twelve lowercase letters.
         */
        private String computeKeyA(String s, String s1, String s2, String s3) {
            s2 = s2.toLowerCase();
            s1 = s1.toLowerCase();
            s = s.toLowerCase();
            s3 = s3.toLowerCase();
            char ac[] = new char[2];
            String as[] = new String[12];
            char ac1[] = new char[12];
            ac[0] = s2.charAt(0);
            ac[1] = s2.charAt(1);
            as[0] = new String(deriveChars(s2, ac)).substring(2);
            as[1] = new String(deriveChars(s3, ac)).substring(2);
            as[2] = new String(deriveChars(s, ac)).substring(2);
            as[3] = new String(deriveChars(s1, ac)).substring(2);
            ac[0] = as[0].charAt(0);
            ac[1] = as[1].charAt(1);
            as[4] = new String(deriveChars(s1, ac)).substring(2);
            as[5] = new String(deriveChars(s2, ac)).substring(2);
            as[6] = new String(deriveChars(s3, ac)).substring(2);
            as[7] = new String(deriveChars(s, ac)).substring(2);
            ac[0] = as[4].charAt(0);
            ac[1] = as[7].charAt(1);
            as[8] = new String(deriveChars(s, ac)).substring(2);
            as[9] = new String(deriveChars(s1, ac)).substring(2);
            as[10] = new String(deriveChars(s2, ac)).substring(2);
            as[11] = new String(deriveChars(s3, ac)).substring(2);
            ac[0] = as[8].charAt(0);
            ac[1] = as[9].charAt(1);
            for (int i = 0; i < as.length; i++)
                ac1[i] = as[i].charAt(i);

            // The toCharArray round trip only copies the twelve characters before they are
            // lowercased.
            return new String((new String(deriveChars(new String(ac1), ac))).substring(2).toCharArray()).toLowerCase();
        }

        /**
         * Accepts "unlimited", or otherwise day-month-year separated by '-', where the lowercased
         * month must equal one of the _mo rows. Any parse failure returns false. Because the clone
         * keeps the same time of day, on the stated day itself the two calendars are equal and
         * before returns false, so the last accepted day is the previous one.
         */
        private boolean checkExpiry(String s) {
            if (s.equals("unlimited"))
                return true;
            StringTokenizer stringtokenizer = new StringTokenizer(s.toLowerCase(), "-");
            try {
                int year;
                int day = Integer.parseInt(stringtokenizer.nextToken());
                String month = stringtokenizer.nextToken();
                year = Integer.parseInt(stringtokenizer.nextToken());
                int mon = -1;
                for (int i = 0; i < _mo.length; i++)
                    if (month.equals(new String(_mo[i]))) {
                        mon = i;
                        break;
                    }

                if (mon == -1)
                    return false;
                Calendar currenttime = Calendar.getInstance();
                // Fields 10, 12, 5, 2 and 1 are Calendar.HOUR, MINUTE, DAY_OF_MONTH, MONTH and
                // YEAR. The _mo index is zero-based like Calendar.MONTH.
                currenttime.set(10, 23);
                currenttime.set(12, 59);
                Calendar expiredate = (Calendar) currenttime.clone();
                expiredate.set(5, day);
                expiredate.set(2, mon);
                expiredate.set(1, year);
                return currenttime.before(expiredate);
            }
            catch (Exception _exception) {
                return false;
            }
        }

        /**
         * Accepts '-' or '/' separators and the month as a number or a name. Years from 0 to 98
         * gain 2000, 99 becomes 1999, and 100 to 1998 are rejected. For example, "5/3/07" becomes
         * "05-" plus the name in _mo[2] plus "-2007". Out-of-range or unparsable input returns
         * null.
         */
        @SuppressWarnings("unused")
        private String normalizeDate(String s) {
            if (s.equals("unlimited"))
                return s;
            StringTokenizer stringtokenizer = new StringTokenizer(s.toLowerCase(), "-/");
            try {
                int year;
                int day = Integer.parseInt(stringtokenizer.nextToken());
                String m = stringtokenizer.nextToken();
                int mon = -1;
                year = Integer.parseInt(stringtokenizer.nextToken());
                try {
                    mon = Integer.parseInt(m) - 1;
                    if (mon < 0 || mon > 12)
                        return null;
                    m = new String(_mo[mon]);
                }
                catch (Exception _exception) {
                    mon = -1;
                    for (int i = 0; i < _mo.length; i++)
                        if (m.equals(new String(_mo[i]))) {
                            mon = i;
                            break;
                        }

                    if (mon == -1) {
                        return null;
                    }
                }
                if (day <= 0 || day > 31)
                    return null;
                if (year < 0)
                    return null;
                if (year <= 1998) {
                    if (year == 99) {
                        year += 1900;
                    } else {
                        if (year >= 99) {
                            return null;
                        }
                        year += 2000;
                    }
                }
                String date_tmp = "";
                if (day < 10) {
                    date_tmp = date_tmp + "0";
                }
                date_tmp = date_tmp + day;
                date_tmp = date_tmp + "-";
                date_tmp = date_tmp + m;
                date_tmp = date_tmp + "-";
                date_tmp = date_tmp + year;

                return date_tmp;
            }
            catch (Exception _exception) {
                return null;
            }
        }

        /**
         * Uses the same scheme as computeKeyA but a different seeding and order. The first seed
         * comes from the version's first character and the identity's second character, so those
         * strings need at least one and two characters respectively. Later seeds are taken from
         * the first and tenth to twelfth results before the final diagonal derivation.
         */
        private String computeKeyB(String s, String s1, String s2, String s3) {
            s = s.toLowerCase();
            s1 = s1.toLowerCase();
            s2 = s2.toLowerCase();
            s3 = s3.toLowerCase();
            char ac[] = new char[2];
            String as[] = new String[12];
            char ac1[] = new char[12];
            ac[0] = s.charAt(0);
            ac[1] = s3.charAt(1);
            as[0] = new String(deriveChars(s3, ac)).substring(2);
            as[1] = new String(deriveChars(s2, ac)).substring(2);
            as[2] = new String(deriveChars(s1, ac)).substring(2);
            as[3] = new String(deriveChars(s, ac)).substring(2);
            ac[1] = as[0].charAt(0);
            ac[0] = as[1].charAt(0);
            as[4] = new String(deriveChars(s2, ac)).substring(2);
            as[5] = new String(deriveChars(s3, ac)).substring(2);
            as[6] = new String(deriveChars(s, ac)).substring(2);
            as[7] = new String(deriveChars(s1, ac)).substring(2);
            ac[0] = as[4].charAt(0);
            ac[1] = as[7].charAt(1);
            as[8] = new String(deriveChars(s1, ac)).substring(2);
            as[9] = new String(deriveChars(s, ac)).substring(2);
            as[10] = new String(deriveChars(s3, ac)).substring(2);
            as[11] = new String(deriveChars(s2, ac)).substring(2);
            ac[1] = as[10].charAt(0);
            ac[0] = as[11].charAt(1);
            for (int i = 0; i < as.length; i++)
                ac1[i] = as[i].charAt(i);

            return new String((new String(deriveChars(new String(ac1), ac))).substring(2).toCharArray()).toLowerCase();
        }
    }
}
