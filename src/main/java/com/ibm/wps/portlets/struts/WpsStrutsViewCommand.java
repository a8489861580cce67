package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.portlets.struts.plugins.ViewCommandFactory;
import com.ibm.wps.struts.base.BaseImplUtil;
import com.ibm.wps.struts.common.ModuleContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.struts.config.ModuleConfig;

/**
 * Provides a default implementation of the IViewCommand.
 * Selected request attributes and parameters are saved in the command and
 * put back into the request before the command is executed.
 * <br><br>
 * Attribute names, attribute types and parameter names to save are
 * registered through the static <code>add...ToSave</code> methods.
 * <br><br>
 * NOTE: Only one instance of a particular parameter is supported.
 */
public abstract class WpsStrutsViewCommand implements IViewCommand, Serializable
{
  /**
   * Bump this value if the serialized form changes, since stored commands are deserialized against
   * it.
   */
  static final long serialVersionUID = 5100L;
  /*
   * A list of attribute (Strings) names to save by default.
  */
  private static List s_commandAttributeNames = new ArrayList();

  /*
   * A list of attribute (java.lang.Class) types to save by default.
  */
  private static List s_commandAttributeTypes = new ArrayList();

  /*
   * A list of parameter (String) names to save by default.
  */
  private static List s_commandParameterNames = new ArrayList();

  /**
   * Per-instance snapshot of the request state, refilled by saveAttributes and replayed by
   * repopulateRequest. It is never cleared, so an entry stays until it is overwritten.
   */
  private Map m_savedAttributes = new HashMap();
  private Map m_savedParameters = new HashMap();

  protected static final String PREFIX = "WpsStrutsViewCommand.Prefix";
  protected static final String LAST_MODIFIED = "WpsStrutsViewCommand.LastModified";

  private static WpsStrutsTraceLogger s_traceLogger =
    new WpsStrutsTraceLogger(WpsStrutsViewCommand.class);

  /**
   * This block must stay below the list and logger declarations. Static initializers run in
   * textual order, so moving it up would find s_commandAttributeNames still null. Registering
   * PREFIX and LAST_MODIFIED makes every command carry its module prefix and last-modified value
   * across requests.
   */
  static
  {
    // "WpsStrutsViewCommand.Prefix"
    addAttributeNameToSave(PREFIX);
    // "WpsStrutsViewCommand.LastModified"
    addAttributeNameToSave(LAST_MODIFIED);
  }

  /*
   * When true, the saved command's internal parameters and attributes will
   * be cleared upon mode change.
  */
  private boolean m_removeOnModeChange = false;

  /**
   * Empty constructor.
   */
  public WpsStrutsViewCommand()
  {
  }

  
  /**
   * Constructor for a new view command; stores the prefix of the current module.
   * 
   * @param request
   */
  public WpsStrutsViewCommand(PortletRequest request)
  {
    // The prefix goes only into the request here. It reaches the command when saveAttributes
    // copies PREFIX. With no module config nothing is set, and getPrefix later returns null.
    ModuleConfig moduleConfig = WpsStrutsUtil.getModuleConfig(request); 
    if(moduleConfig != null)
    {
      request.setAttribute(PREFIX, moduleConfig.getPrefix());
    }
  }

  public WpsStrutsViewCommand(HttpServletRequest request)
  {
    ModuleConfig moduleConfig = WpsStrutsUtil.getModuleConfig(request);
    if (moduleConfig != null)
    {
      request.setAttribute(PREFIX, moduleConfig.getPrefix());
    }
  }
  
  /**
   * Add a request attribute name to the persisted list.
   */
  public static void addAttributeNameToSave(String name)
  {
    // The registration lists are static and shared by every command instance. A change affects all
    // later saveAttributes calls, not just this instance.
    synchronized(s_commandAttributeNames)
    {
      addAttribute(name, s_commandAttributeNames);
    }
  }

