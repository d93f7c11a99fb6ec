// Stand-in for the host's global login exception and its error codes (see stubs/ in README).
package com.dornemex.eas.base.uiframe;

import com.dornemex.eas.common.EASBizException;

public class GlobleLoginException extends EASBizException {

    public static final Code SYSTEMERROR = new Code("系统错误");

    public static class Code {

        private final String name;

        Code(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
