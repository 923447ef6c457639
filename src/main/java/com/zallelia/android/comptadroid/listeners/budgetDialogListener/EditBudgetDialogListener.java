/*
 * Applies the edit-budget dialog's name and amount to the dialog's budget on a positive click. It
 * keeps the amount already consumed, stores the budget and pushes the change to the API. If the
 * in-memory budget has no guid but the stored one does, that guid is copied over before saving.
 * The view then returns to the budget list with nothing selected.
 */
package com.zallelia.android.comptadroid.listeners.budgetDialogListener;

import com.zallelia.android.comptadroid.api.tasks.budget.ApiBudgetUpdateTask;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.fragment.budget.EditBudgetDialogFragment;
import com.zallelia.android.comptadroid.interfaces.IDialogFragmentListener;
import com.zallelia.android.comptadroid.listeners.DialogFragmentListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.singletons.Resources;

public class EditBudgetDialogListener extends DialogFragmentListener implements IDialogFragmentListener {

    @Override
    public void onPositiveClick(MyDialogFragment dialogFragment) {

        final EditBudgetDialogFragment dialog = (EditBudgetDialogFragment)dialogFragment;

        Budget toEdit = dialog.getBudget();

        // Consumed is taken before the amount changes, so spending carries over to the new amount.
        float consumed = toEdit.getAmount() - toEdit.getCurrentAmount();

        toEdit.setName(dialog.getBudgetName());
        toEdit.setAmount(dialog.getBudgetAmount());
        // Example: amount 100 and current 40 give consumed 60; with a new amount of 150, current
        // becomes 150 - 60 = 90.
        toEdit.setCurrentAmount(toEdit.getAmount() - consumed);
        toEdit.set_year(Resources.getInstance(this.getContext()).getCurrent_year());

        // A guid of -1 on the dialog's copy is checked against the stored record. If the stored
        // record holds another guid, it is copied so the update and the API call keep that value.
        if ( toEdit.getGuid() == -1){

            Budget storedBudget = Resources.getInstance(this.getContext()).getBudgetDAO().getBudgetByID(toEdit.get_id());

            if(storedBudget.getGuid() != -1){

                toEdit.setGuid(storedBudget.getGuid());
            }
        }

        Resources.getInstance(this.getContext()).getBudgetDAO().update(toEdit);

        // The budget view is shown with the selection cleared, then refreshed.
        this.getContext().setCurrentOperationType(EOperationType.BUDGET);
        this.getContext().setSelectedBudget(null);

        this.getContext().notifyAdapterDatasetHasChanged();

        new ApiBudgetUpdateTask(this.getContext()).execute(toEdit);
    }

    @Override
    public void onNegativeClick(MyDialogFragment dialogFragment) {

    }

    @Override
    public void onNeutralClick(MyDialogFragment dialogFragment) {

    }
}
