/*
 * Abstract ConstraintLayout base that also implements LayoutHost; its constructor passes a null
 * Context upward.
 */
package layoutwidget;

import androidx.constraintlayout.widget.ConstraintLayout;

import layout.LayoutHost;

public abstract class BaseConstraintLayout extends ConstraintLayout implements LayoutHost {
    public static final int DEFAULT_STYLE = 0;

    protected BaseConstraintLayout() {
        super(null);
    }

}
