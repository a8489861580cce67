/*
 * Stand-in for the portal server (see README, "stubs"): the portal's content access service.
 */
package portalstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.service.ContentAccessService;

/**
 * Fetches the content of a URL for the portlet.
 */
public class ContentAccessServiceImpl implements ContentAccessService {

    /** The content of the URL. */
    public InputStream getInputStream(String url, PortletRequest request,
            PortletResponse response) throws IOException {
        return new URL(url).openStream();
    }

    /** The content of the URL as markup, read as UTF-8. */
    public String getMarkup(String url, PortletRequest request, PortletResponse response)
            throws IOException {
        InputStream in = getInputStream(url, request, response);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            content.write(buffer, 0, n);
        }
        in.close();
        return content.toString("UTF-8");
    }
}
