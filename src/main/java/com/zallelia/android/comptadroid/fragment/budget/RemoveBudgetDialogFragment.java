/*
 * Asks the user to confirm removing one budget, naming it in the message, and passes the choice to
 * a RemoveBudgetDialogListener. The budget is given by setBudget before the dialog is shown, or
 * reloaded from the budget DAO by the id saved in onSaveInstanceState after the fragment is
 * rebuilt. Both buttons hand the fragment to the listener, which takes the budget from getBudget.
 */
package com.zallelia.android.comptadroid.fragment.budget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.listeners.budgetDialogListener.RemoveBudgetDialogListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.singletons.Resources;

public class RemoveBudgetDialogFragment  extends MyDialogFragment{

    /**
     * Null until setBudget or the restore in onCreateDialog; onSaveInstanceState and initViews
     * both dereference it.
     */
    private Budget budget = null;

    public void setBudget(Budget b)
    {
        budget = b;
    }
    public Budget getBudget()
    {
        return budget;
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Rebuilt by the system (rotation), the fragment was given no context nor listener: it
        // takes its activity and a new listener
        if (getContext() == null)
        {
            setContext(activity);
            setListener(new RemoveBudgetDialogListener());
        }
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The key "budgetId" must match the one read in onCreateDialog.
        outState.putLong("budgetId", budget.get_id());
    }

    // This method creates the confirmation AlertDialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Rebuilt by the system (rotation), the fragment reads its budget again
        if (savedInstanceState != null)
        {
            // Done before initViews, which needs the budget's name for the message.
            budget = Resources.getInstance(getContext()).getBudgetDAO().getBudgetByID(savedInstanceState.getLong("budgetId"));
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Shared confirmation layout, filled for budgets by initViews.
        View dialogView = inflater.inflate(R.layout.remove_dialog_layout, null);
        initViews(dialogView);
        ((RemoveBudgetDialogListener)getListener()).setContext(getContext());

        builder.setView(dialogView)
                // Add action buttons
                .setPositiveButton(getContext().getResources().getString(R.string.fragment_button_remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The listener receives the fragment and gets the budget to remove from
                        // it.
                        getListener().onPositiveClick(RemoveBudgetDialogFragment.this);
                    }
                })
                .setNegativeButton(getContext().getResources().getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getListener().onNegativeClick(RemoveBudgetDialogFragment.this);
                    }
                });
        return builder.create();
    }

    // This method will initialize each object that are in this view
    private void initViews(View parentView)
    {
        TextView message = (TextView)parentView.findViewById(R.id.remove_dialog_layout_message);
        TextView title = (TextView)parentView.findViewById(R.id.remove_dialog_layout_title);
        title.setText(getContext().getResources().getString(R.string.remove_budget_title));
        // For a budget named Food the text is the message string followed by "Food" ?, with the
        // quotes and question mark added here.
        message.setText(getContext().getResources().getString(R.string.fragment_remove_budget_message) + " \"" + budget.getName() + "\" ?");
    }

}
