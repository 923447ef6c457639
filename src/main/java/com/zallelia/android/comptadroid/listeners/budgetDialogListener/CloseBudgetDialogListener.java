/*
 * Closes a budget from the close-budget dialog. It carries the budget's remaining amount into the
 * next month as a refund bank-transfer operation and detaches the current month's operations from
 * the budget. It then stores the new operation and sends it to the API, deletes the budget
 * remotely and locally, and refreshes the budget view. All of this runs in a Runnable posted to a
 * Handler.
 */
package com.zallelia.android.comptadroid.listeners.budgetDialogListener;

import android.os.Handler;

import com.zallelia.android.comptadroid.DAO.OperationDAO;
import com.zallelia.android.comptadroid.api.tasks.budget.ApiBudgetDeleteTask;
import com.zallelia.android.comptadroid.api.tasks.operation.ApiOperationInsertTask;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.fragment.budget.CloseBudgetDialogFragment;
import com.zallelia.android.comptadroid.interfaces.IDialogFragmentListener;
import com.zallelia.android.comptadroid.listeners.DialogFragmentListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.List;

public class CloseBudgetDialogListener extends DialogFragmentListener implements IDialogFragmentListener {

    @Override
    public void onPositiveClick(final MyDialogFragment dialogFragment) {

        final CloseBudgetDialogFragment frag = (CloseBudgetDialogFragment) dialogFragment;

        // The Handler uses the calling thread's looper, so the closing work runs after this
        // callback returns.
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {

                OperationDAO operationDAO = Resources.getInstance(CloseBudgetDialogListener.this.getContext()).getOperationDAO();

                Budget b = frag.getBudget();

                // The remaining amount of the budget is carried over to the next month as a refund operation
                StandardOperation operation = new StandardOperation(0, (CloseBudgetDialogListener.this.getContext().getMonth()+1) % 12, "(B) " + b.getName(), b.getCurrentAmount(), 1);
                // Payment method and category are fixed for every carried-over remainder: a bank
                // transfer categorized as a refund.
                operation.setPaymentMethod(EPaymentMethod.BANK_TRANSFER);
                operation.setCategoryType(ECategoryType.REFUND);

                // The operation goes to the account the context is currently showing.
                operation.setAccount_id(CloseBudgetDialogListener.this.getContext().getAccountId());

                // December's remainder goes to January of the next year.
                operation.setYear(Resources.getInstance(CloseBudgetDialogListener.this.getContext()).getCurrent_year() + (CloseBudgetDialogListener.this.getContext().getMonth() == 11 ? 1 : 0));

                // Only operations of the current month for the current account are scanned for
                // links to this budget.
                ArrayList<StandardOperation> operations = operationDAO.getAllOperationForMonth(CloseBudgetDialogListener.this.getContext().getMonth(), CloseBudgetDialogListener.this.getContext().getAccountId());

                for(int i=0; i<operations.size();i++) {

                    StandardOperation standardOperation = operations.get(i);

                    // Each matching operation's budget_id is set to -1 and saved, so no scanned
                    // operation keeps referencing the budget that is deleted below.
                    if ( standardOperation.getBudget_id() == b.get_id())
                    {
                        standardOperation.setBudget_id(-1);
                        operationDAO.update(standardOperation);
                    }
                }

                // The refund is inserted locally first, and the returned object is the one sent to
                // the API.
                operation = operationDAO.insert(operation);

                List<StandardOperation> operationList = new ArrayList<>();
                operationList.add(operation);
                new ApiOperationInsertTask(CloseBudgetDialogListener.this.getContext()).execute(operationList);

                // The budget is sent to the API delete task and then removed locally, both using
                // the object taken from the fragment.
                new ApiBudgetDeleteTask(CloseBudgetDialogListener.this.getContext()).execute(b);

                Resources.getInstance(CloseBudgetDialogListener.this.getContext()).getBudgetDAO().delete(b);

                // The selected budget is cleared because it no longer exists, and the list is
                // refreshed on the budget view.
                CloseBudgetDialogListener.this.getContext().setCurrentOperationType(EOperationType.BUDGET);
                CloseBudgetDialogListener.this.getContext().setSelectedBudget(null);
                CloseBudgetDialogListener.this.getContext().notifyAdapterDatasetHasChanged();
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
