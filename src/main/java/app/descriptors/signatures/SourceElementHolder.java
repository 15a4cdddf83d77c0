/*
 * BaseMarker that carries the ClassDescriptor passed to its constructor, held in a final field.
 */
package app.descriptors.signatures;

import descriptor.ClassDescriptor;

import markers.BaseMarker;

public final class SourceElementHolder
        extends BaseMarker {
    public final ClassDescriptor source;

    public SourceElementHolder(ClassDescriptor source) {
        this.source = source;
    }
}
