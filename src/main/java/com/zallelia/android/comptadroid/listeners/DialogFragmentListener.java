package com.zallelia.android.comptadroid.listeners;

import android.content.Context;

import com.zallelia.android.comptadroid.activities.MainActivity;

/**
 * Base class for the dialog listeners: holds the MainActivity they act on.
 */
public class DialogFragmentListener
{
	/**
	 * Holds the context cast to MainActivity; passing any other Context makes setContext throw
	 * ClassCastException.
	 */
	private MainActivity _context = null;

	public DialogFragmentListener()
	{
	}

	/**
	 * Store the given context.
	 * @param c : a Context.
	 */
	public void setContext(Context c)
	{
		// A null argument is stored as null, since casting null never throws.
		this._context = (MainActivity)c;
	}

	/**
	 * Return the context.
	 * @return a MainActivity
	 */
	public MainActivity getContext()
	{
		// Null until setContext has been called.
		return this._context;
	}
}
