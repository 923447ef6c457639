/*
 * Click handler for an action button inside a swipe row. It is bound at construction to one action
 * type and to the row's layout, and it is given one target through a setter: a standard operation,
 * a recurrence or a budget. A click closes the row, then dispatches on the target that is set and
 * on the action. The choices are to toggle and save an operation's preleve flag, to open an edit
 * or remove dialog, to open the budget close, edit or remove dialogs, or to start the budget
 * details activity. Each handler clears its target afterwards, so another click does nothing until
 * a setter is called again.
 */
package com.zallelia.android.comptadroid.listeners.operationListViewListener;

import android.content.Intent;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.activities.BudgetDetailsActivity;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.api.tasks.operation.ApiOperationUpdateTask;
import com.zallelia.android.comptadroid.constantes.EActionType;
import com.zallelia.android.comptadroid.fragment.budget.CloseBudgetDialogFragment;
import com.zallelia.android.comptadroid.fragment.budget.EditBudgetDialogFragment;
import com.zallelia.android.comptadroid.fragment.budget.RemoveBudgetDialogFragment;
import com.zallelia.android.comptadroid.fragment.operation.EditOperationDialogFragment;
import com.zallelia.android.comptadroid.fragment.operation.RemoveOperationDialogFragment;
import com.zallelia.android.comptadroid.listeners.budgetDialogListener.CloseBudgetDialogListener;
import com.zallelia.android.comptadroid.listeners.budgetDialogListener.EditBudgetDialogListener;
import com.zallelia.android.comptadroid.listeners.budgetDialogListener.RemoveBudgetDialogListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

public class SwipeLayoutActionClickListener implements View.OnClickListener {

    private MainActivity _context = null;
    /**
     * The NONE default matches no branch, so a click with it only closes the row and clears the
     * target.
     */
    private EActionType _action = EActionType.NONE;
    private SwipeLayout _layout = null;
    private Logger logger = null;

    private StandardOperation _operation = null;
    private RecurrenceOperation _recurrence = null;
    private Budget _budget = null;

    public SwipeLayoutActionClickListener(MainActivity activity, EActionType action, SwipeLayout layout) {
        this._context = activity;
        this._action = action;
        this._layout = layout;
        this.logger = new Logger(activity, SwipeLayoutActionClickListener.class);
    }

    /**
     * Each setter keeps exactly one target non-null by clearing the other two, so the last setter
     * called decides what onClick acts on.
     */
    public void setStandardOperation(StandardOperation o) {
        this._operation = o;
        this._budget = null;
        this._recurrence = null;
    }

    public void setRecurrenceOperation(RecurrenceOperation o) {
        this._operation = null;
        this._budget = null;
        this._recurrence = o;
    }
    public void setBudget(Budget b) {
        this._operation = null;
        this._budget = b;
        this._recurrence = null;
    }

    @Override
    public void onClick(View v) {
        // The row closes before the target is checked, so it closes even when no target is set.
        this._layout.close(false, true);
        // The order of checks (operation, recurrence, budget) never matters in practice, because
        // the setters leave at most one target non-null.
        if (this._operation != null) {
            actionOnOperation();
        } else if (this._recurrence != null) {
            actionOnRecurrence();
        } else if (this._budget != null) {
            actionOnBudget();
        }
    }

