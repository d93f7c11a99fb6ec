// Stand-in for the portal's per-session context; sign-in puts "eas_context" into its meta info
// (see stubs/ in README).
package com.dornemex.portal.biz.common.context;

import java.util.HashMap;
import java.util.Map;

public class PortalContext {

    private final Map<String, Object> metaInfo = new HashMap<String, Object>();

    public Map<String, Object> getMetaInfo() {
        return metaInfo;
    }
}
