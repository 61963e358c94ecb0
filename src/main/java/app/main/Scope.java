/*
 * Chain of key/value bindings. lookup walks from this scope up through its parents and returns the
 * nearest matching value, so inner bindings shadow outer ones; null means no scope matched.
 */
package app.main;

public final class Scope {
    public static final Scope EMPTY = new Scope(null, "", "");
    private String key;
    private String value;
    private Scope parent;

    public Scope(final Scope newParent,
                 final String key,
                 final String value) {
        super();
        parent = newParent;
        this.key = key;
        this.value = value;
    }

    public final String lookup(final String id) {
        Scope scope = this;
        do {
            if (id.equals(scope.key))
                return scope.value;
        } while ((scope = scope.parent) != null);

        return null;
    }
}
