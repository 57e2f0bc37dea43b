/*
 * Static string helpers that first compose text to Unicode NFC and then compare, search, replace,
 * trim or change its case. Two strings that hold the same characters in different combining forms
 * therefore behave alike. The is* checks instead scan the raw chars and return true as soon as any
 * single char matches.
 */
package org.cocos2dx.llutil;

import java.text.Normalizer;

public class LLStringHelp {

    static final private String TAG = "cocos2dj::LLStringHelp";
    static final private boolean debugClass = false;

    static public String normalizeCanonical(String line) {
        // An empty line comes back as it is without normalizing; a null line throws
        // NullPointerException from equals.
        if (line.equals("")) return line;
        return Normalizer.normalize(line, Normalizer.Form.NFC);
    }

    /**
     * Both sides are normalized before comparing, so a precomposed "é" (U+00E9) equals "e"
     * followed by U+0301.
     */
    static public boolean stringEquals(String line1, String line2)
    {
        String s1 = normalizeCanonical(line1);
        String s2 = normalizeCanonical(line2);
        return s1.equals(s2);
    }

    static public boolean stringEqualsIgnoreCase(String line1, String line2)
    {
        String s1 = normalizeCanonical(line1);
        String s2 = normalizeCanonical(line2);
        return s1.equalsIgnoreCase(s2);
    }

    static public boolean stringContains(String line1, String line2) 
    {
        String s1 = normalizeCanonical(line1);
        String s2 = normalizeCanonical(line2);
        return s1.contains(s2);
    }

    static public String trim(String line)
    {
        String s1 = Normalizer.normalize(line, Normalizer.Form.NFC);
        return s1.trim();
    }

    static public String replace(String str, String target, String replacement)
    {
        // An empty target is refused because String.replace with an empty target would insert the
        // replacement between every char. In both early-return cases the input comes back without
        // being normalized.
        if (   str.equals("")
            || target.equals("")) return str;
        String s1 = normalizeCanonical(str);
        String s2 = normalizeCanonical(target);
        String s3 = normalizeCanonical(replacement);
        return s1.replace(s2, s3);
    }

    static public String toLower(String line)
    {
        String s1 = Normalizer.normalize(line, Normalizer.Form.NFC);
        return s1.toLowerCase();
    }

    static public String toUpper(String line)
    {
        String s1 = Normalizer.normalize(line, Normalizer.Form.NFC);
        return s1.toUpperCase();
    }

    static public boolean isLower(String line)
    {
        // Returns true if any char is lowercase, not all of them, so "aB" passes both isLower and
        // isUpper. An empty string gives false. Chars are tested one by one, so a letter outside
        // the BMP, stored as a surrogate pair, is never counted.
        char[] chars = line.toCharArray();
        for (char c : chars)
        {
            if (Character.isLowerCase(c))
                return true;
        }
        return false;
    }

    static public boolean isUpper(String line)
    {
        char[] chars = line.toCharArray();
        for (char c : chars)
        {    
            if (Character.isUpperCase(c))
                return true;
        }
        return false;
    }

    static public boolean isDigit(String line)
    {
        char[] chars = line.toCharArray();
        for (char c : chars)
        {    
            if (Character.isDigit(c))
                return true;
        }
        return false;
    }

    static public boolean isPunctuation(String line)
    {
        char[] chars = line.toCharArray();
        for (char c : chars)
        {    
            // Only these six ASCII marks count; quotes, dashes and non-ASCII punctuation return
            // false.
            if (c == ',') return true;
            if (c == '.') return true;            
            if (c == '!') return true;            
            if (c == '?') return true;
            if (c == ':') return true;
            if (c == ';') return true;
        }
        return false;
    }

    /**
     * Fixed literal separator; any code that joins or splits with it must use the same text.
     */
    static public String cppSeparatorForStrBridge() {
        return "<||>";
    }
}
