/*
 * Supplies a long value through its single no-argument get method.
 */
package unnamed;

public interface LongProvider {

    long get();
}
