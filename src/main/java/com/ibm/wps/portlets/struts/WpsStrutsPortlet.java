/*
 * Runs the Struts request cycle inside a portlet that uses the Jetspeed-style portlet API. init
 * builds a WpsActionServlet over the servlet context, optionally wrapped in a namescoped context,
 * and copies init parameters into static WpsStrutsUtil settings and instance flags. It then checks
 * that the default module and each prefixed module have an acceptable request processor. Portlet
 * actions and messages go through processStrutsAction into processActionPerformed, where a wrapped
 * request and a real or pseudo response either drive the Struts request processor or save a view
 * command. Every render mode goes through doService, which finds, builds or falls back to a saved
 * command and executes it. Optional base-implementation hooks are looked up once by reflection,
 * and each is skipped while its Method field is null.
 */
package com.ibm.wps.portlets.struts;

import com.ibm.portal.struts.common.PortletApiUtils;
import com.ibm.struts.data.IUserConfigurationDataStore;
import com.ibm.wps.portlet.filters.DefaultTranscodingFilterEnabler;
import com.ibm.wps.portlet.filters.ITranscodingFilterEnabler;
import com.ibm.wps.portlet.filters.TranscodingFilterConfigurator;
import com.ibm.wps.portlets.struts.logging.StrutsLog;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.portlets.struts.plugins.ViewCommandFactory;
import com.ibm.wps.struts.base.BaseImplUtil;
import com.ibm.wps.struts.base.SimpleActionUtil;
import com.ibm.wps.struts.common.ModuleContext;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import org.apache.jetspeed.portlet.DefaultPortletMessage;
import org.apache.jetspeed.portlet.PortletAdapter;
import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletLog;
import org.apache.jetspeed.portlet.PortletMessage;
import org.apache.jetspeed.portlet.PortletPageListener;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.UnavailableException;
import org.apache.jetspeed.portlet.event.ActionEvent;
import org.apache.jetspeed.portlet.event.ActionListener;
import org.apache.jetspeed.portlet.event.MessageEvent;
import org.apache.jetspeed.portlet.event.MessageListener;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.RequestUtils;

/**
 * Portlet that runs the Struts request lifecycle inside the portal.
 * Portlet actions and messages are routed through the Struts action
 * mappings and the resulting views are kept as commands.
 * <p>
 * Behaviour is configured through portlet init parameters and
 * portlet settings.
 */
