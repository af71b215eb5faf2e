package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {

    /**
     * A mutable copy of the map, in its iteration order.
     */
    public static Map toMutableMap(Map map) {
        return new LinkedHashMap(map);
    }
}
