package com.ibm.wps.struts.action;

import org.apache.struts.action.ActionForward;

/**
 * An ActionForward whose page can be dropped when the portlet mode changes.
 */
public class StrutsActionForward extends ActionForward {

    private boolean m_removeOnModeChange = false;

    public StrutsActionForward() {
        super();
    }

    public StrutsActionForward(String path, boolean removeOnModeChange) {
        super(path);
        m_removeOnModeChange = removeOnModeChange;
    }

    /**
     * Whether the page of this forward is dropped when the mode changes.
     */
    public boolean getRemoveOnModeChange() {
        return m_removeOnModeChange;
    }

    public void setRemoveOnModeChange(boolean removeOnModeChange) {
        m_removeOnModeChange = removeOnModeChange;
    }
}
