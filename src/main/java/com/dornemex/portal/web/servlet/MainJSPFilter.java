/*
 * Servlet filter that lets a request reach the rest of the chain only when the portal context
 * carries an EAS context and the user's LTPA login isn't on the default secret. It reads the
 * context from the request, then checks the CAS principal's attributes. A missing context or any
 * exception redirects to the logout page. A default-secret LTPA login redirects to an LTPA-invalid
 * page. The filter holds no state, so init and destroy do nothing.
 */
package com.dornemex.portal.web.servlet;

import com.dornemex.bos.Context;
import com.dornemex.eas.cp.eip.sso.ltpa.LtpaTokenManager;
import com.dornemex.portal.biz.common.context.PortalContext;
import com.dornemex.portal.biz.common.util.PortalContextUtil;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainJSPFilter implements Filter {

    private static final Logger logger = LoggerFactory.getLogger(MainJSPFilter.class);

    @Override
    public void init(FilterConfig fConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;
        try {
            Context ctx = null;
            PortalContext context = PortalContextUtil.getPortalContext(httpRequest);
            // Each level is null-checked before reading "eas_context"; a value of another type
            // fails the cast, and the catch below sends the user to logout.
            if (context != null && context.getMetaInfo() != null && context.getMetaInfo().get("eas_context") != null) {
                ctx = (Context) context.getMetaInfo().get("eas_context");
            }
            if (ctx == null) {
                logger.error("MainJSPFilter context null===");
                res.sendRedirect("/portal/pages/frame/logout.jsp");
                // Returning here keeps the chain from running after the redirect.
                return;
            }
            //判断ltpa token是否是默认
            Principal userPrincipal = httpRequest.getUserPrincipal();
            if (userPrincipal instanceof AttributePrincipal) {
                AttributePrincipal attributePrincipal = (AttributePrincipal) userPrincipal;
                Object userAuthPattern = attributePrincipal.getAttributes().get("userAuthPattern");
                // All three must hold; short-circuiting means checkDefault runs only for
                // default-secret BaseTrdLtpaToken logins.
                if (LtpaTokenManager.isDefaultSecret() && "BaseTrdLtpaToken".equals(userAuthPattern) && LtpaTokenManager.checkDefault()) {
                    res.sendRedirect("/portal/pages/login_check/LTPAUnValid.jsp");
                    return;
                }
            }
        } catch (Exception e) {
            logger.error("MainJSPFilter===", e);
            res.sendRedirect("/portal/pages/frame/logout.jsp");
            return;
        }
        // Reached with no principal or a non-CAS principal too, since the LTPA check applies only
        // to AttributePrincipal.
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
    }
}
