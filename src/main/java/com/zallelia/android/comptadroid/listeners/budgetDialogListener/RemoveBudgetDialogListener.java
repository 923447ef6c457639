/*
 * Deletes a budget from the remove-budget dialog inside a Runnable posted to a Handler. It first
 * unlinks the current month's operations for the current account from the budget, then reloads the
 * budget by id, deletes it remotely and locally, and refreshes the budget view with nothing
 * selected. The negative and neutral buttons do nothing.
 */
package com.zallelia.android.comptadroid.listeners.budgetDialogListener;

import android.os.Handler;

import com.zallelia.android.comptadroid.DAO.OperationDAO;
import com.zallelia.android.comptadroid.api.tasks.budget.ApiBudgetDeleteTask;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.fragment.budget.RemoveBudgetDialogFragment;
import com.zallelia.android.comptadroid.interfaces.IDialogFragmentListener;
import com.zallelia.android.comptadroid.listeners.DialogFragmentListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;

public class RemoveBudgetDialogListener extends DialogFragmentListener implements IDialogFragmentListener {

    @Override
    public void onPositiveClick(MyDialogFragment dialogFragment) {

        final RemoveBudgetDialogFragment dialog = (RemoveBudgetDialogFragment) dialogFragment;

        // The Handler is tied to the calling thread's looper, so the deletion runs after this
        // click callback returns.
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {

                OperationDAO operationDAO = Resources.getInstance(RemoveBudgetDialogListener.this.getContext()).getOperationDAO();

                long budgetID = dialog.getBudget().get_id();

                int month = RemoveBudgetDialogListener.this.getContext().getMonth();

                // Only operations of the month and account currently shown are scanned, so
                // operations in other months keep their budget_id.
                ArrayList<StandardOperation> operations = operationDAO.getAllOperationForMonth(month, RemoveBudgetDialogListener.this.getContext().getAccountId());

                for (int i = 0; i < operations.size(); i++) {

                    StandardOperation standardOperation = operations.get(i);

                    // Matching operations get budget_id -1 and are saved one by one before the
                    // budget is deleted.
                    if (standardOperation.getBudget_id() == budgetID) {
                        standardOperation.setBudget_id(-1);
                        operationDAO.update(standardOperation);
                    }
                }

                // The budget is reloaded from the DAO by the dialog budget's id, and that stored
                // record is used for both deletes.
                Budget b = Resources.getInstance(RemoveBudgetDialogListener.this.getContext()).getBudgetDAO().getBudgetByID(dialog.getBudget().get_id());

                // The remote delete task is started before the local row is removed.
                new ApiBudgetDeleteTask(RemoveBudgetDialogListener.this.getContext()).execute(b);

                Resources.getInstance(RemoveBudgetDialogListener.this.getContext()).getBudgetDAO().delete(b);

                // The selected budget is cleared since it no longer exists, and the view stays on
                // budgets for the refresh.
                RemoveBudgetDialogListener.this.getContext().setCurrentOperationType(EOperationType.BUDGET);
                RemoveBudgetDialogListener.this.getContext().setSelectedBudget(null);

                RemoveBudgetDialogListener.this.getContext().notifyAdapterDatasetHasChanged();
            }
        });
    }

    @Override
    public void onNegativeClick(MyDialogFragment dialogFragment) {

    }

    @Override
    public void onNeutralClick(MyDialogFragment dialogFragment) {

    }
}
