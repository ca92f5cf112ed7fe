package com.quarotor.branded.helper;

public class Utility {

    /**
     * Returns text of at most max characters as it is, and longer text cut to max characters
     * followed by "...".
     */
    public static String truncate(String text, int max) {
        if (text.length() <= max) return text;
        return text.substring(0, max) + "...";
    }
}
