// Stand-in for the portal's context lookup: the PortalContext that sign-in put into the session
// (see stubs/ in README).
package com.dornemex.portal.biz.common.util;

import com.dornemex.portal.biz.common.context.PortalContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PortalContextUtil {

    public static PortalContext getPortalContext(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        return session == null ? null : (PortalContext) session.getAttribute(PortalContext.class.getName());
    }
}
