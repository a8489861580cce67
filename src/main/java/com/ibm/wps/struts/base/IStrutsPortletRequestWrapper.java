package com.ibm.wps.struts.base;

/**
 * The portlet request as the framework wraps it: it knows the processing phase it serves and
 * decides which parameters the portlet sees.
 */
public interface IStrutsPortletRequestWrapper {

    /** The action (request) phase. */
    public static final int REQUEST_PHASE = 1;

    /** The render phase. */
    public static final int RENDER_PHASE = 2;

    /**
     * Sets the phase the request serves.
     */
    void setProcessingPhase(int phase);

    /**
     * Drops the parameters added to the request, and hides the portal's parameters when they
     * belong to an action phase of the same request.
     */
    void resetParameters();

    /**
     * Marks the request as redirected: the portal's parameters are hidden.
     */
    void setRedirected(boolean redirected);

    /**
     * Sets whether parameter values are escaped against cross-site scripting.
     */
    void setSecurityCssProtection(boolean protection);
}