public class WpsStrutsPortlet extends PortletAdapter implements
        ActionListener, PortletPageListener, MessageListener {

    private static final String COPYRIGHT =
            "Licensed Materials - Property of IBM, 5724-B88, "
                    + "(C) Copyright IBM Corp. 2002 - All Rights reserved.";

    /**
     * Static and so shared by every instance of this portlet class. getMessages fills it on first
     * use, and init uses it only to build the text of its UnavailableException errors.
     */
    protected static MessageResources messages = null;

    /** The servlet mapping. */
    public static final String STRUTS_SERVLET_MAPPING_KEY =
            "org.apache.struts.action.SERVLET_MAPPING";

    /**
     * The ActionServlet instance used by this portlet.
     */
    private WpsActionServlet m_wpsActionServlet = null;

    /**
     * The CommandManagerPlugin instance that init set up, destroyed at destroy.
     */
    private PlugIn m_commandManagerPlugin = null;

    /**
     * When true, doService and processActionPerformed copy the request locale into the Struts
     * session locale attribute. Only the init parameter UsePortalsLocale set to "false", in any
     * case, clears it.
     */
    private boolean m_usePortalsLocale = true;

    /**
     * Static, so every instance passes the same enabler to the TranscodingFilterConfigurator it
     * builds in init.
     */
    private static ITranscodingFilterEnabler s_transcodingEnabler = 
        new DefaultTranscodingFilterEnabler();

    /**
     * Built in init from the portlet context and handed to the action servlet after the servlet is
     * created, because the servlet's constructor does not take it.
     */
    private TranscodingFilterConfigurator m_transcodingFilterConfigurator = null;

    // placeholders for WPS side portlet request wrapper
    private static final String BASE_IMPL_CLASS_NAME =
            "com.ibm.wps.struts.base.BaseImplUtil";

    /**
     * Reflective handles filled by the static initializer. A handle stays null when its class or
     * method cannot be found, and every caller tests for null before invoking it, so the portlet
     * still works without the base implementation.
     */
    private static Method BaseImplUtil_createRequestWrapper = null;
    private static Method BaseImplUtil_setup = null;
    private static Method IStrutsPortletRequestWrapper_setProcessingPhase = null;
    private static Method IStrutsPortletRequestWrapper_resetParameters = null;
    private static Method IStrutsPortletRequestWrapper_setRedirected = null;
    private static Method IStrutsPortletRequestWrapper_setSecurityCssProtection = null;
    /**
     * Values of the REQUEST_PHASE and RENDER_PHASE constants, read reflectively. setupRequestPhase
     * and setupRenderPhase pass them as the int argument of setProcessingPhase, and reflection
     * unboxes them.
     */
    private static Integer IStrutsPortletRequestWrapper_REQUEST_PHASE = null;
    private static Integer IStrutsPortletRequestWrapper_RENDER_PHASE = null;

    /**
     * Set only when LastModifiedSupported is "true". processActionPerformed then stores a time on
     * the saved command, and getLastModified reads that time back.
     */
    private boolean m_lastModifiedSupported = false;

    /**
     * True by default. ProcessingPhaseSupported set to "false" stops both setup methods from
     * writing the phase attribute, calling setProcessingPhase and resetting parameters.
     */
    private boolean m_processingPhaseSupported = true;

    /**
     * Set from HideParamsInRender="true". setupRenderPhase then marks the wrapped request as
     * redirected.
     */
    private boolean m_hideParamsInRender = false;

    /**
     * Once getServletContextWrapper sets this to true it stays true for the instance, and that
     * method then always returns a ServletContextWrapper.
     */
    private boolean m_namescopeServletContext = false;

    /**
     * Request attribute key. createPortletRequestWrapper stores the action chaining limit under it
     * before wrapping the request.
     */
    private static final String SPF_MAX_LOOP_COUNT =
            "spf_MaxLoopCount";

    /**
     * Request attribute key. It holds "RenderPhase" or "RequestPhase" while
     * m_processingPhaseSupported is true.
     */
    private static final String SPF_PROCESSING_PHASE =
            "spf_ProcessingPhase";

    /**
     * Limit used when the max.action.chaining setting is missing or is "true"; a number given in
     * the setting replaces it.
     */
    private static Integer s_defaultChainingCount = new Integer(30);

    // trace logger
    private static WpsStrutsTraceLogger s_traceLogger = null;

    // trying to remove the commons.logging system property
    static {
        // Removes the commons-logging factory system property for the whole JVM, not only for this
        // portlet. Throwable is caught so that class loading still succeeds if reading or
        // replacing the system properties is refused, for example by a SecurityException.
        try {
            if (System
                    .getProperty("org.apache.commons.logging.LogFactory") != null) {
                Properties props = System.getProperties();
                props.remove("org.apache.commons.logging.LogFactory");
                System.setProperties(props);
            }
        } catch (Throwable t) {
            // ok, ignore.
        }

        // One static logger serves every instance and the static setupBase. Every trace call below
        // first checks isLogging, so message strings are built only when TRACE or ERROR output is
        // on.
        s_traceLogger =
                new WpsStrutsTraceLogger(WpsStrutsPortlet.class);

        // If the class cannot be loaded, the outer catch leaves both handles null and
        // createPortletRequestWrapper and setupBase then do nothing.
        try {
            // look up the base implementation methods by reflection
           Class baseImplUtil = Class.forName(BASE_IMPL_CLASS_NAME);
            // Each lookup has its own try, so a missing createPortletRequestWrapper method does
            // not stop the setup method from being found.
            try {
                // init to method to create a WPS request wrapper
               BaseImplUtil_createRequestWrapper =
                       baseImplUtil.getMethod(
                               "createPortletRequestWrapper",
                               new Class[]{PortletRequest.class});
            } catch (Exception ex) {

            }

            // setupBase later invokes this statically with null as the target, so the method must
            // be static and take the request, response and config in this order.
            try {
                // init to method to setup WPS Portlet wrapper
               BaseImplUtil_setup =
                       baseImplUtil.getMethod("setup",
                       new Class[]{PortletRequest.class,
                               PortletResponse.class,
                               PortletConfig.class});
            } catch (Exception ex) {

            }
        } catch (Exception ex) {

        }

        // Same pattern for the request wrapper interface. If the interface is missing, every
        // handle and constant below stays null and the phase setup methods only trace or skip.
        try {
            Class IStrutsPortletRequestWrapper =
                    Class
                            .forName("com.ibm.wps.struts.base.IStrutsPortletRequestWrapper");
            // The method and both constants share one try. If the method is found but a constant
            // cannot be read, the handle is kept while that constant stays null.
            try {
               // init methods to set processing phase to request or render
               IStrutsPortletRequestWrapper_setProcessingPhase =
                       IStrutsPortletRequestWrapper.getMethod("setProcessingPhase",
                               new Class[]{int.class});
               // getDeclaredField(...).get(...) reads a static field. For static fields the object
               // passed to get is ignored, so passing the Class object is harmless.
               IStrutsPortletRequestWrapper_REQUEST_PHASE =
                       (Integer) IStrutsPortletRequestWrapper.getDeclaredField(
                               "REQUEST_PHASE")
                               .get(IStrutsPortletRequestWrapper);
               IStrutsPortletRequestWrapper_RENDER_PHASE =
                           (Integer) IStrutsPortletRequestWrapper.getDeclaredField(
                               "RENDER_PHASE")
                   .get(IStrutsPortletRequestWrapper);
            } catch (Exception ex) {

            }

            // resetParameters takes no arguments. setupRenderPhase invokes it on the wrapped
            // request so the render phase works on fresh parameters.
            try {
               // init methods to reset the portlet parameters
               IStrutsPortletRequestWrapper_resetParameters =
               IStrutsPortletRequestWrapper.getMethod("resetParameters",
               new Class[]{});
            } catch (Exception ex) {

            }

            // setRedirected(boolean) is invoked with TRUE only when HideParamsInRender is on.
            try {
               // init methods to set the redirect parameters
               IStrutsPortletRequestWrapper_setRedirected =
                           IStrutsPortletRequestWrapper.getMethod("setRedirected",
                                   new Class[]{boolean.class});
            } catch (Exception ex) {

            }

            // setSecurityCssProtection(boolean) is invoked only when the security.css.protection
            // portlet setting is exactly "true" or "false", ignoring case.
            try {
               // init methods to set the css security protection
               IStrutsPortletRequestWrapper_setSecurityCssProtection =
                           IStrutsPortletRequestWrapper.getMethod("setSecurityCssProtection",
                               new Class[]{boolean.class});
            } catch (Exception ex) {

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Struts action servlet
     *
     * @return WpsActionServlet
     */
    public WpsActionServlet getActionServlet() {
        // Null before init has run and again after destroy. Every accessor that goes through this
        // method without a null check fails in those windows.
        return m_wpsActionServlet;
    }

    /**
     * Gets struts info object, which holds information about the struts 
     * environment.
     */
    public WpsStrutsInfo getStrutsInfo() {
        // Delegates to the action servlet. This is the same WpsStrutsInfo that init filled through
        // readInitParameters and passed to createActionServlet.
        return getActionServlet().getStrutsInfo();
    }

    /**
     * Gets struts root, which is representative of context root plus
     * struts servlet mapping.
     * 
     * @return context root string
     */
    public String getStrutsRoot() {
        return getActionServlet().getStrutsRoot();
    }
    
    /**
     * Gets the servlet context wrapper object.
     */
    public ServletContext getServletContextWrapper() {
        // Same context that init built with the two-argument getServletContextWrapper and gave to
        // the action servlet, so it is the namescoped wrapper when that is on.
        return getActionServlet().getServletContext();
    }
    
    /**
     * Gets the servlet context (which could be the ServletContext 
     * wrapper if namescoped).
     */
    public ServletContext getServletContext() {
    	// Overrides the adapter's method. Before init and after destroy it falls back to the
    	// adapter's own context, so code that calls it in those windows does not fail.
    	WpsActionServlet actionServlet = getActionServlet();
        if( actionServlet==null ) {
            return super.getServletContext();
        }else{
            return actionServlet.getServletContext();
        }
    }

	public PortletContext getPortletContext() {
		// Reads the context through the stored portlet config, so it needs super.init to have run.
		return getPortletConfig().getContext();
	}

    /**
     * Order matters here: the context wrapper and init parameters come first, then the action
     * servlet, the command manager plugin and the command manager. The shared servlet mapping
     * attribute is replaced only after the servlet starts. Request processors are validated before
     * the command factory is set up, and any failure ends as UnavailableException.
     */
    public void init(PortletConfig portletConfig)
        throws UnavailableException {
        final String METHOD_NAME = "init";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(
                    WpsStrutsTraceLogger.TRACE,
                    "init");
        }

        // Runs first so the adapter holds the config before the super.getServletContext call
        // below.
        super.init(portletConfig);
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "*** init for portlet " + portletConfig.getName());
        }

        // Only traces the logging property; it changes no state.
        setCommonsLogFactory();

        // Retrieve portlet context.
        PortletContext portletContext = portletConfig.getContext();
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "portletConfig is " + portletConfig + ", portletContext is "
                            + portletContext);
        }

        // Shares the static enabler, so every instance's configurator uses the same enabler
        // object.
        m_transcodingFilterConfigurator =
                                    new TranscodingFilterConfigurator(portletContext, s_transcodingEnabler);
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "TranscodingFilterConfigurator is " + m_transcodingFilterConfigurator);
        }

        // Retrieve ServletContext.
       ServletContext servletContext = super.getServletContext();
       // Everything Struts-related from here on uses this wrapper. The raw context from the
       // adapter is used only as its source.
       ServletContext servletContextWrapper =
               getServletContextWrapper(portletConfig, servletContext);


        // check to see if we are the currently emulated struts caller
        String determineCallInfo =
                portletConfig
                        .getInitParameter("DetermineStrutsCallerInfo");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "determineCallInfo is " + determineCallInfo);
        }

        // "preInit" turns caller info on before the action servlet starts, so its startup logging
        // already carries it. "true" turns it on only after start-up, at the end of init.
        if (determineCallInfo != null
                && determineCallInfo.equals("preInit")) {
            StrutsLog.setDetermineCallerInfo(true);
        }

        // Initialize struts info gathered from portlet info
        WpsStrutsInfo strutsInfo = new WpsStrutsInfo(servletContextWrapper,
        		BaseImplUtil.getContextRoot(portletConfig));
        // Also writes static WpsStrutsUtil settings such as search paths and mode prefixes. These
        // are shared by every instance in the class loader, so the last portlet to initialize
        // decides them.
        readInitParameters(servletContextWrapper, portletConfig, strutsInfo);
        
        // Initialize static singleton classes accessed from struts.
        PortletApiUtilsImpl utils = new PortletApiUtilsImpl();
        // These two names must match the literals used elsewhere in this class:
        // "spf_ActionListener" is compared in actionPerformed, and "spf_strutsAction" is the
        // request parameter read in doService and added in processStrutsAction.
        utils.setDefaultPortletActionName("spf_ActionListener");
        utils.setStrutsActionParameterName("spf_strutsAction");
        // The same utils object is installed in two static holders, so a later init of another
        // instance replaces it for everyone.
        PortletApiUtils.setUtilsInstance(utils);
        com.ibm.wps.struts.common.PortletApiUtils
                .setInstance(utils);

        // *** Create Wps Action Servlet
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "create WpsActionServlet");
        }

        // Goes through the protected factory method so a subclass can supply its own servlet type.
        m_wpsActionServlet =
                createActionServlet(servletContextWrapper, portletConfig, strutsInfo);

        // Stores a fresh data store in the shared context under IUserConfigurationDataStore.KEY,
        // replacing any earlier value.
        servletContextWrapper.setAttribute(IUserConfigurationDataStore.KEY,
                new PortletDataUserConfigurationDataStore());

        // Set the TranscodingFilterConfigurator to the ActionServlet, since
        // it is not passed when the ActionServlet is created.
        getActionServlet().setTranscodingFilterConfigurator(m_transcodingFilterConfigurator);
        
        // A ServletException and any other exception from servlet start-up, the plugin or the
        // command manager are each logged at ERROR and rethrown as UnavailableException with only
        // the message text.
        try {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        METHOD_NAME,
                        "call WpsActionServlet.init");
            }
            // The action servlet starts before the plugin so the plugin receives a started servlet
            // in its init call.
            getActionServlet().init();
            
            // A missing or failing plugin class is only traced, but a runtime exception thrown by
            // the plugin's own init reaches the catch below and makes init fail.
            initCommandManagerPlugin(portletConfig);

            WpsStrutsUtil.initializeCommandManager(getActionServlet());

            // get the strutsRoot if it is set in the servlet context
            String strutsRoot =
               (String)servletContextWrapper.getAttribute(
                       STRUTS_SERVLET_MAPPING_KEY);
            if (strutsRoot != null) {
                if (strutsRoot.endsWith("/*")) {
                    strutsRoot =
                            strutsRoot.substring(0, strutsRoot.length() - 2);
                }
                getActionServlet().setStrutsRoot(strutsRoot);

                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "strutsRoot is " + strutsRoot);
                }
            }
        } catch (ServletException ex) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.ERROR,
                        METHOD_NAME,
                        getMessages().getMessage(
                                "error.config.initialization"),
                        ex);
            }
            throw new UnavailableException(ex.getMessage());
        } catch (Exception ex) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.ERROR,
                        METHOD_NAME,
                        getMessages().getMessage(
                                "error.config.initialization"),
                        ex);
            }
            throw new UnavailableException(ex.getMessage());
        }

        // set the struts servlet mapping attribute to this portlet's mapping
        String previousServletMapping =
           (String)servletContextWrapper.getAttribute(
                   STRUTS_SERVLET_MAPPING_KEY);
        // Overwrites the shared context attribute with this portlet's mapping. The previous value
        // is read first only so it can be traced.
        servletContextWrapper.setAttribute(
                STRUTS_SERVLET_MAPPING_KEY,
                strutsInfo.getStrutsServletMapping());
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "changed Struts servletMapping from "
                            + previousServletMapping
                            + " to " + strutsInfo.getStrutsServletMapping());
        }

        // Matched case-insensitively, unlike "preInit" above, and applied only now that start-up
        // is done.
        if (determineCallInfo != null
                && determineCallInfo.equalsIgnoreCase("true")) {
            StrutsLog.setDetermineCallerInfo(true);
        }

        // The empty string checks the default module. Each prefixed module is checked in the loop
        // below, and the first one that fails ends init.
        if (!WpsStrutsUtil
                .isValidRequestProcessor(servletContextWrapper, "")) {
            throw new UnavailableException(
                    getMessages().getMessage(
                            "error.request.processor.notsubclass"));
        }
        // Prefixes come from the wrapper, where the action servlet registered them.
        String[] prefixes =
                RequestUtils.getModulePrefixes(servletContextWrapper);
        // An empty prefix array skips the loop, so only the default module's processor is checked.
        for (int i = 0; i < prefixes.length; i++) {
            if (!WpsStrutsUtil.isValidRequestProcessor(
                    servletContextWrapper, prefixes[i])) {
                throw new UnavailableException(
                        getMessages().getMessage(
                                "error.request.processor.notsubclass"));
            }
        }

        // initialize the command factory
        WpsStrutsUtil.initCommandFactory(getServletContextWrapper(),
                getActionServlet());
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(
                    WpsStrutsTraceLogger.TRACE,
                    "init");
        }
    }

    /**
     * Returns the default SPF MessageResources, loading them on first use.
     */
    protected MessageResources getMessages() {
        // Loads lazily into the static field, so every instance shares the first set of resources
        // loaded.
        if (messages == null) {
            messages = WpsStrutsUtil.getSPFDefaultMessageResources();
        }

        return messages;
    }

    /**
     * Reads FilterChain and the remaining settings only for trace output; nothing is stored or
     * changed.
     */
    public void initConcrete(PortletSettings settings)
            throws UnavailableException {
        // retrieve the filter chain
        String filterChain = settings.getAttribute("FilterChain");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    "initConcrete",
                    "existing filterChain is " + filterChain);
        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            Enumeration attrs = settings.getAttributeNames();
            while (attrs.hasMoreElements()) {
                String attr = (String)attrs.nextElement();
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            "initConcrete",
                            "portletSetting: "
                                    + attr
                                    + "="
                                    + settings.getAttribute(attr));
                }
            }
        }

    }

    /**
     * Subclasses can override this to return their own servlet. It receives the same context
     * wrapper and info object that init uses afterwards.
     */
    protected WpsActionServlet createActionServlet(ServletContext wrapper,
    		PortletConfig portletConfig, WpsStrutsInfo strutsInfo) {
        return new WpsActionServlet(wrapper, portletConfig, strutsInfo);
    }

    /**
     * Every parameter here is optional. A missing value keeps the default, either a static
     * WpsStrutsUtil or PortletApiUtils setting or an instance flag. Boolean parameters only move a
     * setting away from its default and never back, so a static setting turned on by one instance
     * stays on for the others.
     */
    protected void readInitParameters(
    		ServletContext servletContext, 
    		PortletConfig portletConfig,
    		WpsStrutsInfo strutsInfo) {
        
        // get the struts servlet mapping
        String strutsServletMapping =
                portletConfig.getInitParameter("struts-servlet-mapping");
        // With no struts-servlet-mapping parameter, strutsInfo keeps the mapping it was built
        // with, and that default is what gets traced.
        if (strutsServletMapping != null) {
            strutsInfo.setStrutsServletMapping(strutsServletMapping);
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "Set struts servlet mapping to "
                                + strutsServletMapping);
            }
        } else {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "Use the default servlet mapping of "
                                + strutsInfo.getStrutsServletMapping());
            }
        }

        // get the module search path
        String moduleSearchPath =
                portletConfig.getInitParameter("ModuleSearchPath");
        // ModuleSearchPath takes precedence. SubApplicationSearchPath is read only when
        // ModuleSearchPath is missing, and if both are missing the search path is not set here.
        if (moduleSearchPath != null) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "module search path is " + moduleSearchPath);
            }

            WpsStrutsUtil.setModuleSearchPath(moduleSearchPath);
        } else {
            // use the subapplication searchpath
            String subApplicationSearchPath =
                    portletConfig
                            .getInitParameter("SubApplicationSearchPath");
            if (subApplicationSearchPath != null) {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            "readInitParameters",
                            "sub application search path is "
                                    + subApplicationSearchPath);
                }

                WpsStrutsUtil.setModuleSearchPath(subApplicationSearchPath);
            }

        }

        // Parsing runs whether or not a path was given above, so it works on whatever search path
        // WpsStrutsUtil currently holds.
        WpsStrutsUtil.parseModuleSearchPath();

        // get the edit mode label
        String editModeLabel =
                portletConfig
                        .getInitParameter("EditModeLabel");
        if (editModeLabel != null) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "edit mode label is " + editModeLabel);
            }

            // Each configured label replaces the prefix of its mode. Modes without a label keep
            // their current prefix.
            WpsStrutsUtil.setModePrefix(
                    "edit",
                    editModeLabel);
        }

        // get the configure mode label
        String configureModeLabel =
                portletConfig
                        .getInitParameter("ConfigureModeLabel");
        if (configureModeLabel != null) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "configure mode label is " + configureModeLabel);
            }

            WpsStrutsUtil.setModePrefix(
                    "configure",
                    configureModeLabel);
        }

        // get the help mode label
        String helpModeLabel =
                portletConfig
                        .getInitParameter("HelpModeLabel");
        if (helpModeLabel != null) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "help mode label is " + helpModeLabel);
            }

            WpsStrutsUtil.setModePrefix(
                    "help",
                    helpModeLabel);
        }

        // get the view mode label
        String viewModeLabel =
                portletConfig
                        .getInitParameter("ViewModeLabel");
        if (viewModeLabel != null) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "view mode label is " + viewModeLabel);
            }

            WpsStrutsUtil.setModePrefix(
                    "view",
                    viewModeLabel);
        }

        // Called only after all four mode labels are applied, so the mappings reflect them; the
        // return value is not used here.
        WpsStrutsUtil.getModeMappings();

        // get the include search path
        String includesSearchPath =
                portletConfig
                        .getInitParameter("IncludesSearchPath");
        // Unlike the welcome file path, the include path is parsed only when the parameter is
        // given.
        if (includesSearchPath != null) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "includesSearchPath is " + includesSearchPath);
            }

            WpsStrutsUtil.setIncludeSearchPath(includesSearchPath);

            WpsStrutsUtil.parseIncludeSearchPath();
        }

        // set whether to use the portlet user groups for determining user access
        String useGroupsForAccess =
                portletConfig
                        .getInitParameter("UseGroupsForAccess");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    "readInitParameters",
                    "useGroupsForAccess is " + useGroupsForAccess);
        }

        // Only "true", in any case, turns group-based access on. Any other value, or none, leaves
        // the static setting as it was.
        if (useGroupsForAccess != null
                && useGroupsForAccess.equalsIgnoreCase("true")) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "set " + "WpsStrutsUtil.useGroupsForAccess to true");
            }

            WpsStrutsUtil.setUseGroupsForAccess(true);
        }

        // get the command prefix
        String commandsPrefix =
                portletConfig.getInitParameter("CommandsPrefix");
        if (commandsPrefix != null) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "command prefix is " + commandsPrefix);
            }

            // The prefix chooses how saved commands are keyed. The comment in doService describes
            // its effect when the value is "prefix".
            WpsStrutsUtil.setCommandsPrefix(commandsPrefix);
        }

        String namescopeFormName =
                portletConfig
                        .getInitParameter("NamescopeFormName");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    "readInitParameters",
                    "namescopeFormName is " + namescopeFormName);
        }

        // Only "false", in any case, turns form namescoping off. The setting is static on
        // PortletApiUtils, so it affects every instance.
        if (namescopeFormName != null && "false".equalsIgnoreCase(namescopeFormName)) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "set namescopeFormName to false");
            }

            PortletApiUtils.setNamescopeForm(false);
        }

        String usePortalsLocale =
                portletConfig
                        .getInitParameter("UsePortalsLocale");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    "readInitParameters",
                    "usePortalsLocale is " + usePortalsLocale);
        }

        // Unlike the static settings above, this flag belongs to this instance only.
        if (usePortalsLocale != null && "false".equalsIgnoreCase(usePortalsLocale)) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "set usePortalsLocale to false");
            }

            m_usePortalsLocale = false;
        }

        String supportLastModified =
                portletConfig
                        .getInitParameter("LastModifiedSupported");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    "readInitParameters",
                    "supportLastModified is " + supportLastModified);
        }

        // Only "true" turns this on; the default stays false.
        if (supportLastModified != null && "true".equalsIgnoreCase(supportLastModified)) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "set supportLastModified to true");
            }

            m_lastModifiedSupported = true;
        }

        String processingPhaseSupported =
                portletConfig
                        .getInitParameter("ProcessingPhaseSupported");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    "readInitParameters",
                    "processingPhase is " + processingPhaseSupported);
        }

        // Only "false" turns this off; the default stays true.
        if (processingPhaseSupported != null
                && "false".equalsIgnoreCase(processingPhaseSupported)) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "set processingPhase to false");
            }

            m_processingPhaseSupported = false;
        }

        String hideParameters =
                portletConfig
                        .getInitParameter("HideParamsInRender");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    "readInitParameters",
                    "hideParameters is " + hideParameters);
        }

        // Only "true" turns this on; the default stays false.
        if (hideParameters != null
                && "true".equalsIgnoreCase(hideParameters)) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "readInitParameters",
                        "set hideParameters to true");
            }

            m_hideParamsInRender = true;
        }

        // get the welcome file search path
        String welcomeFileSearchPath =
                portletConfig
                        .getInitParameter("WelcomeFileSearchPath");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    "readInitParameters",
                    "welcomeFileSearchPath is " + welcomeFileSearchPath);
        }

        // The search path is replaced only when the parameter is given, but parsing on the next
        // line always runs.
        if (welcomeFileSearchPath != null) {
            WpsStrutsUtil.setWelcomeFileSearchPath(welcomeFileSearchPath);
        }

        WpsStrutsUtil.parseWelcomeFileSearchPath();

        String checkFileExistence =
                portletConfig
                        .getInitParameter("CheckFileExistence");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    "readInitParameters",
                    "check file existence is " + checkFileExistence);
        }

        // Only "false", in any case, turns the file existence check off in WpsStrutsUtil.
        if (checkFileExistence != null
                && checkFileExistence.equalsIgnoreCase("false")) {
            WpsStrutsUtil.setCheckFileExistence(false);
        }

    }

    /**
     * Only traces the request; login has no other effect.
     */
    public void login(PortletRequest portletRequest) throws PortletException {
        final String METHOD_NAME = "login";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "portletRequest is " + portletRequest);
            s_traceLogger.exit(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }

    }

    /**
     * The session id is read only when tracing is on, so a null session would fail only in that
     * case.
     */
    public void logout(PortletSession portletSession)
            throws PortletException {
        final String METHOD_NAME = "logout";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "portletSessionId is " + portletSession.getId());
            s_traceLogger.exit(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }

    }

    /**
     * Shared by every render mode. It wraps the request, marks the render phase and runs setupBase
     * with the real response. It then drops the previous mode's command when that command asks for
     * removal on a mode change. It uses the saved command, or else one built from the
     * spf_strutsAction parameter, or else the welcome file search. Any exception that is not a
     * PortletException or IOException is wrapped in a PortletException.
     */
    protected void doService(PortletRequest portletRequest,
            PortletResponse portletResponse) throws PortletException, IOException {
        final String METHOD_NAME = "doService";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "processing portlet " + getPortletConfig().getName());

        }

        try {
            // The Struts locale is updated before wrapping, so the request and its wrapper see the
            // same session locale.
            if( m_usePortalsLocale ) {
                processLocale(portletRequest);
            }

            // get the portlet request wrapper
            PortletRequest wrapper = createPortletRequestWrapper(portletRequest);
            // Runs on the wrapper because the reflective phase and reset methods need an object of
            // the wrapper interface; on a plain request their invoke throws and is only traced.
            setupRenderPhase(wrapper);

            // make sure the ActionServlet is set in the portlet
            WpsStrutsUtil.setWpsActionServlet(wrapper, getActionServlet());

            // see if PathData already exists
            PathData pathData = PathData.getPathData(wrapper);
            // A PathData is built only when the wrapped request does not already carry one, for
            // example from an action earlier in the same request.
            if (pathData == null) {
            // need to create a new PathData
                pathData = new PathData(wrapper,
                        getStrutsInfo(), getStrutsRoot());
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            " pathData is " + pathData);
                }
            }
            // set the request and response in the base implementation
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        METHOD_NAME,
                        "calling setupBase with " + wrapper + "," + portletResponse);
            }

            // The real render response is passed here, unlike the action path, which passes a
            // wrapped real or pseudo response.
            setupBase(wrapper, portletResponse, getPortletConfig());

            // check if the command should be removed on a mode change
            try {
            	// Removal applies only to a WpsStrutsViewCommand whose getRemoveOnModeChange is
            	// true. The command is looked up under the previous mode's prefix, so the new
            	// mode's command is never touched.
            	if( WpsStrutsUtil.isAModeChange(wrapper) ) {
            		String previousCommandPrefix = WpsStrutsUtil
                            .getPreviousCommandsPrefix(wrapper);
            		if( previousCommandPrefix!=null ) {
            			IViewCommand command =
            				WpsStrutsUtil.getCommand(wrapper,previousCommandPrefix);
            			if( command!=null && command instanceof WpsStrutsViewCommand ) {
            				if( ((WpsStrutsViewCommand)command).getRemoveOnModeChange() ) {
                                // remove the command of the previous mode
            					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                                    s_traceLogger.text(
                                            WpsStrutsTraceLogger.TRACE,
                                            METHOD_NAME,
                                            "getRemoveOnModeChange is true, set the command to null ");
                                }
                                WpsStrutsUtil.removeCommand(wrapper,previousCommandPrefix);
            				}
            			}
            		}
            	}
            } catch (Exception ex ) {
            	if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "Error check removeOnModeChange");
                }
            }

            // With CommandsPrefix=prefix the command key is the module's prefix, so a render that
            // no action has given a module looks up the command of the mode's module.
            if (WpsStrutsUtil.getModuleConfig(wrapper) == null) {
                WpsStrutsUtil.selectTheApplication(wrapper, getServletContextWrapper());
            }

            // look for a saved command
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        METHOD_NAME,
                        "looking for a saved command");
            }
            // A command saved by an earlier action or render takes precedence over the
            // spf_strutsAction parameter below.
            IViewCommand savedCommand = WpsStrutsUtil.getCommand(wrapper);

            if (savedCommand == null) {
                // we don't have a command to follow
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "we don't have a command.");
                }
                // initialize it now
                String strutsAction =
                        wrapper.getParameter("spf_strutsAction");
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "the strutsAction is " + strutsAction);
                }

                // The parameter can name an action or a file. Without it, the welcome file search
                // below decides what to show.
                if (strutsAction != null) {
                    // select the module config matching the action's prefix
                    String prefix =
                            WpsStrutsUtil.getPrefixFromPath(
                                    strutsAction, wrapper);
                    // A null prefix leaves the module chosen earlier by selectTheApplication in
                    // place.
                    if (prefix != null) {
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                            s_traceLogger.text(
                                    WpsStrutsTraceLogger.TRACE,
                                    METHOD_NAME,
                                    "Set the module config to the prefix from welcome file, prefix is "
                                            + "\"" + prefix + "\"");
                        }

                        WpsStrutsUtil.selectModuleConfig(
                                prefix, wrapper);

                    }

                    // A path with an action mapping runs through the full action cycle. A path
                    // without one is treated as a file and saved as a command only if the file
                    // exists.
                    if (WpsStrutsUtil.getActionMapping(strutsAction, wrapper,
                            getStrutsInfo(), getServletContextWrapper()) != null) {
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                            s_traceLogger.text(
                                    WpsStrutsTraceLogger.TRACE,
                                    METHOD_NAME,
                                    "the strutsAction is an action.");
                        }

                        processStrutsAction(wrapper, strutsAction);
                    } else {
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                            s_traceLogger.text(
                                    WpsStrutsTraceLogger.TRACE,
                                    METHOD_NAME,
                                    "the strutsAction is a file.");
                        }
                        
                        // If the file does not exist, no command is created and the welcome file
                        // search below takes over.
                        if( BaseImplUtil.exists(getServletContextWrapper(), strutsAction) ) {
                            WpsStrutsUtil.createCommand(strutsAction, wrapper);
                        } else {
                            if( s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                                s_traceLogger.text(
                                        WpsStrutsTraceLogger.TRACE,
                                        METHOD_NAME,
                                        "but the file does not exist.");
                            }
                        }
                    }

                    // Read again because processStrutsAction or createCommand may have saved a
                    // command just now.
                    savedCommand = WpsStrutsUtil.getCommand(wrapper);
                }
            }

            // The welcome file search may also find nothing; executeSavedCommand is still called
            // in that case.
            if (savedCommand == null) {                
                saveWelcomeFileCommand(wrapper);
            }

    		WpsStrutsUtil.executeSavedCommand(
                            wrapper, portletResponse,
                            getActionServlet());
            
        } catch (Exception ex) {
        	if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
        		s_traceLogger.text(
        				WpsStrutsTraceLogger.TRACE,
        				METHOD_NAME,
        				"Exception",
        				ex);
        	}
        	
			// PortletException and IOException pass through as they are, so callers see their
			// original types. Anything else is wrapped with its message and cause.
			if( ex instanceof PortletException )
				throw (PortletException)ex;
			else if( ex instanceof IOException )
				throw (IOException)ex;
			else
				throw new PortletException(ex.getMessage(),ex);
		}
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }

    }

    /**
     * doView, doHelp, doEdit and doConfigure all delegate to doService; only doView adds trace
     * entry and exit.
     */
    public void doView(PortletRequest portletRequest,
            PortletResponse portletResponse) throws PortletException, IOException {
    	if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
    		s_traceLogger.entry(
    				WpsStrutsTraceLogger.TRACE,
    				"doView");
    	}

        doService(portletRequest, portletResponse);

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(
                    WpsStrutsTraceLogger.TRACE,
                    "doView");
        }

    }

    public void doHelp(PortletRequest portletRequest,
            PortletResponse portletResponse) throws PortletException, IOException {
        doService(portletRequest, portletResponse);
    }

    public void doEdit(PortletRequest portletRequest,
            PortletResponse portletResponse) throws PortletException, IOException {
        doService(portletRequest, portletResponse);
    }

    public void doConfigure(PortletRequest portletRequest,
            PortletResponse portletResponse) throws PortletException, IOException {
        doService(portletRequest, portletResponse);
    }

    /**
     * Chooses what to show when no command is saved. A welcome file named in the portlet is used
     * directly, without checking that it exists or has an action mapping. Otherwise the combined
     * welcome list is searched in order for the first entry in the selected module that is either
     * an action mapping or an existing file. A mapping is run as an action, while a file becomes
     * the saved command.
     */
    protected void saveWelcomeFileCommand(PortletRequest portletRequest)
            throws PortletException {
        final String METHOD_NAME = "saveWelcomeFileCommand";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);

        }

        String welcomeFile = null;
        // we could have an actionMapping, which we will consider
        // as the next command if there is no welcome file
        String actionMapping = null;

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "see if the welcome file is specified with the portlet");
        }
        String portletWelcomeFile =
                WpsStrutsUtil.getWelcomeFile(portletRequest);

        // The portlet's own welcome file wins, and actionMapping stays null on this branch.
        if (portletWelcomeFile != null) {
            // set the welcomeFile to the portletWelcomeFile
            welcomeFile = portletWelcomeFile;
            // select the module config matching the welcome file's prefix
            String prefix =
                    WpsStrutsUtil
                            .getPrefixFromPath(portletWelcomeFile,
                                    portletRequest);

            if (prefix != null) {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "Set the module config to the prefix from welcome file, prefix is "
                                    + "\"" + prefix + "\"");
                }

                // A leading slash is added only when a prefix was found. For example "index.jsp"
                // becomes "/index.jsp", while with no prefix the name is saved as given.
                if (!portletWelcomeFile.startsWith("/")) {
                    welcomeFile = "/" + portletWelcomeFile;
                }

                WpsStrutsUtil.selectModuleConfig(
                        prefix, portletRequest);

            }

        } else {
            // portlet welcome file is null, select the application first
            WpsStrutsUtil.selectTheApplication(
                    portletRequest, getServletContextWrapper());

            // The module chosen by selectTheApplication supplies the prefix that every candidate
            // below must match.
            ModuleConfig moduleConfig =
                    WpsStrutsUtil.getModuleConfig(portletRequest);
            String pathPrefix = moduleConfig.getPrefix();
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        METHOD_NAME,
                        " prefix is " + "\"" + pathPrefix + "\"");
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        METHOD_NAME,
                        "trying the welcome list");
            }

            // The list holds portlet setting entries first, then portlet context attributes, then
            // init parameters, then the web application's welcome files, so earlier sources win.
            Iterator iter = getWelcomeFileList(getServletContextWrapper(),
                    getPortletContext(), portletRequest).iterator();
            // iterate through the welcome list until we find
            // an Action Mapping that matches the prefix or an existing
            // welcome file

            while (welcomeFile == null && actionMapping == null
                    && iter.hasNext()) {
                // The loop ends at the first candidate that leaves either welcomeFile or
                // actionMapping non-null. A rejected candidate resets welcomeFile to null so the
                // loop continues.
                welcomeFile = (String)iter.next();
                // check the path prefix matches the module config
                if (!welcomeFile.startsWith("/")) {
                    // Candidates are made absolute first, for example "index.jsp" becomes
                    // "/index.jsp", so the prefix lookup and file search get a path that starts
                    // with "/".
                    welcomeFile = "/" + welcomeFile;
                }

                String path =
                        WpsStrutsUtil.getPrefixFromPath(
                                welcomeFile, portletRequest);
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "path is "
                                    + welcomeFile
                                    + " and path prefix is "
                                    + "\""
                                    + path
                                    + "\"");
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "Compare the path prefix is \""
                                    + path
                                    + "\" to the context" + " \""
                                    + pathPrefix + "\"");
                }

                // The comparison ignores case, so prefixes such as "/Admin" and "/admin" count as
                // the same module.
                if (!path.equalsIgnoreCase(pathPrefix)) {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                        s_traceLogger.text(
                                WpsStrutsTraceLogger.TRACE,
                                METHOD_NAME,
                                "the pathPrefix does not match, try the next welcome file");
                    }

                    welcomeFile = null;
                }

                // An action mapping is preferred over a file of the same path. The candidate is
                // then moved into actionMapping and welcomeFile is cleared, which also ends the
                // loop.
                if (welcomeFile != null) {
                    // check the ActionMapping

                    if (WpsStrutsUtil
                            .getActionMapping(welcomeFile,
                                    portletRequest, getStrutsInfo(),
                                    getServletContextWrapper()) != null) {
                        // use the welcome file as an action
                        actionMapping = welcomeFile;
                        welcomeFile = null;
                    } else {
                        // make sure the welcome file exists in the project or the context
                        if (BaseImplUtil
                                .findFile(welcomeFile, portletRequest, getServletContextWrapper()) == null) {
                            // skip to the next welcome file
                            welcomeFile = null;
                        }
                    }
                }

            }
        }

        // At most one of the two is non-null here. If both are null, nothing is saved and
        // doService executes whatever command it finds.
        if (welcomeFile != null) {
            WpsStrutsUtil.createCommand(welcomeFile, portletRequest);
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        METHOD_NAME,
                        "save welcome file");
            }
        } else {
            // The mapping goes through processStrutsAction, so it runs the full action cycle
            // during this render call.
            if (actionMapping != null) {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "we have a mapping");
                }

                // add the ActionMapping
                processStrutsAction(portletRequest, actionMapping);
            }
        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }

    }

    /**
     * The plugin is destroyed while the servlet still exists. Clearing the field afterwards makes
     * getServletContext fall back to the adapter's context.
     */
    public void destroy(PortletConfig config) {
        destroyCommandManagerPlugin(config);
        getActionServlet().destroy();
        m_wpsActionServlet = null;
    }

    /**
     * Handles a portlet action event, either the default portlet action
     * or a struts action named in the action string.
     */
    public void actionPerformed(ActionEvent event) throws PortletException {
        final String METHOD_NAME = "actionPerformed";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "processing portlet " + getPortletConfig().getName());
        }

        // The event is kept as a request attribute so code further along in the Struts cycle can
        // reach it.
        PortletRequest portletRequest = event.getRequest();
        // Save off the event in case anything wants to get at it.
        portletRequest.setAttribute(
                "spf_ActionEvent",
                event);

        // Runs on the unwrapped request. The reflective setProcessingPhase call succeeds only if
        // that object implements the wrapper interface; otherwise it throws and is only traced.
        setupRequestPhase(portletRequest);

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "print out the request parameters");
        }

        // Walks all parameter names even when tracing is off, but it writes output only when
        // tracing is on.
        Enumeration names = portletRequest.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        METHOD_NAME,
                        "request parameter name is " + name);
            }
        }

        // Process the Form Action event if regular Portlet Action (spf_ActionListener)
        String actionString = SimpleActionUtil.getActionString(event);
        // The default action posts the current request straight into the Struts cycle. IOException
        // and ServletException are both rethrown as PortletException with their cause.
        if (actionString.equals("spf_ActionListener")) {
            try {
                processActionPerformed(portletRequest);
            } catch (IOException e) {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "IOException during processActionPerformed",
                            e);
                }

                throw new PortletException(e.getMessage(),e);
            } catch (ServletException e) {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "ServletException during processActionPerformed",
                            e);
                }

                throw new PortletException(e.getMessage(),e);
            }
        }else
                if (actionString.startsWith("spf_strutsAction")) {
            // Process the struts action named after the prefix
                    final int len = "spf_strutsAction".length();
                    actionString = actionString.substring(len);
                    if (actionString.startsWith(":")) {
                        actionString = actionString.substring(1);
                    }

                    // use the BaseImplUtil to decode the action
                    actionString =
                            BaseImplUtil.decode(actionString, portletRequest);
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                        s_traceLogger.text(
                                WpsStrutsTraceLogger.TRACE,
                                METHOD_NAME,
                                "Portlet Action received is " + actionString);
                    }

                    // The PortletException is traced and rethrown unchanged.
                    try {
                        processStrutsAction(portletRequest, actionString);
                    } catch (PortletException e) {
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                            s_traceLogger.text(
                                    WpsStrutsTraceLogger.TRACE,
                                    METHOD_NAME,
                                    "PortletException during processStrutsAction",
                                    e);
                        }

                        throw e;
                    }

        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }

    }

    public PortletLog getPortletLog() {
        // Returns the log from the portlet context, not the struts trace logger.
        return getPortletConfig().getContext().getLog();
    }

    protected void migratePseudoResponse(PortletResponse origin,
            PortletResponse target) {
       // Copies only the locale, and only when the origin has one; no other response state is
       // moved.
       Locale locale = origin.getLocale();
       if( locale!=null )
           target.setLocale(locale);
    }

    /**
     * Before the page renders, an anonymous request with no session gets one created, so
     * session-held commands and the locale can be stored. Logged-in users and existing sessions
     * are left alone.
     */
    public void beginPage(PortletRequest portletRequest,
            PortletResponse portletResponse) throws PortletException, IOException {
        final String METHOD_NAME = "beginPage";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "request is " + portletRequest);
        }

        // create a session if there is no user and no session yet
        if (portletRequest.getUser() == null && portletRequest.getSession(false) == null) {
            HttpSession portletSession = portletRequest.getSession(true);
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        METHOD_NAME,
                        "created session because no user: " + portletSession);
            }
        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }

    }

    /**
     * Takes the request through one Struts step. It wraps the request and picks a response: the
     * current one during render, otherwise a pseudo response. It then runs setupBase and selects
     * the module from the request's PathData. A struts path outside the servlet mapping becomes a
     * saved view command; one inside it goes to the module's request processor. With
     * LastModifiedSupported on, the saved command then gets a modification time.
     */
    protected void processActionPerformed(PortletRequest portletRequest)
            throws IOException, ServletException {
		final String METHOD_NAME = "processActionPerformed";

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.text(
					WpsStrutsTraceLogger.TRACE,
					METHOD_NAME,
					"request path info is " + portletRequest.getPathInfo());
		}

		if (m_usePortalsLocale) {
			processLocale(portletRequest);
		}
		// get the portlet request wrapper
		PortletRequest wrapper =
				createPortletRequestWrapper(portletRequest);

		// Actions can also arrive during render, for example from a welcome mapping found in
		// saveWelcomeFileCommand, so the phase decides which response to use.
		boolean isRenderPhase =
				WpsStrutsUtil.isRenderPhase(wrapper);
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.text(
					WpsStrutsTraceLogger.TRACE,
					METHOD_NAME,
					"portal phase: " + (isRenderPhase ? "render" : "action"));
		}

		PortletResponse portletResponse = null;
		// During render the live response is reused when the base implementation has one.
		if (isRenderPhase) {
			// use the current portlet response
			portletResponse = BaseImplUtil.getCurrentPortletResponse();
		}

		// Falls back to a pseudo response in the action phase, and also in render when no current
		// response is available.
		if (!isRenderPhase || portletResponse == null) {
			// otherwise create a pseudo response
			portletResponse =
					BaseImplUtil.createPseudoResponse(
							wrapper,
							true);
		}

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
		    s_traceLogger.text(
		            WpsStrutsTraceLogger.TRACE,
		            METHOD_NAME,
		            "current response "
		                    + portletResponse);
		}

		// The Struts cycle below writes to this wrapped response, not to the raw one.
		PortletResponse wrappedPSR =
				BaseImplUtil.wrapPortletResponse(
				        portletResponse,
						wrapper);

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.text(
					WpsStrutsTraceLogger.TRACE,
					METHOD_NAME,
					"wrappedPseudoResponse object: " + wrappedPSR);
		}

		// set the request and response in the base implementation
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
		    s_traceLogger.text(
		            WpsStrutsTraceLogger.TRACE,
		            METHOD_NAME,
		            "calling setupBase with " + wrapper + "," + wrappedPSR);
		}

		// Gives the base implementation the wrapped response so helpers called during the Struts
		// cycle use it.
		setupBase(wrapper, wrappedPSR, getPortletConfig());

		// make sure the ActionServlet is set in the portlet
		WpsStrutsUtil.setWpsActionServlet(
		        wrapper,
				getActionServlet());
		
		// Built fresh on every call, unlike doService, so it reflects any spf_strutsAction
		// parameter that processStrutsAction added to the wrapper.
		PathData pathData = new PathData(wrapper, getStrutsInfo(), getStrutsRoot());
		WpsStrutsUtil.selectTheApplication(
				wrapper,
				getServletContextWrapper(),
				pathData);

		// set the context before the createCommand and executing
		ModuleConfig applicationConfig =
				WpsStrutsUtil.getModuleConfig(wrapper);
		// A missing module config is only traced. Processing continues with a null config inside
		// the ModuleContext.
		if( applicationConfig==null ) {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(
						WpsStrutsTraceLogger.TRACE,
						METHOD_NAME,
						"Error, could not find module config for " + pathData.getStrutsPath());
			}
		}
		
		ModuleContext context =
				new ModuleContext(getActionServlet(),applicationConfig);
		
		ViewCommandExecutionContext executionContext =
				createCommandExecutionContext(
						getPortletContext(), context, 
						getServletContextWrapper());

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.text(
					WpsStrutsTraceLogger.TRACE,
					METHOD_NAME,
					" pathData is " + pathData);
		}

		String strutsAction = pathData.getStrutsPath();
		boolean callDoPost = true;
		if (strutsAction != null) {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(
						WpsStrutsTraceLogger.TRACE,
						METHOD_NAME,
						"trying to match "
								+ '"'
								+ strutsAction
								+ '"'
								+ " with servlet mapping "
								+ '"'
								+ getStrutsInfo()
										.getStrutsServletMapping()
								+ '"');
			}

			// A path outside the Struts mapping, such as a JSP, is not run as an action. It is
			// saved as a view command, with its query string kept; for example "/page.jsp" with
			// query "a=1" becomes "/page.jsp?a=1".
			if (!WpsStrutsUtil.matchesServletMapping(
					strutsAction,
					getStrutsInfo())) {
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(
							WpsStrutsTraceLogger.TRACE,
							METHOD_NAME,
							"path "
									+ '"'
									+ strutsAction
									+ '"'
									+ " did NOT match struts servlet mapping "
									+ '"'
									+ getStrutsInfo()
											.getStrutsServletMapping()
									+ '"');
				}

				String queryString =
						pathData.getStrutsQueryString();
				if (queryString != null && queryString.length() > 0) {
					strutsAction =
							strutsAction + "?" + queryString;
				}

				ViewCommandFactory factory =
						ViewCommandFactory.getFactory(context);
				IViewCommand command =
						factory.createCommand(
								strutsAction,
								wrapper,
								executionContext);
				command.saveCommand(wrapper);
				// The command is saved for the following render, so the request processor is
				// skipped.
				callDoPost = false;
			} else {
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(
							WpsStrutsTraceLogger.TRACE,
							METHOD_NAME,
							"path "
									+ '"'
									+ strutsAction
									+ '"'
									+ " matched struts servlet mapping "
									+ '"'
									+ getStrutsInfo()
											.getStrutsServletMapping()
									+ '"');
				}
			}
		} else {
			// With no struts path there is nothing for the processor to handle, so no Struts step
			// runs.
			if (pathData.getStrutsPath() == null) {
				callDoPost = false;
			}
		}

		// The module's request processor is called directly with the wrapped request and response,
		// not through the servlet's doPost. init has already checked that each module's processor
		// is acceptable.
		if (callDoPost) {
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(
						WpsStrutsTraceLogger.TRACE,
						METHOD_NAME,
						" call doPost");
				s_traceLogger.text(
						WpsStrutsTraceLogger.TRACE,
						METHOD_NAME,
						" getActionServlet().doPost");
			}

			// call the request processor directly, not the ActionServlet
			WpsStrutsUtil.getRequestProcessor(wrapper, getServletContextWrapper()).process(wrapper, wrappedPSR);

			// if lastmodified is supported then
			// store the last modified time in the saved command
			if (m_lastModifiedSupported) {
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
					s_traceLogger.text(
							WpsStrutsTraceLogger.TRACE,
							METHOD_NAME,
							"lastModified is supported");
				}
				// The time is either now, when the request carries a spf_LastModified attribute,
				// or the adapter's default. For example, a request marked during processing stores
				// the current time on the command.
				long lastModified;
				// determine if the last Modified time should be reset
				if (wrapper.getAttribute(
						"spf_LastModified")
						!= null) {
					Date now = new Date();
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
						s_traceLogger.text(
								WpsStrutsTraceLogger.TRACE,
								METHOD_NAME,
								"found SET_LAST_MODIFIED attribute, set time to "
										+ now.toString());
					}
					lastModified = now.getTime();
				} else {
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
						s_traceLogger.text(
								WpsStrutsTraceLogger.TRACE,
								METHOD_NAME,
								"use the default getLastModifed");
					}
					// Calls the adapter's method, not this class's override, so an older time
					// already stored on the command is not reused.
					lastModified = super.getLastModified(wrapper);
				}

				// get the IViewCommand from the session and set the time on it
				IViewCommand command =
						WpsStrutsUtil.getCommand(wrapper);
				// Only a WpsStrutsViewCommand can carry the time; other command types are left
				// unchanged.
				if (command != null
						&& command instanceof WpsStrutsViewCommand) {
					((WpsStrutsViewCommand) command).setLastModified(
							wrapper,
							lastModified);
				}
			}
		}
    }

    /**
     * After each page, stores the request's mode in the portlet session under the name that
     * WpsStrutsUtil.encodeName builds from "spf_PreviousMode".
     */
    public void endPage(PortletRequest portletRequest,
            PortletResponse portletResponse) throws PortletException, IOException {
        final String METHOD_NAME = "endPage";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);

        }

        // save the current mode
        portletRequest.getPortletSession().setAttribute(
                WpsStrutsUtil.encodeName(
                	portletRequest,
                	"spf_PreviousMode"),
                portletRequest.getMode());

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }

    }

	
	protected ViewCommandExecutionContext createCommandExecutionContext(
    		PortletContext portletContext, ModuleContext context,
    		ServletContext servletContext) {
	    // Subclasses can override this to supply their own execution context.
	    // processActionPerformed passes it to the view command factory.
	    return new WpsStrutsViewCommandExecutionContext(
                portletContext, context,
                servletContext);
    }
    /**
     * Processes struts action and struts forward messages sent to this
     * portlet.
     */
    public void messageReceived(MessageEvent event) throws PortletException {
        final String METHOD_NAME = "messageReceived";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }

        // Two message types are handled. A DefaultPortletMessage carries a text action or forward.
        // An IStrutsPortletMessage carries an action or forward, an optional attribute and an
        // optional target portlet name. Any other message is only traced.
        PortletMessage message = event.getMessage();
        PortletRequest portletRequest = event.getRequest();
        // make sure the ActionServlet is set in the portlet
        WpsStrutsUtil.setWpsActionServlet(
                portletRequest,
                getActionServlet());

        if (message instanceof DefaultPortletMessage) {
            String actionName =
                    ((DefaultPortletMessage)message).getMessage();
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        METHOD_NAME,
                        "Portlet Message is " + actionName);
            }

            // For example "spf_strutsAction:/show.do" becomes "/show.do". Unlike actionPerformed,
            // the name is not decoded.
            if (actionName
                    .startsWith("spf_strutsAction")) {
                final int len = "spf_strutsAction".length();
                actionName = actionName.substring(len);
                if (actionName.startsWith(":")) {
                    actionName = actionName.substring(1);
                }

                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "Message received is " + actionName);
                }

                // if a query string is given, process the action only for the matching concrete portlet
                boolean processAction = true;
                // For example "/show.do?spf_concreteName=X" gives the query "spf_concreteName=X",
                // and the action runs only if that matches this concrete portlet. The action name
                // keeps its query string when it is passed on.
                int queryIndex = actionName.indexOf("?");
                if (queryIndex != -1) {
                    String queryString = actionName.substring(queryIndex + 1);
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                        s_traceLogger.text(
                                WpsStrutsTraceLogger.TRACE,
                                METHOD_NAME,
                                "query string is " + queryString);
                    }
                    processAction =
                            WpsStrutsUtil.matchConcretePortletName(
                                    portletRequest, queryString);
                }

                if (processAction) {
                    try {
                        // make sure an ActionMapping exists for this action
                        if (WpsStrutsUtil.findActionMapping(
                                        actionName, portletRequest,
                                        getStrutsInfo(),
                                        getServletContext()) != null) {
                            processStrutsAction(
                                    portletRequest, actionName);
                        } else {
                            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                                s_traceLogger.text(
                                        WpsStrutsTraceLogger.TRACE,
                                        METHOD_NAME,
                                        "ActionMapping was not found");
                            }
                        }
                    } catch (PortletException e) {
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                            s_traceLogger.text(
                                    WpsStrutsTraceLogger.TRACE,
                                    METHOD_NAME,
                                    "send message did not work ",
                                    e);
                        }

                        throw e;
                    }
                }

            } else
                    if (actionName
                            .startsWith("spf_strutsForward")) {
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                            s_traceLogger.text(
                                    WpsStrutsTraceLogger.TRACE,
                                    METHOD_NAME,
                                    "we have a forward message!");
                        }
                        try {
                            final int len = "spf_strutsForward".length();
                            actionName =
                                   WpsStrutsUtil.getActionFromForward(actionName
                                            .substring(len), getServletContextWrapper(),
                                           portletRequest);
                            // A forward that resolves to nothing is traced and ignored.
                            if (actionName != null) {
                                // process the action the forward points to
                                processStrutsAction(
                                        portletRequest,
                                        actionName);
                            } else {
                                if (s_traceLogger
                                        .isLogging(WpsStrutsTraceLogger.TRACE)) {
                                    s_traceLogger.text(
                                            WpsStrutsTraceLogger.TRACE,
                                            METHOD_NAME,
                                            "ForwardConfig was not found");
                                }
                            }
                        } catch (PortletException e) {
                            if (s_traceLogger
                                    .isLogging(WpsStrutsTraceLogger.TRACE)) {
                                s_traceLogger.text(
                                        WpsStrutsTraceLogger.TRACE,
                                        METHOD_NAME,
                                        "Forward Key did not work ",
                                        e);
                            }

                            throw e;
                        }
                    }

        } else
            if (message instanceof IStrutsPortletMessage) {
                IStrutsPortletMessage strutsMessage =
                        (IStrutsPortletMessage)message;
                boolean processMessage = true;

                // check for the concrete portlet name parameter
                String fullname = strutsMessage.getConcretePortletName();
                // The name is checked through the same query form that action messages use, so a
                // message for another concrete portlet is skipped.
                if (fullname != null) {
                    processMessage =
                            WpsStrutsUtil.matchConcretePortletName(
                                    portletRequest,
                                    "spf_concreteName"
                                    		+ "="
                                            + fullname);
                }

                if (processMessage) {

                    // The attribute is put on the request before the action runs, so the action
                    // can read it under spf_MessageAttribute.
                    Object attr = strutsMessage.getAttribute();
                    if (attr != null) {
                        portletRequest.setAttribute(
                                "spf_MessageAttribute",
                                attr);
                    }

                    // A named action takes precedence. The forward is resolved only when no action
                    // is given, and if neither yields a path nothing runs.
                    String next = strutsMessage.getStrutsAction();
                    if (next != null) {
                        processStrutsAction(
                                portletRequest, next);
                    } else {
                        next =
                               WpsStrutsUtil.getActionFromForward(strutsMessage
                                        .getStrutsForward(),  getServletContextWrapper(),
                                       portletRequest);
                        if (next != null) {
                            processStrutsAction(
                                    portletRequest, next);
                        }
                    }

                }

            } else {
                //   ignore this, not a message we handle

                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "Message was not a DefaultPortletMessage");
                }

            }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }

    }

    /**
     * Collects welcome file names from four sources in a fixed order: portlet settings, portlet
     * context attributes, context init parameters and the web application. Only names starting
     * with "welcome_file", such as "welcome_file1", count in the first three sources. Duplicates
     * are kept, and within each source the order is that of its enumeration.
     */
    protected List getWelcomeFileList(ServletContext servletContext, 
    		PortletContext portletContext,
            PortletRequest portletRequest) {
		final String METHOD_NAME = "getWelcomeFileList";

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.entry(
					WpsStrutsTraceLogger.TRACE,
					METHOD_NAME);
		}

		List fileNames = new ArrayList();

		// get the portlet settings
		PortletSettings portletSettings =
				portletRequest.getPortletSettings();

		String attributeName = null;
		Enumeration enumeration =
				portletSettings.getAttributeNames();
		while (enumeration.hasMoreElements()) {
			attributeName = (String)enumeration.nextElement();
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(
						WpsStrutsTraceLogger.TRACE,
						METHOD_NAME,
						"found attribute " + attributeName);
			}

			// The value is added as stored. saveWelcomeFileCommand later casts each entry to
			// String.
			if (attributeName.startsWith("welcome_file")) {
				fileNames.add(
						portletSettings.getAttribute(attributeName));
			}
		}

		// get the portlet context
		enumeration = portletContext.getAttributeNames();
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.text(
					WpsStrutsTraceLogger.TRACE,
					METHOD_NAME,
					"get attribute name");
		}
		while (enumeration.hasMoreElements()) {
			attributeName = (String)enumeration.nextElement();
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(
						WpsStrutsTraceLogger.TRACE,
						METHOD_NAME,
						"found attribute " + attributeName);
			}

			if (attributeName.startsWith("welcome_file")) {
				fileNames.add(portletContext.getAttribute(attributeName));
			}
		}

		// get init names
		String initName = null;
		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.text(
					WpsStrutsTraceLogger.TRACE,
					METHOD_NAME,
					"get init parameter name");
		}
		enumeration = portletContext.getInitParameterNames();
		while (enumeration.hasMoreElements()) {
			initName = (String)enumeration.nextElement();
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
				s_traceLogger.text(
						WpsStrutsTraceLogger.TRACE,
						METHOD_NAME,
						"found init parameter " + initName);
			}

			if (initName.startsWith("welcome_file")) {
				fileNames.add(
						portletContext.getInitParameter(initName));
			}
		}

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.text(
					WpsStrutsTraceLogger.TRACE,
					METHOD_NAME,
					"get welcome file list");
		}

		// get the welcome file list
		Vector vector = getWelcomeFileList(servletContext);
		// A null result from both lookups simply adds nothing.
		if (vector != null) {
			for (Iterator i = vector.iterator(); i.hasNext();) {
				Object welcome = i.next();
				fileNames.add(welcome);
			}
		}

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.text(
					WpsStrutsTraceLogger.TRACE,
					METHOD_NAME,
					"dump welcome file list");
			for (Iterator i = fileNames.iterator(); i.hasNext();) {
				Object welcome = i.next();
				s_traceLogger.text(
						WpsStrutsTraceLogger.TRACE,
						METHOD_NAME,
						"-->" + '"' + welcome + '"');
			}
		}

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.exit(
					WpsStrutsTraceLogger.TRACE,
					METHOD_NAME);
		}

		return fileNames;
	}

    /**
     * Tries the base implementation's static getWelcomeFileList first, then the same-named method
     * on the web application class, invoked on the given context object. Both are looked up on
     * every call. If both fail it returns null.
     */
    protected Vector getWelcomeFileList(ServletContext servletContext) {
		final String METHOD_NAME = "getWelcomeFileList";

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
			s_traceLogger.entry(
					WpsStrutsTraceLogger.TRACE,
					METHOD_NAME);
		}

		// get the welcome file list
		Vector vector = null;
		try {
            Class baseImplUtil = Class.forName(BASE_IMPL_CLASS_NAME);
            Method getWelcomeFileList =
                    baseImplUtil
                            .getMethod(
                                    "getWelcomeFileList",
                                    new Class[]{ServletContext.class});

            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        METHOD_NAME,
                        "getting welcome file list using BaseImplUtil");
            }
            // Invoked statically with a null target. The result is cast to Vector, so a different
            // return type also lands in the catch.
            vector =
                    (Vector)getWelcomeFileList.invoke(
                            null, new Object[]{servletContext});
        } catch (Exception ex) {
            // ok, just couldn't find the method
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        METHOD_NAME,
                        "Could not find BaseImplUtil.getWelcomeFileList ",
                        ex);
            }

            // fall back to the welcome file names of the webapp
           try {
               // Works only if the context object is an instance of that class; otherwise invoke
               // throws, the failure is swallowed and the result stays null.
               Class wsClass =
                       Class.forName("com.ibm.servlet.engine.webapp.WebApp");
               Method getWelcomeFiles =
                       wsClass.getMethod("getWelcomeFileList",new Class[]{});
               if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                   s_traceLogger.text(
                           WpsStrutsTraceLogger.TRACE,
                           METHOD_NAME,
                           "getting welcome file list using WebApp");
               }
               vector =
                       (Vector)getWelcomeFiles.invoke(servletContext,new Object[0]);
           } catch (Exception ex2) {
               // ok, just couldn't find the method
           }
       }

     if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
         s_traceLogger.exit(
                 WpsStrutsTraceLogger.TRACE,
                 METHOD_NAME);
     }
     return vector;
   }

     /**
      * Wraps the PortletRequest using the base implementation, if it is
      * available, and sets the maximum action chaining count.
      */
     protected PortletRequest createPortletRequestWrapper(
             PortletRequest portletRequest) {
        final String METHOD_NAME =
                "createPortletRequestWrapper";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }

        // The original request is returned unchanged when no wrapper method was found or wrapping
        // fails.
        PortletRequest wrapper = portletRequest;

        // *** We need to check if the MaxActionCount is set, we have to default it if it isn't here
        // check the portlet setting, the default is 30
        PortletSettings portletSettings =
                portletRequest.getPortletSettings();
        // The limit is stored on the unwrapped request before wrapping. For example a missing
        // value or "true" gives 30, "12" gives 12, and "abc" sets nothing and is only traced.
        String value =
                portletSettings
                        .getAttribute("max.action.chaining");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "checkMaxActionChaining is " + value);
        }

        if (value != null) {
            if (value.equalsIgnoreCase("true")) {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "checkMaxActionChaining is the default count");
                }
                portletRequest.setAttribute(
                        WpsStrutsPortlet.SPF_MAX_LOOP_COUNT,
                        s_defaultChainingCount);
            } else {
                try {
                    portletRequest.setAttribute(
                            WpsStrutsPortlet.SPF_MAX_LOOP_COUNT,
                            new Integer(value));
                } catch (NumberFormatException ex) {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                        s_traceLogger.text(
                                WpsStrutsTraceLogger.TRACE,
                                METHOD_NAME,
                                "max count is not an integer");
                    }
                }
            }
        } else {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        METHOD_NAME,
                        "set checkMaxActionChaining to the default count");
            }
            portletRequest.setAttribute(
                    WpsStrutsPortlet.SPF_MAX_LOOP_COUNT,
                    s_defaultChainingCount);
        }

        // The wrapper is created on every call, so a request that is already a wrapper gets
        // wrapped again.
        if (BaseImplUtil_createRequestWrapper != null) {
            try {
                wrapper =
                        (PortletRequest)BaseImplUtil_createRequestWrapper.invoke(
                                null,
                                new Object[]{portletRequest});

                // Only "true" or "false", ignoring case, changes the wrapper's protection; any
                // other value leaves its default.
                value =
                        portletSettings.getAttribute("security.css.protection");
                if ("false".equalsIgnoreCase(value)) {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                        s_traceLogger.text(
                                WpsStrutsTraceLogger.TRACE,
                                METHOD_NAME,
                                "security.css.protection value is false");
                    }
                    if (IStrutsPortletRequestWrapper_setSecurityCssProtection != null) {
                        try {
                            IStrutsPortletRequestWrapper_setSecurityCssProtection.invoke(
                                    wrapper,
                                    new Object[]{
                                            new Boolean(
                                                    false)});
                            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                                s_traceLogger.text(
                                        WpsStrutsTraceLogger.TRACE,
                                        METHOD_NAME,
                                        "set the security css protection to false");
                            }
                        } catch (Exception ex) {
                        }
                    }
                } else
                        if ("true".equalsIgnoreCase(value)) {
                            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                                s_traceLogger.text(
                                        WpsStrutsTraceLogger.TRACE,
                                        METHOD_NAME,
                                        "security.css.protection value is true");
                            }
                            if (IStrutsPortletRequestWrapper_setSecurityCssProtection != null) {
                                try {
                                    IStrutsPortletRequestWrapper_setSecurityCssProtection
                                            .invoke(
                                                    wrapper,
                                                    new Object[]{
                                                            new Boolean(
                                                                    true)});
                                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                                        s_traceLogger.text(
                                                WpsStrutsTraceLogger.TRACE,
                                                METHOD_NAME,
                                                "set the security css protection to true");
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }

            } catch (Exception e) {
            }
        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }

        return wrapper;
    }

    /**
     * Runs the given struts action through a wrapped request.
     */
    public void processStrutsAction(PortletRequest portletRequest,
            String strutsAction) throws PortletException {
        try {
            // The request is wrapped here, then wrapped again in processActionPerformed, so the
            // chaining attribute is written twice.
            PortletRequest wrapper =
                    createPortletRequestWrapper(portletRequest);

            Map params = new HashMap();
            params.put(
                    "spf_strutsAction",
                    strutsAction);

            // The action is added as the spf_strutsAction parameter, which the PathData built in
            // processActionPerformed reads as the struts path.
            BaseImplUtil.addParameters(wrapper, params);

            processActionPerformed(wrapper);
        } catch (Exception ex) {
            // Every exception is wrapped, including a PortletException, so callers get a new
            // PortletException that carries the original as its cause.
            throw new PortletException(ex.getMessage(),ex);
        }

    }

    public void processAction(PortletRequest portletRequest,
            String strutsAction) {
        try {
            // Same as processStrutsAction, but every PortletException is swallowed, so callers get
            // no signal of failure.
            processStrutsAction(portletRequest, strutsAction);
        } catch (PortletException ex) {
            // ignored
        }

    }

    /**
     * Static, since it uses only the static reflective handle. It does nothing when the setup
     * method was not found, and any error from the call is swallowed.
     */
    protected static void setupBase(PortletRequest wrapper,
            PortletResponse wrappedPSR,
            PortletConfig portletConfig) {
        // call to setup the wrapper with the pseudo response for
        // calling helper and such
        if( BaseImplUtil_setup!=null ) {
            try {
                BaseImplUtil_setup.invoke(
                        null,
                        new Object[]{wrapper,
                                wrappedPSR,
                                portletConfig});
            } catch (Exception ex) {
                // ignored
            }
        }

    }

    protected void processLocale(PortletRequest request) {
        final String METHOD_NAME = "processLocale";

        Locale locale = request.getLocale();

        // The session is written only when the request locale is non-null and differs from the one
        // stored, so repeated requests in the same locale do no write.
        if (locale != null
                && !locale.equals(
                        request.getSession().getAttribute(
                                "org.apache.struts.action.LOCALE"))) {
            HttpSession session = request.getSession();

            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        METHOD_NAME,
                        " Setting user locale '" + locale + "'");

            }

            session.setAttribute("org.apache.struts.action.LOCALE", locale);
        }

    }

    public long getLastModified(PortletRequest portletRequest) {
        final String METHOD_NAME = "getLastModified";

        // Starts from the adapter's default and replaces it with the saved command's time only
        // when LastModifiedSupported is on and that command is a WpsStrutsViewCommand.
        long lastModified = super.getLastModified(portletRequest);

        // if last modified is supported, take the time from the saved command
        if (m_lastModifiedSupported) {
            try {
                IViewCommand command =
                        WpsStrutsUtil.getCommand(portletRequest);

                if (command != null
                        && command instanceof WpsStrutsViewCommand) {
                    lastModified =
                            ((WpsStrutsViewCommand)command)
                                    .getLastModified(portletRequest);
                }
            } catch (PortletException ex) {
                // ignore, use the super...
            }
        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            Date date = new Date(lastModified);
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "lastModified is " + date.toString());
        }

        return lastModified;
    }

    protected void setupRenderPhase(PortletRequest portletRequest) {
        final String METHOD_NAME = "setupRenderPhase";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }


        // Runs independently of the processing phase flag. A failed reflective call is traced and
        // rendering goes on.
        if (m_hideParamsInRender
                && IStrutsPortletRequestWrapper_setRedirected != null) {
            try {
                IStrutsPortletRequestWrapper_setRedirected.invoke(
                        portletRequest, new Object[]{Boolean.TRUE});
            } catch (Exception ex) {
                // something had prevented this one
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                   s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "error calling setRedirected "
                                    + ex.toString());
                }

            }

        }

        // The attribute is set even when the wrapper methods are missing, so code that only reads
        // the attribute still sees the phase.
        if (m_processingPhaseSupported) {
            portletRequest.setAttribute(
                    SPF_PROCESSING_PHASE,
                    "RenderPhase");

            if (IStrutsPortletRequestWrapper_setProcessingPhase != null) {
                try {
                    IStrutsPortletRequestWrapper_setProcessingPhase.invoke(
                            portletRequest,
                            new Object[]{IStrutsPortletRequestWrapper_RENDER_PHASE});
                } catch (Exception ex) {
                    // something had prevented this one
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                       s_traceLogger.text(
                                WpsStrutsTraceLogger.TRACE,
                                METHOD_NAME,
                                "error calling setProcessingPhase "
                                        + ex.toString());
                    }

                }

            }

            // reset the parameters
            if (IStrutsPortletRequestWrapper_resetParameters != null) {
                // Parameters are reset only inside the processing phase branch, after the phase is
                // set.
                try {
                    IStrutsPortletRequestWrapper_resetParameters.invoke(
                            portletRequest, new Object[]{});
                } catch (Exception ex) {
                    // something had prevented this one
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                       s_traceLogger.text(
                                WpsStrutsTraceLogger.TRACE,
                                METHOD_NAME,
                                "error calling resetParameters "
                                        + ex.toString());
                    }

                }
            }

        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }

    }

    protected void setupRequestPhase(PortletRequest portletRequest) {
        final String METHOD_NAME = "setupRequestPhase";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }



        // Marks only the phase. Unlike setupRenderPhase it neither resets parameters nor marks a
        // redirect.
        if (m_processingPhaseSupported) {
            portletRequest.setAttribute(
                    SPF_PROCESSING_PHASE,
                    "RequestPhase");

            if (IStrutsPortletRequestWrapper_setProcessingPhase != null) {
                try {
                    IStrutsPortletRequestWrapper_setProcessingPhase.invoke(
                            portletRequest,
                            new Object[]{
                                IStrutsPortletRequestWrapper_REQUEST_PHASE});
                } catch (Exception ex) {
                    // something had prevented this one
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                        s_traceLogger.text(
                                WpsStrutsTraceLogger.TRACE,
                                METHOD_NAME,
                                "error calling setProcessingPhase");
                     }

                }
            } else {
                if( s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "Could not call setProcessingPhase, null");
                }
            }

        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }

    }

    /**
     * Traces whether the commons logging factory is set through the
     * system property.
     */
    public void setCommonsLogFactory() {
        // Only traces. Because the static initializer removed this property when the class loaded,
        // a non-null value here means it was set again afterwards.
        String commonsLogFactory = System.getProperty("org.apache.commons.logging.LogFactory");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    "setCommonsLogFactory",
                    "System property logging impl: " + commonsLogFactory);
        }
        if( commonsLogFactory!=null ) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        "setCommonsLogFactory",
                        "The logging implementation class has been set to " +
                        commonsLogFactory +
                        " using the System property " +
                        "org.apache.commons.logging.LogFactory. " +
                        "Versions of the SPF prior to WPS 5.1 set " +
                        "the implementation class using this System " +
                        "property. The implementation class set in " +
                        "commons-logging.properties for this portlet " +
                        "will not be used.");
            }
        }
    }

    /**
     * Gets the servlet context, wrapped in a namescoped servlet context
     * if the NamescopeServletContext init parameter is true.
     */
    protected ServletContext getServletContextWrapper(PortletConfig portletConfig,
            ServletContext servletContext) {
        // The NamescopeServletContext parameter is matched case-insensitively against "true"; any
        // other value leaves the flag as it is.
        final String METHOD_NAME = "getServletContextWrapper";

        // WrappedServletContext
        ServletContext servletContextWrapper = servletContext;
        String namescopeServletContext =
                portletConfig.getInitParameter("NamescopeServletContext");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "Namescope ServletContext is " + namescopeServletContext);
        }
        if (namescopeServletContext != null
                && "true".equalsIgnoreCase(namescopeServletContext)) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(
                        WpsStrutsTraceLogger.TRACE,
                        METHOD_NAME,
                        "namescopeServletContext");
            }

            m_namescopeServletContext = true;
        }

        // When the flag is set, the raw context is wrapped with the portlet config, and init then
        // passes that wrapper everywhere a context is needed.
        if (m_namescopeServletContext) {
            servletContextWrapper =
                    new ServletContextWrapper(servletContext, portletConfig);
        }

        return servletContextWrapper;
    }

    protected void initCommandManagerPlugin(PortletConfig config) {
         final String METHOD_NAME = "initPlugin";

         if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
             s_traceLogger.entry(
                     WpsStrutsTraceLogger.TRACE,
                     METHOD_NAME);
         }

         // The parameter is optional; without it no plugin is created and destroy does nothing.
         String pluginClass = config.getInitParameter( "CommandManagerPlugin" );
         if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
             s_traceLogger.text(
                     WpsStrutsTraceLogger.TRACE,
                     METHOD_NAME,
                     "command manager plugin is " + pluginClass);
         }

         if( pluginClass!=null ) {
             try {
                 // RequestUtils.applicationClass loads the class the way Struts loads application
                 // classes, and newInstance needs an accessible no-argument constructor.
                 Class clazz = RequestUtils.applicationClass(pluginClass);
                 Object plugin = clazz.newInstance();
                 // An instance that is not a PlugIn is dropped without any trace.
                 if( plugin instanceof PlugIn ) {
                     if( s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                         s_traceLogger.text(
                                 WpsStrutsTraceLogger.TRACE,
                                 METHOD_NAME,
                                 "class name is a org.apache.struts.action.Plugin");
                     }

                     PlugIn pluginInst = (PlugIn)plugin;
                     // The field is set before the plugin's init, so destroyCommandManagerPlugin
                     // finds this instance even if its init throws.
                     m_commandManagerPlugin = pluginInst;
                         // The plugin gets the started action servlet and a null module config, so
                         // it must not depend on a module config.
                         pluginInst.init(getActionServlet()
                             , null);
                 }
             }catch( ClassNotFoundException ex ) {
                 // Class, construction, access and servlet errors are only traced. A runtime
                 // exception from the plugin is not caught here and reaches the caller.
                 if( s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                     s_traceLogger.text(
                             WpsStrutsTraceLogger.TRACE,
                             METHOD_NAME,
                             "Could not find plugin class "+pluginClass);
                 }
             }catch( InstantiationException ex ) {
                 if( s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                     s_traceLogger.text(
                             WpsStrutsTraceLogger.TRACE,
                             METHOD_NAME,
                             "Could not instantiate plugin class "+pluginClass);
                 }
             }catch( IllegalAccessException ex ) {
                 if( s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                     s_traceLogger.text(
                             WpsStrutsTraceLogger.TRACE,
                             METHOD_NAME,
                             "Illegal Access Exception for plugin class "+pluginClass);
                 }
             }catch( ServletException ex ) {
                 if( s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                     s_traceLogger.text(
                             WpsStrutsTraceLogger.TRACE,
                             METHOD_NAME,
                             "Servlet Exception for plugin class "+pluginClass);
                 }
             }
         }

         if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
             s_traceLogger.exit(
                     WpsStrutsTraceLogger.TRACE,
                     METHOD_NAME);
         }
     }

    /**
     * Destroys the instance that init set up, or a new instance of the same class when init kept
     * none. Failures are only traced.
     */
    protected void destroyCommandManagerPlugin(PortletConfig config) {
        final String METHOD_NAME = "destroyPlugin";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }

        String pluginClass = config.getInitParameter( "CommandManagerPlugin" );
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME,
                    "command manager plugin is " + pluginClass);
        }

        // Uses the same init parameter as initCommandManagerPlugin, so renaming it must change
        // both methods.
        if( pluginClass!=null ) {
            try {
                Class clazz = RequestUtils.applicationClass(pluginClass);
                // Reuses the instance kept by init when there is one. Otherwise, for example when
                // init never reached its plugin step, a new instance of the class is destroyed.
                Object plugin = m_commandManagerPlugin != null ? m_commandManagerPlugin : clazz.newInstance();
                if( plugin instanceof PlugIn ) {
                    if( s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                        s_traceLogger.text(
                                WpsStrutsTraceLogger.TRACE,
                                METHOD_NAME,
                                "class name is a org.apache.struts.action.Plugin");
                    }

                    PlugIn pluginInst = (PlugIn)plugin;
                    // A runtime exception from the plugin's destroy is not caught here, so it
                    // propagates out of destroy before the action servlet is destroyed.
                    pluginInst.destroy();
                }
            }catch( ClassNotFoundException ex ) {
                if( s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "Could not find plugin class "+pluginClass);
                }
            }catch( InstantiationException ex ) {
                if( s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "Could not instantiate plugin class "+pluginClass);
                }
            }catch( IllegalAccessException ex ) {
                if( s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(
                            WpsStrutsTraceLogger.TRACE,
                            METHOD_NAME,
                            "Illegal Access Exception for plugin class "+pluginClass);
                }
            }
        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(
                    WpsStrutsTraceLogger.TRACE,
                    METHOD_NAME);
        }
    }
}
