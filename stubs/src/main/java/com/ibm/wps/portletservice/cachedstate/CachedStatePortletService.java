/*
 * Stand-in for the portal server's cached-state service (see README, "stubs").
 */
package com.ibm.wps.portletservice.cachedstate;

import com.ibm.portal.cache.Cache;

import java.util.HashMap;
import java.util.Map;

import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.service.PortletService;

/**
 * Gives each portlet session a cache of its own, kept apart from the session's attributes.
 */
public class CachedStatePortletService implements PortletService {

    private final Map m_caches = new HashMap();

    /** The cache of the session (the same for every request of the session). */
    public synchronized Object getCachedStateService(PortletSession session) {
        Cache cache = (Cache) m_caches.get(session.getId());
        if (cache == null) {
            cache = new Cache();
            m_caches.put(session.getId(), cache);
        }
        return cache;
    }
}
