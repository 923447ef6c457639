/*
 * Creates a budget from the add-budget dialog's name and amount on a positive click. It stamps the
 * budget with the context's current month, account and year, stores it, switches the view to
 * budgets and refreshes it, then sends the stored budget to the remote API. The negative and
 * neutral buttons do nothing.
 */
package com.zallelia.android.comptadroid.listeners.budgetDialogListener;

import com.zallelia.android.comptadroid.api.tasks.budget.ApiBudgetInsertTask;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.fragment.budget.AddBudgetDialogFragment;
import com.zallelia.android.comptadroid.interfaces.IDialogFragmentListener;
import com.zallelia.android.comptadroid.listeners.DialogFragmentListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.List;

public class AddBudgetDialogListener extends DialogFragmentListener implements IDialogFragmentListener {

    @Override
    public void onPositiveClick(MyDialogFragment dialogFragment) {

        AddBudgetDialogFragment budgetDialogFragment = (AddBudgetDialogFragment) dialogFragment;

        String name = budgetDialogFragment.getBudgetName();
        Float amount = budgetDialogFragment.getBudgetAmount();

        // The budget belongs to the month currently shown by the context, not necessarily today's
        // month.
        int month = this.getContext().getMonth();

        // The id is 0, and the entered amount is passed twice.
        Budget b = new Budget(0, name, month, amount, amount);

        b.set_account_id(this.getContext().getAccountId());

        // The year comes from the Resources singleton, while the month comes from the context.
        b.set_year(Resources.getInstance(this.getContext()).getCurrent_year());

        b = Resources.getInstance(this.getContext()).getBudgetDAO().insert(b);

        // The operation type is set to BUDGET before the notify, so the refreshed list shows
        // budgets, including the new one.
        this.getContext().setCurrentOperationType(EOperationType.BUDGET);

        this.getContext().notifyAdapterDatasetHasChanged();

        // The insert task takes a list, so the one stored budget is wrapped.
        List<Budget> budgetList = new ArrayList<>();
        budgetList.add(b);

        new ApiBudgetInsertTask(this.getContext()).execute(budgetList);
    }

    @Override
    public void onNegativeClick(MyDialogFragment dialogFragment) {

    }

    @Override
    public void onNeutralClick(MyDialogFragment dialogFragment) {

    }
}
