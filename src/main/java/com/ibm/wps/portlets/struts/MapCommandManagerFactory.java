/*
 * Caches view commands in memory, in two levels. The outer map holds one entry per portlet session
 * id, and each entry holds that user's commands keyed by an encoded commands prefix. The get, set
 * and remove operations first find the user's entry through getUserMap, which creates it if it is
 * missing and otherwise refreshes its last-access time. Every sixth getCommand call also sweeps
 * the outer map and discards users idle for more than USER_TIMEOUT seconds. login and logout drop
 * a user's whole entry, and the synchronized methods lock on the factory instance while they touch
 * the maps.
 */
package com.ibm.wps.portlets.struts;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSession;

/**
 * <p>
 * Command manager factory for storing the view commands.
 * This version keeps the view commands in a hash map instead of the portlet session.
 * Each command is keyed off of the user's session and the encoded commands prefix
 * of the view portlet that the command is for.
 * </p>
 */
public class MapCommandManagerFactory extends com.ibm.wps.portlets.struts.plugins.CommandManagerFactory {
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp, 5724-B88, "
            + "(C) Copyright Example Corp. 2002 - All Rights reserved.";

    // idle time in seconds after which a user's map is discarded
    private static int USER_TIMEOUT = 3600;

    // number of getCommand calls between timestamp validations
    private static int CHECK_TIME_STAMPS = 5;

    // Counter of getCommand calls since the last timestamp validation
    private static int s_counter = 0;


    /*
     * 	Reference to trace logger
     */
    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(com.ibm.wps.portlets.struts.MapCommandManagerFactory.class);

    /**
     * Outer map from session id to TimeStampedUserMap, whose inner map goes from encoded prefix to
     * IViewCommand; sessions are kept apart only by this outer level, because getKey does not
     * include the session.
     */
    private HashMap m_map = new HashMap(100);

    /**
     * Each instance starts with an empty outer map, so commands stored in one factory cannot be
     * seen through another.
     */
    public MapCommandManagerFactory()
    {
    	super();
        // s_counter is static and shared by every instance, so creating another factory restarts
        // the sweep count for all of them.
        s_counter = 0;
    }

    /**
     * Gets the view command for the request's commands prefix.
     */
    public IViewCommand getCommand( PortletRequest request,
                                    PortletResponse response )
        throws PortletException
    {
        // Not synchronized itself; it only works out the prefix from the request and then takes
        // the lock in the three-argument overload.
        return getCommand( request,
                           response,
                           WpsStrutsUtil.getCommandsPrefix( request ) );

    }

    /**
     * Gets the view command for the given commands prefix.
     */
    public synchronized IViewCommand getCommand( PortletRequest request,
                                    PortletResponse response,
                                    String commandsPrefix )
        throws PortletException
    {
    	String methodName = "getCommand";
    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.entry( s_traceLogger.TRACE, methodName );
    	}
        // A session that has no entry yet gets an empty inner map here, so the lookup returns null
        // rather than failing; an existing entry has its idle clock reset.
        IViewCommand command =
            (IViewCommand) getUserMap( request ).get( getKey( request,
                                                              commandsPrefix ) );

