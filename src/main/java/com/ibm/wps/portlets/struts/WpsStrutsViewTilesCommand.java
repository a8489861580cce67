package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ComponentDefinition;
import org.apache.struts.tiles.Controller;
import org.apache.struts.util.MessageResources;

/**
 * The WpsStrutsViewTilesCommand class defines a view command that resolves
 * a Tiles definition, runs its controller and then includes the JSP.
 *
 */
public class WpsStrutsViewTilesCommand extends WpsStrutsViewJspCommand
{
    // Collections for attribute names used to save/restore attributes.
    private static ArrayList s_tilesCommandAttributeNames = new ArrayList();
    /**
     * Class objects whose instances are saved and restored by saveAttributes. The list is locked
     * on itself, independently of the names list.
     */
    private static ArrayList s_tilesCommandAttributeTypes = new ArrayList();

    protected static final String IncludeURL = "WpsStrutsViewTilesCommand.IncludeURL";
    protected static MessageResources messages = WpsStrutsUtil.getSPFDefaultMessageResources();
    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(WpsStrutsViewTilesCommand.class);


    /**
     * Initializes the static data members.
     */
    static
    {
        // Add the Tiles Attributes to the common ViewCommand and this ViewCommand class that are saved/restored
        // use by the command
        addAttributeNameToSave("org.apache.struts.taglib.tiles.CompContext");   // $NON-NLS-1$
        // execute reads this attribute as the Tiles definition name and removes it before
        // including the JSP. This static block runs after the field initializers above, so both
        // lists already exist here.
        addAttributeNameToSave("spf_TilesDefinition");                         // $NON-NLS-1$
    }

    /**
     * Constructor.  Calls the superclass constructor with the specified
     * arguments.
     *
     * @param uri       The uri of the JSP which will execute
     * @param request   The servlet request object
     */
    public WpsStrutsViewTilesCommand(String uri, PortletRequest request)
    {
        super(uri, request);
    }

    /**
     * Executes the command.
     *
     * @param request   Servlet request.
     * @param response  Servlet response.
     * @param context   Context object containing the needed information to execute.
     */
    public void execute(PortletRequest request, PortletResponse response, ViewCommandExecutionContext context) throws PortletException
    {
        String methodName = "WpsStrutsViewTilesCommand.execute";            // $NON-NLS-1$

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
        }

        // Ensure that nothing is rendered this time
        request.setAttribute(IncludeURL, "false");  // $NON-NLS-1$

        // call super class's method.
        super.execute(request, response, context);

        // Now execute the tiles processor
        String definitionName = (String) request.getAttribute("spf_TilesDefinition");
        // This cast is outside the try block, so a registered processor of another type ends
        // execute with a ClassCastException.
        WpsStrutsTilesRequestProcessor processor = (WpsStrutsTilesRequestProcessor)WpsStrutsUtil.getRequestProcessor(request, context.getServletContext());
        Controller controller = null;
        ComponentContext compContext = null;
        try
        {
        // With no definition name or no definitions factory, the controller step is skipped, but
        // the JSP is still included below.
        if ( (definitionName != null) && (processor.getDefinitionsFactory() != null))
        {

            // Get Definition
            ComponentDefinition definition =
                processor.getDefinitionsFactory().getDefinition(definitionName,
                                          request,
                                          context.getServletContext());
            // Prepare attributes, or do nothing on null definition.
            if(definition != null)
            {
              // Get attributes context.
              // A context may already exists, if jsp tag was used
              // In this case, add definition attributes to current context
              controller = definition.getOrCreateController();
              // A component context is already present when a Tiles JSP tag ran earlier.
              // addMissing only fills attributes that context lacks, so values already set there
              // take precedence over the definition's.
              compContext = ComponentContext.getContext( request );
              if( compContext == null )
              {
                // No context, set definition context
                compContext = new ComponentContext( definition.getAttributes() ) ;
                // The new context is stored on the request so the included JSP finds the
                // definition attributes.
                ComponentContext.setContext(compContext,request);
              }
              else
              {
                // context already exists
                compContext.addMissing( definition.getAttributes() );
              }
              
              //performController
              if(controller != null)
                controller.perform(compContext, request, response, context.getServletContext() );

            }
        }
        }
        catch(Exception ex)
        {
            // Any failure while resolving the definition or running the controller is only logged.
            // The JSP below is still included.
            if(s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName, messages.getMessage("error.executing.command"), ex);  // $NON-NLS-1$
            }
        }

        // Allow the content to be rendered now
        request.setAttribute(IncludeURL, "true");  // $NON-NLS-1$
        // Removing the name keeps a later command on the same request from reusing this
        // definition.
        request.removeAttribute("spf_TilesDefinition");
        includeURL(getUri(request), request, response, context);

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
    }

    /**
     * This makes sure the URL is only called if it should, in the case of
     * Tiles, something else will already do the call.
     * @param uri The URL to the JSP which will execute
     * @param request
     * @param response
     * @param context
     * @throws PortletException
     */
    protected void includeURL(String uri, PortletRequest request, PortletResponse response, ViewCommandExecutionContext context) throws PortletException
    {
        // execute sets this flag to "false" while the superclass runs and to "true" before its own
        // include. Any include requested while the flag is "false" is skipped, so the JSP renders
        // once, after the controller has filled the component context.
        String flag = (String)request.getAttribute(IncludeURL);
        // A null flag means the command is used outside execute, so the include goes ahead.
        if(flag == null || flag.equals("true") )
        {
            super.includeURL(uri, request, response, context);
        }
    }

    /**
     * This method is overridden to use the static class definitions of
     * the attribute names and types that are applicable to this class.
     */
    public void saveAttributes(HttpServletRequest request, ViewCommandExecutionContext context)
    {
        // call superclass's method.
        super.saveAttributes(request, context);

        // now save the specific list of attributes that should be saved for this class.
        saveAttributes(request, context, s_tilesCommandAttributeNames, s_tilesCommandAttributeTypes);
    }

    /**
     * Adds an attributeName to the list of attributes that should be saved
     * and restored.
     * @param attributeName The name of the attribute to save
     */
    public static void addAttributeNameToSave(String attributeName)
    {
        // Names and types use separate locks, so additions to one list do not block the other.
        synchronized(s_tilesCommandAttributeNames)
        {
            addAttribute(attributeName, s_tilesCommandAttributeNames);
        }
    }

    /**
     * Removes an attributeName from the list of attributes that should be saved
     * and restored.
     * @param attributeName The name of the attribute to save
     */
    public static void removeAttributeNameToSave(String attributeName)
    {
       synchronized(s_tilesCommandAttributeNames)
        {
            removeAttribute(attributeName, s_tilesCommandAttributeNames);
        }
    }

    /**
     * Adds a Class to the list of object types whose instances should be saved
     * and restored.
     * @param attributeType The class type of the attribute save
     */
    public static void addAttributeTypeToSave(Class attributeType)
    {
        synchronized(s_tilesCommandAttributeTypes)
        {
            addAttribute(attributeType, s_tilesCommandAttributeTypes);
        }
    }

    /**
     * Removes a Class from the list of object types whose instances should be saved
     * and restored.
     * @param attributeType The class type of the attribute save
     */
    public static void removeAttributeTypeToSave(Class attributeType)
    {
       synchronized(s_tilesCommandAttributeTypes)
        {
            removeAttribute(attributeType, s_tilesCommandAttributeTypes);
        }
    }
}
