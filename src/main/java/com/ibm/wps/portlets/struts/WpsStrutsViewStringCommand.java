package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

/**
 *<P>
 * WpsStrutsViewStringCommand accepts a command to render a marked up string
 *</P>
 */
public class WpsStrutsViewStringCommand extends WpsStrutsViewCommand
{
    private static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-B88, "
            + "(C) Copyright IBM Corp. 2002 - All Rights reserved.";

    /**
     *   Access to messages resources for error messages
     */
    protected static org.apache.struts.util.MessageResources messages =
        WpsStrutsUtil.getSPFDefaultMessageResources();

    private static WpsStrutsTraceLogger s_traceLogger =
        new WpsStrutsTraceLogger(WpsStrutsViewStringCommand.class);

    private String m_text;

    /**
     *  Constructor
     *   @param  text, the text to be returned
     *   @param request, the current HttpServletRequest
     */
    public WpsStrutsViewStringCommand(String text, HttpServletRequest request)
    {
        // m_text is written exactly as given, with no escaping, so it must already be markup
        // suitable for the portlet.
        super(request);
        m_text = text;
    }

    /**
     *<P>
     * Executes this command for a portlet in view mode.
     *</P>
     */
    public void execute(PortletRequest request, PortletResponse response, ViewCommandExecutionContext cec)
    {
        final String LOGGER = "WpsStrutsViewStringCommand.execute";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, LOGGER);

        // Any failure is logged at ERROR and never rethrown, so the caller gets no signal when
        // nothing was written. A null m_text is one such failure.
        try
        {
            PrintWriter w = response.getWriter();
            w.write(m_text);
        }
        catch (Exception e)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
                s_traceLogger.text(
                    WpsStrutsTraceLogger.ERROR,
                    LOGGER,
                    messages.getMessage("error.executing.command"),
                    e);
        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, LOGGER);
    }
}
