/*
 * Names the three image sources: gallery, camera and Google.
 */
package com.syladex.fc.presentation.enums;

public enum ImageAppType {
    GALLERY,
    CAMERA,
    GOOGLE
}
