/*
 * Base for game screens. It holds the hosting activity and the presenter, passes activation and
 * game-change events on to the activity, and answers view, touch and speech callbacks with
 * defaults that subclasses override. setActivity has to run before destroy or touch, which use the
 * activity without a check, and before activate, which otherwise does nothing. The field
 * visualization map is rebuilt from the presenter's settings each time it is read.
 */
package com.syladex.fc.game.view;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.game.animation.AbstractGameHelpAnimator;
import com.syladex.fc.game.controls.common.FieldVisualizationType;
import com.syladex.fc.game.data.GameVisualizationSettings;
import com.syladex.fc.game.interfaces.IGamePresenter;
import com.syladex.fc.game.interfaces.IGameView;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.tts.ITTSManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class GameView implements View.OnTouchListener, IGameView, ITTSManager.ITTSManagerListener {
	IGamePresenter 			 presenter = null;
	GameActivity 			 activity = null;
	/**
	 * One map is reused and refilled by each getFieldVisualization call, so every caller holds the
	 * same instance, and a later call changes what an earlier caller sees.
	 */
	Map<GameType, FieldVisualizationType> mFieldVisualization = new HashMap<GameType, FieldVisualizationType>();

	int 					 resourceId;
	AbstractGameHelpAnimator helpAnimator;
	
	public GameView(int resourceId) {
		this.resourceId =resourceId;
	}
	
	/**
	 * Also registers this view for the activity's touch events; the argument is dereferenced, so
	 * it must not be null.
	 */
	public void setActivity(GameActivity a) {
		activity = a;
		activity.registerOnTouchEvent(this);
	}
	
	protected void setPresenter(IGamePresenter p) {
		presenter =p;
	}

	/**
	 * The change is posted to the button's message queue, so it runs on the UI thread after this
	 * method returns, not at once.
	 */
	protected static void setButtonText(final Button button,final int textId ){
		button.post(new Runnable() {
			@Override
			public void run() {
				button.setText(textId);
			}
		});
	}
	
	/**
	 * Enabled state follows visibility: VISIBLE enables the view, GONE or INVISIBLE disables it,
	 * and any other value only sets visibility.
	 */
	public static void setVisibilityView(final View view,final int val){
		view.post(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(val);
				if(val ==View.VISIBLE)
					view.setEnabled(true);
				if(val ==View.GONE ||val ==View.INVISIBLE)
					view.setEnabled(false);
			}
		});		
	}
	
	@Override
	public void onPreActivate() {
		activity.onPrevChangeGame();
	}

	@Override
	public void onPostActivate() {
		activity.onPostChangeGame();
	}

	@Override
	public void checked(IWord translateWord, IWord word) {}

	@Override
	public int getChangeGameDelay() {
		return 0;
	}

	public View inflate(LayoutInflater inflater,ViewGroup container){
		return inflater.inflate(resourceId,container,false);
	}
	
	@Override
	public void activate() {
		if(activity!=null){
		    Log.d(getClass().getSimpleName(), "activate "+presenter.getGameType());
			activity.selectGame(presenter.getGameType());
			if(PreferenceParams.getInstance().getDebugMode())
				activity.setTitle(getTitle()+activity.getResources().getString(R.string.app_title_debug));
			else		
				activity.setTitle(getTitle());
		}
	}

	@Override
	public void deactivate() {}


	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returns false, so touch events are never consumed here.
		return false;
	}

	@Override
	public void destroy() {
		activity.finishNormal();
	}

	public void pause() {}

	public void resume() {}

	@Override
	public void invalidate() {}

	@Override
	public boolean changeGameCheck() {
		return true;
	}

	@Override
	public void onTTSInited(ITTSManager sender, boolean value) {}

	@Override
	public void onTTSSpeakDone(ITTSManager sender, String text, boolean isAnotherText) {}
	
	protected abstract void onSetFontModifier(int val);

	protected void touch() {
		activity.touch();
	}
	
	public void showHelpAnimation() {
		Log.d(getClass().getSimpleName(), "showHelpAnimation "+getTitle());
		if(helpAnimator!=null) {
			helpAnimator.process();
		}
	}


    public IGamePresenter getPresenter() {
        return presenter;
    }

	/**
	 * Clearing first keeps entries from earlier settings from lingering; the result is empty when
	 * there is no presenter or the presenter has no settings.
	 */
	public Map<GameType, FieldVisualizationType> getFieldVisualization() {
		mFieldVisualization.clear();
		IGamePresenter presenter = this.getPresenter();
		if (presenter != null) {
			final GameVisualizationSettings gameVisualizationSettings = presenter.getGameVisualizationSettings();
			if (gameVisualizationSettings != null) {
				mFieldVisualization.putAll(gameVisualizationSettings.getFieldVisualization());
			}
		}
		return mFieldVisualization;
	}

	public FieldVisualizationType getFieldVisualizationForGame(GameType gameType, FieldVisualizationType defaultValue) {
		FieldVisualizationType result = this.getFieldVisualization().get(gameType);
		// A missing entry and an entry mapped to null both give defaultValue.
		return (result != null) ? result : defaultValue;
	}

}
