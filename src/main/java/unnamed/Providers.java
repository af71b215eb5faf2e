package unnamed;

public final class Providers {

    /**
     * A provider that always supplies the given instance.
     */
    public static Provider of(final Object instance) {
        return new Provider() {
            @Override
            public Object get() {
                return instance;
            }
        };
    }
}
