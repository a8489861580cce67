/*
 * Stand-in for the portal server's portlet API (see README, "stubs"): only the members the
 * framework calls, so the framework builds and runs without a portal.
 */
package org.apache.jetspeed.portlet;

import java.io.Serializable;

/** Holds the portlet modes. */
public interface Portlet {

    /** A portlet mode; the four constants are the only instances. */
    public static final class Mode implements Serializable {
        public static final Mode VIEW = new Mode("view");
        public static final Mode EDIT = new Mode("edit");
        public static final Mode HELP = new Mode("help");
        public static final Mode CONFIGURE = new Mode("configure");

        private final String m_name;

        private Mode(String name) {
            m_name = name;
        }

        /** The mode of the given name, ignoring case, or null. */
        public static Mode forName(String name) {
            Mode[] modes = {VIEW, EDIT, HELP, CONFIGURE};
            for (int i = 0; i < modes.length; i++) {
                if (modes[i].m_name.equalsIgnoreCase(name)) {
                    return modes[i];
                }
            }
            return null;
        }

        /** Keeps the constants canonical across serialization. */
        private Object readResolve() {
            return forName(m_name);
        }

        public String toString() {
            return m_name;
        }
    }
}
