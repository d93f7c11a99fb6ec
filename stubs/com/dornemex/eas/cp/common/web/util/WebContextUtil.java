// Stand-in for the host's web context lookup: the Context that sign-in put into the session's
// portal context, or null (see stubs/ in README).
package com.dornemex.eas.cp.common.web.util;

import com.dornemex.bos.Context;
import com.dornemex.portal.biz.common.context.PortalContext;
import com.dornemex.portal.biz.common.util.PortalContextUtil;

import javax.servlet.http.HttpServletRequest;

public class WebContextUtil {

    public static Context getEasContext(HttpServletRequest request) {
        PortalContext context = PortalContextUtil.getPortalContext(request);
        return context == null ? null : (Context) context.getMetaInfo().get("eas_context");
    }
}
