package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.portlets.struts.plugins.CommandManagerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.service.PortletService;
import org.apache.jetspeed.portlet.service.PortletServiceNotFoundException;
import org.apache.jetspeed.portlet.service.PortletServiceUnavailableException;
import org.apache.struts.util.MessageResources;

/**
 * this version of CommandManagerFactory saves IViewCommands in 
 * the WebSphere dynacache.
 */
public class DynaCacheCommandManagerFactory extends CommandManagerFactory
{
    /**
     * The PortletContext
     */
    private PortletContext m_portletContext = null;
     
    /**
     * Standard message resources
     */
    protected static MessageResources messages = WpsStrutsUtil.getSPFDefaultMessageResources();

    /**
     * Trace Logging
     */
    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(DynaCacheCommandManagerFactory.class);

    /**
     * s_CachedStatePortletService, this variable and the ones named s_Cache* down below are used
     * in the reflection code used in this class
     */
    private static Class s_CachedStatePortletService = null;
    
    /**
     * s_Cache
     */
    private static Class s_Cache = null;
    
    /**
     * s_CachedStatePortletService_getCachedStateService - a Method object
     */
    private static Method s_CachedStatePortletService_getCachedStateService = null;

    /**
     * s_Cache_get
     */
    private static Method s_Cache_get = null;
    
    /**
     * s_Cache_put
     */
    private static Method s_Cache_put = null;
    
    /**
     * s_Cache_invalidate
     */
    private static Method s_Cache_invalidate = null;

