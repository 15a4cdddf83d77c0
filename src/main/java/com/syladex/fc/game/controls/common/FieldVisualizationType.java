/*
 * Lists the ways a game field can be shown, pairing each with a stable numeric id and a string
 * resource for its label.
 */
package com.syladex.fc.game.controls.common;

import com.syladex.fc.R;

public enum FieldVisualizationType {
	TEXT_IMAGE(0, R.string.game_field_visualization_priority_image_and_text),
	IMAGE(1, R.string.game_field_visualization_priority_image),
	TEXT(2, R.string.game_field_visualization_priority_text);

	int mId;
	int mResourceId;

	FieldVisualizationType(int id, int resourceId) {
		mId = id;
		mResourceId = resourceId;
	}

	public int getId() {
		return mId;
	}

	public int getResourceId() {
		return mResourceId;
	}

	/**
	 * A linear search on the stored id rather than the ordinal, so reordering the constants keeps
	 * their ids; an unknown id such as 3 returns null.
	 */
	public static FieldVisualizationType getById(int id) {
		for (FieldVisualizationType type : FieldVisualizationType.values()) {
			if (type.mId == id) {
				return type;
			}
		}
		return null;
	}
}
