package com.ibm.wps.portlets.struts;

import com.ibm.portal.struts.action.IStrutsPrepareRender;
import com.ibm.wps.portlets.struts.plugins.ViewCommandFactory;
import com.ibm.wps.struts.action.NotImplementedForward;
import com.ibm.wps.struts.action.StrutsAction;
import com.ibm.wps.struts.action.StrutsActionForward;
import com.ibm.wps.struts.common.ModuleContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.User;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.RequestProcessor;
import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.ExceptionConfig;
import org.apache.struts.config.ForwardConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.upload.MultipartRequestWrapper;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.RequestUtils;

/**
 * This is a class that extends the out of the box Struts RequestProcessor.
 * The inheritance and extension of the processing in the RequestProcessor is needed to execute
 * the extensions for Struts in Portal.
 * <p>
 * This Request Processor is picked up by the Struts framework using the controller element
 * in the Struts configuration.
 * To override the Request Processor, one must specify it in a Struts configuration as follows:
 * 
 * <pre>
 *  &lt;controller processorClass="com.ibm.wps.portlets.struts.WpsRequestProcessor"/&gt;
 * </pre>
 * 
 */
public class WpsRequestProcessor extends RequestProcessor {
	  private static final String COPYRIGHT = 
           "Licensed Materials - Property of Example Corp, " 
         + "5724-B88, " 
         + "(C) Copyright Example Corp. 2002 - All Rights " + "reserved.";
   protected static MessageResources messages = WpsStrutsUtil.getSPFDefaultMessageResources(); 
   private PortletContext m_portletContext = null; 
   protected static Log log =
      LogFactory.getLog(WpsRequestProcessor.class);
   private ServletContext m_servletContext; 
   private WpsStrutsInfo m_strutsInfo; 
   private String m_modulePrefix; 
   private ModuleContext m_moduleContext; 
 
  /**
    * Overriding the processMultipart to determine if the request is of type multipart/form-data and
    * return a wrapped multipart request wrapper of Portal type.
    *
    * @param request HttpServletRequest - the servlet request to process
    * @return HttpServletRequest - the wrapped Portal multipart request wrapper
    */ 
   protected HttpServletRequest processMultipart(HttpServletRequest request) { 
      // Only POST requests with a multipart/form-data content type are wrapped; all others are
      // returned unchanged.
      if ( !"POST".equals(request.getMethod()) ) { 
         return request; 
      }
      String contentType = request.getContentType(); 
      // startsWith is used because the header carries parameters after the type, such as the
      // boundary.
      if ( contentType == null || !contentType.startsWith("multipart/form-data") ) { 
         return request; 
      }
      return new WpsMultipartRequestWrapper(request); 
   }

   /**
    * Initializes the processor for the given servlet and module, remembering the module prefix,
    * the portlet context, the Struts info and the module context.
    * @param servlet - the action servlet
    * @param config - the module configuration
    *
    * @exception ServletException - if the superclass initialization fails
    */
   public void init(ActionServlet servlet, ModuleConfig config) throws ServletException {
      final String methodName = "WpsRequestProcessor.init"; 
      if ( log.isDebugEnabled() ) { 
         log.debug("entry - " + methodName); 
      }
      m_modulePrefix = config.getPrefix(); 
      // The portlet context and the Struts info stay null when the servlet is not of the matching
      // type.
      if ( servlet instanceof PortletInfoSupplier ) { 
         m_portletContext = ((PortletInfoSupplier)servlet).getPortletContext(); 
      }
      if ( log.isDebugEnabled() ) { 
         log.debug("portletContext is " + m_portletContext); 
      }
      setServletContext(servlet.getServletContext()); 
      if ( servlet instanceof WpsActionServlet ) { 
         m_strutsInfo = ((WpsActionServlet)servlet).getStrutsInfo(); 
      }
      m_moduleContext = new ModuleContext(servlet, config); 
      if ( log.isDebugEnabled() ) { 
         log.debug(" strutsInfo is " + m_strutsInfo); 
      }
      super.init(servlet, config); 
      if ( log.isDebugEnabled() ) { 
         log.debug("exit"); 
      }
   }

