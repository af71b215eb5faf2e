package unnamed;

/**
 * The two feature flags that ServiceHolder reports.
 */
public interface FeatureFlags {

    boolean isEnabled();

    boolean isActive();
}
