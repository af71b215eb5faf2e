package unnamed;

/**
 * Supplies one boolean value on each call to get.
 */
public interface BooleanProvider {

    boolean get();
}
