package com.zallelia.android.comptadroid.adapter.spinner;

import android.content.Context;

import com.zallelia.android.comptadroid.model.Account;

import java.util.List;

/**
 * Account picker of the transfer dialog; each row shows the account type icon and the account name.
 * The caller's list is kept as is (no copy), so the caller's later changes show here. The
 * placeholder row has the type NONE, whose resource 0 shows no icon.
 */
public class TransferAccountSpinnerAdapter extends IconTextSpinnerAdapter<Account> {

    public TransferAccountSpinnerAdapter(Context ctx, List<Account> items) {
        super(ctx, items);
    }

    @Override
    protected int getIcon(Account item) {
        // get_type must not be null here; an Account built with the two-argument constructor
        // always has NONE.
        return item.get_type().getResource();
    }

    @Override
    protected String getText(Account item) {
        // The label is the account name alone, so two accounts with one name look the same.
        return item.get_name();
    }

}
