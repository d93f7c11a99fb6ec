/*
 * Starts one Jetty server for the class, serving src/main/webapp at /portal, with EAS_HOME
 * pointing at a temporary tree whose server/profiles holds profiles a and b and an empty one, and
 * with an in-memory H2 database. Each test signs in through /login, then drives the
 * globleLoginConfig servlet by query string and checks its JSON, the files under EAS_HOME or the
 * main page. The cookie kept by get ties the calls to one session, so calls that need a user must
 * follow signIn, and each saveLtpaToken needs a refreshLtpaToken before it.
 */
package com.dornemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls the servlet and the main page over HTTP in the web app as web.xml joins it, signed in
 * through the sign-in stand-in, with EAS_HOME holding two non-empty profiles and one empty one.
 */
public class PortalWebAppTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps this in-memory H2 database alive between connections, so rows a test
     * inserts are seen by the app's own queries and stay for later tests.
     */
    private static final String DB_URL = "jdbc:h2:mem:portal;DB_CLOSE_DELAY=-1";

    private static Server server;

    private static File profiles;

    /**
     * Session cookie as name=value only; JUnit builds a new instance per test, so each test starts
     * without one.
     */
    private String cookie;

    @BeforeClass
    public static void start() throws Exception {
        File easHome = Files.createTempDirectory("eas").toFile();
        profiles = new File(easHome, "server/profiles");
        for (String name : new String[] {"a", "b"}) {
            new File(profiles, name).mkdirs();
            // The file makes a and b non-empty; the profile "empty" stays empty, and the save test
            // checks nothing is written there.
            new File(profiles, name + "/server.xml").createNewFile();
        }
        new File(profiles, "empty").mkdirs();
        // System properties are JVM-wide, so the web app in this JVM reads the same EAS_HOME and
        // database URL.
        System.setProperty("EAS_HOME", easHome.getPath());
        System.setProperty("portal.db.url", DB_URL);
        // Port 0 lets the system pick a free port; get asks the connector which one.
        server = new Server(0);
        // Adds annotation scanning ahead of jetty-web.xml processing, so annotated servlets and
        // filters are registered alongside web.xml.
        Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
                AnnotationConfiguration.class.getName());
        server.setHandler(new WebAppContext("src/main/webapp", "/portal"));
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Before
    public void resetLtpaConfig() {
        // Delete also removes the empty directory the save test leaves at b/ltpa.properties, and
        // just returns false on a missing file.
        for (File profile : profiles.listFiles()) {
            new File(profile, "ltpa.properties").delete();
        }
    }

    private String get(String path) throws IOException {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port + "/portal" + path).openConnection();
        // Redirects are reported rather than followed, so tests can assert the target path.
        conn.setInstanceFollowRedirects(false);
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        // Reading a header sends the request; a new session's Set-Cookie replaces the stored
        // cookie, keeping only the part before the first ';'.
        if (conn.getHeaderField("Set-Cookie") != null) {
            cookie = conn.getHeaderField("Set-Cookie").split(";")[0];
        }
        if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
            return "redirect " + URI.create(conn.getHeaderField("Location")).getPath();
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private JSONObject call(String query) throws IOException {
        // The query is sent as is, so callers must URL-encode values such as Base64 text.
        return JSONObject.fromObject(get("/globleLoginConfig?" + query));
    }

    private void signIn(String user, String userAuthPattern) throws IOException {
        // Dropping the cookie makes /login open a new session, whose cookie then replaces it.
        cookie = null;
        get("/login?user=" + user + "&userAuthPattern=" + userAuthPattern);
    }

    private static Properties load(File file) throws IOException {
        Properties prop = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            prop.load(in);
        }
        return prop;
    }

    private String refreshAndSave() throws IOException {
        // Refresh answers the new 64-character nonce unmasked; save stores it and answers it
        // masked: 4 characters, 56 '*', then the last 4.
        String nonce = call("methodType=refreshLtpaToken").getString("markLtpaSecret");
        JSONObject saved = call("methodType=saveLtpaToken");
        assertTrue(saved.getBoolean("success"));
        assertEquals(nonce.substring(0, 4) + "*".repeat(56) + nonce.substring(60), saved.getString("markLtpaSecret"));
        return nonce;
    }

    @Test
    public void saveConfigStoresDecryptedSecret() throws Exception {
        signIn("administrator", "");
        String encrypted = URLEncoder.encode("jI55ddxaNZB1nhgWWlvekQ==", "UTF-8");
        // With loginType=cas the servlet stores the decrypted secret; the later call without it
        // stores the secret as sent.
        assertEquals("{\"success\":true}", call("loginType=cas&appId=app1&errNum=3&secret=" + encrypted).toString());
        File configFile = new File(profiles.getParentFile(), "globleLoginConfig.properties");
        Properties config = load(configFile);
        assertEquals("app1", config.getProperty("appId"));
        assertEquals("3", config.getProperty("errNum"));
        assertEquals("s3cret", config.getProperty("secret"));

        assertTrue(call("appId=app2&secret=plain").getBoolean("success"));
        assertEquals("plain", load(configFile).getProperty("secret"));
    }

    @Test
    public void customPrivacyStatementNeedsAnEnabledRow() throws Exception {
        signIn("administrator", "");
        assertEquals("保存失败，没有启用自定义隐私声明！", call("privacyStatement=2").getString("errorInfo"));
        try (Connection conn = DriverManager.getConnection(DB_URL)) {
            // The servlet still rejects this row; the save succeeds only once the 'custom' row is
            // added, and both rows stay in the shared database.
            conn.createStatement().execute("INSERT INTO T_MY_PrivacyStatementCustom VALUES ('Bjf/+yTQQsGuLPXnEjSKvTmwZE1=', 'ENABLE')");
            assertFalse(call("privacyStatement=2").getBoolean("success"));
            conn.createStatement().execute("INSERT INTO T_MY_PrivacyStatementCustom VALUES ('custom', 'ENABLE')");
        }
        assertTrue(call("privacyStatement=2").getBoolean("success"));
    }

    @Test
    public void onlySuperAdminMayCallAnyMethod() throws Exception {
        signIn("guest", "");
        // The call without methodType answers "permission error", the methodType calls the same
        // text with a full-width '！', so each string must match exactly.
        assertEquals("permission error", call("appId=app1").getString("errorInfo"));
        for (String method : new String[] {"refreshLtpaToken", "saveLtpaToken", "cancelCheck"}) {
            assertEquals("permission error！", call("methodType=" + method).getString("errorInfo"));
        }
        assertFalse(new File(profiles, "a/ltpa.properties").exists());
    }

    @Test
    public void refreshAnswersNonce() throws Exception {
        signIn("administrator", "");
        assertTrue(call("methodType=refreshLtpaToken").getString("markLtpaSecret").matches("[0-9A-Za-z]{64}"));
    }

    @Test
    public void saveWritesEveryProfileOncePerRefresh() throws Exception {
        signIn("administrator", "");
        String nonce = refreshAndSave();
        assertEquals(nonce, load(new File(profiles, "a/ltpa.properties")).getProperty("ltpa.secret"));
        assertEquals(nonce, load(new File(profiles, "b/ltpa.properties")).getProperty("ltpa.secret"));
        assertEquals(0, new File(profiles, "empty").list().length);
        // Each refresh allows one save; a second save needs a new refresh.
        assertEquals("保存失败！请先刷新秘钥！", call("methodType=saveLtpaToken").getString("errorInfo"));

        new File(profiles, "b/ltpa.properties").delete();
        // A directory where b's file belongs makes writing to every profile fail, which the
        // servlet answers as success false.
        new File(profiles, "b/ltpa.properties").mkdir();
        call("methodType=refreshLtpaToken");
        assertFalse(call("methodType=saveLtpaToken").getBoolean("success"));
    }

    @Test
    public void mainPageNeedsEasContext() throws Exception {
        // Without a session the main page sends the caller to logout.jsp; any signed-in user then
        // gets it.
        assertEquals("redirect /portal/pages/frame/logout.jsp", get("/pages/frame/main.jsp"));
        signIn("guest", "");
        assertTrue(get("/pages/frame/main.jsp").contains("portal main"));
    }

    @Test
    public void defaultSecretCheckGuardsLtpaLogin() throws Exception {
        // With the BaseTrdLtpaToken pattern, no saved secret and the check on, the main page
        // redirects to LTPAUnValid.jsp; a saved secret lets it through even with the check on.
        signIn("administrator", "BaseTrdLtpaToken");
        assertEquals("redirect /portal/pages/login_check/LTPAUnValid.jsp", get("/pages/frame/main.jsp"));
        assertTrue(call("methodType=cancelCheck&cancelCheck=true").getBoolean("success"));
        assertTrue(get("/pages/frame/main.jsp").contains("portal main"));
        call("methodType=cancelCheck&cancelCheck=false");
        assertEquals("redirect /portal/pages/login_check/LTPAUnValid.jsp", get("/pages/frame/main.jsp"));

        String nonce = refreshAndSave();
        assertTrue(get("/pages/frame/main.jsp").contains("portal main"));
        call("methodType=cancelCheck&cancelCheck=true");
        // Setting the flag after the save keeps the secret, so both keys sit in b's file.
        Properties ltpa = load(new File(profiles, "b/ltpa.properties"));
        assertEquals(nonce, ltpa.getProperty("ltpa.secret"));
        assertEquals("false", ltpa.getProperty("ltpa.checkDefault"));
    }
}
