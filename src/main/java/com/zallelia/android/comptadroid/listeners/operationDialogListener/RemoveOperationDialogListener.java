/*
 * Handles the buttons of the remove-operation and remove-all-month dialogs. Confirming a removal
 * branches on the activity's current operation type. A standard operation first adjusts its linked
 * budget, then is deleted locally and through an API delete task. A recurrence is deleted locally
 * and through its own API task. Both paths then clear the selection and refresh the list.
 * Confirming the month removal runs changeYear on the operation and budget DAOs and shows month 0,
 * and the negative buttons do nothing.
 */
package com.zallelia.android.comptadroid.listeners.operationDialogListener;

import android.app.DialogFragment;

import com.zallelia.android.comptadroid.api.tasks.budget.ApiBudgetUpdateTask;
import com.zallelia.android.comptadroid.api.tasks.operation.ApiOperationDeleteTask;
import com.zallelia.android.comptadroid.api.tasks.recurrence.ApiRecurrenceDeleteTask;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.fragment.operation.RemoveOperationDialogFragment;
import com.zallelia.android.comptadroid.interfaces.operation.IRemoveOperationDialogListener;
import com.zallelia.android.comptadroid.listeners.DialogFragmentListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.Operation;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

public class RemoveOperationDialogListener extends DialogFragmentListener implements IRemoveOperationDialogListener {

    @Override
    public void onRemoveOperationPositiveClick(DialogFragment dialog) {
        Operation operation = ((RemoveOperationDialogFragment) dialog).getOperation();
        if (getContext().getCurrentOperationType().equals(EOperationType.OPERATION)) {
            // A budget id of -1L skips the budget step entirely, so only operations with a real
            // budget id touch the budget DAO.
            if (operation.getBudget_id() != -1L) {
                Budget budget = Resources.getInstance(getContext()).getBudgetDAO().getBudgetByID(operation.getBudget_id());
                // Both branches use the absolute amount: a true type calls consume and a false
                // type calls refill, so the sign stored on the operation never reaches the budget.
                if (operation.getType()) {
                    budget.consume(operation.getAbsoluteMontant());
                } else {
                    budget.refill(operation.getAbsoluteMontant());
                }
                // The budget is saved locally first, and the same adjusted object is then handed
                // to the API update task.
                Resources.getInstance(getContext()).getBudgetDAO().update(budget);
                new ApiBudgetUpdateTask(getContext()).execute(budget);
            }
            // When guid is -1, the operation is reloaded from the DAO by its id before the local
            // delete, so the API task gets the stored record rather than the dialog's object.
            if(operation.getGuid() == -1) {
                operation = Resources.getInstance(getContext()).getOperationDAO().getOperationByID(operation.getId());
            }
            Resources.getInstance(getContext()).getOperationDAO().delete(operation.getId());
            // The cast assumes that OPERATION mode always holds a StandardOperation; any other
            // subtype would throw ClassCastException here.
            new ApiOperationDeleteTask(getContext()).execute((StandardOperation) operation);
        } else if (getContext().getCurrentOperationType().equals(EOperationType.RECCURENCE)) {
            if(operation.getGuid() == -1) {
                operation = Resources.getInstance(getContext()).getRecurrenceDAO().getRecurrenceById(operation.getId());
            }
            Resources.getInstance(getContext()).getRecurrenceDAO().delete(operation.getId());
            new ApiRecurrenceDeleteTask(getContext()).execute((RecurrenceOperation) operation);
        }
        // This reset runs after either branch, and also when the type matches neither, clearing
        // the selected operation and the long-click position (-1) before the adapter redraws.
        getContext().setSelectedOperation(null);
        getContext().selectOperationOnLongClick(-1);
        getContext().notifyAdapterDatasetHasChanged();
    }

    @Override
    public void onRemoveOperationNegativeClick(DialogFragment dialog) {

    }

    @Override
    public void onRemoveAllMonthPositiveClick(DialogFragment dialog) {
        // Both DAOs run changeYear before the view switches to month 0, so that month is drawn
        // from the updated data.
        Resources.getInstance(getContext()).getOperationDAO().changeYear();
        Resources.getInstance(getContext()).getBudgetDAO().changeYear();
        getContext().switchToMonth(0);
    }

    @Override
    public void onRemoveAllMonthNegativeClick(DialogFragment dialog) {

    }
}