    /**
     * Runs after the static fields above are initialized, so s_traceLogger is ready here. Each
     * lookup has its own try block, so a missing class or method leaves only that field null; the
     * null is only noticed later, when invokeCacheMethod is handed a null Method.
     */
    static
    {    
        // the following code does reflection on com.ibm.wps.portletservice.cachedstate.CachedStatePortletService
        // and com.ibm.portal.cache.Cache; any class or method that cannot be found is left null
        
        try
        {
            s_CachedStatePortletService = Class.forName("com.ibm.wps.portletservice.cachedstate.CachedStatePortletService");
            try
            {
                // getCachedStateService is looked up with a single PortletSession parameter.
                // invokeCacheMethod must pass exactly one session object to match.
                Class[] args = new Class[] { PortletSession.class };
                s_CachedStatePortletService_getCachedStateService = s_CachedStatePortletService.getMethod("getCachedStateService", args);                
            }
            catch (Exception ex)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "static", "could not get CachedStatePortletService.getCachedStateService method");                
            }
        }
        catch (Exception ex)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "static", "could not find CachedStatePortletService");
        }
        
        try
        {
            s_Cache = Class.forName("com.ibm.portal.cache.Cache");
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "static", "found Cache class");
            
            // This loop only builds trace text listing Cache's public methods, for example
            // "get(java.lang.Object)". It does not affect which methods are looked up below.
            Method[] methods = s_Cache.getMethods();
            for (int i=0; i < methods.length; i++)
            {
                String methodDesc = methods[i].getName() + "(";
                Class[] params = methods[i].getParameterTypes();
                for (int j=0; j < params.length; j++)
                {
                    methodDesc += params[j].getName();
                    if (j + 1 < params.length)
                        methodDesc += ",";
                }
                methodDesc += ")";
                
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "static", "-->cache method " + methodDesc);
            }
            
            try
            {
                // invalidate and get are both looked up with a single Object parameter. The String
                // keys from getKey fit that parameter.
                Class[] args = new Class[] { Object.class };
                s_Cache_invalidate = s_Cache.getMethod("invalidate", args);
            }
            catch (Exception ex)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "static", "could not get Cache.invalidate method");
            }

            try
            {
                Class[] args = new Class[] { Object.class };
                s_Cache_get = s_Cache.getMethod("get", args);
            }
            catch (Exception ex)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "static", "could not get Cache.get method");
            }

            try
            {
                // put is looked up as put(Object, Object); setObject passes the key and the value
                // in that order.
                Class[] args = new Class[] { Object.class, Object.class };
                s_Cache_put = s_Cache.getMethod("put", args);
            }
            catch (Exception ex)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "static", "could not get Cache.put method");
            }
        }
        catch (Exception ex)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "static", "could not find Cache");
        }
    }

	/**
	 * Create a new instance of DynaCacheCommandManagerFactory, not initialized
	 */
	public DynaCacheCommandManagerFactory()
	{
        // This instance cannot reach the cache until setPortletContext supplies a context.
        m_portletContext = null;
	}

	/**
	 * Create a new instance of DynaCacheCommandManagerFactory
	 * 
     * @param portletContext - the PortletContext
     */
	public DynaCacheCommandManagerFactory(PortletContext portletContext)
	{
        m_portletContext = portletContext;
	}

	/**
	 * @return the PortletContext
	 */
	public PortletContext getPortletContext()
	{
		return m_portletContext;
	}

	/**
	 * @param portletContext - the PortletContext
	 */
	public void setPortletContext(PortletContext portletContext)
	{
		m_portletContext = portletContext;
	}

    /**
     * retrieve an IViewCommand from the cache using the default prefix
     * 
     * @param request - the PortletRequest
     * @param response - the PortletResponse
     * @return the IViewCommand or null if none could be found
     * 
     * @throws PortletException
     */
    public IViewCommand getCommand(PortletRequest request, PortletResponse response)
        throws PortletException
    {
        // The default prefix comes from getCommandPrefix(request), so setCommand and getCommand
        // without a prefix use the same key for the same request.
        return getCommand(request, response, getCommandPrefix(request));
    }
    
    /**
     * retrieve an IViewCommand from the cache
     * 
     * @param request - the PortletRequest
     * @param response - the PortletResponse
     * @param prefix - appended to spf_ViewCommands to build the cache key
     * 
     * @return the IViewCommand or null if none could be found
     * 
     * @throws PortletException
     */
    public IViewCommand getCommand(PortletRequest request, PortletResponse response, String prefix)
        throws PortletException
    {
        String methodName = "getCommand";
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);

        IViewCommand viewCommand = null;
        Object obj = getObject(request, getKey(request, prefix));
        // A cached value of any other type is treated the same as a missing entry. The method
        // returns null and does not throw.
        if (obj != null && obj instanceof IViewCommand)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "found command for prefix " + prefix);
        
            viewCommand = (IViewCommand) obj;
        }
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        
        return viewCommand;
    }

    /**
     * store an IViewCommand to the cache using the default prefix
     * 
     * @param request - the PortletRequest
     * @param response - the PortletResponse
     * @param viewCommand - the IViewCommand to store
     * 
     * @throws PortletException
     */
    public void setCommand(PortletRequest request, PortletResponse response, IViewCommand viewCommand)
        throws PortletException
    {
        setCommand(request, response, viewCommand, getCommandPrefix(request));
    }
    
    /**
     * store an IViewCommand to the cache
     * 
     * @param request - the PortletRequest
     * @param response - the PortletResponse
     * @param viewCommand - the IViewCommand to store
     * @param prefix - appended to spf_ViewCommands to build the cache key
     * 
     * @throws PortletException
     */
    public void setCommand(PortletRequest request, PortletResponse response, IViewCommand viewCommand, String prefix)
        throws PortletException
    {
        String methodName = "setCommand";
        
        // save the command object
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "save command for prefix " + prefix);
        }
        
        setObject(request, getKey(request, prefix), viewCommand);

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
    }
    
    /**
     * remove an IViewCommand from the cache
     * 
     * @param request - the PortletRequest
     * @param response - the PortletResponse
     * @param prefix - appended to spf_ViewCommands to build the cache key
     *
     * @throws PortletException
     */
    public void removeCommand(PortletRequest request, PortletResponse response, String prefix)
        throws PortletException
    {
        String methodName = "removeCommand";
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "remove command for prefix " + prefix);
        }
        
        removeObject(request, getKey(request, prefix));

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
    }
  
    /**
     * invalidates an object in the dynacache via reflection
     * 
     * @param request - the PortletRequest
     * @param key - the key of the object to remove
     * 
     * @throws PortletException
     */
    protected void removeObject(PortletRequest request, String key)
        throws PortletException
    {
        Object[] oArgs = new Object[] { key };
        invokeCacheMethod(request, s_Cache_invalidate, oArgs);
    }
    
    /**
     * fetches an object from the dynacache via reflection
     * 
     * @param request - the PortletRequest
     * @param key - the key to search on
     * 
     * @return the retrieved object
     * 
     * @throws PortletException
     */
    protected Object getObject(PortletRequest request, String key)
        throws PortletException
    {
        Object[] oArgs = new Object[] { key };
        return invokeCacheMethod(request, s_Cache_get, oArgs);
    }

    /**
     * saves an object to the dynacache via reflection
     * 
     * @param request - the PortletRequest
     * @param key - the key to store the object with
     * @param value - the object to store
     * 
     * @throws PortletException
     */
    protected void setObject(PortletRequest request, String key, Object value)
        throws PortletException
    {
        Object[] oArgs = new Object[] { key, value };
        invokeCacheMethod(request, s_Cache_put, oArgs);
    }

    /**
     * invokes a method on the Cache object obtained from the CachedStatePortletService via reflection
     * 
     * @param request - the PortletRequest
     * @param method - the method being invoked 
     * @param oArgs - the arguments
     * 
     * @return the return value of the method if any
     * 
     * @throws PortletException
     */
    protected Object invokeCacheMethod(PortletRequest request, Method method, Object[] oArgs) throws PortletException
    {
        String methodName = "invoke";

        Object ret = null;
        if (method == null)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "cache method is null");
            
            // A Cache method that was not found when the class loaded shows up here, on each call
            // that needs it, rather than at startup.
            throw new PortletException(messages.getMessage("cache.method.null"));
        }
        else
        {
            // Cache operations depend on m_portletContext, so setPortletContext must be called
            // before the first get, put or invalidate on an instance made with the no-argument
            // constructor. The Cache object is fetched again for the request's session on every
            // call; it is never held in a field.
            try
            {
                // first we get the CachedStatePortletService
                PortletService oCacheService = m_portletContext.getService(s_CachedStatePortletService);
                
                try
                {
                    Object[] oServiceArgs = new Object[] { request.getPortletSession() };
                    Object oObj = s_CachedStatePortletService_getCachedStateService.invoke(oCacheService, oServiceArgs);
                    // A null result or an object that is not a Cache is rejected with a
                    // PortletException that has no message.
                    if (oObj != null && s_Cache.isInstance(oObj))
                    {
                        try
                        {
                            // now run the method on the Cache object
                            ret = method.invoke(oObj, oArgs);
                            
                            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "successfully called cache method");
                        }
                        catch (IllegalAccessException ex)
                        {
                            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "IllegalAccessException calling Cache method");
                            
                            throw new PortletException(ex);
                        }
                        catch (IllegalArgumentException ex)
                        {
                            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "IllegalArgumentsException calling Cache method");
                            
                            throw new PortletException(ex);
                        }
                        catch (InvocationTargetException ex)
                        {
                            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "InvocationTargetException calling Cache method");
                            
                            throw new PortletException(ex);
                        }
                    }
                    else
                    {
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "Could not get cache object");
                        
                        throw new PortletException();
                    }
                }
                catch (IllegalAccessException ex)
                {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "IllegalAccessException calling getCachedStateService method");
                    
                    throw new PortletException(ex);
                }
                catch (IllegalArgumentException ex)
                {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "IllegalArgumentsException calling getCachedStateService method");
                    
                    throw new PortletException(ex);
                }
                catch (InvocationTargetException ex)
                {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "InvocationTargetException calling getCachedStateService method");
                    
                    throw new PortletException(ex);
                }
            }
            catch (PortletServiceNotFoundException ex)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "CachedStatePortletService not found" + ex.toString());
                
                throw new PortletException(ex);
            }
            catch (PortletServiceUnavailableException ex)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "could not get CachedStatePortletService" + ex.toString());
                
                throw new PortletException(ex);
            }
        }
        // This stays null for invalidate and put, and for get when nothing is stored under the
        // key.
        return ret;        
    }
    
    /**
     * returns a cache key built from spf_ViewCommands and the given prefix,
     * encoded for the request
     * 
     * @param request - the PortletRequest
     * @param prefix - the prefix to use
     * 
     * @return the key
     */
    protected String getKey(PortletRequest request, String prefix)
    {
        // Example: prefix "list" gives "spf_ViewCommands_list" before encoding. A null or empty
        // prefix gives plain "spf_ViewCommands", so those two cases share one cache entry.
        String name = "spf_ViewCommands";
        if (prefix != null && prefix.length() > 0)
            name += "_" + prefix;
        
        // The name is passed through encodeName for this request, so the same prefix used in
        // another request context can map to a different key.
        return WpsStrutsUtil.encodeName(request, name);
    }


}
