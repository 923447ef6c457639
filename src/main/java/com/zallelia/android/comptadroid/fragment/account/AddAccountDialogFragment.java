/*
 * Shows a dialog for entering a new account's name and choosing its type, and hands the button
 * clicks to a listener. onAttach makes sure a context and an AddAccountDialogListener exist.
 * onCreateDialog inflates the layout, binds the views through initViews and wires both buttons to
 * that listener, passing the fragment itself. The listener reads the entered values back through
 * getAccountName and getAccountType, so those getters only work once onCreateDialog has run.
 */
package com.zallelia.android.comptadroid.fragment.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.adapter.spinner.AccountTypeSpinnerAdapter;
import com.zallelia.android.comptadroid.constantes.EAccountType;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.listeners.accountDialogListener.AddAccountDialogListener;

import java.util.ArrayList;
import java.util.Arrays;

public class AddAccountDialogFragment extends MyDialogFragment{

    /**
     * Name field and type picker, both looked up in initViews; they stay null until onCreateDialog
     * has built the dialog.
     */
    private EditText accountName;
    private Spinner accountType;

    /**
     * Adapter holding the account types except NONE; getAccountType maps the spinner's selected
     * position back through it.
     */
    private AccountTypeSpinnerAdapter accountTypeSpinnerAdapter;

    //--------------------------------------------------------------------//
    //-- Getters ---------------------------------------------------------//
    //--------------------------------------------------------------------//
    public String getAccountName()
    {
        return accountName.getText().toString();
    }
    public EAccountType getAccountType()
    {
        // Reads the type at the spinner's selected position from the adapter, so it is the type
        // shown to the user and never NONE, which the list excludes.
        return accountTypeSpinnerAdapter.getItem(accountType.getSelectedItemPosition());
    }
    //--------------------------------------------------------------------//

    //--------------------------------------------------------------------//
    //-- Overrides -------------------------------------------------------//
    //--------------------------------------------------------------------//
    @Override
    public void onAttach(Activity activity)
    {
        // Rebuilt by the system (rotation), the fragment was given no context nor listener: it
        // takes its activity and a new listener
        if (getContext() == null)
        {
            setContext(activity);
            setListener(new AddAccountDialogListener());
        }
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.add_account_layout, null);
        // Views are bound before the buttons exist, so the getters work by the time the listener
        // is called; initViews needs the context that onAttach may have just set.
        initViews(dialogView);
        ((AddAccountDialogListener)getListener()).setContext(getContext());

        builder.setView(dialogView)
                // Add action buttons
                .setPositiveButton(getContext().getResources().getString(R.string.fragment_button_add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The listener gets the fragment itself and reads the name and type back
                        // through the public getters.
                        getListener().onPositiveClick(AddAccountDialogFragment.this);
                    }
                })
                .setNegativeButton(getContext().getResources().getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getListener().onNegativeClick(AddAccountDialogFragment.this);
                    }
                });
        return builder.create();
    }
    //--------------------------------------------------------------------//

    //--------------------------------------------------------------------//
    //-- Private methods -------------------------------------------------//
    //--------------------------------------------------------------------//
    private void initViews(View parentView)
    {
        accountName = (EditText)parentView.findViewById(R.id.add_account_layout_name);
        accountType = (Spinner)parentView.findViewById(R.id.add_account_layout_type);

        // The values are copied into an ArrayList because the list from Arrays.asList is
        // fixed-size and its remove would throw UnsupportedOperationException.
        ArrayList<EAccountType> accountTypes = new ArrayList<>(Arrays.asList(EAccountType.values()));
        // NONE is dropped so only a real type can be chosen; the remaining types keep their
        // declaration order.
        accountTypes.remove(EAccountType.NONE);
        accountTypeSpinnerAdapter = new AccountTypeSpinnerAdapter(getContext(), accountTypes);
        accountType.setAdapter(accountTypeSpinnerAdapter);
    }
    //--------------------------------------------------------------------//
}
