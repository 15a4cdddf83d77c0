/*
 * A mutable axis-aligned rectangle stored as a begin point and an end point, with geometry
 * helpers. Padding can either build a new region or change this one in place, and the class also
 * centres, moves and resizes regions. Width and height are simply end minus begin, so nothing
 * keeps end at or past begin, and sizes can be negative.
 */
package com.syladex.fc.game.learn.controls.common;

import android.graphics.Point;

public class LxRegion {

    private Point mBegin = new Point(0, 0);
    private Point mEnd = new Point(0, 0);

    public LxRegion() {

    }

    /**
     * Copies the coordinates rather than keeping the given points, so later changes to those
     * points leave this region untouched.
     */
    public LxRegion(Point begin, Point end) {
        mBegin.set(begin.x, begin.y);
        mEnd.set(end.x, end.y);
    }

    public LxRegion(int x0, int y0, int x1, int y1) {
        mBegin.set(x0, y0);
        mEnd.set(x1, y1);
    }

    public LxRegion addPadding(LxPadding padding) {
        return new LxRegion(mBegin.x - padding.getLeft(), mBegin.y - padding.getTop(), mEnd.x + padding.getRight(), mEnd.y + padding.getBottom());
    }

    public void applyAddPadding(LxPadding padding) {
        mBegin.offset(-padding.getLeft(), -padding.getTop());
        mEnd.offset(padding.getRight(), padding.getBottom());
    }

    public void applySubPadding(LxPadding padding) {
        mBegin.offset(padding.getLeft(), padding.getTop());
        mEnd.offset(-padding.getRight(), -padding.getBottom());
    }

    /**
     * The result is in this region's local coordinates and ignores mBegin. For a 100x50 outer
     * region and a 40x20 inner one it gives (30,15)-(70,35). Integer division truncates, so an odd
     * size difference can shift the result by one pixel.
     */
    public LxRegion centrize(LxRegion innerRegion) {
        LxRegion result = new LxRegion();

        result.setBegin(((getWidth() - innerRegion.getWidth()) / 2), ((getHeight() - innerRegion.getHeight()) / 2));
        result.setEnd(((getWidth() + innerRegion.getWidth()) / 2), ((getHeight() + innerRegion.getHeight()) / 2));

        return result;
    }

    public void clear() {
        mBegin.x = 0;
        mBegin.y = 0;
        mEnd.x = 0;
        mEnd.y = 0;
    }

    public void copy(LxRegion src) {
        mBegin.set(src.mBegin.x, src.mBegin.y);
        mEnd.set(src.mEnd.x, src.mEnd.y);
    }

    /**
     * This is float division, so a zero height gives Infinity or NaN instead of throwing.
     */
    public float getAspectRatio() {
        return (float)getWidth() / (float)getHeight();
    }
    /**
     * Returns the live Point, so changing it moves this region directly; getEnd behaves the same
     * way.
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

    public void move(int x, int y) {
        mBegin.offset(x, y);
        mEnd.offset(x, y);
    }

    public void setBegin(int x, int y) {
        mBegin.set(x, y);
    }

    public void setEnd(int x, int y) {
        mEnd.set(x, y);
    }

    /**
     * Keeps begin and the end's x fixed and moves only the end's y; setWidth likewise moves only
     * the end's x.
     */
    public void setHeight(int height) {
        mEnd.set(mEnd.x, mBegin.y + height);
    }

    public void setWidth(int width) {
        mEnd.set(mBegin.x + width, mEnd.y);
    }

    public LxRegion subPadding(LxPadding padding) {
        return new LxRegion(mBegin.x + padding.getLeft(), mBegin.y + padding.getTop(), mEnd.x - padding.getRight(), mEnd.y - padding.getBottom());
    }
}
