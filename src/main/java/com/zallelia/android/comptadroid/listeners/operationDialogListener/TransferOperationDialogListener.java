/*
 * On confirming the transfer dialog, builds a pair of standard operations from the dialog's
 * fields: a debit on the source account and a credit on the target account. Both are bank
 * transfers that share the label, category, the activity's month and the current year. Each is
 * inserted locally and the list is refreshed. Then both are sent together in a single API insert
 * task. The negative and neutral buttons do nothing.
 */
package com.zallelia.android.comptadroid.listeners.operationDialogListener;

import com.zallelia.android.comptadroid.api.tasks.operation.ApiOperationInsertTask;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.fragment.operation.TransferOperationDialogFragment;
import com.zallelia.android.comptadroid.interfaces.IDialogFragmentListener;
import com.zallelia.android.comptadroid.listeners.DialogFragmentListener;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.List;

public class TransferOperationDialogListener extends DialogFragmentListener implements IDialogFragmentListener {

    @Override
    public void onPositiveClick(MyDialogFragment dialogFragment) {
        TransferOperationDialogFragment frag = (TransferOperationDialogFragment) dialogFragment;

        Account fromAccount = frag.fromAccount();
        Account toAccount = frag.toAccount();

        // Any non-empty text that is not a number makes the Float.parseFloat calls below throw
        // NumberFormatException.
        String libele = frag.getLibele();
        String amount = frag.getAmount();
        ECategoryType categoryType = frag.getCategoryType();

        // An empty amount counts as 0, as in the add dialog, so parseFloat does not throw.
        if(amount.equals(""))
            amount = "0";

        // The amount text is parsed twice and negated for the debit; for "12.5" the debit gets
        // -12.5 and the credit 12.5.
        StandardOperation debit = new StandardOperation(0L, this.getContext().getMonth(), libele, -Float.parseFloat(amount), 1);
        // Both operations are built with the same month and label, so the pair differs only in the
        // sign of the amount and, below, in the account.
        StandardOperation credit = new StandardOperation(0L, this.getContext().getMonth(), libele, Float.parseFloat(amount), 1);

        // The account ids come from the two accounts chosen in the dialog; if the same account is
        // picked twice, both operations land on it.
        debit.setAccount_id(fromAccount.get_id());
        credit.setAccount_id(toAccount.get_id());

        debit.setPaymentMethod(EPaymentMethod.BANK_TRANSFER);
        credit.setPaymentMethod(EPaymentMethod.BANK_TRANSFER);

        debit.setCategoryType(categoryType);
        credit.setCategoryType(categoryType);

        // The year comes from the Resources singleton rather than from the activity, unlike the
        // month passed to the constructors.
        debit.setYear(Resources.getInstance(getContext()).getCurrent_year());
        credit.setYear(Resources.getInstance(getContext()).getCurrent_year());

        // Both inserts finish before the adapter is notified, so the refreshed list already shows
        // the pair.
        Resources.getInstance(getContext()).getOperationDAO().insert(debit);
        Resources.getInstance(getContext()).getOperationDAO().insert(credit);
        getContext().notifyAdapterDatasetHasChanged();

        // The list keeps the debit first and the credit second, and the one execute call sends
        // both to the API.
        List<StandardOperation> operationsList = new ArrayList<>();
        operationsList.add(debit);
        operationsList.add(credit);
        new ApiOperationInsertTask(getContext()).execute(operationsList);
    }

    @Override
    public void onNegativeClick(MyDialogFragment dialogFragment) {

    }

    @Override
    public void onNeutralClick(MyDialogFragment dialogFragment) {

    }
}
