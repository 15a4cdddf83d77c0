/*
 * Shows one record of the review pager as a word card above its translation. The static factory
 * keeps only the page index in the fragment arguments and hands the record getter and listeners to
 * plain fields through setters. onCreateView inflates the page and fills it from the record the
 * getter returns for that index, choosing which side is the word by the getter's direction.
 * updateView later refreshes only the translation's say button.
 */
package com.syladex.fc.game.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.game.controls.textview.ChangeTextSizeTextView;
import com.syladex.fc.game.interfaces.IButtonPressed;
import com.syladex.fc.game.interfaces.IShouldSpeak;
import com.syladex.fc.util.Helper;

public class ReviewItFragment extends Fragment {
	private IButtonPressed sayButtonListener;
	private IShouldSpeak shouldSpeak;
	private IRecordGetter recordGetter;

	/**
	 * Supplies records by page index and the language direction used to pick the word and
	 * translation sides.
	 */
	public interface IRecordGetter {
		IRecord getRecord(int position);

		boolean getDirection();
	}

	/**
	 * The page index goes into the arguments bundle and is read back in initViews.
	 */
	public static ReviewItFragment getFragment(int position, IRecordGetter recordGetter, IButtonPressed sayListener, IShouldSpeak speak) {
		ReviewItFragment fragment = new ReviewItFragment();
		fragment.setRecordGetter(recordGetter);
		fragment.setSayButtibListener(sayListener);
		fragment.setShouldSpeak(speak);
		Bundle args = new Bundle();
		args.putInt("page", position);
		fragment.setArguments(args);
		return fragment;
	}

	private void initViews(View rootView) {
		ChangeTextSizeTextView word = (ChangeTextSizeTextView) rootView.findViewById(R.id.reviewItWord);
		ChangeTextSizeTextView translate = (ChangeTextSizeTextView) rootView.findViewById(R.id.reviewItTranslate);
		// Stops when the inflated layout lacks either text view.
		if (word == null || translate == null) {
			return;
		}
		int fontSize = PreferenceParams.getInstance().getFontSizeModifier();
		word.changeFontSize(fontSize);
		translate.changeFontSize(fontSize);
		translate.setSayButtonListener(sayButtonListener);
		// Without a getter the page keeps only its font size and say listener.
		if (recordGetter == null) {
			return;
		}

		int position = getArguments().getInt("page");
		IRecord record = recordGetter.getRecord(position);
		if (record != null) {
			boolean direction = recordGetter.getDirection();

			// The direction flips which word of the record is shown on top and which is the
			// translation.
			IWord wordObj = record.getWord(IndexType.FIRST.getType(direction));
			IWord translateObj = record.getWord(IndexType.SECOND.getType(direction));

			word.setText(Helper.roundString(wordObj.getWord()));
			word.setTransc(Helper.roundString(wordObj.getTranscription()));
			word.setSample(Helper.roundString(wordObj.getSample()));
			// An image goes only on the word side, using the first media entry.
			if (record.getMedia() != null) {
				ILxMedia lxMedia = record.getMedia();
				if (lxMedia.getSize() > 0) {
					word.setImage(lxMedia.getValue(0).getBitmap());
				}
			}
			// Only the translation side can be spoken, and only while shouldSpeak reports speech
			// is available.
			word.showSayButton(false);

			translate.setText(Helper.roundString(translateObj.getWord()));
			translate.setTransc(Helper.roundString(translateObj.getTranscription()));
			translate.setSample(Helper.roundString(translateObj.getSample()));

			translate.showSayButton(shouldSpeak.canSpeak());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.page_reviewit, container,
				false);

		initViews(rootView);

		return rootView;
	}

	public void setRecordGetter(IRecordGetter recordGetter) {
		this.recordGetter = recordGetter;
	}

	public void setSayButtibListener(IButtonPressed sayButtonListener) {
		this.sayButtonListener = sayButtonListener;
	}

	public void setShouldSpeak(IShouldSpeak shouldSpeak) {
		this.shouldSpeak = shouldSpeak;
	}

	/**
	 * Re-evaluates the say button once the page view exists, for example after speech becomes
	 * available.
	 */
	public void updateView() {
		View rootView = getView();
		if (rootView != null && shouldSpeak != null) {
			ChangeTextSizeTextView translate = (ChangeTextSizeTextView) rootView.findViewById(R.id.reviewItTranslate);
			translate.showSayButton(shouldSpeak.canSpeak());
		}
	}
}
