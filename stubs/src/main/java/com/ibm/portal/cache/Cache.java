/*
 * Stand-in for the portal server's cache (see README, "stubs").
 */
package com.ibm.portal.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Objects kept under keys.
 */
public class Cache {

    private final Map m_entries = Collections.synchronizedMap(new HashMap());

    /** The object kept under the key, or null. */
    public Object get(Object key) {
        return m_entries.get(key);
    }

    /** Keeps the value under the key, in place of any earlier one. */
    public void put(Object key, Object value) {
        m_entries.put(key, value);
    }

    /** Drops the object kept under the key. */
    public void invalidate(Object key) {
        m_entries.remove(key);
    }
}
