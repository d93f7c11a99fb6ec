// Stand-in for the host platform's business exception (see stubs/ in README).
package com.dornemex.eas.common;

public class EASBizException extends Exception {
}
