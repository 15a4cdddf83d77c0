/*
 * Process-wide singleton that owns one presenter per game type and tracks the current base and the
 * current game. Presenters are created on demand through the GamePresenter enum by reflection.
 * changeGame deactivates the current game, picks a word window, and walks the game order from the
 * current game to the next enabled game that has records in that window. If none has records, it
 * moves through later windows, then activates the game it finds. setCurrentBase and
 * setGameVisualizationSettings reach only presenters that already exist.
 */
package com.syladex.fc.game.presenter;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.exception.FlashCardsException;
import com.syladex.fc.game.data.GameVisualizationSettings;
import com.syladex.fc.game.interfaces.IGamePresenter;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IGame;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.statistic.sqlite.IWordWindow;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GamesManager {
	/**
	 * Read once into a local in getInstance; volatile plus the second check inside the lock gives
	 * double-checked initialisation.
	 */
	private volatile static GamesManager instance = null;
	private IBase currentBase;
	/**
	 * NONE means no game is active; getGame returns null for it.
	 */
	public GameType currentGame = GameType.NONE;
	protected final Map<GameType, IGamePresenter> games = new HashMap<GameType, IGamePresenter>();

	private GamesManager() {
	}

	public static GamesManager getInstance() {
		 GamesManager localInstance = instance;
		    if (localInstance == null) {
		        synchronized (GamesManager.class) {
		        	localInstance = instance;
		            if (localInstance == null) {
		            	instance = localInstance = new GamesManager();
		            }
		        }
		    }
		    return localInstance;
	}

	public IBase getCurrentBase() {
		return currentBase;
	}

	/**
	 * Only presenters already in the map receive the base; a presenter created later by getGame
	 * does not get it here.
	 */
	public void setCurrentBase(IBase currentBase, IGameOption gameOption) {
		this.currentBase = currentBase;
		for (Map.Entry<GameType, IGamePresenter> entry : games.entrySet()) {
			entry.getValue().setCurrentBase(currentBase, gameOption);
		}
	}

	public boolean changeGame() {
		return changeGame(null);
	}

	/**
	 * firstWindow is the window where the search started; it is null on the public entry and set
	 * when the search recurses into later windows.
	 */
	private boolean changeGame(IWordWindow firstWindow) {
		if (currentBase == null)
			return false;

		// The old game is deactivated before the search. If no new game is found, it remains
		// inactive.
		if (!GameType.NONE.equals(currentGame))
			getCurrentGame().setInactive();

		// A missing or empty current window makes the search start from the next window.
		IWordWindow wordWindow = currentBase.getCurrentWordWindow();
		
		if (wordWindow==null || wordWindow.getWordSize() == 0)
			wordWindow = currentBase.getNextWordWindow();

		// Copies the enabled game types into a set so the loop can test membership quickly.
		Set<GameType> games = new HashSet<GameType>(getActualGames());

		List<IRecord> records = null;
		IGame chosenGame = null;

		if (wordWindow.getWordSize() > 0) {
			GameType gameType = currentGame;

			/*
			 * Find game which have record for it in wordWindow
			 */
			while ((records == null || records.size() == 0) && !GameType.LAST.equals(gameType)) {
				gameType = GameType.getNextGame(gameType);
				if (GameType.LAST.equals(gameType)) {
					// On reaching LAST, advances to the next window and restarts the search from
					// NONE, stopping once the first searched window has been searched again.
					setCurrentGame(GameType.NONE);
					// Example with windows A and B and no matching records: from A the search
					// reaches LAST and recurses into B with firstWindow A. From B it recurses into
					// A, and there the window equals firstWindow, so it breaks and returns false.
					// This relies on IWordWindow.equals.
					if (wordWindow.equals(firstWindow))
						break;
					currentBase.getNextWordWindow();
					// Each further window adds one level of recursion, and currentGame was reset
					// to NONE so the search restarts from the first game.
					return changeGame(firstWindow == null ? wordWindow : firstWindow);
				}

				if (games.contains(gameType)) {
					chosenGame = currentBase.getEntireDataBase().getGameOption().getGameByType(gameType);
					if (chosenGame != null) {
						records = wordWindow.getRecordsForGame(chosenGame.getType(), false);
					}
				}
			}

			if (chosenGame != null && records != null && !GameType.LAST.equals(chosenGame.getType())
					&& records.size() > 0) {
				try {
					Log.i(getClass().getSimpleName(), "changeGame: try new game " + chosenGame.getType());
					setCurrentGame(chosenGame.getType());
					// If setActive throws, the error is logged and false is returned, but
					// currentGame has already been switched to the chosen type.
					getCurrentGame().setActive();
					return true;

				} catch (FlashCardsException e) {
					Log.e(getClass().getSimpleName(), e.getMessage());
				}
			}
		}

		Log.i(getClass().getSimpleName(), "Unable to change game. No records for active games. " + games);
		return false;
	}

	public List<GameType> getActualGames() {
		// Requires a current base; it dereferences currentBase without checking it.
		List<IGame> actualGames = currentBase.getEntireDataBase().getGameOption().getActualGames();
		List<GameType> result = new ArrayList<GameType>(GameType.values().length);
		for (IGame game : actualGames)
			result.add(game.getType());

		return result;
	}

	public IGamePresenter getCurrentGame() {
		if (currentGame == null)
			currentGame = GameType.NONE;

		return getGame(currentGame);
	}

	/**
	 * Presenters are created lazily and cached by type. NONE never gets one. A failed creation
	 * stores null, so the next call tries again.
	 */
	public IGamePresenter getGame(GameType game) {
		IGamePresenter gamePresenter = games.get(game);
		if (gamePresenter == null && game != GameType.NONE) {
			for (GamePresenter presenter : GamePresenter.values()) {
				if (presenter.type().equals(game)) {
					gamePresenter = presenter.create();
					games.put(game, gamePresenter);
				}
			}
		}

		return gamePresenter;
	}
	
	public Collection<IGamePresenter> getGamePresenters(){
		// A read-only live view; presenters created later appear in it.
		return Collections.unmodifiableCollection(games.values());
	}

	/**
	 * Also creates the presenter for the new type right away, so the setCurrentBase and
	 * visualization broadcasts will reach it.
	 */
	public void setCurrentGame(GameType currentGame) {
		this.currentGame = (currentGame == null ? GameType.NONE : currentGame);
		getGame(this.currentGame);
	}
	
	
	public void setGameVisualizationSettings(GameVisualizationSettings settings){
		for (Map.Entry<GameType, IGamePresenter> entry : games.entrySet()) {
			entry.getValue().setGameVisualizationSettings(settings);
		}
	}

	/**
	 * Maps each presenter class to the game type it plays; the enum names differ from the type
	 * names, for example GuessIt plays SELECT_IT.
	 */
	public enum GamePresenter {
		ReviewIt(ReviewItPresenter.class, GameType.LEARN_IT), PairIt(PairItPresenter.class,
				GameType.PAIR_IT), GuessIt(GuessItPresenter.class,
						GameType.SELECT_IT), RecallIt(RecallItPresenter.class, GameType.CHECK_IT),TypeIt(
								TypeItPresenter.class, GameType.TYPE_IT);

		private final Class<?> presenter;
		private final GameType type;

		private GamePresenter(Class<?> presenterClass, GameType type) {
			presenter = presenterClass;
			this.type = type;
		}

		/**
		 * newInstance needs an accessible no-argument constructor. Reflection failures are logged
		 * and null is returned.
		 */
		protected IGamePresenter create() {
			try {
				return (IGamePresenter) presenter.newInstance();
			} catch (IllegalAccessException e) {
				Log.e(GamesManager.class.getSimpleName(), "Error ", e);
			} catch (InstantiationException e) {
				Log.e(GamesManager.class.getSimpleName(), "Error ", e);
			}

			return null;
		}

		protected GameType type() {
			return type;
		}
	}
}