   protected ModuleContext getModuleContext() { 
      return m_moduleContext; 
   }

   /**
    * Create a new ActionForward instance and return it, given an Action instance that we have
    * already created, the ActionMapping we are operating with, and the incoming request and response.
    * <p>
    * If the action is a new portal StrutsAction, then execute it by passing the portlet
    * versions of the request and response.
    * <p>
    * Any exception raised while executing the action is handed to processException.
    *
    * @param request HttpServletRequest - current http servlet request
    * @param response HttpServletResponse - current http servlet response
    * @param action  Action - the action instance processing this request
    * @param form ActionForm - the form bean for this request, if any
    * @param mapping ActionMapping - the action mapping to use
    * @throws IOException - Used for sendError
    * @throws ServletException - Used for sendError
    * @return ActionForward - the ActionForward instance describing where and how control should be forwarded
    *
    */
   protected ActionForward processActionPerform(HttpServletRequest request, 
                                                HttpServletResponse response, Action action, 
                                                ActionForm form, ActionMapping mapping) throws IOException, ServletException {
        ActionForward forward = null;
         
        try {
            // check for the number of times of action chaining
            // if the count exceeds the max number of times, the chaining is aborted
            Integer maxCount = (Integer)request.getAttribute("spf_MaxLoopCount");
            // Chaining is limited only when a maximum has been placed in the request. The counter
            // lives in a request attribute, so every action performed within the same request adds
            // one. With a maximum of 3, the fourth chained action sees a count of 4 and is
            // aborted.
            if ( maxCount != null ) {
               Integer currentCount = null;
               Integer count = (Integer)request.getAttribute("spf_LoopCount");
               if ( log.isDebugEnabled() ) {
                    log.debug("check the number of times of action chaining.");
                }
               if ( count == null ) {
               	  currentCount = new Integer(1);
               } else {
                  currentCount = new Integer(count.intValue() + 1);
                }
               if ( log.isDebugEnabled() )
               { 
                  log.debug("current count is " + currentCount + " and max count is " + 
                     maxCount.toString()); }
               // The new count is stored before the comparison, so it stays recorded even when
               // this action is rejected.
               request.setAttribute( "spf_LoopCount",currentCount );
               if ( currentCount.compareTo(maxCount) > 0) {
                  if ( log.isDebugEnabled() ) {
                     log.debug("count has been exceeded"); }
                  // Thrown inside the try block, so it reaches processException like any failure
                  // of the action itself.
                  throw new MaxChainingExceededException();
                }
            }
            // StrutsAction variants are tried in order: portlet request and response, portlet
            // request only, then servlet request and response. A NotImplementedForward result
            // means that variant is not overridden, so the next one is tried. A plain Struts
            // Action only ever receives the servlet objects.
            if (action instanceof StrutsAction) {
                PortletRequest pReq = WpsStrutsUtil.getPortletRequest(request);
                PortletResponse pRes = WpsStrutsUtil.getPortletResponse(response, request);
                forward = ((StrutsAction)action).execute(mapping, form, pReq, pRes);
                if (forward instanceof NotImplementedForward) {
                    forward = ((StrutsAction)action).execute(mapping, form, pReq);
                    if (forward instanceof NotImplementedForward) {
                        forward = ((StrutsAction)action).execute(mapping, form, request, response);
                    }
                }
            }
            else {
                forward = action.execute(mapping, form, request, response);
            }
        }
        catch (Exception ex) {
            // pass exception to next method 
            forward = processException(request, response, ex, form, mapping);
                    }
        return forward;
    }

