package com.ibm.wps.portlets.struts;

/**
 * Test message of a sending portlet: runs /show.do with an attribute, for every portlet.
 */
public class TestStrutsMessage implements IStrutsPortletMessage {

    public Object getAttribute() {
        return "sender";
    }

    public String getConcretePortletName() {
        return null;
    }

    public String getStrutsAction() {
        return "/show.do";
    }

    public String getStrutsForward() {
        return null;
    }

    /** Names no action, so its forward runs. */
    public static class ForwardMessage extends TestStrutsMessage {
        public String getStrutsAction() {
            return null;
        }

        public String getStrutsForward() {
            return "showForward";
        }
    }

    /** Meant for another concrete portlet. */
    public static class OtherPortletMessage extends TestStrutsMessage {
        public String getConcretePortletName() {
            return "OtherPortlet";
        }
    }
}
