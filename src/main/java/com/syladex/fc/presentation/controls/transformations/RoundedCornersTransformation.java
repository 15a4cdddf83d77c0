/*
 * Holds a single public integer constant, IMAGE_CORNER, set to 12.
 */
package com.syladex.fc.presentation.controls.transformations;

public class RoundedCornersTransformation {
    public static final int IMAGE_CORNER = 12;
}