  /**
   * Remove a request attribute name from the persisted list.
   * This means that subsequent requests by this instance of the command
   * will not have this attribute set prior to execution.
   */
  public static void removeAttributeNameToSave(String name)
  {
    // Only affects later saves. Values already copied into an instance's saved map stay there and
    // are still replayed.
    synchronized(s_commandAttributeNames)
    {
      removeAttribute(name, s_commandAttributeNames);
    }
  }

  /**
   * Add an attribute type to the persisted list.
   */
  public static void addAttributeTypeToSave(Class type)
  {
    synchronized(s_commandAttributeTypes)
    {
      addAttribute(type, s_commandAttributeTypes);
    }
  }

  /**
   * Remove an attribute type from the persisted list.
   */
  public static synchronized void removeAttributeTypeToSave(Class type)
  {
    synchronized(s_commandAttributeTypes)
    {
      removeAttribute(type, s_commandAttributeTypes);
    }
  }

  /**
   * Add a request parameter name to the persisted list.
   */
  public static void addParameterNameToSave(String name)
  {
    synchronized(s_commandParameterNames)
    {
      addAttribute(name, s_commandParameterNames);
    }
  }

  /**
   * Remove a request parameter name from the persisted list.
   * This means that subsequent requests by this instance of the command
   * will not have this parameter set prior to execution.
   */
  public static void removeParameterNameToSave(String name)
  {
    synchronized(s_commandParameterNames)
    {
      removeAttribute(name, s_commandParameterNames);
    }
  }

  /**
   * Look up the saved command; an error response creates a new error command.
   */
  public static IViewCommand getSavedCommand(PortletRequest request, ViewCommandExecutionContext context) throws PortletException
  {
    // Falls back to the stored command when there is no error response or when the factory
    // returned null.
    IViewCommand result = null;

    String methodName = "WpsStrutsViewCommand.getSavedCommand";
    ErrorResponseInfo errorInfo = ErrorResponseInfo.getErrorResponse(request);
    if (errorInfo != null)
    {
      // error response so generate error command
      if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
      {
         s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "getSavedCommand got errorCode " + errorInfo.getErrorCode());
         s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "getSavedCommand got errorText " + errorInfo.getErrorText());
      }
      // Cleared first, so a later lookup on the same request returns the stored error command
      // instead of building a new one.
      ErrorResponseInfo.clearErrorResponse(request);
      ModuleConfig moduleConfig = WpsStrutsUtil.getModuleConfig(request);
      ModuleContext moduleContext = context.getModuleContext();
      // With no module config, the empty prefix is used.
      String prefix = "";
      if (moduleConfig != null)
      {
        prefix = moduleConfig.getPrefix();
      }
      moduleContext.setPrefix(prefix);
      result = ViewCommandFactory.getFactory(moduleContext).createCommand(errorInfo, request, context);

