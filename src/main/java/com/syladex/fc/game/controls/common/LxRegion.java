/*
 * A mutable rectangle kept as a begin (left-top) and an end (right-down) point, with width and
 * height taken as their difference. Padding can be removed in place or into a new region, and
 * centrize places a control's size in the middle.
 */
package com.syladex.fc.game.controls.common;

import android.graphics.Point;

public class LxRegion {
	private Point mBegin, mEnd;

	public LxRegion() {
		mBegin = new Point(0, 0);
		mEnd = new Point(0, 0);
	}

	public LxRegion(int aX1, int aY1, int aX2, int aY2) {
		mBegin = new Point(0, 0);
		mEnd = new Point(0, 0);
		mBegin.set(aX1, aY1);
		mEnd.set(aX2, aY2);
	}

	/**
	 * Shrinks this region in place: (0,0)-(100,50) with 10 on every side becomes (10,10)-(90,40),
	 * width 80.
	 */
	public void applySubPadding(LxPadding aPadding) {
		mBegin.offset(aPadding.getLeft(), aPadding.getTop());
		mEnd.offset(-aPadding.getRight(), -aPadding.getBottom());
	}
	
	/**
	 * The result is relative to (0,0), not to mBegin: a 100x50 region and a 40x20 control give
	 * (30,15)-(70,35), and odd differences round down.
	 */
	public LxRegion centrize(LxRegion aControlRegion) {
		LxRegion lCentralRegion = new LxRegion();
		lCentralRegion.setBegin((getWidth() - aControlRegion.getWidth()) / 2,
				(getHeight() - aControlRegion.getHeight()) / 2);
		lCentralRegion.setEnd(lCentralRegion.getBegin().x + aControlRegion.getWidth(), lCentralRegion.getBegin().y + aControlRegion.getHeight());
		return lCentralRegion;
	}

	public void clear() {
		mBegin.x = 0;
		mBegin.y = 0;
		mEnd.x = 0;
		mEnd.y = 0;
	}

	public void copy(LxRegion aRegion) {
		mBegin.set(aRegion.mBegin.x, aRegion.mBegin.y);
		mEnd.set(aRegion.mEnd.x, aRegion.mEnd.y);
	}

	/**
	 * Returns the live point, so changing it moves this region.
	 */
	public Point getBegin() {
		return mBegin;
	}

	public Point getEnd() {
		return mEnd;
	}

	public int getHeight() {
		return mEnd.y - mBegin.y;
	}

	public int getWidth() {
		return mEnd.x - mBegin.x;
	}

	/**
	 * set left-top coordinates
	 */
	public void setBegin(int aX, int aY) {
		mBegin.set(aX, aY);
	}

	/**
	 * set right-down coordinates
	 */
	public void setEnd(int aX, int aY) {
		mEnd.set(aX, aY);
	}

	public void setHeight(int aHeight) {
		mEnd.set(mEnd.x, mBegin.y + aHeight);
	}

	public void setWidth(int aWidth) {
		mEnd.set(mBegin.x + aWidth, mEnd.y);
	}

	/**
	 * Does the same arithmetic as applySubPadding, but leaves this region unchanged and returns a
	 * new one.
	 */
	public LxRegion subPadding(LxPadding aPadding) {
		return new LxRegion(mBegin.x + aPadding.getLeft(), mBegin.y
				+ aPadding.getTop(), mEnd.x - aPadding.getRight(),
				mEnd.y - aPadding.getBottom());
	}

}
