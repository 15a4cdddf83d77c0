/*
 * Extends c_2 with external, infix, inline and operator flags, and redeclares isSuspend.
 */
package ha;

import lang.FunctionMarker;

public interface g_2
        extends c_2,
        FunctionMarker {
    public boolean isExternal();

    public boolean isInfix();

    public boolean isInline();

    public boolean isOperator();

    @Override
    public boolean isSuspend();
}
