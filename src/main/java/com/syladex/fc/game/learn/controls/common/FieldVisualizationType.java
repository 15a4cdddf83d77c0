/*
 * Three display choices, each pairing a numeric id with a string resource. getById scans all
 * values in order and returns null when no constant has the given id.
 */
package com.syladex.fc.game.learn.controls.common;

import com.syladex.fc.R;

public enum FieldVisualizationType {
    TEXT_IMAGE(0, R.string.game_field_visualization_priority_image_and_text),
    IMAGE(1, R.string.game_field_visualization_priority_image),
    TEXT(2, R.string.game_field_visualization_priority_text);

    int mId;
    int mResourceId;

    FieldVisualizationType(int id, int resourceId) {
        this.mId = id;
        this.mResourceId = resourceId;
    }

    /**
     * Ids 0, 1 and 2 give TEXT_IMAGE, IMAGE and TEXT; any other id, such as 3 or -1, gives null,
     * so callers must check the result.
     */
    static public FieldVisualizationType getById(int id) {
        for (FieldVisualizationType item : FieldVisualizationType.values()) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public int getId() {
        return this.mId;
    }

    public int getResourceId() {
        return this.mResourceId;
    }
}
