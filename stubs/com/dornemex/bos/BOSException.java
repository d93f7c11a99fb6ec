// Stand-in for the host platform's system exception (see stubs/ in README).
package com.dornemex.bos;

public class BOSException extends Exception {

    public BOSException(Throwable cause) {
        super(cause);
    }
}
