package unnamed;

/**
 * The FeatureFlags that ServiceHolder supplies by default: enabled, not active, unless the flag
 * source overrides them.
 */
public final class DefaultProvider implements FeatureFlags {

    public static final Flag enabledFlag;
    public static final Flag activeFlag;

    static {
        FlagFactory flagFactory = new FlagFactory(FlagSource.forPackage("com.google.android.gms.measurement")).configured().withDefaults();
        enabledFlag = flagFactory.createBoolean("measurement.service_holder.enabled", true);
        activeFlag = flagFactory.createBoolean("measurement.service_holder.active", false);
    }

    @Override
    public boolean isEnabled() {
        return ((Boolean) enabledFlag.get()).booleanValue();
    }

    @Override
    public boolean isActive() {
        return ((Boolean) activeFlag.get()).booleanValue();
    }
}
