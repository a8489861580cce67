/*
 * Holds the submitted name; validate returns one error under the "name" property when the name is
 * missing or blank, and an empty ActionErrors otherwise.
 */
package example;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * The name to greet; it must not be empty.
 */
public class GreetingForm extends ActionForm {

    private String m_name;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();
        // The null check must come first so trim() is never called on null; trim() makes a name of
        // only spaces, such as "  ", count as empty.
        if (m_name == null || m_name.trim().length() == 0) {
            errors.add("name", new ActionMessage("error.name.required"));
        }
        return errors;
    }
}
