package unnamed;

public final class Providers {

    /**
     * A provider that always supplies the given instance.
     */
    public static Provider2 of(final Object instance) {
        return new Provider2() {
            @Override
            public Object get() {
                return instance;
            }
        };
    }
}
