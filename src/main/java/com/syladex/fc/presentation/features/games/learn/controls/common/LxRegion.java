/*
 * A rectangle given by two mutable corner points, begin (top-left) and end (bottom-right). Width
 * and height are end minus begin, so they go negative if end lies before begin. Methods named
 * apply or set, plus move, clear and copy, change this region in place. addPadding, subPadding and
 * centrize return a new region.
 */
package com.syladex.fc.presentation.features.games.learn.controls.common;

import android.graphics.Point;

public class LxRegion {
    /**
     * Both corners start at the origin, giving an empty 0×0 region for the no-argument
     * constructor.
     */
    private Point mBegin = new Point(0,0);
    private Point mEnd = new Point(0,0);

    public LxRegion(){}

    /**
     * Copies the coordinates, so later changes to the passed points do not affect this region.
     */
    public LxRegion(Point begin, Point end) {
        mBegin.set(begin.x, begin.y);
        mEnd.set(end.x, end.y);
    }

    /**
     * Grows the region outward by the padding on each side and returns a new region. For example,
     * (10,10)-(50,30) with padding 5 becomes (5,5)-(55,35).
     */
    public LxRegion addPadding(LxPadding padding){
        Point newBegin = new Point(mBegin.x - padding.getLeft(),
                mBegin.y - padding.getTop());
        Point newEnd = new Point(mEnd.x + padding.getRight(),
                mEnd.y + padding.getBottom());

        LxRegion result = new LxRegion(newBegin.x, newBegin.y,
                newEnd.x, newEnd.y);
        return result;
    }

    public void applyAddPadding(LxPadding padding){
        mBegin.offset(-padding.getLeft(), -padding.getTop());
        mEnd.offset(padding.getRight(), padding.getBottom());
    }

    /**
     * In-place inverse of applyAddPadding; the region shrinks inward.
     */
    public void applySubPadding(LxPadding padding){
        mBegin.offset(padding.getLeft(), padding.getTop());
        mEnd.offset(-padding.getRight(), -padding.getBottom());
    }

    /**
     * Places a child of the same size centred in a box of this region's size, with coordinates
     * measured from (0,0), not from mBegin. For example, a parent of 100×50 and a child of 40×20
     * give (30,15)-(70,35). The integer division can shift the child one pixel toward the begin
     * corner.
     */
    public LxRegion centrize(LxRegion childRegion){
        LxRegion result = new LxRegion();

        result.setBegin((getWidth() - childRegion.getWidth())/2,
                (getHeight() - childRegion.getHeight())/2);

        result.setEnd(
                (getWidth() + childRegion.getWidth())/2,
                (getHeight() + childRegion.getHeight())/2);

        return result;
    }

    public LxRegion(int beginX, int beginY, int endX, int endY){
        mBegin.set(beginX, beginY);
        mEnd.set(endX, endY);
    }

    public void clear(){
        mBegin.x = 0; mBegin.y = 0;
        mEnd.x = 0; mEnd.y = 0;
    }

    public void copy(LxRegion region){
        mBegin.set(region.mBegin.x, region.mBegin.y);
        mEnd.set(region.mEnd.x, region.mEnd.y);
    }

    /**
     * Float division, so a zero height gives Infinity or NaN instead of throwing.
     */
    public float getAspectRatio(){
        return (float)getWidth()/(float)getHeight();
    }

    /**
     * Returns the internal point; changing it changes this region.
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

    public void move(int offsetX, int offsetY){
        mBegin.offset(offsetX, offsetY);
        mEnd.offset(offsetX, offsetY);
    }

    public void setBegin(int beginX, int beginY) {
        mBegin.set(beginX, beginY);
    }

    public void setEnd(int endX, int endY) {
        mEnd.set(endX, endY);
    }

    /**
     * Keeps the begin corner and moves only the end corner; setWidth does the same along x.
     */
    public void setHeight(int height) {
        mEnd.set(mEnd.x, mBegin.y + height);
    }

    public void setWidth(int width) {
        mEnd.set(mBegin.x + width, mEnd.y);
    }

    /**
     * Shrinks the region inward by the padding and returns a new region; this region is left
     * unchanged.
     */
    public LxRegion subPadding(LxPadding padding){
        Point newBegin = new Point(mBegin.x + padding.getLeft(),
                                    mBegin.y + padding.getTop());
        Point newEnd = new Point(mEnd.x - padding.getRight(),
                                        mEnd.y - padding.getBottom());

        LxRegion result = new LxRegion(newBegin.x, newBegin.y,
                                        newEnd.x, newEnd.y);
        return result;
    }


}
