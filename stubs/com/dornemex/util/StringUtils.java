// Stand-in for the host platform's string helper (see stubs/ in README).
package com.dornemex.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
