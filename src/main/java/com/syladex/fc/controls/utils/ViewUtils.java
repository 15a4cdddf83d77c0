/*
 * Builds a view background: a rounded rectangle filled with the background color and drawn with a
 * blurred paint shadow, wrapped in a one-layer LayerDrawable whose insets leave room around it for
 * that shadow. As a side effect, the passed view is switched to software layer rendering with the
 * shape's paint.
 */
package com.syladex.fc.controls.utils;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;

public class ViewUtils {

    public static Drawable generateBackgroundWithShadow(View v,
                                                        int backgroundColor,
                                                        int cornerRadius,
                                                        int shadowColor,
                                                        int shadowSize,
                                                        int shadowType,
                                                        int shadowSides) {

        float topRadius = cornerRadius;
        float bottomRadius = cornerRadius;

        Rect rect = new Rect(0, 0, 0, 0);
        int insetLeft = 0;
        int insetRight = 0;
        int insetBottom = 0;
        int insetTop = 0;

        // A shadowSides of 0 means the shadow gets room on all four sides; otherwise each side is
        // tested as a Gravity mask.
        if (shadowSides != 0) {
            // Corners are only rounded on the sides that carry a shadow
            if ((shadowSides & Gravity.TOP) == Gravity.TOP) {
                insetTop = shadowSize;
            } else {
                topRadius = 0F;
            }
            if ((shadowSides & Gravity.BOTTOM) == Gravity.BOTTOM) {
                insetBottom = shadowSize;
            } else {
                bottomRadius = 0F;
            }
            if ((shadowSides & Gravity.LEFT) == Gravity.LEFT) {
                insetLeft = shadowSize;
            }
            if ((shadowSides & Gravity.RIGHT) == Gravity.RIGHT) {
                insetRight = shadowSize;
            }
        } else {
            insetLeft = shadowSize;
            insetRight = shadowSize;
            insetBottom = shadowSize;
            insetTop = shadowSize;
        }

        // RoundRectShape reads eight values as x/y radius pairs clockwise from top-left, so the
        // first four round the top corners and the last four the bottom ones. For example,
        // cornerRadius 12 with shadowSides BOTTOM gives square top corners and bottom corners of
        // 12.
        float inner0 = topRadius;
        float inner1 = topRadius;
        float inner2 = topRadius;
        float inner3 = topRadius;
        float inner4 = bottomRadius;
        float inner5 = bottomRadius;
        float inner6 = bottomRadius;
        float inner7 = bottomRadius;
        float[] innerRadius = new float[] {inner0, inner1, inner2, inner3, inner4, inner5, inner6, inner7};

        rect.left  = shadowSize;
        rect.right = shadowSize;
        int dy = 0;
        // shadowType sets the extra padding and vertical shadow offset; unknown values fall
        // through to BOTTOM. With shadowSize 9, BOTTOM gives top 9, bottom 18, dy 3, while TOP
        // gives top 18, bottom 9, dy -3. Integer division truncates, so shadowSize 2 gives dy 0.
        switch (shadowType) {
            case Gravity.CENTER: {
                rect.top = shadowSize;
                rect.bottom = shadowSize;
                dy = 0;
                break;
            }
            case Gravity.TOP : {
                rect.top = 2 * shadowSize;
                rect.bottom = shadowSize;
                dy = - 1 * shadowSize / 3;
                break;
            }
            case Gravity.BOTTOM :
            default : {
                rect.top = shadowSize;
                rect.bottom = 2 * shadowSize;
                dy = shadowSize / 3;
                break;
            }
        }

        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setPadding(rect);
        shapeDrawable.getPaint().setColor(backgroundColor);
        shapeDrawable.getPaint().setShadowLayer(shadowSize, 0, dy, shadowColor);
        // Paint shadow layers on shapes are not drawn under hardware acceleration on many API
        // levels, so the view renders in software with this paint.
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());

        // Null inset and inner radii make a solid filled shape with no hole.
        shapeDrawable.setShape(new RoundRectShape(innerRadius, null, null));
        LayerDrawable drawable = new LayerDrawable(new Drawable[] { shapeDrawable });
        // The insets shrink the shape inside the view's bounds so the blurred shadow has space to
        // draw on those sides.
        drawable.setLayerInset(0, insetLeft, insetTop, insetRight, insetBottom);

        return drawable;
    }
}
