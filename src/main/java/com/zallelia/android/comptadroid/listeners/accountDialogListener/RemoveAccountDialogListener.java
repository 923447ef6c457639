/*
 * Deletes an account and everything tied to it when the remove dialog is confirmed, but refuses if
 * it is the only stored account. The work is posted to a Handler: it deletes the account's
 * standard operations, recurrences and budgets, starts the remote delete, and deletes the local
 * account. It then rebuilds the drawer and switches to the first remaining account. The negative
 * and neutral buttons do nothing.
 */
package com.zallelia.android.comptadroid.listeners.accountDialogListener;

import android.os.Handler;
import android.widget.Toast;

import com.zallelia.android.comptadroid.DAO.BudgetDAO;
import com.zallelia.android.comptadroid.DAO.OperationDAO;
import com.zallelia.android.comptadroid.DAO.RecurrenceDAO;
import com.zallelia.android.comptadroid.api.tasks.account.ApiAccountDeleteTask;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.fragment.account.RemoveAccountDialogFragment;
import com.zallelia.android.comptadroid.interfaces.IDialogFragmentListener;
import com.zallelia.android.comptadroid.listeners.DialogFragmentListener;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;

public class RemoveAccountDialogListener extends DialogFragmentListener implements IDialogFragmentListener{
    @Override
    public void onPositiveClick(final MyDialogFragment dialogFragment) {

        final Account removedAccount = ((RemoveAccountDialogFragment)dialogFragment).getAccount();

        // Handler() binds to the looper of the calling thread, so the Runnable runs later on that
        // thread, after this click callback has returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                ArrayList<Account> accounts = Resources.getInstance(RemoveAccountDialogListener.this.getContext()).getAccountDAO().getAllAccounts();

                // With one stored account the removal is refused and only a toast is shown, so at
                // least one account always remains after this method runs.
                if ( accounts.size() == 1){

                    Toast.makeText(getContext(), "One account must remain active", Toast.LENGTH_LONG).show();
                }
                else{

                    OperationDAO operationDAO = Resources.getInstance(RemoveAccountDialogListener.this.getContext()).getOperationDAO();
                    RecurrenceDAO recurrenceDAO = Resources.getInstance(RemoveAccountDialogListener.this.getContext()).getRecurrenceDAO();
                    BudgetDAO budgetDAO = Resources.getInstance(RemoveAccountDialogListener.this.getContext()).getBudgetDAO();

                    // Children are fetched and deleted by the removed account's id before the
                    // account itself, so no operation, recurrence or budget is left pointing at a
                    // deleted account.
                    ArrayList<StandardOperation> so = operationDAO.getAllOperationForAccount(removedAccount.get_id());
                    ArrayList<RecurrenceOperation> ro = recurrenceDAO.getAllRecurrences(removedAccount.get_id());
                    ArrayList<Budget> budgets = budgetDAO.getAllBudgetForAccount(removedAccount.get_id());

                    for (StandardOperation o : so) {

                        operationDAO.delete(o.getId());
                    }

                    for (RecurrenceOperation o : ro) {

                        recurrenceDAO.delete(o.getId());
                    }

                    for(Budget b : budgets) {

                        budgetDAO.delete(b);
                    }

                    // The account is reloaded from the DAO rather than using the dialog's copy,
                    // and the delete task gets that stored record.
                    Account account = Resources.getInstance(RemoveAccountDialogListener.this.getContext()).getAccountDAO().getAccountById(removedAccount.get_id());

                    // The remote delete is started before the local delete, while the stored
                    // record still exists.
                    new ApiAccountDeleteTask(RemoveAccountDialogListener.this.getContext()).execute(account);

                    Resources.getInstance(RemoveAccountDialogListener.this.getContext()).getAccountDAO().delete(account);

                    RemoveAccountDialogListener.this.getContext().getDrawerAdapter().updateData(RemoveAccountDialogListener.this.getContext().generateDrawerDatas());

                    // get(0) cannot fail here: this branch is reached only with two or more
                    // accounts, so one remains after the delete. For example, with three accounts,
                    // two remain and the first one listed becomes selected.
                    long firstAccountId = Resources.getInstance(RemoveAccountDialogListener.this.getContext()).getAccountDAO().getAllAccounts().get(0).get_id();
                    RemoveAccountDialogListener.this.getContext().getDrawerAdapter().setSelectedId(firstAccountId);

                    RemoveAccountDialogListener.this.getContext().getDrawerAdapter().notifyDataSetChanged();

                    // Switching to the first account moves the screen away from the deleted one.
                    RemoveAccountDialogListener.this.getContext().switchToAccount(firstAccountId);
                }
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
