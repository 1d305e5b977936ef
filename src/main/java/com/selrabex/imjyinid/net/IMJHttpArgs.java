/*
 * Argument map for requestByPost: entries become POST parameters, its string form feeds the cache
 * key, and putting a key again replaces it.
 */
package com.selrabex.imjyinid.net;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IMJHttpArgs {
    Map<String,Object> m_args = new HashMap<>();

    public Set<Map.Entry<String, Object>> entrySet() {
        return m_args.entrySet();
    }

    @Override
    public String toString() {
        return m_args.toString();
    }

    public void put(String k, Object v){
        m_args.put(k,v);
    }
}
