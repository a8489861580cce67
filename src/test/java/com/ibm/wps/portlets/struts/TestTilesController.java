/*
 * Each time its definition renders, this Tiles controller puts "note" with the text "Controller
 * ran" into the component context, where the layout can insert it. ViewsTest looks for that text.
 */
package com.ibm.wps.portlets.struts;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ControllerSupport;

/** Test Tiles controller: adds an attribute for the layout. */
public class TestTilesController extends ControllerSupport {

    public void perform(ComponentContext context, HttpServletRequest request,
            HttpServletResponse response, ServletContext servletContext) {
        context.putAttribute("note", "Controller ran");
    }
}
