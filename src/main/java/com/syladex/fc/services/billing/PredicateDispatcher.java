/*
 * One Predicate class serves several unrelated checks. The constructor stores an operand and a
 * kind, and test casts the operand and the tested object to the types that kind expects before
 * delegating. The and, negate and or combinators are forwarded to the Predicate$_CC default
 * helpers.
 */
package com.syladex.fc.services.billing;

import app.core.FunctionDispatcher;

import j$.util.function.Predicate$_CC;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.function.Predicate;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.ThreadUtils;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailablePredicate;
import org.apache.commons.lang3.reflect.MethodUtils;

public final class PredicateDispatcher
implements Predicate {
    // Selects which predicate body test() runs.
    public final int kind;
    public final Object operand;

    /**
     * The object must match the type cast in the case that n selects, or test throws
     * ClassCastException on its first call.
     */
    public PredicateDispatcher(Object object, int n) {
        this.kind = n;
        this.operand = object;
    }

    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(Object object) {
        // Kinds 0 to 6 each delegate to the call in their case; any other kind treats the operand
        // as a HashSet and checks whether it contains the object as an Integer.
        switch (this.kind) {
            case 0: {
                return GooglePlayBilling.matchesItem((FunctionDispatcher)this.operand, object);
            }
            case 1: {
                return ArrayUtils.d((Object[])this.operand, object);
            }
            case 2: {
                return Functions.b((Functions.FailablePredicate)this.operand, object);
            }
            case 3: {
                return ((ThreadUtils.ThreadGroupPredicate)this.operand).test((ThreadGroup)object);
            }
            case 4: {
                return ((ThreadUtils.ThreadPredicate)this.operand).test((Thread)object);
            }
            case 5: {
                return Failable.a((FailablePredicate)this.operand, object);
            }
            case 6: {
                return MethodUtils.h((Class[])this.operand, (Method)object);
            }
            default: {
                // For example, with kind 7 and an operand set {2, 5}, the test returns true for 5
                // and false for 3.
                return ((HashSet)this.operand).contains((Integer)object);
            }
        }
    }
}