      // in case this is a WpsStrutsViewCommand set the prefix else assume
      // that the command will have to manage this itself
      if (result instanceof WpsStrutsViewCommand)
      {
        ((WpsStrutsViewCommand)result).setPrefix(request, prefix);
      }
      // save the command
      WpsStrutsUtil.setCommand(request, result);
    }

    if (result == null)
    {
      result = WpsStrutsUtil.getCommand(request);
    }
    return result;
  }

  /**
   * Save this command.
   */
  public void saveCommand(HttpServletRequest request) throws PortletException
  {
    PortletRequest portletRequest = WpsStrutsUtil.getPortletRequest(request);
    WpsStrutsUtil.setCommand(portletRequest, this);
  }

  /**
   * Save this command for the specified prefix.
   */
  public void saveCommand(HttpServletRequest request, String prefix) throws PortletException
  {
    PortletRequest portletRequest = WpsStrutsUtil.getPortletRequest(request);
    WpsStrutsUtil.setCommand(portletRequest, this, prefix);
  }

  /**
   * Saved attributes are written back before parameters, and both overwrite what the request
   * already holds. As a result, PREFIX read below is the saved prefix whenever one was captured.
   */
  protected void repopulateRequest(PortletRequest prequest)
  {
    String methodName = "WpsStrutsViewCommand.repopulateRequest";
    boolean isTraceLoggingTrace = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);
    if (isTraceLoggingTrace) s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);

    // Populate the request using the saved information
    Iterator it = m_savedAttributes.keySet().iterator();

    while (it.hasNext())
    {
      String key = (String)it.next();
      if (isTraceLoggingTrace) s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "set request attribute " + key);
      prequest.setAttribute(key, m_savedAttributes.get(key));
    }

    BaseImplUtil.addParameters(prequest, m_savedParameters);

    String prefix = (String) prequest.getAttribute(PREFIX);
    if (prefix != null)
    {
      if (isTraceLoggingTrace) s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "found prefix and the value is " + prefix);
      // "default" is mapped to the empty prefix before module selection, in the request too, so
      // that execute reads the mapped prefix. If no PREFIX attribute exists, selection is skipped
      // here.
      if (prefix.equals("default"))
      {
        prefix = "";
        prequest.setAttribute(PREFIX, prefix);
      }
      // select the module for the prefix
      WpsStrutsUtil.selectModuleConfig(prefix, prequest);
    }
    if (isTraceLoggingTrace) s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "prefix is " + prefix);
    if (isTraceLoggingTrace) s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
  }

  /**
   * Execute a command in the PORTLET API.
   */
  public void execute(PortletRequest prequest, PortletResponse presponse, ViewCommandExecutionContext context) throws PortletException
  {
    String methodName = "execute";
    boolean isTraceLoggingTrace = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);
    if (isTraceLoggingTrace) s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
    repopulateRequest(prequest);

    // The request attribute, just restored above, wins; the saved map is only a fallback.
    // repopulateRequest has already mapped "default" to "".
    String prefix = getPrefix(prequest);

    if (isTraceLoggingTrace)
    {
      s_traceLogger.text(s_traceLogger.TRACE, methodName, "Prefix is " + prefix);
    }

    // re-select the module config for the prefix
    WpsStrutsUtil.selectModuleConfig(prefix, prequest);

    ModuleContext moduleContext = context.getModuleContext();
    moduleContext.setPrefix(prefix);
    // Written back explicitly after setting the prefix.
    context.setModuleContext(moduleContext);
    if (isTraceLoggingTrace) s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
  }

  protected void saveAttributes(HttpServletRequest request,
                                ViewCommandExecutionContext context,
                                List names,
                                List types)
  {
    String methodName = "saveAttributes";
    // Save the attributes with the given names
    Iterator ix = names.iterator();

    // A name whose request value is null is skipped, so an older saved value for it survives.
    while (ix.hasNext())
    {
      String name = (String)ix.next();
      saveAttribute(request, name);
      if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "saving attribute with name " + name);
    }

    // Every request attribute is tested against every registered type. An attribute matching
    // several types is stored once, because the map key is its name. Null values never match
    // isInstance.
    ix = types.iterator();
    while (ix.hasNext())
    {
      Object o = ix.next();
      if (o instanceof Class)
      {
        Class type = (Class)o;
        // Loop over the attributes
        Enumeration e = request.getAttributeNames();
        while (e.hasMoreElements())
        {
          String name = (String)e.nextElement();
          Object value = request.getAttribute(name);
          if (type.isInstance(value))
          {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "saving attribute " + name + " with type " + type.getName());
            saveAsAttribute(name, value);
          }
        }
      }
      else
      {
        // Entries that are not Class objects are ignored apart from this trace.
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Object " + o.toString() + " is not a class");
      }
    }
  }

  /*
   * This method adds attribute values from the named name into the command store.
   */
  protected void saveAttribute(HttpServletRequest request, String name)
  {
    Object value = request.getAttribute(name);
    if (value != null)
    {
      saveAsAttribute(name, value);
    }
  }

  protected void saveAsAttribute(String name, Object value)
  {
    m_savedAttributes.put(name, value);
  }

  protected void saveParameters(HttpServletRequest request,
                                ViewCommandExecutionContext context,
                                List names)
  {
    String methodName = "saveParameters";
    // Save the parameters with the given names
    Iterator ix = names.iterator();

    while (ix.hasNext())
    {
      String name = (String)ix.next();
      saveParameter(request, name);
      if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "saving parameter with name " + name);
    }
  }

  /*
   * This method adds parameter values from the named name into the command store.
   */
  protected void saveParameter(HttpServletRequest request, String name)
  {
    // getParameter returns only the first value, which is why only one instance of a parameter is
    // kept.
    String value = request.getParameter(name);
    if (value != null)
    {
      saveAsParameter(name, value);
    }
  }

  protected void saveAsParameter(String name, String value)
  {
    m_savedParameters.put(name, value);
  }
  
  /**
   * Save the registered attributes and parameters of the request.
   */
  public void saveAttributes(HttpServletRequest request, ViewCommandExecutionContext context)
  {
    // Names are saved before types. When both pick up the same attribute, the value is the same,
    // so the order does not change the result.
    saveAttributes(request, context, s_commandAttributeNames, s_commandAttributeTypes);

    saveParameters(request, context, s_commandParameterNames);
  }

  public Map getSavedAttributes()
  {
    // Returns the live map, not a copy.
    return m_savedAttributes;
  }

  public void setSavedAttributes(Map savedAttributes)
  {
    // Stores the reference as given. Later saves write into, and replays read from, the caller's
    // map.
    this.m_savedAttributes = savedAttributes;
  }

  /**
   * Set the removeOnModeChange property.
   * @param val boolean
   */
  public void setRemoveOnModeChange(boolean val)
  {
    m_removeOnModeChange = val;
  }

  /**
   * Get the removeOnModeChange property.
   */
  public boolean getRemoveOnModeChange()
  {
    return m_removeOnModeChange;
  }

  /**
   * get the prefix. If the prefix is not known then null will be returned
   */
  public String getPrefix(PortletRequest prequest)
  {
    String prefix = (String) prequest.getAttribute(PREFIX);
    if (prefix == null)
    {
      Object objPrefix = m_savedAttributes.get(PREFIX);
      if (objPrefix != null) prefix = (String) objPrefix;
    }
    return prefix;
  }

  public void setPrefix(PortletRequest prequest, String prefix)
  {
    String methodName = "setPrefix";
    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Prefix set to " + prefix);
    prequest.setAttribute(PREFIX, prefix);
  }

  /**
   * Execute a command without a response.
   */
  public void execute(PortletRequest prequest, ViewCommandExecutionContext context) throws PortletException
  {
    String methodName = "execute";
    boolean isTraceLoggingTrace = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);
    if (isTraceLoggingTrace) s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
    repopulateRequest(prequest);

    String prefix = getPrefix(prequest);

    if (isTraceLoggingTrace)
    {
      s_traceLogger.text(s_traceLogger.TRACE, methodName, "Prefix is " + prefix);
    }

    // re-select the module config for the prefix
    WpsStrutsUtil.selectModuleConfig(prefix, prequest);

    ModuleContext moduleContext = context.getModuleContext();
    moduleContext.setPrefix(prefix);
    context.setModuleContext(moduleContext);
    if (isTraceLoggingTrace) s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
  }

  /**
   * Keeps each entry at most once, so repeated registration is harmless. Callers hold the list's
   * lock.
   */
  protected static void addAttribute(Object name, List list)
  {
    if (!(list.contains(name)))
      list.add(name);
  }

  protected static void removeAttribute(Object name, List list)
  {
    // Removes the single matching entry; an absent entry is a no-op.
    if (list.contains(name))
      list.remove(name);
  }
  
  public long getLastModified(PortletRequest request)
  {
    // -1 is returned when no value was set or the attribute is not a Long.
    long result = -1;
    Object o = request.getAttribute(LAST_MODIFIED);
    if (o != null && o instanceof Long)
    {
      result = ((Long)o).longValue();
    }
    return result;
  }
  
  public void setLastModified(PortletRequest request, long value)
  {
    request.setAttribute(LAST_MODIFIED, new Long(value));
    // Kept with the command too, so that later renders of the saved page put it back.
    saveAsAttribute(LAST_MODIFIED, new Long(value));
  }
}
