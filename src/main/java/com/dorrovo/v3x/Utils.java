/*
 * Converts escape sequences in strings from native code back into characters.
 */
package com.dorrovo.v3x;

/**
 * Text helpers for strings that come from native code.
 */
public class Utils {

    /**
     * Undoes Java escapes: \n, \t, \b, \r, \f, \', \", \\ and \\uXXXX. Other escapes and a
     * trailing backslash are kept as they are. Null gives null.
     */
    public static String unescapeJava(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A plain character, or a backslash that ends the text, is copied unchanged.
            if (c != '\\' || i + 1 >= text.length()) {
                out.append(c);
                continue;
            }
            // Advancing i here consumes the escape character, so the loop continues after it.
            char next = text.charAt(++i);
            switch (next) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'b': out.append('\b'); break;
                case 'r': out.append('\r'); break;
                case 'f': out.append('\f'); break;
                case '\'': out.append('\''); break;
                case '"': out.append('"'); break;
                case '\\': out.append('\\'); break;
                case 'u':
                    if (i + 4 < text.length()) {
                        try {
                            out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                            // Skips the four digits that were consumed.
                            i += 4;
                            break;
                        } catch (NumberFormatException e) {
                        }
                    }
                    out.append('\\').append(next);
                    break;
                default:
                    out.append('\\').append(next);
                    break;
            }
        }
        return out.toString();
    }
}
