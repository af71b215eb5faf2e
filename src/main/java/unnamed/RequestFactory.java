/*
 * Base for request builders: subclasses supply a header map and resolve values by Name. toRequest
 * and toSecureRequest both pass the headers through MapUtils.toMutableMap into a new Request; they
 * differ only in the boolean flag, false or true.
 */
package unnamed;

import java.util.Map;

public abstract class RequestFactory {
    public final Request toRequest() {
        return new Request(MapUtils.toMutableMap(getHeaders()), false);
    }

    public final RequestFactory toSecureRequest() {
        return new Request(MapUtils.toMutableMap(getHeaders()), true);
    }

    public abstract Map getHeaders();

    public abstract Object resolve(Name name);

    public static final class Name {
        public final String name;

        /**
         * The name is checked before it is stored, and equality and hash follow that string alone,
         * so two Names with the same text act as the same key.
         */
        public Name(String name) {
            Preconditions.checkNotNull(name, "name");
            this.name = name;
        }

        public final String getName() {
            return this.name;
        }

        public boolean equals(Object obj) {
            return (obj instanceof Name) && Preconditions.areEqual(this.name, ((Name) obj).name);
        }

        public int hashCode() {
            return this.name.hashCode();
        }

        public String toString() {
            return this.name;
        }
    }

    public static abstract class Callback {
    }
}
