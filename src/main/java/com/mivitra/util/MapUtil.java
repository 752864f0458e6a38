/*
 * Every conversion goes through mapToString and stringToMap. The Integer and Date variants turn
 * their keys into text first, and on the way back they parse each text key again. Each key and
 * value is URL-encoded as UTF-8, so an '&' or '=' inside it becomes a percent escape and cannot
 * break the split into pairs.
 */
package com.mivitra.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns maps into text and back, for Intent extras and SQLite text columns. The text is
 * key=value pairs joined by '&', each key and value URL-encoded; an empty map gives "".
 * Date keys are written as yyyy-MM-dd and read back as java.sql.Date in date order.
 */
public class MapUtil {

    /**
     * Pairs follow the map's own iteration order, with '&' before every pair but the first. For
     * example {a=1, b=x y} gives a=1&b=x+y, because URLEncoder writes a space as '+'.
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return text.toString();
    }

    /**
     * Splits one batch's access value,
     * batchName_attendance_exam_fees_studyMaterial_homework_onlineExam, at its last six '_' only,
     * since the batch name may hold '_' itself.
     */
    public static String[] splitBatchAccess(String access) {
        // The lookahead lets a '_' split only when at most five more '_' follow it. For example
        // Class_A_1_0_1_1_1_0 gives Class_A and six flags. With fewer than six '_', every one
        // splits, and String.split drops trailing empty fields.
        return access.split("_(?=([^_]*_){0,5}[^_]*$)");
    }

    public static Map<String, String> stringToMap(String input) {
        Map<String, String> map = new LinkedHashMap<>();
        if (input == null || input.isEmpty()) {
            return map;
        }
        for (String pair : input.split("&")) {
            // Split limit 2 keeps any later '=' inside the value. A pair without '=' maps to "",
            // and a repeated key keeps its last value.
            String[] keyValue = pair.split("=", 2);
            map.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
        }
        return map;
    }

    public static String mapToStringInteger(Map<Integer, String> map) {
        Map<String, String> text = new LinkedHashMap<>();
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            text.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return mapToString(text);
    }

    public static Map<Integer, String> stringToMapInteger(String input) {
        Map<Integer, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : stringToMap(input).entrySet()) {
            map.put(Integer.valueOf(entry.getKey()), entry.getValue());
        }
        return map;
    }

    /**
     * The time of day is dropped, so two Dates on the same day collapse into one key and the later
     * entry wins.
     */
    public static String dateMapToString(Map<Date, String> map) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Map<String, String> text = new LinkedHashMap<>();
        for (Map.Entry<Date, String> entry : map.entrySet()) {
            text.put(format.format(entry.getKey()), entry.getValue());
        }
        return mapToString(text);
    }

    /**
     * java.sql.Date.valueOf throws IllegalArgumentException for a key that is not in yyyy-MM-dd
     * form.
     */
    public static Map<Date, String> stringToDateMap(String input) {
        Map<Date, String> map = new TreeMap<>();
        for (Map.Entry<String, String> entry : stringToMap(input).entrySet()) {
            map.put(java.sql.Date.valueOf(entry.getKey()), entry.getValue());
        }
        return map;
    }

    private static String encode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