   /**
    * Overriding this method to enable the Portal specific internal forward which is invoked by the
    * doForward methods (doForward and doInternal).  This method is invoked from
    * the RequestProcessor and determines if the ForwardConfig is a StrutsActionForward extension.
    * Redirects are not supported and are processed as forwards.
    * @param  request  The servlet request we are processing
    * @param  response  The servlet response we are creating
    * @param  forward  ForwardConfig that controls where this forward will
    *      send the user
    *
    * @exception  IOException  if an input/output error occurs while forwarding
    * @exception  ServletException  if a servlet exception occurs while
    *      processing this request
    */
   protected void processForwardConfig(HttpServletRequest request, HttpServletResponse response,
                                       ForwardConfig forward) throws IOException, ServletException {
      final String methodName = "WpsRequestProcessor.processForwardConfig"; 
      if ( log.isDebugEnabled() ) { 
         log.debug(methodName); }
      if ( forward != null ) {
         String path = forward.getPath(); 
         // The redirect flag is only logged; redirects are dispatched like forwards below.
         if ( forward.getRedirect() && log.isDebugEnabled() ) {
            log.debug(
               "Processing a redirect for path '" + path 
                  + "' as a forward. Redirects not supported in Portal"); }
         // Set before dispatching, so the target of the forward can see the marker.
         if ( forward instanceof StrutsActionForward 
              && ((StrutsActionForward)forward).getRemoveOnModeChange() ) {
            request.setAttribute(
               "RemoveOnModeChange", "true"); 
         }
         // Context-relative paths already carry their module prefix and are passed on unchanged.
         // When that prefix names another module, the module is selected first, so the target
         // resolves against its own configuration. Module-relative paths get a module prefix
         // added. Paths without a leading slash are dispatched as they are.
         if ( path.startsWith("/") ) {
            if ( forward.getContextRelative() ) {
               String forwardPrefix = WpsStrutsUtil.getPrefixFromPath(path, request); 
               if ( !forwardPrefix.equals(m_modulePrefix) ) {
                  RequestUtils.selectModule(forwardPrefix, request, m_servletContext); 
                  doForward(path, request, response);
               } else {
                  doForward(path, request, response); 
               }
            } else if ( !m_modulePrefix.equals(WpsStrutsUtil.getModuleConfig(request).getPrefix()) )
            { 
               // When another module has been selected on this request, its prefix is used instead
               // of this processor's own prefix.
               doForward(
                  WpsStrutsUtil.getModuleConfig(request).getPrefix() + path, request, response); 
            } else {
               // With module prefix "/admin", the path "/edit.do" becomes "/admin/edit.do".
               doForward(m_modulePrefix + path, request, response); 
            }
         } else {
            doForward(
               path, request, response); 
         }
      } else {
         if ( log.isDebugEnabled() ) {
            log.debug("forward is null"); }
         } 
      if ( log.isDebugEnabled() ) {
         log.debug("exit - " + methodName); }
   }

