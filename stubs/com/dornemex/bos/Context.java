// Stand-in for the host platform's context: holds the signed-in caller (see stubs/ in README).
package com.dornemex.bos;

public class Context {

    private final String caller;

    public Context(String caller) {
        this.caller = caller;
    }

    public String getCaller() {
        return caller;
    }
}
