/*
 * Applies the edit-account dialog's name and type to the stored account on a positive click. It
 * then refreshes the drawer, restores the highlighted account and pushes the change to the remote
 * API. The record is re-read from the DAO by the dialog account's id, and only the name and type
 * are overwritten, so other stored fields are kept.
 */
package com.zallelia.android.comptadroid.listeners.accountDialogListener;

import com.zallelia.android.comptadroid.api.tasks.account.ApiAccountUpdateTask;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.fragment.account.EditAccountDialogFragment;
import com.zallelia.android.comptadroid.interfaces.IDialogFragmentListener;
import com.zallelia.android.comptadroid.listeners.DialogFragmentListener;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.singletons.Resources;

public class EditAccountDialogListener extends DialogFragmentListener implements IDialogFragmentListener {
    @Override
    public void onPositiveClick(MyDialogFragment dialogFragment) {

        // Only the id of the dialog's account is used; the edit is applied to the freshly loaded
        // copy.
        Account accountToEdit = Resources.getInstance(this.getContext()).getAccountDAO().getAccountById(((EditAccountDialogFragment)dialogFragment).getAccount().get_id());

        accountToEdit.set_name(((EditAccountDialogFragment)dialogFragment).getAccountName());
        accountToEdit.set_type(((EditAccountDialogFragment)dialogFragment).getAccountType());

        Resources.getInstance(this.getContext()).getAccountDAO().update(accountToEdit);

        this.getContext().getDrawerAdapter().updateData(this.getContext().generateDrawerDatas());

        // Rebuilding the drawer data can lose the highlight, so the currently shown account id is
        // selected again before notifying.
        this.getContext().getDrawerAdapter().setSelectedId(this.getContext().getAccountId());
        // The selected account id is reset to 0 after the drawer selection is set from
        // getAccountId().
        this.getContext().setSelectedAccountId(0);

        this.getContext().getDrawerAdapter().notifyDataSetChanged();
        // Both the drawer adapter and the context's main adapter are notified, so the renamed
        // account shows in both.
        this.getContext().notifyAdapterDatasetHasChanged();

        // The same object written by update is sent to the API.
        new ApiAccountUpdateTask(this.getContext()).execute(accountToEdit);
    }

    @Override
    public void onNegativeClick(MyDialogFragment dialogFragment) {

    }

    @Override
    public void onNeutralClick(MyDialogFragment dialogFragment) {

    }
}
