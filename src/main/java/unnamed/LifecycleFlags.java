/*
 * Holds three lifecycle flags read through a flag factory and exposes one of them as a boolean
 * provider.
 */
package unnamed;

public final class LifecycleFlags implements BooleanProvider {

    public static final Flag appInBackgroundIdFlag;
    public static final Flag backgroundedTrackingFlag;
    public static final Flag appInBackgroundFlag;

    static {
        // All three flags come from one factory set up with its defaults; the second argument of
        // each create call is that flag's default: 0, true and false.
        FlagFactory flagFactory = new FlagFactory(FlagSource.forPackage("com.google.android.gms.measurement")).configured().withDefaults();
        appInBackgroundIdFlag = flagFactory.createLong("measurement.id.lifecycle.app_in_background_parameter", 0L);
        backgroundedTrackingFlag = flagFactory.createBoolean("measurement.lifecycle.app_backgrounded_tracking", true);
        appInBackgroundFlag = flagFactory.createBoolean("measurement.lifecycle.app_in_background_parameter", false);
    }

    @Override
    public final boolean get() {
        // Only the third flag backs get; the cast unwraps the flag's value as a Boolean.
        return ((Boolean) appInBackgroundFlag.get()).booleanValue();
    }
}
