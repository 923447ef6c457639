/*
 * Creates a new account from the add-account dialog's name and type on a positive click, and
 * ignores the other two buttons. The account is stored locally first, the navigation drawer is
 * rebuilt from the stored accounts, and then the stored account is sent to the remote API. The API
 * call is made last so that it receives the record the DAO returned.
 */
package com.zallelia.android.comptadroid.listeners.accountDialogListener;

import com.zallelia.android.comptadroid.api.tasks.account.ApiAccountInsertTask;
import com.zallelia.android.comptadroid.constantes.EAccountType;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.fragment.account.AddAccountDialogFragment;
import com.zallelia.android.comptadroid.interfaces.IDialogFragmentListener;
import com.zallelia.android.comptadroid.listeners.DialogFragmentListener;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.models.DrawerAccountModel;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.List;

public class AddAccountDialogListener extends DialogFragmentListener implements IDialogFragmentListener {

    @Override
    public void onPositiveClick(MyDialogFragment dialogFragment) {

        String newAccountName = ((AddAccountDialogFragment) dialogFragment).getAccountName();
        EAccountType accountType = ((AddAccountDialogFragment) dialogFragment).getAccountType();

        // The id passed here is 0, and the object returned by insert replaces this one, so later
        // steps never use this id.
        Account newAccount = new Account(0, newAccountName, accountType);

        // The returned account is the one handed to the API task below, so whatever insert sets on
        // it goes to the server too.
        newAccount = Resources.getInstance(this.getContext()).getAccountDAO().insert(newAccount);

        // The drawer data is rebuilt from the context after the insert, so the new account appears
        // in the list before the adapter is notified.
        ArrayList<DrawerAccountModel> drawerAccountModels = this.getContext().generateDrawerDatas();

        this.getContext().getDrawerAdapter().updateData(drawerAccountModels);
        this.getContext().getDrawerAdapter().notifyDataSetChanged();

        // The insert task takes a list, so the single new account is wrapped in a one-element
        // list.
        List<Account> accountList = new ArrayList<>();

        accountList.add(newAccount);

        new ApiAccountInsertTask(this.getContext()).execute(accountList);
    }

    @Override
    public void onNegativeClick(MyDialogFragment dialogFragment) {

    }

    @Override
    public void onNeutralClick(MyDialogFragment dialogFragment) {

    }
}
