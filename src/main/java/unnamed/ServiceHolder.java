/*
 * Holds a static instance that wraps a DefaultProvider through Providers.of. isEnabled and
 * isActive read the FeatureFlags that get returns, and get casts the delegate's result to
 * FeatureFlags.
 */
package unnamed;

public final class ServiceHolder implements Provider {
    public static ServiceHolder instance = new ServiceHolder();
    public final Provider delegate;

    public ServiceHolder() {
        this.delegate = Providers.of(new DefaultProvider());
    }

    public static boolean isEnabled() {
        return ((FeatureFlags) instance.get()).isEnabled();
    }

    public static boolean isActive() {
        return ((FeatureFlags) instance.get()).isActive();
    }

    @Override
    public final Object get() {
        return (FeatureFlags) delegate.get();
    }
}