        // The sweep runs after the lookup, so the entry just touched is never the one removed on
        // this call.
        checkTimeStamps();
    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.exit( s_traceLogger.TRACE, methodName );
    	}

        return command;
    }

    /**
     * Sets the view command for the request's commands prefix.
     */
    public void setCommand( PortletRequest request,
                            PortletResponse response,
                            IViewCommand command )
        throws PortletException
    {
    	// Delegates the same way as getCommand, so a command stored here can be read back by
    	// either getCommand overload with the same request.
    	setCommand( request,
                    response,
                    command,
                    WpsStrutsUtil.getCommandsPrefix( request ) );
    }

    /**
     * Sets the view command for the given commands prefix.
     */
    public synchronized void setCommand( PortletRequest request,
                            PortletResponse response,
                            IViewCommand command,
                            String commandsPrefix )
        throws PortletException
    {
    	String methodName = "setCommand";
    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.entry( s_traceLogger.TRACE, methodName );
    	}
        // Storing under a key that already exists replaces the earlier command for that prefix.
        String key = getKey( request, commandsPrefix );
        getUserMap( request ).put( key, command );
    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.exit( s_traceLogger.TRACE, methodName );
    	}
    }

    /**
     * Removes the view command for the given commands prefix.
     */
    public synchronized void removeCommand( PortletRequest request,
                               PortletResponse response,
                               String commandsPrefix )
        throws PortletException
    {
    	String methodName = "removeCommand";
    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.entry( s_traceLogger.TRACE, methodName );
    	}
        // Removing a key that is absent leaves the map unchanged, but getUserMap still creates or
        // touches the user's entry first.
        String key = getKey( request, commandsPrefix );
        getUserMap( request ).remove( key );
    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.exit( s_traceLogger.TRACE, methodName );
    	}
    }

    /**
     * Builds only the inner key, so two portlets with different prefixes in one session get
     * separate commands.
     */
    protected String getKey( PortletRequest request, String commandsPrefix )
    {
    	String methodName = "getKey";
    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.entry( s_traceLogger.TRACE, methodName );
    	}
        String key =
            WpsStrutsUtil.encodeName( request, commandsPrefix);

        if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.text( s_traceLogger.TRACE, methodName, "Keys is " + key + " and portlet name is " );
        }

    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.exit( s_traceLogger.TRACE, methodName );
    	}

        return key;
    }

    /**
     * The session id is the outer key used by every getUserMap overload.
     */
    protected String getUserKey( PortletSession session )
    {
        return session.getId();
    }

    /**
     * Returns null when the request has no portlet session, and in that case nothing is traced.
     */
    protected String getUserKey( PortletRequest request )
    {
    	String methodName = "getUserKey";
        PortletSession portletSession = request.getPortletSession();
        String userKey = null;

        if ( portletSession != null ) {
            userKey = portletSession.getId();

	    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
    		    s_traceLogger.text( s_traceLogger.TRACE, methodName, "unique id is " + userKey );
	        }
        }

        return userKey;
    }

    /**
     * Recreates the user's private map to store each command in
     */
    public synchronized void login( PortletRequest request )
    {
    	// Removing the entry and then calling getUserMap leaves the user with a fresh, empty inner
    	// map, so commands from before the login are dropped.
    	String methodName = "login";
    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
    	    s_traceLogger.entry( s_traceLogger.TRACE, methodName );
    	}
        m_map.remove( getUserKey( request ) );
        getUserMap( request );
    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.exit( s_traceLogger.TRACE, methodName );
    	}
    }

    /**
     * Frees up the user's private map of commands.
     */
    public synchronized void logout( PortletSession session )
    {
    	String methodName = "MapCommandManagerFactory.logout";
    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.entry( s_traceLogger.TRACE, methodName );
    	}

        // The two dumps trace the outer map before and after the removal, so the trace shows
        // whether this user's entry went away.
        dumpMap();
        // After this removal, a later call for the same session id starts again with an empty map.
        m_map.remove( getUserKey( session ) );
        dumpMap();
    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.exit( s_traceLogger.TRACE, methodName );
    	}
    }

    /**
     * Lists the command keys of one session; because it goes through getUserMap, it creates the
     * entry if it is missing and resets that user's idle clock.
     */
    protected void dumpUserMap( PortletSession session )
    {
    	String methodName = "MapCommandManagerFactory.dumpUserMap";
    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.entry( s_traceLogger.TRACE, methodName );
    	}

        Iterator iterator = getUserMap( session ).keySet().iterator();
        String key = null;

        while ( iterator.hasNext() ) {
            key = (String) iterator.next();

	    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
		        s_traceLogger.text( s_traceLogger.TRACE, methodName, "found command with prefix " + key );
        	}
        }

    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.exit( s_traceLogger.TRACE, methodName );
    	}
    }

    /**
     * Traces only the session ids in the outer map, without touching any timestamps.
     */
    protected void dumpUsers()
    {
    	String methodName = "MapCommandManagerFactory.dumpUsers";
    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.entry( s_traceLogger.TRACE, methodName );
    	}

        Iterator iterator = m_map.keySet().iterator();
        String key = null;

        while ( iterator.hasNext() ) {
            key = (String) iterator.next();

	    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
		        s_traceLogger.text( s_traceLogger.TRACE, methodName, "found user ( session id ) " + key );
        	}
        }

    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.exit( s_traceLogger.TRACE, methodName );
    	}
    }

    /**
     * Traces every user and each of their command keys as a single text block; the buffer is built
     * whether or not tracing is on.
     */
    protected void dumpMap()
    {
    	String methodName = "MapCommandManagerFactory.dumpMap";
    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.entry( s_traceLogger.TRACE, methodName );
    	}

        Iterator iterator = m_map.keySet().iterator();
        String user = null;
        String buffer = "";

        while ( iterator.hasNext() ) {
            user = (String) iterator.next();

            buffer = buffer + "found map for user session id = "
                     + user + "\n";

            // Read without getUserMap, so that listing a session does not reset its idle clock.
            Iterator keys = ( (TimeStampedUserMap) m_map.get( user ) ).getMap().keySet().iterator();

            while ( keys.hasNext() ) {
                buffer = buffer + "    found user map key "
                         + (String) keys.next() + "\n";
            }
        }

    	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        s_traceLogger.text( s_traceLogger.TRACE, methodName, buffer );
    	    s_traceLogger.exit( s_traceLogger.TRACE, methodName );
    	}
    }

    /**
     * Depends on getUserMap(PortletSession), which asks the session for its id.
     */
    protected HashMap getUserMap( PortletRequest request )
    {
        return getUserMap( request.getPortletSession() );
    }

    /**
     * Lazily creates the per-user entry on first use, and on every later call marks it as recently
     * used, which keeps it from being swept.
     */
    protected HashMap getUserMap( String sessionId )
    {
        TimeStampedUserMap timeStampedMap =
            (TimeStampedUserMap) m_map.get( sessionId );

        if ( timeStampedMap == null ) {
            timeStampedMap = new TimeStampedUserMap();
            m_map.put( sessionId, timeStampedMap );
        } else {
            // Only getUserMap calls touch, so a user's idle time counts from their last get, set,
            // remove, login or dumpUserMap call.
            timeStampedMap.touch();
        }

        return timeStampedMap.getMap();
    }
    
    protected HashMap getUserMap( PortletSession session )
    {
        return getUserMap( getUserKey( session ) );
    }

    /**
     * Not synchronized itself; it is only called from the synchronized getCommand, which is what
     * guards the iteration over m_map.
     */
    protected void checkTimeStamps()
    {
        s_counter++;

        // The counter goes from 0 up to 6 before this test first passes. For example, calls one to
        // five leave it at 1 to 5, and the sixth call sees 6 > 5, resets it to 0 and sweeps.
        if ( s_counter > CHECK_TIME_STAMPS ) {
            s_counter = 0;

            Iterator iterator = m_map.keySet().iterator();
            String user = null;
            // One timestamp is taken for the whole sweep, so every user is measured against the
            // same moment.
            Date date = new Date();

            while ( iterator.hasNext() ) {
                user = (String) iterator.next();

                if ( ( (TimeStampedUserMap) m_map.get( user ) ).exceedsTimeout( date,
                                                                                USER_TIMEOUT ) ) {
                    // Removing through the iterator is needed here, because removing from m_map
                    // while iterating over its key set would break the iteration.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Non-static inner class; it pairs one user's command map with the time of its last access.
     */
    private class TimeStampedUserMap
    {
        /**
         * Set at construction, so a new entry counts as just used.
         */
        private Date m_date = new Date();
        private HashMap m_map = new HashMap();

        public TimeStampedUserMap()
        {
            super();
        }

        public Date getDate()
        {
            return m_date;
        }

        public HashMap getMap()
        {
            return m_map;
        }

        public void touch()
        {
            m_date = new Date();
        }

        /**
         * Compares whole seconds of idleness with timeout, which is given in seconds.
         */
        public boolean exceedsTimeout( Date date, int timeout )
        {
        	String methodName = "exceedsTimeout";
        	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
		        s_traceLogger.entry( s_traceLogger.TRACE, methodName );
        	}

            boolean timedOut = false;
            // elapsed seconds since the last access
            long diff = ( date.getTime() - m_date.getTime() ) / 1000;

        	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
    	        s_traceLogger.text( s_traceLogger.TRACE, methodName, "Diff is " + diff + " and timeout is " + timeout );
        	}

            // The test is strictly greater than, so a user idle for exactly timeout seconds is
            // kept.
            if ( diff > timeout ) {
                timedOut = true;
            }

        	if ( s_traceLogger.isLogging( s_traceLogger.TRACE ) ) {
	        	s_traceLogger.exit( s_traceLogger.TRACE, methodName );
    	    }

            return timedOut;
        }
    }
}
