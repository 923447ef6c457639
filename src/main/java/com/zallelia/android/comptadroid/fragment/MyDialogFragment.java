package com.zallelia.android.comptadroid.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;

import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.interfaces.IDialogFragmentListener;

/**
 * Base class for all dialog fragments.
 */
public class MyDialogFragment extends DialogFragment
{
	/**
	 * Holds the context cast to MainActivity; passing any other Context makes setContext throw
	 * ClassCastException.
	 */
	private MainActivity _context = null;
	private IDialogFragmentListener _listener = null;
	
	/**
	 * Store the given context.
	 * @param c : a Context.
	 */
	public void setContext(Context c)
	{
		this._context = (MainActivity)c;
	}
	
	/**
	 * Return the context.
	 * @return a MainActivity
	 */
	public MainActivity getContext()
	{
		return this._context;
	}
	
	/**
	 * Store the given listener.
	 * @param l : a IDialogFragmentListener.
	 */
	public void setListener(IDialogFragmentListener l)
	{
		this._listener = l;
	}
	
	/**
	 * Return the listener.
	 * @return a IDialogFragmentListener.
	 */
	public IDialogFragmentListener getListener()
	{
		return this._listener;
	}
	
	/**
	 * Called when the fragment is attached.
	 * Check that the context and the listener are set.
	 * @param activity : the calling Activity : be careful to set the context and the listener before showing this fragment !!
	 */
	@Override
	public void onAttach(Activity activity)
	{
		// Both the context and the listener must be set before the fragment is shown, otherwise
		// attaching fails here.
		super.onAttach(activity);
		if (this._context == null)
		{
			throw new ClassCastException("Context is not set");
		}
		if (this._listener == null)
		{
			throw new ClassCastException("Listener is not set");
		}
	}
	
	/**
	 * Callback on positive click.
	 */
	protected void onPositiveClick()
	{
		// Subclasses can use these to forward clicks to the listener set by setListener.
		this._listener.onPositiveClick(MyDialogFragment.this);
	}
	
	/**
	 * Callback on negative click.
	 */
	protected void onNegativeClick()
	{
		this._listener.onNegativeClick(MyDialogFragment.this);
	}
	
	/**
	 * Callback on neutral click.
	 */
	protected void onNeutralClick()
	{
		this._listener.onNeutralClick(MyDialogFragment.this);
	}
}
