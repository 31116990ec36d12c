package maps;

import java.util.LinkedHashMap;
import java.util.Map;

import tuples.KeyValue;

public abstract class MapUtils {

    /** A map of the entries, in their order. */
    public static Map<Object, Object> mapOf(KeyValue... entries) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (KeyValue entry : entries) {
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
