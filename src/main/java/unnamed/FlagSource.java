package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The flag values set for one package: a map of overrides keyed by flag name, empty by default.
 * forPackage gives the same source for the same package name.
 */
public final class FlagSource {

    public static final Map sources = new HashMap();

    public final Map overrides = new HashMap();

    public static synchronized FlagSource forPackage(String packageName) {
        FlagSource source = (FlagSource) sources.get(packageName);
        if (source == null) {
            source = new FlagSource();
            sources.put(packageName, source);
        }
        return source;
    }

    public synchronized boolean hasOverride(String name) {
        return overrides.containsKey(name);
    }

    public synchronized Object getOverride(String name) {
        return overrides.get(name);
    }
}
