/*
 * Immutable value holder for a method signature that compares and hashes by its return type, value
 * parameters, type parameters and errors. equals and hashCode dereference all four fields, so each
 * one must be non-null.
 */
package app.descriptors.signatures;

import java.util.ArrayList;
import java.util.List;

import types.TypeReference;

public final class MethodSignatureData {
    public final TypeReference returnType;
    public final List valueParameters;
    public final ArrayList typeParameters;
    public final List errors;

    public MethodSignatureData(TypeReference returnType, List valueParameters, ArrayList typeParameters, List errors) {
        this.returnType = returnType;
        this.valueParameters = valueParameters;
        this.typeParameters = typeParameters;
        this.errors = errors;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof MethodSignatureData) {
            MethodSignatureData methodSignatureData = (MethodSignatureData)object;
            if (this.returnType.equals(methodSignatureData.returnType) && this.valueParameters.equals(methodSignatureData.valueParameters) && this.typeParameters.equals(methodSignatureData.typeParameters) && this.errors.equals(methodSignatureData.errors)) {
                return true;
            }
        }
        return false;
    }

    // receiverType is always null and hasStableParameterNames always false
    @Override
    public final int hashCode() {
        // 961 is 31*31, which folds in a zero for the absent receiver slot, so the sequence
        // matches the usual 31-based combine: ((r*31+0)*31+v).
        int hash = this.returnType.hashCode() * 961;
        int hashWithParameters = hash + this.valueParameters.hashCode();
        hash = hashWithParameters * 31 + this.typeParameters.hashCode();
        // 1237 is the hash of Boolean false and takes the place of the fixed
        // stable-parameter-names flag.
        hash = hash * 31 + 1237;
        return hash * 31 + this.errors.hashCode();
    }

    @Override
    public final String toString() {
        List list = this.valueParameters;
        ArrayList arrayList = this.typeParameters;
        List list2 = this.errors;
        TypeReference returnType = this.returnType;
        // The output also lists receiverType and hasStableParameterNames as constants, although
        // neither value is stored.
        return "MethodSignatureData(returnType=" + returnType + ", receiverType=null, valueParameters=" + list + ", typeParameters=" + arrayList + ", hasStableParameterNames=false, errors=" + list2 + ")";
    }
}
