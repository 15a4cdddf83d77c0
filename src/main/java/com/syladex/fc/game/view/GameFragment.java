/*
 * Wraps one game's screen in a fragment. The factory stores the game constant and its ordinal in
 * the arguments bundle, and each later lifecycle call reads them back from there, so the view is
 * built by that game's own view object.
 */
package com.syladex.fc.game.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.util.Log;

public class GameFragment extends Fragment {

    private int getPageNumber() {
        return this.getArguments().getInt("pageNumber");
    }

    /**
     * The page number is the enum ordinal, counted from zero, so the third constant gets page 2;
     * the constant itself is also stored, as a Serializable.
     */
    public static GameFragment getFragment(GameActivity.GAME game) {
        GameFragment fragment = new GameFragment();
        Bundle args = new Bundle();
        args.putInt("pageNumber", game.ordinal());
        args.putSerializable("gameType",game);
        fragment.setArguments(args);
        return fragment;
    }

    public GameActivity.GAME getGame(){
        return (GameActivity.GAME) this.getArguments().getSerializable("gameType");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getClass().getSimpleName(),"onCreate " + getGame()+" "+getPageNumber());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pageNumber = getPageNumber();
        final GameActivity.GAME game = getGame();
        Log.d(getClass().getSimpleName(),"onCreateView " + game+" "+pageNumber);
        // When the arguments hold no game, null is returned and the fragment shows no view.
        return game!=null?game.game().inflate(inflater, container):null;
    }

}
