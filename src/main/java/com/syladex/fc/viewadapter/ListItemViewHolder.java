/*
 * Lets an adapter bind a holder to a new row view.
 */
package com.syladex.fc.viewadapter;

import android.view.View;

public interface ListItemViewHolder
{
	public void init(View view, int type);
}
