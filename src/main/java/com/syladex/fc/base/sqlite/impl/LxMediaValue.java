/*
 * Holds one media item as raw bytes plus a type and converts between those bytes and Android
 * bitmaps. setBitmap chooses the encoding: a plain JPEG, or, for images with enough transparency,
 * two JPEGs (colour and alpha mask) behind an 8-byte length header. getBitmap decodes by type and
 * returns null for video. setRawData takes bytes read back from the database as they are.
 */
package com.syladex.fc.base.sqlite.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syladex.fc.base.sqlite.ILxMediaValue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import app.util2.AppUtilsKt;
import app.util2.Logger;

public class LxMediaValue implements ILxMediaValue {

	private final static int INTEGER_SIZE = 4;
	public byte[] mArr = null;
	/**
	 * New values use the masked type until a setter changes it.
	 */
	public LxMediaTypeEnum mType = LxMediaTypeEnum.JPEG_WITH_MASK;
	
	@Override
	public Bitmap getBitmap() {
		switch (mType) {
		case JPEG:
			return getJpeg();
		case JPEG_WITH_MASK:
			return getJpegTransparentBitmap();
		}
		return null;
	}

	public Bitmap getJpeg() {
		Bitmap res = null;
		if (mArr != null) {
			try {
				res = BitmapFactory.decodeByteArray(mArr, 0, mArr.length);
			} catch (Exception e) {
				Logger.logException("getJpeg", e);
				res = null;
			}
		}
		return res;
	}

	/**
	 * Reads the layout written by setAsTransparentJpeg: two big-endian lengths, the colour JPEG,
	 * then the mask JPEG. Any buffer or decode error is logged and gives null.
	 */
	public Bitmap getJpegTransparentBitmap()
	{
		Bitmap res = null;
		if (mArr != null) {
			try {
				ByteBuffer  buffer = ByteBuffer.wrap(mArr);
				int lenPic1 = buffer.getInt();
				int lenPic2 = buffer.getInt();
				byte[] pic1 = new byte[lenPic1];
				byte[] pic2 = new byte[lenPic2];
				buffer.get(pic1);
				buffer.get(pic2);
					
				res = AppUtilsKt.mergeImageWithMask(pic1, pic2);
			} catch (Exception e) {
				Logger.logException("getJpegTransparentBitmap", e);
				res = null;
			}
		}
		return res;
	}
	
	@Override
	public LxMediaTypeEnum getType() {
		return mType;
	}

	/**
	 * mArr is cleared first, so a null bitmap or a failed encode leaves no data but the JPEG type.
	 */
	public void setAsJpeg(Bitmap bitmap) {
		mArr = null;
		mType = LxMediaTypeEnum.JPEG;
		if (bitmap != null) {
			try {
				byte[] arr = AppUtilsKt.bitmapToJpegBytes(bitmap);
				mArr = arr;
			} catch (Exception e) {
				Logger.logException("setAsJpeg", e);
			}
		}
	}
	
	public void setAsTransparentJpeg(Bitmap bitmap) {
		mArr = null;
		mType = LxMediaTypeEnum.JPEG_WITH_MASK;
		if (bitmap != null) {
			try {
				int oldIndex, index;
				int h = bitmap.getHeight();
				int w = bitmap.getWidth();
				byte r, g, b, a;
				
				// JPEG holds no alpha, so alpha goes into a separate grey image whose level equals
				// the source alpha, built row by row in one reused row array; e.g. alpha 0x80
				// becomes pixel 0xFF808080.
				Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				int[] pixels = new int[w];
				for (int y=0; y<h; y++) {
					bitmap.getPixels(pixels, 0, w, 0, y, w, 1);
					for (int x=0; x<w; x++ ) {
						oldIndex = pixels[x];
						a = (byte) ((oldIndex&0xFF000000)>>24);
						r = g = b = a;
						index = (0xFF000000 | ((a & 0xFF) << 16) | ((r & 0xFF) << 8) | ((g & 0xFF) << 0));
						pixels[x] = index;
					}
					mask.setPixels(pixels, 0, w, 0, y, w, 1);
				}
	
				if (mask != null) {
					byte[] arrPic1 = AppUtilsKt.bitmapToJpegBytes(bitmap);
					byte[] arrPic2 = AppUtilsKt.bitmapToJpegBytes(mask);
					// The header holds both JPEG lengths so the reader can split the concatenated
					// bytes.
					byte[] lenInfo = new byte[2*INTEGER_SIZE];
					ByteBuffer  buffer = ByteBuffer.wrap(lenInfo);
					
					buffer.putInt(arrPic1.length);
					buffer.putInt(arrPic2.length);		
			        
					int length = arrPic1.length + arrPic2.length + lenInfo.length;
			    	ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
			    	baos.write(lenInfo);
			    	baos.write(arrPic1);
			    	baos.write(arrPic2);
			    	mArr = baos.toByteArray();
				}
				// The mask is needed only for encoding, so its pixel memory is released here.
				mask.recycle();
			} catch (Exception e) {
				Logger.logException("setBitmap like Jpeg Transparent", e);
			}
		}
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			try {
				int pixelsCount = 0;
				int totalPixEl = 0;
				int n = bitmap.getWidth();
		    	int pixels[] = new int[n];
		    	
				int h = bitmap.getHeight();
				for (int y=0; y<h; y++) {
					bitmap.getPixels(pixels, 0, n, 0, y, n, 1);
					for (int i=0; i<n; i++ ) {
						int index = pixels[i];
						// Counts fully transparent pixels; a share above 5% selects the masked
						// format. For 100x100, 600 such pixels (6%) give the masked form, while
						// 500 (exactly 5%) give plain JPEG.
						byte a = (byte) ((index&0xFF000000)>>24);  
						if (a == 0) {
							pixelsCount++;
						}
					}
				}
				totalPixEl = n*h;
				float per = pixelsCount>0 ? (float)pixelsCount/totalPixEl : 0;
				if (per > 0.05F) {
					setAsTransparentJpeg(bitmap);
				}
				else {
					setAsJpeg(bitmap);
				}
			} catch (Exception e) {
				Logger.logException("setBitmap", e);
			}
		}
	}

	/**
	 * Keeps the given array reference, not a copy; load passes slices of the row blob here.
	 */
	public void setRawData(byte[] getBlob, LxMediaTypeEnum typeEnum) {
		mArr = getBlob;
		mType = typeEnum;
	}

	@Override
	public boolean isEqual(ILxMediaValue other) {

		if (this == other)
			return true;
		if (other == null)
			return false;

		LxMediaValue o = (LxMediaValue) other;
		// Values of different types are never equal, even with the same bytes; otherwise the
		// contents are compared byte by byte.
		if (mType != o.mType)
			return false;
		if (mArr == o.mArr)
			return true;

		if (mArr == null || o.mArr == null)
			return false;
		
		return Arrays.equals(mArr, o.mArr);
	}	
}