   /**
    * Delegates to the Struts exception handling.  If that fails, a configured or non portal
    * exception is logged and rethrown, while a WpsStrutsException is answered with an error response.
    */
   protected ActionForward processException(HttpServletRequest request, HttpServletResponse response,
                                            Exception ex, ActionForm form, ActionMapping mapping)
       throws IOException, ServletException {
      final String methodName = "WpsRequestProcessor.processException"; 
      if ( log.isDebugEnabled() ) { 
         log.debug("entry - " + methodName); }
      // The exception mapping is looked up before delegating, so afterwards it is known whether
      // the ServletException came from a configured handler.
      ExceptionConfig exc = mapping.findException(ex.getClass()); 
      ActionForward forward = null; 
      try {
         forward = super.processException(request, response, ex, form, mapping); }
      catch ( ServletException sx ) {
         // A configured handler failed: its root cause (or itself) is logged and it is rethrown.
         if ( exc != null ) {
            StringWriter sw = new StringWriter(); 
            PrintWriter pw = new PrintWriter(sw); 
            (sx.getRootCause() != null ? sx.getRootCause() : sx).printStackTrace(pw); 
            if ( log.isErrorEnabled() ) {
               log.error("Root cause: " + sw.toString()); }
            throw sx;
         }
         if ( log.isDebugEnabled() ) {
            log.debug("Unhandled Exception: " + ex); }
         // Only a WpsStrutsException is answered with a 500 error response. The returned forward
         // then stays null, so nothing further is dispatched. Any other unhandled exception is
         // logged with its root cause (itself when it has none) and rethrown.
         if ( ex instanceof WpsStrutsException ) {
            response.sendError(
               HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unhandled Exception:" + ex); 
         } else {
            StringWriter sw = new StringWriter(); 
            PrintWriter pw = new PrintWriter(sw); 
            (sx.getRootCause() != null ? sx.getRootCause() : sx).printStackTrace(pw); 
            if ( log.isErrorEnabled() ) {
               log.error("Root cause: " + sw.toString()); }
            throw sx;
         }
      }
      if ( log.isDebugEnabled() ) {
         log.debug("exit - " + methodName); }
      return forward;
   }

   /**
    * Find the path for this request, and return the corresponding ActionMapping (if any).
    * If the action is an IStrutsPrepareRender action and no view action is set in the request,
    * a view command is created and null is returned.
    *
    * @param request HttpServletRequest - current servlet request
    * @param response HttpServletResponse - current servlet response
    * @return ActionMapping - ActionMapping for this request or null if a view command
    * was created for an IStrutsPrepareRender action.
    */
   protected ActionMapping processMapping(HttpServletRequest request, HttpServletResponse response,
                                          String path) throws IOException {
      if ( log.isDebugEnabled() ) {
         log.debug("entry - WpsRequestProcessor.processMapping");
         log.debug(" path is " + path); }
      ActionMapping mapping = super.processMapping(request, response, path);
      // Only mappings that run an action are examined. Mappings with a forward or include
      // attribute are returned unchanged.
      if (mapping != null && mapping.getForward() == null
        && mapping.getInclude() == null)
      {
         // The action is created here, ahead of the usual Struts step, so its type can be tested.
         Action action = processActionCreate(request, response, mapping);
         // A non-null value means a view action is already in progress for this request.
         Object strutsAction = request.getAttribute("spf_StrutsViewAction");
         if (action != null && action instanceof IStrutsPrepareRender )
         {
				if ( log.isDebugEnabled() ) {
					log.debug(" action " + action + " is instanceof IStrutsPrepareRender"); 
				}
				// Prepare-render actions are not executed while no view action is in progress.
				// Instead the current URI is recorded as a view command and null is returned, and
				// a null mapping makes the Struts process() method stop handling this request.
				if ( strutsAction == null ) {
					String newPath = processUri(request, response);
					// processUri yields a module-relative path, so the module prefix is put back
					// in front. For example, "/show.do" in module "/admin" becomes
					// "/admin/show.do".
					if ( moduleConfig != null ) {
                  newPath = moduleConfig.getPrefix() + newPath;
					}
					if ( log.isDebugEnabled() )
					{ 
						log.debug(
							" request attribute StrutsViewAction is null, calling createViewCommand with "
								+ "newPath = "
								+ newPath + " and returning null"); 
					}
					// The flag is present only during createViewCommand and is removed right
					// after, so later processing in the same request does not see it.
					request.setAttribute("IStrutsPrepareRenderAction", Boolean.TRUE);
					WpsStrutsViewCommand viewCommand = WpsStrutsUtil.createViewCommand(newPath, request);
					request.removeAttribute("IStrutsPrepareRenderAction");
					// save the command or set if this is a tile being included.
					String includeTile = (String)request.getAttribute("spf_IncludeTile");
					// During a tile include, the command is left in the request for the including
					// code instead of being saved.
					if ( includeTile != null && includeTile.equals("true") ) {
						if ( log.isDebugEnabled() ) {
							log.debug(" this is an include of a tile. Set the tile command in the request"); }
							request.setAttribute("spf_IncludeTileCommand", viewCommand);
						}
					else {
						try {
							viewCommand.saveCommand(request);}
						catch (PortletException e) {
							// The PortletException is turned into an IOException, the only checked
							// exception this method may throw.
							throw new IOException(); }
					}                        
					if ( log.isDebugEnabled() ) {
						log.debug("exit - WpsRequestProcessor.processMapping returning null");
					}				
					return null;    // indicate that a  view command was created
				}
				else if ( log.isDebugEnabled() ) {
					log.debug(" request attribute StrutsViewAction NOT null");
				}

			}
			else {
				if ( log.isDebugEnabled() ) { 
					log.debug(" action " + action + " NOT instanceof IStrutsPrepareRender"); 
				}
				// An action that cannot prepare a render, reached during a view action, only
				// produces a warning; processing continues.
				if ( strutsAction != null ) {
					if ( log.isWarnEnabled() ) {
						log.warn(
							messages.getMessage("warning.render.action", action)); 
					}
				}
			}
			// The command of such a mapping runs whenever a mapping lookup reaches this point,
			// before the action is performed.
			if (mapping instanceof WpsStrutsCommandActionMapping)
			{
				if ( log.isDebugEnabled() ) {
					log.debug(
						"Executing command of WpsStrutsCommandActionMapping " + mapping);
				}
				((WpsStrutsCommandActionMapping)mapping).execute(request);
			}
		}
		if (log.isDebugEnabled())
		{
			log.debug(
				"exit - WpsRequestProcessor.processMapping returning mapping " + mapping);
		}
		return mapping;
	}

   protected void processNoCache(HttpServletRequest request, HttpServletResponse response) {
      final String methodName = "WpsRequestProcessor.processNoCache"; 
      if ( log.isDebugEnabled() ) { 
         log.debug("entry - " + methodName); 
      }
      if ( moduleConfig.getControllerConfig().getNocache() ) {
      } 
      if ( log.isDebugEnabled() ) {
         log.debug("exit - " + methodName); 
      }
   }

   protected void doForward(String uri, HttpServletRequest request, HttpServletResponse response)
       throws IOException, ServletException {
      final String methodName = "WpsRequestProcessor.doForward"; 
      if ( log.isDebugEnabled() ) { 
         log.debug(
            "entry - " + methodName); 
         log.debug(
            " uri is " + uri); 
      }
      // Every forward from this processor is carried out as an include.
      doInclude(uri, request, response);
      if ( log.isDebugEnabled() )
      { 
         log.debug(
            "exit - " + methodName); 
      }
   }

   protected void doInclude(String uri, HttpServletRequest request, HttpServletResponse response)
       throws IOException, ServletException {
      String methodName = "WpsRequestProcessor.doInclude";
      if ( log.isDebugEnabled() )
      {
         log.debug("entry - " + methodName);
         log.debug(" uri is " + uri);
         log.debug(" request class name is " + request.getClass().getName());
      }
      // the include may be of a multipart request wrapper;
      // in this case, use the request in the MultipartRequestWrapper
      HttpServletRequest req = request;       
      // The underlying request is used so that attributes and nested processing do not go through
      // the multipart wrapper.
      if (req instanceof MultipartRequestWrapper ) {
         if ( log.isDebugEnabled() ) {
            log.debug("we have a multipart request, use the proxied request");
         }
         req = ((MultipartRequestWrapper)request).getRequest();
      }
      // URIs whose path, with the query removed, matches the Struts servlet mapping are new action
      // requests and are processed recursively. Everything else is treated as a view.
      if (WpsStrutsUtil.matchesServletMapping(WpsStrutsUtil.extractUrlWithoutQuery(uri), m_strutsInfo))
      {
         processNewActionUri(uri, req, response, getServletContext());
      }
      else
      {
         // While a view command is being executed, the URI is included directly into the portlet
         // response instead of being recorded as a new command.
         if (req.getAttribute("spf_StrutsViewAction") != null){
            ViewCommandExecutionContext ctx = new ViewCommandExecutionContext(m_portletContext, 
                                                                              m_moduleContext, 
                                                                              getServletContext());
            WpsStrutsUtil.include(uri, WpsStrutsUtil.getPortletRequest(request),
                                  WpsStrutsUtil.getPortletResponse(response, request), ctx);
         }
         else
         {
            ViewCommandFactory factory = ViewCommandFactory.getFactory(m_moduleContext);
            // The factory is created on the first include in this module. The error response
            // formatter is initialized before it.
            if (factory ==  null)
            {
               if ( log.isDebugEnabled() ){
                   log.debug(" command factory needs to be created. ");
               }
               
               
               WpsStrutsUtil.initializeErrorResponseFormatter(moduleConfig, m_moduleContext, servlet);
               WpsStrutsUtil.initializeViewCommandFactory(moduleConfig, m_moduleContext, servlet);
               
            }
            WpsStrutsViewCommand viewCommand = WpsStrutsUtil.createViewCommand(uri, req);
            // save the command or set if this is a tile being included.
            String includeTile = (String)req.getAttribute("spf_IncludeTile");
            // A tile include hands the command back through a request attribute instead of saving
            // it, as processMapping does.
            if ( includeTile != null && includeTile.equals("true") ) {
               if ( log.isDebugEnabled() ) {
                  log.debug("this is an include of a tile. Set the tile command in the request"); }
                  req.setAttribute("spf_IncludeTileCommand", viewCommand);
               }
            else
               {viewCommand.saveCommand(req);}
                        
         }
      }
      if ( log.isDebugEnabled() ) {
         log.debug("exit - " + methodName); }
   }
   
   
   public static void processNewActionUri( String uri, HttpServletRequest req, HttpServletResponse resp, ServletContext context ) 
                                                                     throws IOException, ServletException  {
                                                                        
                                                                                
       final String methodName = "WpsRequestProcessor.processNewActionUri"; 
      if ( log.isDebugEnabled() ) { 
         log.debug("entry - " + methodName); 
         log.debug(" uri is " + uri); 
      }
      // saving old pathdata
      PathData oldPathData = PathData.getPathData(req);
      // setting the module
      RequestUtils.selectModule(WpsStrutsUtil.getPrefixFromPath(uri, req), req, context); 
       
       // The cast requires the request to be a PortletRequest; any other request type fails here
       // with a ClassCastException.
       PathData newPathData = new PathData((PortletRequest)req, oldPathData, uri);         
      if (log.isDebugEnabled()){
         log.debug(" oldPathData is " + oldPathData);
         log.debug(" newPathData is " + newPathData);
      }
      
      if ( log.isDebugEnabled() )
      { 
         log.debug(" calling requestProcessor.request for uri " + uri);
      }


      // Removed so the nested action cannot pick up a tiles definition left in the request by the
      // caller.
      req.removeAttribute("spf_TilesDefinition");    
      // The processor is looked up after selectModule, so it belongs to the module named in the
      // URI. Without one the nested action cannot run and the request fails.
      RequestProcessor rp = WpsStrutsUtil.getRequestProcessor(req, context);
      try {
         if (rp != null)
         {
            rp.process(req, resp); 
         }
         else
         {
            if ( log.isDebugEnabled() ) 
            {
               log.debug("could not find a request processor"); 
            }
            throw new ServletException();
         }
      } finally {
         // restoring old path info, also when the nested action failed
         PathData.restorePathData(req, oldPathData);
      }
      if ( log.isDebugEnabled() ) {
   	    log.debug("exit - " + methodName);
   	}
   }
      
     
 public void setServletContext(ServletContext servletContext) {

   m_servletContext = servletContext;
        }  protected ServletContext getServletContext() {

   return m_servletContext;
        }
public WpsStrutsInfo getStrutsInfo() {

   return m_strutsInfo;
        }
public String getApplicationPrefix() {

   return m_modulePrefix;
        }
/**
 * Return the mapping element for the given path.  If there is none, the mapping marked
 * as unknown is returned, if any.
 *
 * @param request HttpServletRequest - the current request
 * @param response HttpServletResponse - the current response
 * @param path String - the action path
 * @return ActionMapping - the action mapping for this path
 */
 ActionMapping getMapping(HttpServletRequest request ,HttpServletResponse response,String path) throws IOException{
 
		// When no mapping exists for the path, the first mapping flagged as unknown is used. The
		// result is null when there is none. Each config must be an ActionMapping for the casts to
		// succeed.
		ActionMapping mapping = (ActionMapping)moduleConfig.findActionConfig(path);
		if ( mapping == null )
		{
			ActionConfig[] configs = moduleConfig.findActionConfigs();
			for ( int i =0;mapping == null && i< configs.length;i++ ){
				if ( configs[i].getUnknown())
				{
					mapping = (ActionMapping)configs[i];
				}
			} 
		}
 
   return mapping;
        }

 
    /**
	 * Ensure that the user is in one of the required roles for this mapping
	 * (if any).  If security is violated, an HTTP return code of bad request
	 * is returned, and the method returns boolean false.
	 *
	 * @param request The servlet request we are processing
	 * @param response The servlet response we are producing
	 * @param mapping The mapping we are using
	 *
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 */
	protected boolean processRoles(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping)
		throws IOException, ServletException
	{
		// Is this action protected by role requirements?
		boolean granted = false;

		String roles[] = null;
		String principal = null;

		// The principal is only used in log messages. For a PortletRequest, the portal user
		// replaces the remote user, or "anonymous" when there is no user.
		if ( request.getRemoteUser() != null )
			principal = request.getRemoteUser();
			
		if ( request instanceof PortletRequest )
		{
			User user = null; 
			if ( (user = ((PortletRequest)request).getUser()) != null )
				principal = user.getID();
			else
				principal ="anonymous";
		}
			
		// verify the user has the required role(s) to execute the action
		roles = mapping.getRoleNames();
		// A mapping without role names is open to every user.
		if ((roles == null) || (roles.length < 1)) {
			granted = true;
		}
		else
    {
      // check if the getUseGroups is turned on
      boolean useGroups = WpsStrutsUtil.getUseGroupsForAccess();
      // With groups enabled, group membership alone decides and container roles are not consulted.
      if ( useGroups ) {
        if ( log.isDebugEnabled() )
          log.debug("getUseGroupsForAccess is true");
        boolean userInGroup = WpsStrutsUtil.isUserInGroup(roles, request);
        if ( userInGroup ) {
          if ( log.isDebugEnabled() )
            log.debug(" User '" + principal + "' is in group, granting access");
          granted = true;
        }
      }
      else {
        // check to see if the user is in any of the roles
        if ( log.isDebugEnabled() )
          log.debug("getUseGroupsForAccess is false");
        // The loop stops at the first role the user holds.
        for (int i = 0; (i < roles.length) && !granted; i++) {
          if (request.isUserInRole(roles[i])) {
            if ( log.isDebugEnabled() )
            {
              log.debug(" User '" + principal + "' has role '" + roles[i] +
                    "', granting access");
            }

            granted = true;
          }

        }

      }
		}
		if (!granted) {
			if ( log.isDebugEnabled() )
			{
				log.debug(" User '" + principal + "' does not have any required role, denying access");
			}

			// Denial is answered with 400 (bad request). The caller must stop processing when
			// false is returned.
			response.sendError(
					HttpServletResponse.SC_BAD_REQUEST,
					getInternal().getMessage("notAuthorized",mapping.getPath()));

		}
		
		return (granted);
	}
    
    /**
	 * Populate the form bean through the superclass.  If the upload exceeded
	 * the maximum length, the rest of the request input stream is consumed.
	 *
	 * @param request The servlet request we are processing
	 * @param response The servlet response we are producing
	 * @param form The form bean for this request (if any)
	 * @param mapping The mapping we are using
	 *
	 * @exception ServletException if an exception occurs
	 */
    protected void processPopulate(HttpServletRequest request,HttpServletResponse response,
       ActionForm form,ActionMapping mapping)
        throws ServletException
    {
        if ( log.isDebugEnabled() ) {
          log.debug( "processPopulate" ); }
        super.processPopulate(request, response, form, mapping); 

        // If the max length exceeded attribute is set, finish reading the
        // input stream.
        Boolean maxExceeded = (Boolean) request.getAttribute( "org.apache.struts.upload.MaxLengthExceeded" );
        // After an upload exceeded its maximum length, the rest of the body is read and discarded.
        // Read errors are ignored, so the population result stands.
        if ( maxExceeded != null && maxExceeded != false )
        {
          if ( log.isDebugEnabled() )
            log.debug( "processPopulate - maxLengthExceeded" );
          try
          {
            InputStream is = request.getInputStream();
            for (int ib=is.read(); ib!=-1; ib=is.read()) 
               ;
            is = null;
          }
          catch ( Exception e )
          {}         
       }
    }    
      
    /**
	 * Extract and return the URI within our application to which this
	 * request was sent.  If there is no such information available, send
	 * an HTTP bad request error and return <code>null</code>.
	 *
	 * @param request The request we are processing
	 * @param response The response we are creating
	 *
	 * @exception IOException if an input/output error occurs
	 */
	protected String processUri(HttpServletRequest request, HttpServletResponse response) throws IOException {

		// Extract the requested URI
		String path = null;

		// First attempt to retrieve a path from the potential "Servlet
		// Include" attribute
		path = (String)request.getAttribute("javax.servlet.include.path_info");
		// The include attribute takes precedence, so an included request resolves to the included
		// path rather than the outer one.
		if (path == null)
		{
			path = request.getPathInfo();
		}

		// Ok...we have a path so return it
		if (path != null && path.length() > 0 ) {
			if ( log.isDebugEnabled() ) {
				log.debug("processUri returning path from pathInfo " + path); }
		    return (path);
		}
		
		// No path info so now we are probably dealing with a Servlet
		// mapping based on extension
		String servletPath = (String)request.getAttribute("javax.servlet.include.servlet_path");
		
		if ( log.isDebugEnabled() )
		{	
			log.debug("request.getAttribute ( javax.servlet.include.servlet_path ) is " + servletPath); }
		if (servletPath == null) {
			servletPath = request.getServletPath();
			if ( log.isDebugEnabled() )
			{
				log.debug("request.getServletPath: " + servletPath); }
		}

		// Expose the prefix configured for this module
		String prefix = moduleConfig.getPrefix();
		if ( log.isDebugEnabled() ) {
		 	log.debug("prefix: " + prefix); }
		// With extension mapping, the module prefix is stripped. For example, servlet path
		// "/admin/edit.do" with prefix "/admin" yields "/edit.do". A servlet path outside the
		// prefix leads to a 400 error and null.
		if (servletPath.startsWith(prefix)) {
		    path = servletPath.substring(prefix.length());
		    if ( log.isDebugEnabled() )
		    {
		    	log.debug("processUri returning path from servletPath " + path); }
		           return (path);
		}

		if ( log.isErrorEnabled() ) {
			log.error(getInternal().getMessage("processPath", request.getRequestURI()));}
		response.sendError(HttpServletResponse.SC_BAD_REQUEST,
		                     getInternal().getMessage("processPath", request.getRequestURI()));
		return (null);

	}
}
