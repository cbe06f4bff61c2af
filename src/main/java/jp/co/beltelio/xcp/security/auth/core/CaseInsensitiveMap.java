/*
 * Map whose String keys are lowercased on every put, get, containsKey and remove, each delegating
 * to an inner HashMap, so "UserID" and "userid" name one entry.
 */
package jp.co.beltelio.xcp.security.auth.core;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 入力キーの値を小文字に変換してマップを実現するクラスです。
 */
public class CaseInsensitiveMap extends AbstractMap {

    private Map map = null;

    public CaseInsensitiveMap() {
        map = new HashMap();
    }

    public CaseInsensitiveMap(Map map) {
        this();
        // Goes through the lowercasing putAll; if two source keys differ only in case, the later
        // one in the source's iteration order wins.
        putAll(map);
    }

    public Set entrySet() {
        // Entries expose the stored, already lowercased keys.
        return map.entrySet();
    }

    public boolean containsKey(Object key) {
        // Keys must be non-null Strings; other keys throw ClassCastException or
        // NullPointerException.
        String string = (String)key;
        return map.containsKey(string.toLowerCase());
    }

    public Object get(Object key) {
        String string = (String)key;
        return map.get(string.toLowerCase());
    }

    public Object put(Object key, Object value) {
        String string = (String)key;
        return map.put(string.toLowerCase(), value);
    }

    public void putAll(Map map2) {
        for (Iterator it = map2.entrySet().iterator(); it.hasNext() ;) {
            Map.Entry entry = (Map.Entry)it.next();
            String key = (String)entry.getKey();
            map.put(key.toLowerCase(), entry.getValue());
        }
    }

    public Object remove(Object key) {
        String string = (String)key;
        return map.remove(string.toLowerCase());
    }
}
