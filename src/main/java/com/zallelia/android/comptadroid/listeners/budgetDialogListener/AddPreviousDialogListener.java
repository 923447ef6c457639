/*
 * Copies the budgets picked in the add-budget dialog's previous-budget list into the next month as
 * new records, then sends them to the remote API in one batch. setContext must be called before
 * the positive click, because both the context used for DAO access and the logger are null until
 * then.
 */
package com.zallelia.android.comptadroid.listeners.budgetDialogListener;

import android.app.DialogFragment;
import android.content.Context;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.api.tasks.budget.ApiBudgetInsertTask;
import com.zallelia.android.comptadroid.fragment.budget.AddBudgetDialogFragment;
import com.zallelia.android.comptadroid.interfaces.budget.IAddPreviousBudgetListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.List;

public class AddPreviousDialogListener implements IAddPreviousBudgetListener {

    private Context ctx;
    private Logger logger = null;

    /**
     * The logger is created here from the given context, so calling setContext again replaces
     * both.
     */
    public void setContext(Context c){

        this.ctx = c;
        this.logger = new Logger(this.ctx, AddPreviousDialogListener.class);
    }

    @Override
    public void onAddPreviousBudgetPositiveClick(DialogFragment dialogFragment) {

        List<Budget> budgets = new ArrayList<>();

        AddBudgetDialogFragment fragment = (AddBudgetDialogFragment) dialogFragment;

        // If the fragment has no previous-budget adapter, the error is logged and nothing is
        // copied or sent.
        if(fragment.getPreviousBudgetAdapter() == null){

            this.logger.error("PreviousBudgetAdapter is null. returning");
        }
        else{

            // Each selected budget is reset and stored again as a new budget for the following month
            for(Budget b : fragment.getPreviousBudgetAdapter().getSelectedBudgets()){

                // The month wraps with modulo 12: month 4 becomes 5, and month 11 becomes 0.
                b.setMonth((b.getMonth()+1)%12);
                b.setCurrentAmount(b.getAmount());
                // Setting the guid and id to -1 makes the insert create a new record instead of
                // reusing the selected budget's identity; currentAmount was just reset to the full
                // amount.
                b.setGuid(-1);
                b.setId(-1);

                b = Resources.getInstance(this.ctx).getBudgetDAO().insert(b);

                budgets.add(b);

                this.logger.info("Copying budget <" + b.getName() +"> from previous to current month");
            }

            // The API task runs only if at least one budget was selected and copied.
            if(!budgets.isEmpty()){

                new ApiBudgetInsertTask(this.ctx).execute(budgets);
            }
        }
    }
}
