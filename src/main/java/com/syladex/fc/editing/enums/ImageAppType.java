/*
 * Three image source choices: gallery, camera and Google.
 */
package com.syladex.fc.editing.enums;

public enum ImageAppType
    {
        GALLERY, CAMERA, GOOGLE
    }
