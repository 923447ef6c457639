package com.zallelia.android.comptadroid.adapter.spinner;

import android.content.Context;

import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.constantes.EAccountType;

import java.util.List;

/**
 * Account type picker; each row shows the account type icon and its name from the account_types array.
 */
public class AccountTypeSpinnerAdapter extends IconTextSpinnerAdapter<EAccountType> {

    public AccountTypeSpinnerAdapter(Context ctx, List<EAccountType> items) {
        super(ctx, items);
    }

    @Override
    protected int getIcon(EAccountType item) {
        // A resource of 0 leaves the icon invisible in IconTextSpinnerAdapter.
        return item.getResource();
    }

    @Override
    protected String getText(EAccountType item) {
        // The label is built from the current context, so it follows the device language.
        return Utils.Account.accountIntegerTypeToString(getContext(), item);
    }

}
