/*
 * Flashes a toggle button on a background thread by posting five changes to the button 100 ms
 * apart, each either setting its checked state or, when its drawable is a TransitionDrawable,
 * running the transition forward or back. The blink counter is raised before each post and lowered
 * when the posted runnable runs, so isBlinked tells whether changes are still pending; reset
 * zeroes it.
 */
package com.syladex.fc.game.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ToggleCustomButton;
import android.util.Log;

public class ViewBlinker 
{
	/**
	 * Read without a lock in isBlinked; all writes go through synchronized code.
	 */
	private volatile int blink = 0;
	
	
	public void blinkButton(ToggleCustomButton t)
	{
		// Disabled buttons are not blinked.
		if(!t.isEnabled())
			return;
		// Captured once, so its type picks transition or setChecked for the whole blink.
		final Drawable drawable = t.getBackground().getCurrent();
		final ToggleCustomButton button = t;
		
		new Thread(new Runnable() {
			
			private final int TIME = 100;
			
			class CheckRunnable implements Runnable
			{
				protected boolean check;
				CheckRunnable(boolean check)
				{
					this.check = check;
				}
				
				@Override
				public void run() {
					button.setChecked(check);
					addBlink(-1);
				}
				
			}
			
			class TransitionRunnable extends CheckRunnable
			{
				TransitionRunnable(boolean check)
				{
					super(check);
				}
				
				@Override
				public void run() {
					Log.d(getClass().getSimpleName(), "startTransition ");
					if(check)
					{
						((TransitionDrawable)drawable).startTransition(TIME);
					}
					else
					{
						((TransitionDrawable)drawable).reverseTransition(TIME);
					}
					addBlink(-1);
				}
				
			}
			
			private void check(boolean check)
			{
				final boolean b = check;
				try {	
					if(drawable instanceof TransitionDrawable)
						button.post(new TransitionRunnable(b));
					else
						button.post(new CheckRunnable(b));
					// Spaces the posted changes; an interrupt only cuts the wait short.
					Thread.sleep(TIME);
				}
				catch (InterruptedException e)
				{
					
				}
				
			}
			
			@Override
			public void run() 
			{
				try
				{
					addBlink(1);
					check(false);
					addBlink(1);
					check(true);
					addBlink(1);
					check(false);
					addBlink(1);
					check(true);
					addBlink(1);
					check(false);
					// Each posted runnable lowers the counter once when it runs. Runnables still
					// queued decrement only while the counter is positive, so it cannot go negative.
				}
				finally
				{
					// If the button ends checked, one more counted post unchecks it.
					if(button.isChecked())
					{
						addBlink(1);
						button.post(new CheckRunnable(false));
					}
				}
			}
			
		},this.getClass().getSimpleName()+"Blink").start();
	}
	
	public boolean isBlinked()
	{
		return blink>0;
	}
	
	public void reset()
	{
		synchronized (this)
		{
			blink = 0;
		}
	}
	
	private synchronized void addBlink(int delta)
	{
		if(blink + delta >= 0)
			blink += delta;
	}
}
