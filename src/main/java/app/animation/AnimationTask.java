/*
 * Runs one animation step: it puts the start value and zero into a two-element point, lets the
 * interpolator transform it, and passes it to the mover with the target view. It then returns
 * itself to the shared pool.
 */
package app.animation;

import android.view.View;

import geometry.PointTransformer;

import jobs.ObjectPool;
import jobs.PoolableJob;
import jobs.ViewPortMover;

public final class AnimationTask extends AnimationTaskBase
{
	public final static ObjectPool POOL = ObjectPool.create(2, new AnimationTask(null, 0.0F, null, null));

	public AnimationTask(ViewPortMover listener, float startValue, PointTransformer interpolator, View view)
	{
		super();
		values = new float[2];
		this.listener = listener;
		this.startValue = startValue;
		this.interpolator = interpolator;
		target = view;
	}

	@Override
	public final PoolableJob instantiate()
	{
		return new AnimationTask(listener, startValue, interpolator, target);
	}

	@Override
	public final void run()
	{
		float[] points = values;
		points[0] = startValue;
		points[1] = 0.0F;
		interpolator.transform(points);
		listener.moveTo(points, target);
		// Recycling comes last, after the mover has used this task's array.
		POOL.recycle(this);
	}

	static
	{
		POOL.refillRatio = 0.5F;
	}
}
