/*
 * Stateless BaseMarker subclass, used through its one shared INSTANCE.
 */
package app.descriptors.signatures;

import markers.BaseMarker;

public final class NoOpMarker
        extends BaseMarker {
    public static final NoOpMarker INSTANCE = new NoOpMarker();
}
