package com.ralnoro.analytics.crm.shared.data;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
	Map of strings with a serial text form.<p>
	Each entry is written as the key's length, a colon, the key, then the value's length,
	a colon and the value, so that any character may stand in a key or a value.
	Text after the last entry (such as the blank padding of a decrypted block) is ignored.
*/
public class StobMap extends HashMap {

/**
	Constructor.
*/
    public StobMap() {
        super();
    }

/**
	Constructs a new, empty map with the specified initial capacity.
*/
    public StobMap(int initialCapacity) {
        super(initialCapacity);
    }

/**
	Constructs a new, empty map with the specified initial capacity and the specified load factor.
*/
    public StobMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

/**
	Constructs a new map with the same mappings as the specified Map.
*/
    public StobMap(Map inMap) {
        super(inMap);
    }

/**
	Populate the map from its serial text form, as written by toString().
*/
    public void putAll(String serial) {
        int pos = 0;
        String[] entry = new String[2];
        while (true) {
            for (int i = 0; i < 2; i++) {
                int colon = serial.indexOf(':', pos);
                if (colon < 0 || serial.substring(pos, colon).trim().length() == 0)
                    return;
                int len = Integer.parseInt(serial.substring(pos, colon).trim());
                entry[i] = serial.substring(colon + 1, colon + 1 + len);
                pos = colon + 1 + len;
            }
            put(entry[0], entry[1]);
        }
    }

/**
	Returns the serial text form of the map.
*/
    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (Iterator it = entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            String key = String.valueOf(e.getKey());
            String value = String.valueOf(e.getValue());
            buf.append(key.length()).append(':').append(key).append(value.length()).append(':').append(value);
        }
        return buf.toString();
    }

/**
	Returns the keys in [0] and their values at the same index in [1].
	@param sorted true to order the entries by key
*/
    public String[][] keyValuePairs(boolean sorted) {
        String[][] pairs = new String[2][size()];
        Object[] keys = keySet().toArray();
        if (sorted)
            Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
            pairs[0][i] = (String) keys[i];
            pairs[1][i] = (String) get(keys[i]);
        }
        return pairs;
    }
}
