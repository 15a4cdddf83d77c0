/*
 * Builds a fragment for one repeat mode and, when asked for its view, inflates the view that mode
 * supplies. getFragment stores the mode and its ordinal in the argument bundle, and both lifecycle
 * callbacks read them back from there. Instances are expected to come from getFragment, since the
 * callbacks read getArguments directly.
 */
package com.syladex.fc.repeat;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.util.Log;

public class RepeatFragment extends Fragment {
    public static RepeatFragment getFragment(RepeatActivity.Modes type){
        RepeatFragment fragment = new RepeatFragment();
        Bundle args = new Bundle();
        // The ordinal is used only as a page number in the log lines below; the first constant of
        // the mode enum gives 0.
        args.putInt("pageNumber", type.ordinal());
        args.putSerializable("Type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private int getPageNumber(){
        return getArguments().getInt("pageNumber");
    }

    public RepeatActivity.Modes getMode(){
        return (RepeatActivity.Modes) getArguments().getSerializable("Type");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pageNumber = getPageNumber();
        RepeatActivity.Modes type = getMode();
        Log.d(this.getClass().getSimpleName(), "onCreate " + type + " " + pageNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pageNumber = getPageNumber();
        RepeatActivity.Modes type = getMode();
        Log.d(this.getClass().getSimpleName(), "onCreateView " + type + " " + pageNumber);

        View result = null;
        // Without a stored mode no view is inflated and null is returned.
        if (type != null){
            result = type.getView().inflate(inflater, container);
        }
        return result;
    }
}
