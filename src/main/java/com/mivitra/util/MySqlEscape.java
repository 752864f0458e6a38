/*
 * Walks the text one char at a time, replacing seven characters with a backslash escape and
 * copying every other char unchanged.
 */
package com.mivitra.util;

/**
 * Makes a value safe inside a single-quoted MySQL string literal, with MySQL's backslash escapes.
 */
public class MySqlEscape {

    /**
     * For example O'Neil followed by a newline becomes O\'Neil\n. A null text throws
     * NullPointerException at toCharArray.
     */
    public String escapeStringForMySQL(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': escaped.append("\\\\"); break;
                case '\'': escaped.append("\\'"); break;
                case '"': escaped.append("\\\""); break;
                case '\0': escaped.append("\\0"); break;
                case '\n': escaped.append("\\n"); break;
                case '\r': escaped.append("\\r"); break;
                case '\u001a': escaped.append("\\Z"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
