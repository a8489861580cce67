/*
 * Stand-in for the portal server (see README, "stubs"): the response the stand-in portal hands
 * to its portlet.
 */
package portalstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletURI;

/**
 * Collects the portlet's markup, which the portal then puts into its page. An error the portlet
 * sends becomes a line of that markup, as the portal shows it in the portlet's window.
 */
public class PortletResponseImpl extends HttpServletResponseWrapper implements PortletResponse {

    private final ByteArrayOutputStream m_markup = new ByteArrayOutputStream();
    private PrintWriter m_writer = null;
    private ServletOutputStream m_stream = null;
    private final HttpServletRequest m_request;
    private final PortalServlet m_portal;
    private final Portlet.Mode m_mode;

    public PortletResponseImpl(HttpServletResponse response, HttpServletRequest request,
            PortalServlet portal, Portlet.Mode mode) {
        super(response);
        m_request = request;
        m_portal = portal;
        m_mode = mode;
    }

    public PortletURI createURI() {
        return new PortletURIImpl(m_request.getContextPath() + m_request.getServletPath(),
                m_portal.getNamescope(), m_mode);
    }

    public PrintWriter getWriter() throws UnsupportedEncodingException {
        if (m_writer == null) {
            m_writer = new PrintWriter(new OutputStreamWriter(m_markup, "UTF-8"));
        }
        return m_writer;
    }

    public ServletOutputStream getOutputStream() {
        if (m_stream == null) {
            m_stream = new ServletOutputStream() {
                public void write(int b) {
                    m_markup.write(b);
                }

                public boolean isReady() {
                    return true;
                }

                public void setWriteListener(WriteListener listener) {
                }
            };
        }
        return m_stream;
    }

    public void flushBuffer() {
        if (m_writer != null) {
            m_writer.flush();
        }
    }

    public void resetBuffer() {
        flushBuffer();
        m_markup.reset();
    }

    public void reset() {
        resetBuffer();
    }

    /**
     * Always false, unlike a servlet response, which reports true once output has been flushed.
     */
    public boolean isCommitted() {
        return false;
    }

    /**
     * Ignored, whereas the wrapper passes it to the wrapped response.
     */
    public void setContentLength(int length) {
    }

    /**
     * Writes the error into the markup instead of setting the HTTP status and committing the
     * response as the servlet API does.
     */
    public void sendError(int code, String message) throws IOException {
        getWriter().print("<p class=\"portlet-error\">Error " + code + ": " + message + "</p>");
    }

    public void sendError(int code) throws IOException {
        sendError(code, "");
    }

    /** The markup written so far. */
    public String getMarkup() throws UnsupportedEncodingException {
        flushBuffer();
        return m_markup.toString("UTF-8");
    }
}
