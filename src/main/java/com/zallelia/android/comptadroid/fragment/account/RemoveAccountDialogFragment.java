/*
 * Asks the user to confirm removing one account, naming it in the message, and passes the choice
 * to a RemoveAccountDialogListener. The account comes from setAccount before the dialog is shown,
 * or, after the fragment is rebuilt, from the account DAO using the id saved in
 * onSaveInstanceState. Both buttons give the listener the fragment itself, from which it gets the
 * account through getAccount.
 */
package com.zallelia.android.comptadroid.fragment.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.listeners.accountDialogListener.RemoveAccountDialogListener;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.singletons.Resources;

public class RemoveAccountDialogFragment extends MyDialogFragment{

    /**
     * Null until setAccount or the restore in onCreateDialog; onSaveInstanceState and initViews
     * both dereference it.
     */
    private Account account = null;

    public void setAccount(Account a)
    {
        account = a;
    }
    public Account getAccount()
    {
        return account;
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Rebuilt by the system (rotation), the fragment was given no context nor listener: it
        // takes its activity and a new listener
        if (getContext() == null)
        {
            setContext(activity);
            setListener(new RemoveAccountDialogListener());
        }
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the id under "accountId", the key onCreateDialog reads back.
        outState.putLong("accountId", account.get_id());
    }

    // This method creates the confirmation AlertDialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Rebuilt by the system (rotation), the fragment reads its account again
        if (savedInstanceState != null)
        {
            // Done before initViews, which needs the account's name for the message.
            account = Resources.getInstance(getContext()).getAccountDAO().getAccountById(savedInstanceState.getLong("accountId"));
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Shared confirmation layout; initViews fills its title and message for accounts.
        View dialogView = inflater.inflate(R.layout.remove_dialog_layout, null);
        initViews(dialogView);
        ((RemoveAccountDialogListener)getListener()).setContext(getContext());

        builder.setView(dialogView)
                // Add action buttons
                .setPositiveButton(getContext().getResources().getString(R.string.fragment_button_remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The listener receives the fragment and reads the account to remove from
                        // it.
                        getListener().onPositiveClick(RemoveAccountDialogFragment.this);
                    }
                })
                .setNegativeButton(getContext().getResources().getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getListener().onNegativeClick(RemoveAccountDialogFragment.this);
                    }
                });
        return builder.create();
    }

    // This method will initialize each object that are in this view
    private void initViews(View parentView)
    {
        TextView message = (TextView)parentView.findViewById(R.id.remove_dialog_layout_message);
        TextView title = (TextView)parentView.findViewById(R.id.remove_dialog_layout_title);
        title.setText(getContext().getResources().getString(R.string.remove_account_title));
        // For an account named Savings this gives the message string followed by "Savings" ?, with
        // the quotes and question mark coming from the literals here.
        message.setText(getContext().getResources().getString(R.string.fragment_remove_account_message) + " \"" + account.get_name() + "\" ?");
    }
}
