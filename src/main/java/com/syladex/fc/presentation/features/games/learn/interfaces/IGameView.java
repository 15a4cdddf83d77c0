/*
 * Contract a game screen offers its presenter: lifecycle hooks, the owning activity, visualization
 * and mode lookups, and update, which receives the source and checking word lists after each
 * round.
 */
package com.syladex.fc.presentation.features.games.learn.interfaces;

import android.app.Activity;

import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.domain.enums.GameTypeMode;
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.List;
import java.util.Map;

public interface IGameView {
    public void activate();
    
    public void deactivate();
    
    public void onPostActivate();

    /**
     * PairItPresenter passes the currently selected word and translation here once a pair is
     * confirmed, before clearing its picks.
     */
    public void checked( IWord wordView, IWord translation );

    public void pause();
    
	public IGamePresenter getPresenter();
	
	public void resume();
	
	public void destroy();
	
	public void invalidate();
	
	public Activity getParentActivity();
	
	public Map< GameType, FieldVisualizationType > getFieldVisualization();

	public String getTitle();
	
	public GameTypeMode getGameTypeMode();
	
	public FieldVisualizationType getFieldVisualizationForGame( GameType gameType, FieldVisualizationType fvt );
	
	public void update( List< IWord > words, List< IWord > translations );
}
