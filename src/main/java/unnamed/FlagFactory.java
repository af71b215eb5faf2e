package unnamed;

/**
 * Creates flags on a FlagSource. configured() makes its flags read the source's overrides, and
 * withDefaults() makes them fall back to their declared defaults; a flag with neither has no value.
 */
public final class FlagFactory {

    public final FlagSource source;
    public final boolean readsOverrides;
    public final boolean usesDefaults;

    public FlagFactory(FlagSource source) {
        this(source, false, false);
    }

    public FlagFactory(FlagSource source, boolean readsOverrides, boolean usesDefaults) {
        this.source = source;
        this.readsOverrides = readsOverrides;
        this.usesDefaults = usesDefaults;
    }

    public FlagFactory configured() {
        return new FlagFactory(source, true, usesDefaults);
    }

    public FlagFactory withDefaults() {
        return new FlagFactory(source, readsOverrides, true);
    }

    public Flag createLong(String name, long defaultValue) {
        return new Flag(this, name, Long.valueOf(defaultValue));
    }

    public Flag createBoolean(String name, boolean defaultValue) {
        return new Flag(this, name, Boolean.valueOf(defaultValue));
    }
}
