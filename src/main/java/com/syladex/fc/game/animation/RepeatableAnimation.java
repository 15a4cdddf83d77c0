/*
 * Repeats a loaded animation on an owner view, either forever or for a number of runs derived from
 * a seconds limit. For a single Animation, the repeats are handed to the platform. For an
 * AnimationSet, the code restarts the set itself in onAnimationEnd. Each run can also drive a
 * TransitionDrawable in the owner's background, flipping direction when reverse mode is on. The
 * outside listener is told of the first start, of repeats thinned to roughly one per second, and
 * of the final end when the count is finite.
 */
package com.syladex.fc.game.animation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

public class RepeatableAnimation implements Animation.AnimationListener {
    private enum MODE{
        SINGLE,
        SET
    }
    
    public final int INFINITE = -1;
    
    private MODE mode = MODE.SINGLE;
    private int count = INFINITE;
    private int currentCount;
    private int currentCountInSecond;
    private int seconds = count; //в секундах - количество повторений для показа в течение определённого количества времени (1 секунды)
    private int id;
    private View owner;
    private Animation.AnimationListener listener;
    private final Context context;
    private Drawable timerDrawable; 
    boolean currentReverse, withReverse;
    private boolean cancelled;
    private Animation anim;
    
    /**
     * repeateMode sets both the run count and the seconds limit. Passing INFINITE makes both -1.
     */
    public RepeatableAnimation(Context context, int animId, View owner, int repeateMode, boolean withReverse){
        super();
        this.count = repeateMode;
        this.seconds = repeateMode;
        this.owner = owner;
        this.context = context;
        this.id = animId;
        this.withReverse = withReverse;
    }
    
    /**
     * With a finite seconds limit, count becomes ceil(seconds / (duration / 1000)). For example, a
     * 500 ms animation with seconds 3 gives 3 / 0.5 = 6 runs. A single animation then gets a
     * repeat count of count - 1, which is 5.
     */
    private void doStart(){
        anim = AnimationUtils.loadAnimation(context, id);
        anim.setAnimationListener(this);
        
        if(seconds!=INFINITE){
            Float animPerSec =Float.valueOf(anim.getDuration())/1000.0f; 
            count = (int) Math.ceil(Float.valueOf(seconds)/animPerSec);
        }
        
        // An AnimationSet is repeated by hand in onAnimationEnd, and reverse mode is switched off
        // for it.
        if(anim instanceof AnimationSet){
            mode = MODE.SET;
            withReverse = false;
        }
        else{
            mode = MODE.SINGLE;
            anim.setRepeatCount(count-1);
            if(withReverse) anim.setRepeatMode(Animation.REVERSE);
        }
        
        owner.startAnimation(anim);
    }
    
    /**
     * anim is assigned only in doStart, so start must have run before cancel, destroy or isEnded.
     * The cancelled flag also makes any restart already posted from onAnimationEnd return without
     * starting.
     */
    public void cancel(){
        cancelled = true;
        anim.cancel();
        currentCount = 0;
        currentReverse = false;
        
        if(timerDrawable!=null && timerDrawable instanceof TransitionDrawable)
            ((TransitionDrawable)timerDrawable).resetTransition();
        
        owner.clearAnimation(); //для того, чтобы гарантировать конечное состояние
    }
    
    /**
     * The listener is cleared before cancelling so no callback reaches it from this point on.
     */
    public void destroy(){
        listener = null;
        cancel();
        timerDrawable = null;
    }
    
    public boolean isEnded(){
        return anim.hasEnded();
    }
    
    /**
     * In SET mode with count 6 and seconds 3, count/seconds is 2, so the repeat callback fires on
     * every second run. When the finite count is used up, or in SINGLE mode, the listener gets
     * onAnimationEnd. With an infinite count it never does.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if(MODE.SET.equals(mode) && !cancelled && (count==INFINITE || ++currentCount<count)){
            Float animPerSec =(float)(count/seconds); 
            
            if(++currentCountInSecond>=animPerSec){
                currentCountInSecond=0;
                if(listener!=null)
                    listener.onAnimationRepeat(animation);
            }
            // The restart is posted to the owner's queue rather than started inside the end
            // callback, and it rechecks cancelled because cancel may run in between.
            owner.post(new Runnable() {
                
                @Override
                public void run() {
                    if(cancelled) return;
                    anim.reset();
                    if(timerDrawable instanceof TransitionDrawable)
                        ((TransitionDrawable)timerDrawable).startTransition((int) anim.getDuration());
                    owner.startAnimation(anim);
                }
            });
        }
        else if(count!=INFINITE && listener!=null){
            listener.onAnimationEnd(animation);
        }
    }

    /**
     * Called by the platform in SINGLE mode. The repeat callback is thinned in the same way as in
     * onAnimationEnd. The transition only advances while more runs remain and the owner is
     * enabled.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
        currentCount++;
        Float animPerSec =(float)(count/seconds); 
        if(++currentCountInSecond>=animPerSec){
            currentCountInSecond=0;
            if(listener!=null)
                listener.onAnimationRepeat(animation);
        }
        
        if((count==INFINITE || currentCount<count) && owner.isEnabled() && timerDrawable instanceof TransitionDrawable){
            currentReverse = !currentReverse;
            
            if(withReverse && currentReverse){
                ((TransitionDrawable)timerDrawable).reverseTransition((int) anim.getDuration());
            }
            else{
                ((TransitionDrawable)timerDrawable).startTransition((int) anim.getDuration());
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // currentCount is 0 only for the first run after start or cancel, so the outside listener
        // sees a single start per start call.
        if(currentCount==0 && listener!=null){
            listener.onAnimationStart(animation);
        }
        // The drawable is read on every start, so a background swapped between runs is picked up.
        // An owner without a background gets no transition.
        Drawable background = owner.getBackground();
        timerDrawable = background!=null ? background.getCurrent() : null;
        if( timerDrawable instanceof TransitionDrawable){
            if(withReverse && currentReverse){
                ((TransitionDrawable)timerDrawable).reverseTransition((int) anim.getDuration());
            }
            else{
                ((TransitionDrawable)timerDrawable).startTransition((int) anim.getDuration());
            }
        }
    }
    
    public void setAnimationListener(Animation.AnimationListener listener){
        this.listener = listener;
    }
    
    
    /**
     * Takes effect at the next start, where doStart turns it into a run count. INFINITE keeps the
     * count unchanged.
     */
    public void setSecondsLimit(int seconds){
        this.seconds = seconds;
    }
    
    /**
     * Resets every counter and the cancel flag so one instance can be started again after it ends
     * or is cancelled.
     */
    public void start(){
        currentCount = 0;
        currentCountInSecond = 0;
        currentReverse = false;
        cancelled = false;
        
        doStart();
    }
}
