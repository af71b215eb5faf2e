package unnamed;

/**
 * One named flag: its override from the factory's source, else its default.
 */
public final class Flag {

    public final FlagFactory factory;
    public final String name;
    public final Object defaultValue;

    public Flag(FlagFactory factory, String name, Object defaultValue) {
        this.factory = factory;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /**
     * null when the factory neither reads overrides nor uses defaults.
     */
    public Object get() {
        if (factory.readsOverrides && factory.source.hasOverride(name))
            return factory.source.getOverride(name);
        return factory.usesDefaults ? defaultValue : null;
    }
}
