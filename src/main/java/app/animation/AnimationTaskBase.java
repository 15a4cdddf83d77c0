/*
 * Holds the mutable state of a pooled animation job: interpolator, mover, target view, start value
 * and a scratch array.
 */
package app.animation;

import android.view.View;

import geometry.PointTransformer;

import jobs.PoolableJob;
import jobs.ViewPortMover;

public abstract class AnimationTaskBase extends PoolableJob implements Runnable
{
	public PointTransformer interpolator;
	public ViewPortMover listener;
	public View target;
	public float startValue;
	public float[] values;
}
