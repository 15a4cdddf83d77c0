/*
 * Lists the three ways a game field can be shown, each with a numeric id and the string resource
 * that names it; getById maps a stored id back to a constant.
 */
package com.syladex.fc.presentation.features.games.learn.controls.common;

import com.syladex.fc.R;

public enum FieldVisualizationType {
    TEXT_IMAGE(0, R.string.game_field_visualization_priority_image_and_text),
    IMAGE(1,R.string.game_field_visualization_priority_image),
    TEXT(2, R.string.game_field_visualization_priority_text);

    int mId;
    int mResourceId;

    /**
     * Linear search over the constants; an id with no match, such as 3, returns null, so callers
     * must handle null.
     */
    public static FieldVisualizationType getById(int id) {
        for (FieldVisualizationType e : values())
            if (e.mId == id)
                return e;

        return null;
    }

    FieldVisualizationType(int value, int resourceId) {
        mId = value;
        mResourceId = resourceId;
    }

    public int getId() {
        return mId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
