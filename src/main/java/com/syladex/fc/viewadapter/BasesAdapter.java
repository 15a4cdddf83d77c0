/*
 * Adds a "go inside" mode to the bases list: one flag that shows or hides the lineItem_goInside
 * icon on every row. It also remembers which items were checked by their ids, so the selection can
 * be put back after the item list is reloaded. The flag is applied in two places, in getView for
 * rows being bound and in updateAllVisibleItems for rows already on screen, and a change needs
 * both to show at once. Subclasses bind the row content and call mStartPlayListener.
 */
package com.syladex.fc.viewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.syladex.fc.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BasesAdapter extends BasesAdapterWithTheme {

	protected IStartPlayListener mStartPlayListener;
	/**
	 * Holds base ids, not positions, so a saved selection still matches after the items are
	 * rebuilt in a different order.
	 */
	private final List<Integer> saveSelectedItems = new ArrayList<Integer>();
	private boolean goInsideMode = false;
	private android.widget.ListView parent = null;
	ViewGroup group = null;

	public BasesAdapter(android.widget.ListView parent,
			Context context, String viewHolderClass,
			int layoutResourceId, IStartPlayListener startPlayListener)
			throws ClassNotFoundException {
		super(context, viewHolderClass, layoutResourceId);
		this.mStartPlayListener = startPlayListener;
		this.parent = parent;
	}

	/**
	 * With updateNow false, rows already on screen keep their icon until they are bound again.
	 */
	public void disableGoInsideMode(boolean updateNow) {
		goInsideMode = false;
		if (updateNow) {
			updateAllVisibleItems();
		}
	}

	public void enableGoInsideMode() {
		goInsideMode = true;
		updateAllVisibleItems();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		group = parent;
		View v = super.getView(position, convertView, parent);

		final ImageView goInside = (ImageView) v
				.findViewById(R.id.lineItem_goInside);
		goInside.setVisibility(goInsideMode ? View.VISIBLE : View.GONE);
		return v;
	}

	public boolean isGoInsideMode() {
		return goInsideMode;
	}

	/**
	 * Only sets checked on items whose id was saved; other items keep whatever checked state they
	 * already have.
	 */
	public void restoreSelectedItems() {
		for (Info item : getItems()) {
			if (saveSelectedItems.contains(item.getId()))
				item.checked = true;
		}
	}

	public void saveSelectedItems() {
		saveSelectedItems.clear();
		for (Integer index : getSelectedItems()) {
			Info item = getItem(index);
			if (item.checked)
				saveSelectedItems.add(getId(index));
		}
	}

	/**
	 * The ListView's children are only the rows on screen; rows off screen get the state when
	 * getView binds them.
	 */
	protected void updateAllVisibleItems() {
		if (parent != null) {
			for (Integer index = 0; index < parent.getChildCount(); index++) {
				View visibleView = parent.getChildAt(index);
				ImageView goInside = (ImageView) visibleView
						.findViewById(R.id.lineItem_goInside);
				goInside.setVisibility(goInsideMode ? View.VISIBLE : View.GONE);
			}
		}
	}

	public interface IStartPlayListener {
		public void onStartPlayListener(BasesAdapter sender,
				int position);
	}

}
