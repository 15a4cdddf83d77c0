/*
 * Base for list item data, carrying a nullable checked flag.
 */
package com.syladex.fc.viewadapter;

public class ListItemInfoHolder
{
	public Boolean checked = null;
	
	public ListItemInfoHolder(Boolean checked)
	{
		this.checked = checked;
	}
}
