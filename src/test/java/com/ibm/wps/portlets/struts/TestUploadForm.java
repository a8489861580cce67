/*
 * Form bean that Struts fills from a multipart request by property name: the part named file
 * arrives as a FormFile, and the part named note as text.
 */
package com.ibm.wps.portlets.struts;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/** Test form: an uploaded file and a text field. */
public class TestUploadForm extends ActionForm {

    private FormFile m_file;
    private String m_note;

    public FormFile getFile() {
        return m_file;
    }

    public void setFile(FormFile file) {
        m_file = file;
    }

    public String getNote() {
        return m_note;
    }

    public void setNote(String note) {
        m_note = note;
    }
}
