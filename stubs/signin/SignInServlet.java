// Stand-in for the host's login and the CAS server: /login?user=...&userAuthPattern=... opens the
// session with the portal context (its "eas_context") and a CAS assertion whose principal carries
// userAuthPattern (see stubs/ in README).
package signin;

import com.dornemex.bos.Context;
import com.dornemex.portal.biz.common.context.PortalContext;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.jasig.cas.client.util.AbstractCasFilter;
import org.jasig.cas.client.validation.AssertionImpl;

public class SignInServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String user = request.getParameter("user");
        HttpSession session = request.getSession(true);
        PortalContext context = new PortalContext();
        context.getMetaInfo().put("eas_context", new Context(user));
        session.setAttribute(PortalContext.class.getName(), context);
        session.setAttribute(AbstractCasFilter.CONST_CAS_ASSERTION, new AssertionImpl(new AttributePrincipalImpl(user,
                Collections.<String, Object>singletonMap("userAuthPattern", request.getParameter("userAuthPattern")))));
        response.getWriter().print("signed in as " + user);
    }
}