    private void actionOnOperation() {
        if (this._action.equals(EActionType.CHECK)) {
            this.logger.debug("Checking operation " + this._operation.getLibele());
            // Only 0 becomes 1, and every other value becomes 0; for example 1 gives 0 and 2 also
            // gives 0.
            this._operation.setPreleve(this._operation.getPreleve() == 0 ? 1 : 0);
            Resources.getInstance(this._context).getOperationDAO().update(this._operation);
            // The local update comes first, and the same object is then sent to the API update
            // task before the list redraws with the new flag.
            new ApiOperationUpdateTask(_context).execute(this._operation);
            this._context.notifyAdapterDatasetHasChanged();
        } else if (this._action.equals(EActionType.EDIT)) {
            this.logger.debug("Editing operation " + this._operation.getLibele());
            EditOperationDialogFragment editDialog = new EditOperationDialogFragment();
            // The edit dialog takes the activity's current operation type, operation or
            // recurrence, at the time it is opened.
            editDialog.setOperationType(this._context.getCurrentOperationType());
            editDialog.setCtx(this._context);
            editDialog.setOperation(this._operation);

            // The canonical class name serves as the fragment tag, so all edit dialogs share one
            // tag.
            editDialog.show(this._context.getFragmentManager(), EditOperationDialogFragment.class.getCanonicalName());
        } else if (this._action.equals(EActionType.REMOVE)) {
            this.logger.debug("Removing operation " + this._operation.getLibele());
            RemoveOperationDialogFragment removeDialog = new RemoveOperationDialogFragment();
            // The remove dialog gets both the label, for display, and the operation itself, which
            // its confirm handler later reads back.
            removeDialog.setLibele(this._operation.getLibele());
            removeDialog.setCtx(this._context);
            removeDialog.setOperation(this._operation);
            removeDialog.show(this._context.getFragmentManager(), RemoveOperationDialogFragment.class.getCanonicalName());
        }
        // The field is cleared after the dialog has taken its own reference, and the null is then
        // passed on to clear the activity's selected operation as well.
        this._operation = null;
        this._context.setSelectedOperation(this._operation);
    }

    private void actionOnRecurrence() {
        // There is no CHECK branch for recurrences, so a check action on one only clears the
        // target and the selection.
        if (this._action.equals(EActionType.EDIT)) {
            EditOperationDialogFragment editDialog = new EditOperationDialogFragment();
            editDialog.setOperationType(this._context.getCurrentOperationType());
            editDialog.setCtx(this._context);
            editDialog.setOperation(this._recurrence);

            editDialog.show(this._context.getFragmentManager(), EditOperationDialogFragment.class.getCanonicalName());
        } else if (this._action.equals(EActionType.REMOVE)) {
            RemoveOperationDialogFragment removeDialog = new RemoveOperationDialogFragment();
            removeDialog.setLibele(this._recurrence.getLibele());
            removeDialog.setCtx(this._context);
            removeDialog.setOperation(this._recurrence);
            removeDialog.show(this._context.getFragmentManager(), RemoveOperationDialogFragment.class.getCanonicalName());
        }
        // The same clearing as for operations: null is stored and then handed to
        // setSelectedOperation.
        this._recurrence = null;
        this._context.setSelectedOperation(this._recurrence);
    }

    private void actionOnBudget() {
        // REPORT opens the close-budget dialog for this budget.
        if (this._action.equals(EActionType.REPORT)) {
            CloseBudgetDialogFragment fragment = new CloseBudgetDialogFragment();
            fragment.setBudget(this._budget);
            fragment.setContext(this._context);
            // Each budget dialog gets a fresh listener instance of its own.
            fragment.setListener(new CloseBudgetDialogListener());

            fragment.show(this._context.getFragmentManager(), CloseBudgetDialogFragment.class.getCanonicalName());
        } else if (this._action.equals(EActionType.EDIT)) {
            EditBudgetDialogFragment editDialog = new EditBudgetDialogFragment();
            editDialog.setContext(this._context);
            editDialog.setListener(new EditBudgetDialogListener());
            editDialog.setBudgetToEdit(this._budget);

            editDialog.show(this._context.getFragmentManager(), EditBudgetDialogFragment.class.getCanonicalName());
        } else if (this._action.equals(EActionType.REMOVE)) {
            RemoveBudgetDialogFragment removeDialog = new RemoveBudgetDialogFragment();
            removeDialog.setContext(this._context);
            removeDialog.setListener(new RemoveBudgetDialogListener());
            removeDialog.setBudget(this._budget);
            removeDialog.show(this._context.getFragmentManager(), RemoveBudgetDialogFragment.class.getCanonicalName());
        } else if (this._action.equals(EActionType.INFO)) {
            Intent intent = new Intent(this._context, BudgetDetailsActivity.class);
            // The budget id is sent as a String extra, converted with String.valueOf, under a key
            // named after the details activity, so the receiver must read it as a string.
            intent.putExtra("com.zallelia.android.comptadroid.activities.BudgetDetailsActivity.budget_id", String.valueOf(this._budget.get_id()));
            this._context.startActivity(intent);
        }
        // Unlike the operation and recurrence paths, this path clears only its own field and
        // leaves the activity's selected operation unchanged.
        this._budget = null;
    }
}
