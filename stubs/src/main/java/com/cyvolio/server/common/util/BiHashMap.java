/*
 * Stand-in for the maker's server framework, which no registry serves: only the members
 * that xlol calls.
 */
package com.cyvolio.server.common.util;

import java.util.HashMap;
import java.util.Map;

/** A map that records when each key was last put. */
public class BiHashMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private HashMap<Object, Long> updateTimes = new HashMap<Object, Long>();

	public BiHashMap(int initialCapacity) {
		super(initialCapacity);
	}

	public BiHashMap(Map<K, V> map) {
		super(map.size());
		for (Map.Entry<K, V> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public V put(K key, V value) {
		updateTimes.put(key, System.currentTimeMillis());
		return super.put(key, value);
	}

	@Override
	public V remove(Object key) {
		updateTimes.remove(key);
		return super.remove(key);
	}

	/** Milliseconds since the epoch of the key's last put; 0 for a key not in the map. */
	public long getUpdateTime(Object key) {
		Long time = updateTimes.get(key);
		return time == null ? 0 : time;
	}
}
