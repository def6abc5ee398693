package com.evvito.allenglish.util;

public class CommonUtils {

    /**
     * The text with its <img ...> tags taken out.
     */
    public static String replaceImgTag(String content) {
        return content.replaceAll("<img[^>]*>", "");
    }
}
