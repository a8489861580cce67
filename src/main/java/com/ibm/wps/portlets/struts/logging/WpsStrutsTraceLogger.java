package com.ibm.wps.portlets.struts.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Trace and error logger of one framework class, writing through commons logging. ERROR goes to
 * the error level, WARN to the warn level and TRACE to the trace level, which is off unless the
 * logging configuration turns it on for the class. Callers check isLogging before building a
 * message.
 */
public class WpsStrutsTraceLogger {

    /** Errors. */
    public static final int ERROR = 1;

    /** Warnings. */
    public static final int WARN = 2;

    /** Method entry and exit and other trace output. */
    public static final int TRACE = 3;

    private Log m_log;

    /**
     * Creates the logger for a class.
     */
    public WpsStrutsTraceLogger(Class loggingClass) {
        m_log = LogFactory.getLog(loggingClass);
    }

    /**
     * Whether output of the level is written.
     */
    public boolean isLogging(int level) {
        switch (level) {
            case ERROR:
                return m_log.isErrorEnabled();
            case WARN:
                return m_log.isWarnEnabled();
            default:
                return m_log.isTraceEnabled();
        }
    }

    /**
     * Traces the entry into a method.
     */
    public void entry(int level, String methodName) {
        write(level, "entry - " + methodName, null);
    }

    /**
     * Traces the exit from a method.
     */
    public void exit(int level, String methodName) {
        write(level, "exit - " + methodName, null);
    }

    /**
     * Writes a message of a method.
     */
    public void text(int level, String methodName, String message) {
        write(level, methodName + ": " + message, null);
    }

    /**
     * Writes a message of a method with the throwable that caused it.
     */
    public void text(int level, String methodName, String message, Throwable cause) {
        write(level, methodName + ": " + message, cause);
    }

    /**
     * Writes a message with the current stack trace.
     */
    public void stackTrace(int level, String methodName, String message) {
        write(level, methodName + ": " + message, new Throwable("stack trace"));
    }

    private void write(int level, String message, Throwable cause) {
        if (StrutsLog.getDetermineCallerInfo()) {
            StackTraceElement[] stack = new Throwable().getStackTrace();
            // Frame 0 is this method and frame 1 the public method; frame 2 is the caller.
            if (stack.length > 2) {
                message = "[" + stack[2].getClassName() + "." + stack[2].getMethodName() + ":"
                        + stack[2].getLineNumber() + "] " + message;
            }
        }
        switch (level) {
            case ERROR:
                m_log.error(message, cause);
                break;
            case WARN:
                m_log.warn(message, cause);
                break;
            default:
                m_log.trace(message, cause);
        }
    }
}
