/*
 * Shows the account dialog prefilled with an existing account so its name and type can be changed,
 * and forwards the button clicks to an EditAccountDialogListener. The caller sets the account with
 * setAccount before the dialog is shown. onSaveInstanceState stores only its id, and
 * onCreateDialog reloads the account through the account DAO when the fragment is rebuilt.
 * initViews reuses the add-account layout, replaces its title and fills the fields from the
 * account. The listener reads the edited values back through the getters, along with getAccount.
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
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.adapter.spinner.AccountTypeSpinnerAdapter;
import com.zallelia.android.comptadroid.constantes.EAccountType;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.listeners.accountDialogListener.EditAccountDialogListener;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.Arrays;

public class EditAccountDialogFragment extends MyDialogFragment{

    private EditText accountName;
    private Spinner accountType;
    /**
     * Account being edited. It must be set before onCreateDialog, since initViews reads its name
     * and type, and before onSaveInstanceState, which reads its id.
     */
    private Account account;

    /**
     * Adapter over the account types minus NONE, used both to fill the spinner and to turn its
     * selected position back into a type.
     */
    private AccountTypeSpinnerAdapter accountTypeSpinnerAdapter;

    //--------------------------------------------------------------------//
    //-- Setter ----------------------------------------------------------//
    //--------------------------------------------------------------------//
    public void setAccount(Account a)
    {
        account = a;
    }
    //--------------------------------------------------------------------//

    //--------------------------------------------------------------------//
    //-- Getters ---------------------------------------------------------//
    //--------------------------------------------------------------------//
    public Account getAccount()
    {
        return account;
    }
    public String getAccountName()
    {
        return accountName.getText().toString();
    }
    public EAccountType getAccountType()
    {
        // Returns the type at the spinner's current position, which the user may have changed from
        // the one preselected in initViews.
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
            setListener(new EditAccountDialogListener());
        }
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the id goes into the bundle; the Account itself is looked up again in
        // onCreateDialog under the same "accountId" key.
        outState.putLong("accountId", account.get_id());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Rebuilt by the system (rotation), the fragment reads its account again
        if (savedInstanceState != null)
        {
            // This has to happen before initViews, which fills the fields from account.
            account = Resources.getInstance(getContext()).getAccountDAO().getAccountById(savedInstanceState.getLong("accountId"));
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Same layout as the add dialog; initViews turns it into an edit dialog by changing its
        // title.
        View dialogView = inflater.inflate(R.layout.add_account_layout, null);
        initViews(dialogView);
        ((EditAccountDialogListener)getListener()).setContext(getContext());

        builder.setView(dialogView)
                // Add action buttons
                .setPositiveButton(getContext().getResources().getString(R.string.fragment_button_edit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The listener gets the fragment and can read both the original account
                        // and the edited name and type from it.
                        getListener().onPositiveClick(EditAccountDialogFragment.this);
                    }
                })
                .setNegativeButton(getContext().getResources().getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getListener().onNegativeClick(EditAccountDialogFragment.this);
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

        // Prefills the name, so an untouched field keeps the account's current name.
        accountName.setText(account.get_name());
        TextView dialogTitle = (TextView)parentView.findViewById(R.id.add_account_layout_title);
        dialogTitle.setText(getContext().getResources().getString(R.string.edit_account_dialog_title));

        // Copied into an ArrayList because the fixed-size list from Arrays.asList cannot have NONE
        // removed.
        ArrayList<EAccountType> accountTypes = new ArrayList<>(Arrays.asList(EAccountType.values()));
        accountTypes.remove(EAccountType.NONE);
        accountTypeSpinnerAdapter = new AccountTypeSpinnerAdapter(getContext(), accountTypes);
        accountType.setAdapter(accountTypeSpinnerAdapter);
        // The type's getValue() is used directly as the spinner position in the list built above,
        // which holds the types in declaration order without NONE.
        accountType.setSelection(account.get_type().getValue());
    }
    //--------------------------------------------------------------------//
}
