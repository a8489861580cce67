package shop;

/** Test portlet of the web application's own classes, compiled by the test. */
public class StampPortlet extends com.ibm.wps.portlets.struts.WpsStrutsPortlet {
}
