/*
 * Feeds a fragment pager for review pages, one page per Info. Each Info holds a record plus its
 * word and translation, ordered by the adapter's direction flag. A final terminator page holds no
 * record. getItem builds each ReviewItFragment with a getter that reads the shared infos list at
 * call time, and remembers fragments by position so updateItem can refresh a page later.
 */
package com.syladex.fc.viewadapter;

import android.support.v4.app.FragmentStatePagerAdapter;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.game.interfaces.IButtonPressed;
import com.syladex.fc.game.view.GameActivity;
import com.syladex.fc.game.view.ReviewItFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReviewItFragmentAdapter extends FragmentStatePagerAdapter
{
	private final List<Info> infos = new ArrayList<>();
	private final HashMap<Integer, ReviewItFragment> fragments = new HashMap<>();
	private boolean languageDirection;
	private IButtonPressed sayButtonListener;
	private  GameActivity parentActivity;


	/**
	 * The direction flag passed to IndexType decides which side of the record becomes word and
	 * which becomes translate. A null record leaves both null.
	 */
	public class Info extends ListItemInfoHolder implements Serializable
	{
		IWord word;
		IWord translate;
		IRecord record;

		public Info(IRecord record, boolean languageDirection)
		{
			super(false);
			this.record = record;
			if(null != record)
			{
				this.word = record.getWord(IndexType.FIRST.getType(languageDirection));
				this.translate = record.getWord(IndexType.SECOND.getType(languageDirection));
			}
		}

		public IRecord getRecord()
		{
			return record;
		}
	}
	
	public ReviewItFragmentAdapter(GameActivity activity, boolean languageDirection, IButtonPressed sayButtonListener)
	{
		super(activity.getSupportFragmentManager());
		parentActivity = activity;
		this.languageDirection = languageDirection;
		this.sayButtonListener = sayButtonListener;
	}
	
	public void addItem(IRecord record)
	{
		infos.add(new Info(record, languageDirection));
	}

	/**
	 * Adds a page with a null record, so its Info has no record, word or translation.
	 */
	public void addTerminatorItem()
	{
		infos.add(new Info(null, languageDirection));
	}
	
	public void clear()
	{
		infos.clear();
	}
	
	@Override
	public int getCount()
	{
		return infos.size();
	}

	public Info getInfo(int position)
	{
		if(0 <= position && position < infos.size())
		{
			return infos.get(position);
		}
		return null;
	}
	
	@Override
	public ReviewItFragment getItem(int position)
	{
		if(0 <= position && position < infos.size())
		{
			// The getter reads infos when the fragment calls it, so later clear or addItem calls
			// change what it returns.
			ReviewItFragment fragment=ReviewItFragment.getFragment(position, new ReviewItFragment.IRecordGetter()
			{
				@Override
				public boolean getDirection()
				{
					return languageDirection;
				}

				@Override
				public IRecord getRecord(int position)
				{
					return infos.get(position).getRecord();
				}
			}, sayButtonListener, parentActivity);
			// Keeps only the most recent fragment built for each position.
			fragments.put(position, fragment);
			return fragment;
		}
		return null;
	}
	
	public void updateItem(int position)
	{
		// Does nothing if no fragment has been created for that position.
		ReviewItFragment fragment = fragments.get(position);
		if(fragment != null)
			fragment.updateView();
	}
}
