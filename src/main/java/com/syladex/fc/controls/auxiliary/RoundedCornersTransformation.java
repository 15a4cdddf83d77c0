/*
 * Holds two fixed integer sizes, one for image corners and one for margins.
 */
package com.syladex.fc.controls.auxiliary;

public class RoundedCornersTransformation {
    public static final int IMAGE_CORNER = 8;
    public static final int IMAGE_MARGIN = 2;
}
