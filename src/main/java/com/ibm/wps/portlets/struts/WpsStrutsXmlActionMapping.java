package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;

import javax.servlet.http.HttpServletRequest;

/**
 * The WpsStrutsXmlActionMapping class is a WpsStrutsCommandActionMapping subclass that sets up
 * the request attributes used for processing an XML file upon execution of the action.
 *
 * 	Use the following (optional) properties to set additional properties for the XML action handling:
 *			stylesheetUri: The absolute context relative URI that defines the XSL that will be used to
 *				transform the XML.
 *			homeAction: The struts action path to be executed for the home URL.
 * 			homeActionImage: The image being used as the content of the home URL.
 *			homeActionText: The text used for the home URL.
 *
 *
 */
public class WpsStrutsXmlActionMapping extends WpsStrutsCommandActionMapping
{
	/**
	 * The COPYRIGHT constant is used to hold the copyright string.
	 */
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-B88, (C) Copyright Example Corp. 2002 - All Rights reserved.";  // $NON-NLS-1$

	/**
	 * String constant containing the request attribute name for the property used
	 * to designate the absolute URI of the stylesheet to be applied to
	 * the xml file.
	 */
	public static final String STYLESHEET_URI = "wps_struts_stylesheet_uri";      // $NON-NLS-1$

	/**
	 * String constant containing the request attribute name for the property used
	 * to designate the struts action used for the home url.
	 */
	public static final String HOME_ACTION = "wps_struts_stylesheet_homeAction";      // $NON-NLS-1$

	/**
	 * String constant containing the request attribute name for the property used
	 * to designate the text to be used for a home action url.
	 */
	public static final String HOME_ACTION_TEXT = "wps_struts_stylesheet_homeActionText";      // $NON-NLS-1$

	/**
	 * String constant containing the request attribute name for the property used
	 * to designate the image to be used as the content for a home action url.
	 */
	public static final String HOME_ACTION_IMAGE = "wps_struts_stylesheet_homeActionImage";      // $NON-NLS-1$

	/**
	 * xsl uri that is assigned this mapping.
	 */
	private String m_stylesheetUri;
	/**
	 * Struts action that should be used for home button/link
	 */
	private String m_homeAction;
	/**
	 * Text to be used if home button/action is a link
	 */
	private String m_homeActionText;
	/**
	 * Image location to be used if home button/action is an image
	 */
	private String m_homeActionImage;

	/**
	 * The WpsStrutsTraceLogger used for logging error, trace, and debug information.
	 */
	private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(WpsStrutsXmlActionMapping.class);    // $NON-NLS-1$

	/**
	 * Default constructor.
	 */
	public WpsStrutsXmlActionMapping() 
    {
        super();    
    }

	/**
	 * Returns the stylesheetUri.
	 * @return String
	 */
	public String getStylesheetUri() 
    {
        return m_stylesheetUri;
    }

	/**
	 * Sets the stylesheetUri.
	 * @param stylesheetUri The stylesheetUri to set
	 */
	public void setStylesheetUri(String stylesheetUri) 
    {
        m_stylesheetUri = stylesheetUri;
    }

	/**
	 * Return the m_homeAction which is the struts action used for the home url.
	 * @return struts action path
	 */
	public String getHomeAction()
	{
		return m_homeAction;
	}

	/**
	 * Set the home action to be used for the home url.
	 * @param homeAction set home.
	 */
	public void setHomeAction(String homeAction)
	{
		m_homeAction = homeAction;
	}

	/**
	 * Return the image used for the home url
	 * @return image path
	 */
	public String getHomeActionImage()
	{
		return m_homeActionImage;
	}

	/**
	 * Sets the image used for the home url
	 * @param homeActionImage image path
	 */
	public void setHomeActionImage(String homeActionImage)
	{
		m_homeActionImage = homeActionImage;
	}

	/**
	 * Return the configured text to be used for the home url.
	 * @return text to be used for home url
	 */
	public String getHomeActionText()
	{
		return m_homeActionText;
	}

	/**
	 * Sets the text to be used for the home url.
	 * @param homeActionText The text to be used
	 */
	public void setHomeActionText(String homeActionText)
	{
		m_homeActionText = homeActionText;
	}

	/**
	 * Stores the configured stylesheet and home action settings as request attributes.
	 * @param request The servlet request
	 */
	public void execute(HttpServletRequest request) 
    {
        // WpsStrutsViewXmlCommand reads these attributes in its constructor.
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "execute", "entered, stylesheetUri is " + m_stylesheetUri);  // $NON-NLS-1$ $NON-NLS-2$
        }
		// Only non-null properties are copied. For an unset property the view command falls back
		// to its defaults: an empty stylesheet, the portlet's home button URL, and the translated
		// "link.home" text.
		if (m_stylesheetUri != null)
        {
            // This may be an absolute URL or a context-relative path. The view command tries URL
            // parsing first.
            request.setAttribute(WpsStrutsXmlActionMapping.STYLESHEET_URI, m_stylesheetUri);
        }
		if (m_homeAction != null)
		{
			// This Struts action path becomes the encoded spf_strutsAction parameter of the home
			// URI.
			request.setAttribute(WpsStrutsXmlActionMapping.HOME_ACTION, m_homeAction);
		}
		if (m_homeActionImage != null)
		{
			request.setAttribute(WpsStrutsXmlActionMapping.HOME_ACTION_IMAGE, m_homeActionImage);
		}
		if (m_homeActionText != null)
		{
			// This may be a message key. The view command looks it up in the Struts message
			// resources and keeps the text unchanged when no message is found.
			request.setAttribute(WpsStrutsXmlActionMapping.HOME_ACTION_TEXT, m_homeActionText);
		}
	}

}
