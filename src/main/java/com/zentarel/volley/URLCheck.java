/*
 * Percent-encodes every code point outside ALLOWED, byte by byte in UTF-8, and leaves the rest
 * unchanged, including '%'.
 */
package com.zentarel.volley;

import java.io.UnsupportedEncodingException;

/**
 * 请求地址编码
 */
public class URLCheck {
    /**
     * 可以直接出现在地址中的字符
     */
    private static final String ALLOWED = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            + "-._~:/?#[]@!$&'()*+,;=%";

    private URLCheck() {
    }

    /**
     * 把不能出现在地址中的字符按UTF-8编码为%XX，其余字符不变
     *
     * @return 编码后的地址，无法编码时返回""
     */
    public static String encode(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < url.length(); ) {
                // The loop walks by code point, so a surrogate pair is encoded as one character.
                // For example, é becomes %C3%A9 and a space becomes %20.
                int cp = url.codePointAt(i);
                String ch = new String(Character.toChars(cp));
                if (ALLOWED.indexOf(cp) >= 0) {
                    sb.append(ch);
                } else {
                    for (byte b : ch.getBytes("UTF-8")) {
                        // Java bytes are signed; masking turns 0xC3 (-61) back into 195 so it
                        // prints as two hex digits.
                        sb.append(String.format("%%%02X", b & 0xff));
                    }
                }
                i += Character.charCount(cp);
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return sb.toString();
    }
}
