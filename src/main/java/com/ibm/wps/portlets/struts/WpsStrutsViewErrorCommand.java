/*
 * Shows a Struts error response in the portlet. The constructor puts the ErrorResponseInfo on the
 * request, and saveAttributes copies it, along with the base and error-only registered attributes,
 * into the command. On a later request, execute lets the base class restore those attributes and
 * then hands the error to the module's formatter. The error-only name and type lists are static
 * and shared by every instance, and each is guarded by synchronizing on the list itself.
 */
package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.portlets.struts.plugins.IErrorResponseFormatter;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

/**
 * A class to handle displaying of error responses from Struts.
 */
public class WpsStrutsViewErrorCommand extends WpsStrutsViewCommand
{
  static final long serialVersionUID = 5100L;
  /**
   * Attribute names and types saved only for error commands, on top of the base class lists; the
   * static methods below hide the base ones, so calls made through this class change only these
   * lists.
   */
  private static ArrayList s_errorCommandAttributeNames = new ArrayList();
  private static ArrayList s_errorCommandAttributeTypes = new ArrayList();
  protected static final String ERROR_INFO = "WpsStrutsViewErrorCommand.ERROR_INFO";

  private static WpsStrutsTraceLogger s_traceLogger =
    new WpsStrutsTraceLogger(WpsStrutsViewErrorCommand.class);

  /**
   * The unqualified call resolves to this class's hiding method, so ERROR_INFO goes into the
   * error-only list rather than the base list; the list is initialized above, so it exists here.
   */
  static
  {
    // "WpsStrutsViewErrorCommand.ERROR_INFO"
    addAttributeNameToSave(ERROR_INFO);
  }

  /**
   * Creates an error command for the given error response.
   * @param error ErrorResponseInfo
   * @param request PortletRequest
   */
  public WpsStrutsViewErrorCommand(ErrorResponseInfo error,
                                   PortletRequest request)
  {
    super(request);
    String methodName = "WpsStrutsViewErrorCommand.ctr";

    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
    {
      s_traceLogger.text(s_traceLogger.TRACE, methodName,
                         "created WpsStrutsViewErrorCommand with errorCode=" + error.getErrorCode() +
                         " and errorText=" + error.getErrorText());
    }
    // For now the error sits only on the request; saveAttributes must copy it into the command so
    // that repopulateRequest can put it back before a later execute reads it.
    request.setAttribute(ERROR_INFO, error);
  }

  /**
   * Format the saved error response.
   */
  public void execute(PortletRequest request,
                      PortletResponse response,
                      ViewCommandExecutionContext context) throws PortletException
  {
    String methodName = "WpsStrutsViewErrorCommand.execute";
    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);

    // Add the parameter and attributes saved from the Struts request
    super.execute(request, response, context);

    // get the formatter which can format the response
    Object errorHandlerObj = context.getModuleContext().getObject("spf_ErrorResponseFormatter");
    // A missing formatter, or one of the wrong type, is only trace-logged, and nothing is written
    // to the response.
    if (errorHandlerObj != null)
    {
      if (errorHandlerObj instanceof IErrorResponseFormatter)
      {
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
          s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, " error formatter is " + errorHandlerObj);
        }
        IErrorResponseFormatter errorHandler = (IErrorResponseFormatter)errorHandlerObj;
        // getErrorInfo reads the attribute that super.execute has just restored from the saved
        // attributes.
        errorHandler.formatError(getErrorInfo(request), request, response, context);
      }
      else
      {
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "ERROR: No Error Response formatter object not instanceof IErrorResponseFormatter");
      }
    }
    else
    {
      if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "ERROR: No ErrorResponseFormatter found");
    }

    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);

  }

  public void saveAttributes(HttpServletRequest request, ViewCommandExecutionContext context)
  {
    String methodName = "WpsStrutsViewJspCommand.saveAttributes";
    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);

    // The base names, types and parameters are saved first, then the error-only lists; a name
    // present in both is simply stored again with the same request value.
    super.saveAttributes(request, context);
    saveAttributes(request, context, s_errorCommandAttributeNames, s_errorCommandAttributeTypes);

    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
  }

  public ErrorResponseInfo getErrorInfo(PortletRequest prequest)
  {
    // Returns null when the request has no ERROR_INFO attribute.
    return (ErrorResponseInfo)prequest.getAttribute(ERROR_INFO);
  }

  public static void addAttributeNameToSave(String name)
  {
    synchronized(s_errorCommandAttributeNames)
    {
      addAttribute(name, s_errorCommandAttributeNames);
    }
  }

  public static void removeAttributeNameToSave(String name)
  {
    synchronized(s_errorCommandAttributeNames)
    {
      removeAttribute(name, s_errorCommandAttributeNames);
    }
  }

  public static void addAttributeTypeToSave(Class type)
  {
    synchronized(s_errorCommandAttributeTypes)
    {
      addAttribute(type, s_errorCommandAttributeTypes);
    }
  }

  public static void removeAttributeTypeToSave(Class type)
  {
    synchronized(s_errorCommandAttributeTypes)
    {
      removeAttribute(type, s_errorCommandAttributeTypes);
    }
  }
}
