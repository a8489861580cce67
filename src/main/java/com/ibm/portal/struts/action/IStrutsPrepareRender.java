package com.ibm.portal.struts.action;

/**
 * Marks an Action that prepares the render of its page. Such an action is not run in the action
 * phase; the request processor records it as the page, and it runs when the page is rendered.
 */
public interface IStrutsPrepareRender {
}
