/*
 * Lazily computes one of three results for a ClassMemberScope, with the kind fixed at construction
 * choosing the result and nothing produced until invoke is called. Kind 0 performs a descriptor
 * lookup and always yields null. Kind 1 resolves every type parameter of the scope's class model
 * through the inner context's resolver. Any other kind delegates to DescriptorFactory.createFor.
 */
package app.descriptors.signatures;

import collections.CollectionUtils;

import descriptor.DescriptorFactory;
import descriptor.ResolvedTypeParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.functions.Function0;

import lookup.DescriptorLookup;

import model.ClassModel;
import model.TypeParameterModel;

import resolve.ResolverComponents;
import resolve.TypeParameterResolver;

public final class ClassMembersSupplier
        implements Function0 {
    /**
     * Selects the branch in invoke; every value other than 0 and 1 reaches the DescriptorFactory
     * path.
     */
    public final int kind;
    public final ClassMemberScope owner;

    public ClassMembersSupplier(ClassMemberScope owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                ClassMemberScope owner = this.owner;
                // The lookup result only decides whether the outer context's settings are
                // dereferenced; if settings is null there, that call throws NullPointerException.
                if (DescriptorLookup.find(owner) != null) {
                    ((ResolverComponents)owner.outerContext.components).settings.getClass();
                }
                return null;
            }
            case 1: {
                ClassMemberScope owner = this.owner;
                ClassModel classModel = owner.classModel;
                Iterable iterable = classModel.getTypeParameters();
                // The resulting list keeps the model's type-parameter order, and the initial
                // capacity is only a hint.
                Collection collection = new ArrayList(CollectionUtils.sizeOrDefault(iterable, 10));
                Iterator iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    TypeParameterModel typeParameter = (TypeParameterModel)iterator.next();
                    ResolvedTypeParameter resolved = ((TypeParameterResolver)owner.innerContext.typeParameterResolver).resolve(typeParameter);
                    // A null resolution aborts the whole build with an AssertionError, so callers
                    // never receive a partially filled list.
                    if (resolved == null) {
                        StringBuilder message = new StringBuilder();
                        message.append("Parameter ");
                        message.append(typeParameter);
                        message.append(" surely belongs to class ");
                        message.append(classModel);
                        message.append(", so it must be resolved");
                        AssertionError assertionError = new AssertionError((Object)message.toString());
                        throw assertionError;
                    }
                    collection.add(resolved);
                }
                return collection;
            }
        }
        ClassMemberScope owner = this.owner;
        return DescriptorFactory.createFor(owner);
    }
}
