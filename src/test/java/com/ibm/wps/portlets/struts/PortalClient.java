package com.ibm.wps.portlets.struts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

import portalstub.Launcher;

/**
 * Test helper: serves a test web application through the stand-in portal and acts as one
 * browser (one session) on it.
 */
public class PortalClient {

    private final Tomcat m_tomcat;
    private final String m_url;
    private final CookieManager m_cookies = new CookieManager();
    private int m_status;
    private HttpURLConnection m_connection;
    private String m_language = null;

    private PortalClient(Tomcat tomcat, String url) {
        m_tomcat = tomcat;
        m_url = url;
    }

    /** Starts the test web application of the name under context path /app. */
    public static PortalClient start(String webapp) throws Exception {
        return startFolder("src/test/webapps/" + webapp);
    }

    /** Starts the web application of the folder under context path /app. */
    public static PortalClient startFolder(String folder) throws Exception {
        Tomcat tomcat = Launcher.start(folder, 0, "/app");
        return new PortalClient(tomcat, Launcher.url(tomcat, "/app"));
    }

    /** Another browser, with a session of its own, on the same server. */
    public PortalClient newSession() {
        return new PortalClient(m_tomcat, m_url);
    }

    /** The servlet context of the web application. */
    public ServletContext getServletContext() {
        return ((Context) m_tomcat.getHost().findChild("/app")).getServletContext();
    }

    /** Fails, showing the page, unless the page contains the text. */
    public static void assertShows(String page, String text) {
        if (!page.contains(text)) {
            throw new AssertionError("no \"" + text + "\" in " + page);
        }
    }

    /** Has the server give its requests the scheme, as behind a proxy that ends https. */
    public void setScheme(String scheme) {
        m_tomcat.getConnector().setScheme(scheme);
    }

    public void stop() throws Exception {
        Launcher.stop(m_tomcat);
    }

    public int getStatus() {
        return m_status;
    }

    /** Asks for pages in the language (an Accept-Language value) from now on. */
    public void setLanguage(String language) {
        m_language = language;
    }

    /** A header of the last response. */
    public String getHeader(String name) {
        return m_connection.getHeaderField(name);
    }

    /** GETs a path of the web application, such as "/portal?portal.mode=edit". */
    public String get(String path) throws IOException {
        return request(m_url + path, null, null);
    }

    /** POSTs form fields (name, value, name, value, ...) to a URL that a page gave. */
    public String post(String url, String[] fields) throws IOException {
        StringBuffer body = new StringBuffer();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return request(absolute(url), "application/x-www-form-urlencoded",
                body.toString().getBytes("UTF-8"));
    }

    /** Sends a request with the given body to a URL that a page gave. */
    public String send(String url, String contentType, byte[] body) throws IOException {
        return request(absolute(url), contentType, body);
    }

    /** GETs a URL that a page gave. */
    public String follow(String url) throws IOException {
        return request(absolute(url), null, null);
    }

    private String absolute(String url) {
        return url.startsWith("http") ? url : m_url.substring(0, m_url.indexOf("/app")) + url;
    }

    /** The first href or action URL of the page whose text contains the marker. */
    public static String link(String page, String marker) {
        Matcher m = Pattern.compile("(?:href|action)=\"([^\"]*" + Pattern.quote(marker)
                + "[^\"]*)\"").matcher(page);
        if (!m.find()) {
            throw new AssertionError("no link with " + marker + " in " + page);
        }
        return m.group(1).replaceAll("&amp;", "&");
    }

    private String request(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        URI uri = URI.create(url);
        List cookies = m_cookies.getCookieStore().get(uri);
        StringBuffer header = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++) {
            header.append(i == 0 ? "" : "; ").append(cookies.get(i).toString());
        }
        if (m_language != null) {
            connection.setRequestProperty("Accept-Language", m_language);
        }
        if (header.length() > 0) {
            connection.setRequestProperty("Cookie", header.toString());
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        m_status = connection.getResponseCode();
        m_connection = connection;
        List setCookies = connection.getHeaderFields().get("Set-Cookie");
        if (setCookies != null) {
            for (int i = 0; i < setCookies.size(); i++) {
                List parsed = HttpCookie.parse((String) setCookies.get(i));
                for (int j = 0; j < parsed.size(); j++) {
                    HttpCookie cookie = (HttpCookie) parsed.get(j);
                    cookie.setPath("/");
                    m_cookies.getCookieStore().add(URI.create(m_url), cookie);
                }
            }
        }
        InputStream in = m_status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0;) {
            content.write(buffer, 0, n);
        }
        return content.toString("UTF-8");
    }
}
