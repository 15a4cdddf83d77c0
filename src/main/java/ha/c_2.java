/*
 * Callable-member contract over b_2, covering name, parameters, return type, type parameters,
 * visibility and modifier flags. call takes positional arguments and callBy takes a Map. Only
 * callBy declares checked exceptions, so its callers must handle them.
 */
package ha;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import kotlin.reflect.full.IllegalCallableAccessException;

public interface c_2
        extends b_2 {
    public Object call(Object ... args);

    public Object callBy(Map args) throws CloneNotSupportedException, InstantiationException, InvocationTargetException, IllegalCallableAccessException;

    public String getName();

    public List getParameters();

    public y_2 getReturnType();

    public List getTypeParameters();

    public d0_2 getVisibility();

    public boolean isAbstract();

    public boolean isFinal();

    public boolean isOpen();

    public boolean isSuspend();
}
