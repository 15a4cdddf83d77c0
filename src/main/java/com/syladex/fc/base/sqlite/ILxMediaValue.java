/*
 * A single comparable media item holding a Bitmap and reporting its LxMediaTypeEnum type.
 */
package com.syladex.fc.base.sqlite;

import android.graphics.Bitmap;

import com.syladex.fc.base.sqlite.impl.LxMediaTypeEnum;

public interface ILxMediaValue extends IComparable<ILxMediaValue> {
    public Bitmap getBitmap();
    public void setBitmap(Bitmap map);
    public LxMediaTypeEnum getType();
}
