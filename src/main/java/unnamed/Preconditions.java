package unnamed;

public final class Preconditions {

    /**
     * Returns the value, or throws NullPointerException naming it when it is null.
     */
    public static <T> T checkNotNull(T value, String name) {
        if (value == null)
            throw new NullPointerException(name + " must not be null");
        return value;
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean areEqual(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }
}
