/*
 * Builds a mutable two-entry HashMap. When both keys are equal, the second value wins.
 */
package kd.bos.nocode.restapi.common.util;

import java.util.HashMap;
import java.util.Map;

public class Maps {
    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2) {
        Map<K, V> map = new HashMap<>(2);
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }
}
