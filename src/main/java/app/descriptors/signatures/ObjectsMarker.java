/*
 * Stateless BaseMarker subclass exposed through one shared static INSTANCE.
 */
package app.descriptors.signatures;

import markers.BaseMarker;

public final class ObjectsMarker
        extends BaseMarker {
    public static final ObjectsMarker INSTANCE = new ObjectsMarker();
}
