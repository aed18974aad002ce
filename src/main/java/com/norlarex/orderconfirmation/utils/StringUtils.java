package com.norlarex.orderconfirmation.utils;

public class StringUtils {

    /**
     * True when the text is non-null and holds at least one non-whitespace character.
     */
    public static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
