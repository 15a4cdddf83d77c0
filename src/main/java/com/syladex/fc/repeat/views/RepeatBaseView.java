/*
 * Abstract base for the views of the repeat screen. It keeps the layout resource, the presenter,
 * the owning activity and a repeat-mode flag that subclasses read. `setPresenter` and
 * `setActivity` must be called before `activate`, because `activate` and subclass code read those
 * fields. Most lifecycle, touch and TTS callbacks are empty hooks for subclasses to override. The
 * static helpers post their UI changes to the target view's queue, and the field-visualization map
 * is rebuilt from the presenter's settings on every request.
 */
package com.syladex.fc.repeat.views;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.game.controls.common.FieldVisualizationType;
import com.syladex.fc.game.data.GameVisualizationSettings;
import com.syladex.fc.repeat.RepeatActivity;
import com.syladex.fc.repeat.interfaces.IRepeatPresenter;
import com.syladex.fc.repeat.interfaces.IRepeatView;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.tts.ITTSManager;

import java.util.HashMap;
import java.util.Map;

public abstract class RepeatBaseView implements View.OnTouchListener, IRepeatView, ITTSManager.ITTSManagerListener {
	/**
	 * Layout resource inflated by `inflate`; it is fixed at construction.
	 */
	int resourceId;
	IRepeatPresenter presenter;
	RepeatActivity activity = null;
	/**
	 * Starts true; subclasses choose labels from it, as `RepeatRecallItView` does for its forgot
	 * button.
	 */
	boolean isRepeatMode = true;
	// map of FieldVisualizationType
    Map<GameType, FieldVisualizationType> mFieldVisualization = new HashMap<GameType, FieldVisualizationType>();

	public RepeatBaseView(int resourceId) {
		this.resourceId = resourceId;
	}

	public View inflate(LayoutInflater inflater, ViewGroup viewGroup){
		// With attachToRoot false, the returned view only takes layout parameters from
		// `viewGroup`; the caller has to add it to a parent.
		return inflater.inflate(resourceId, viewGroup, false);
	}
	
	public void setPresenter(IRepeatPresenter presenter) {
		this.presenter = presenter;
	}
	
	public void setActivity(RepeatActivity activity) {
		this.activity = activity; 
	}
	
	@Override
	public void activate() {
        // The title is changed only when an activity was set through `setActivity`.
        if (this.activity!=null){
            if (PreferenceParams.getInstance().getDebugMode()){
                // The debug suffix is added to the current title once while debug
                // mode is on, and only when an activity is set.
                String debugSuffix = activity.getResources().getString(R.string.app_title_debug);
                if (!String.valueOf(activity.getTitle()).endsWith(debugSuffix)){
                    activity.setTitle(activity.getTitle()+debugSuffix);
                }
            }
        }
	}

    public void deactivate() {
    }

    @Override
    public void onPostActivate() {

    }

    @Override
    public void invalidate() {

    }

	public void pause() {

	}

	public void resume() {

	}
	
	public IRepeatPresenter getPresenter() {
		return presenter;
	}
	
	public void setRepeatMode(boolean value){
		isRepeatMode = value;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	protected void touch() {
	}

	/**
	 * The text change is posted to the button's queue, so it runs later on the UI thread and not
	 * before this method returns.
	 */
	protected static void setButtonText(final Button button, final int resourceId){
		button.post(new Runnable() {
			@Override
			public void run() {
				button.setText(resourceId);
			}
		});
	}
	
	/**
	 * Visibility and enabled state change together: VISIBLE enables the view, while GONE or
	 * INVISIBLE disable it so a hidden view cannot be used. The change is posted and applied
	 * asynchronously.
	 */
	public static void setVisibilityView(final View v, final int visibility){
		v.post(new Runnable() {
			@Override
			public void run() {
				v.setVisibility(visibility);
				if (visibility==View.VISIBLE){
					v.setEnabled(true);
				}
				if (visibility==View.GONE || visibility==View.INVISIBLE){
					v.setEnabled(false);
				}
			}
		});
	}

    /**
     * control, that we can change current repeat game
     * @return true - we can change current repeat game
     */
	@Override
    public boolean changeGameCheck(){
        // The base implementation always allows the game to change.
        return true;
    }

    /**
     * return delay before game was changed
     */
    @Override
    public int getChangeGameDelay(){
        // The base implementation changes the game with no delay.
        return 0;
    }

    public Map<GameType, FieldVisualizationType> getFieldVisualization() {
        // The shared map is cleared and refilled on each call, so every caller holds the same
        // instance with the latest content. It stays empty when there is no presenter or no
        // settings.
        mFieldVisualization.clear();
        IRepeatPresenter presenter = getPresenter();
        if (presenter!=null){
            GameVisualizationSettings settings =  presenter.getGameVisualizationSettings();
            if (settings!=null){
                mFieldVisualization.putAll(settings.getFieldVisualization());
            }
        }
        return mFieldVisualization;
    }

    public FieldVisualizationType getFieldVisualizationForGame(GameType gameType, FieldVisualizationType defValue) {
        // Each lookup rebuilds the map from current settings. A game type with no entry, or a null
        // value, yields `defValue`.
        FieldVisualizationType value = getFieldVisualization().get(gameType);
        return (value==null) ?defValue:value;
    }


    @Override
    public void checked(IWord word, IWord translate) {

    }

    /**
     * Subclasses apply the font size modifier to their own text views.
     */
    public abstract void onSetFontModifier(int modifier);

    @Override
    public void onTTSInited(ITTSManager aManager, boolean aSuccess) {

    }

    @Override
    public void onTTSSpeakDone(ITTSManager aManager, String aText, boolean aDone) {

    }
}
