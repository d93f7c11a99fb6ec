// Stand-in for the host's permission service: the user "administrator" is the only super CU admin
// (see stubs/ in README).
package com.dornemex.eas.base.permission;

public class Administrator {

    public static boolean isSuperCUAdmin(String caller) {
        return "administrator".equals(caller);
    }
}
