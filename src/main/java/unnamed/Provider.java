package unnamed;

/**
 * Supplies one object on each call to get.
 */
public interface Provider {

    Object get();
}
