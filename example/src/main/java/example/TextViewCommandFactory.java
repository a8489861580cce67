package example;

import com.ibm.wps.portlets.struts.ViewCommandExecutionContext;
import com.ibm.wps.portlets.struts.WpsStrutsViewCommand;
import com.ibm.wps.portlets.struts.WpsStrutsViewStringCommand;
import com.ibm.wps.portlets.struts.plugins.ViewCommandFactory;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletException;

/**
 * Makes the views of the application: a forward to "text:TEXT" shows the text itself; any
 * other forward gets the framework's view.
 */
public class TextViewCommandFactory extends ViewCommandFactory {

    public WpsStrutsViewCommand createCommand(String uri, HttpServletRequest request,
            ViewCommandExecutionContext context) throws PortletException {
        if (uri.startsWith("text:")) {
            return new WpsStrutsViewStringCommand(uri.substring("text:".length()), request);
        }
        return super.createCommand(uri, request, context);
    }
}
