package com.gardaria.jloox;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of shared objects (shapes, fonts...) found again by a key describing them. It keeps the
 * most recently used entries only, so shapes made for passing sizes do not pile up.
 * <p>
 * Callers keep one mutable key, fill it in to look an object up, and put a clone of it with a new
 * object, so the stored keys never change.
 */
final class Cache {

    /** Number of entries kept. */
    private static final int MAX_SIZE = 512;

    /**
     * A key of the cache: it must give equal hash codes to equal keys, and be cloneable since a
     * clone of it is stored.
     */
    interface Key extends Cloneable {
    }

    /**
     * The third argument true orders the map by access, so the eldest entry is the least recently
     * used. It is dropped as soon as the size passes MAX_SIZE.
     */
    private final Map _map = new LinkedHashMap(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > MAX_SIZE;
        }
    };

    /**
     * Returns the object stored under a key equal to key, or null.
     */
    public synchronized Object get(Key key) {
        // In an access-ordered map even get reorders the entries, so reads need the lock too.
        return _map.get(key);
    }

    /**
     * Stores value under key, dropping the least recently used entry when the cache is full.
     * Nothing is stored for a null key or value.
     */
    public synchronized void put(Object key, Object value) {
        if (key != null && value != null)
            _map.put(key, value);
    }
}
