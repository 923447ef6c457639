/*
 * Shows a confirmation dialog about closing a budget and passes the choice to a
 * CloseBudgetDialogListener. Its message gives the budget's current amount, the currency and the
 * name of the month after the context's month. The budget comes from setBudget before the dialog
 * is shown, or is reloaded from the budget DAO by the id saved in onSaveInstanceState when the
 * fragment is rebuilt. Both buttons hand the fragment to the listener, which gets the budget back
 * through getBudget.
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
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.listeners.budgetDialogListener.CloseBudgetDialogListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.singletons.Resources;

public class CloseBudgetDialogFragment  extends MyDialogFragment{

    /**
     * Null until setBudget or the restore in onCreateDialog; onSaveInstanceState and initViews
     * both read from it.
     */
    private Budget _budget;

    //--------------------------------------------------------------------//
    //-- Setters ---------------------------------------------------------//
    //--------------------------------------------------------------------//
    public void setBudget(Budget b)
    {
        _budget = b;
    }
    //--------------------------------------------------------------------//

    //--------------------------------------------------------------------//
    //-- Getters ---------------------------------------------------------//
    //--------------------------------------------------------------------//
    public Budget getBudget()
    {
        return _budget;
    }
    //--------------------------------------------------------------------//

    //--------------------------------------------------------------------//
    //-- Overrides -------------------------------------------------------//
    //--------------------------------------------------------------------//
    @Override
    public void onAttach(Activity activity)
    {
        // Rebuilt by the system (rotation), the fragment was given no context nor listener: it
        // takes its activity and a new listener
        if (getContext() == null)
        {
            setContext(activity);
            setListener(new CloseBudgetDialogListener());
        }
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the id is kept, under "budgetId", the key onCreateDialog uses to reload the budget.
        outState.putLong("budgetId", _budget.get_id());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Rebuilt by the system (rotation), the fragment reads its budget again
        if (savedInstanceState != null)
        {
            // Must come before initViews, which reads the current amount for the message.
            _budget = Resources.getInstance(getContext()).getBudgetDAO().getBudgetByID(savedInstanceState.getLong("budgetId"));
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Reuses the removal confirmation layout; initViews replaces its title and message with
        // the closing texts.
        View dialogView = inflater.inflate(R.layout.remove_dialog_layout, null);
        initViews(dialogView);
        ((CloseBudgetDialogListener)getListener()).setContext(getContext());


        builder.setView(dialogView)
                // Add action buttons
                .setPositiveButton(getContext().getResources().getString(R.string.fragment_button_add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The listener gets the fragment and takes the budget to close from
                        // getBudget.
                        getListener().onPositiveClick(CloseBudgetDialogFragment.this);
                    }
                })
                .setNegativeButton(getContext().getResources().getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getListener().onNegativeClick(CloseBudgetDialogFragment.this);
                    }
                });
        return builder.create();
    }
    //--------------------------------------------------------------------//

    //--------------------------------------------------------------------//
    //-- Private methods -------------------------------------------------//
    //--------------------------------------------------------------------//
    private void initViews(View parentView)
    {
        TextView message = (TextView)parentView.findViewById(R.id.remove_dialog_layout_message);
        TextView title = (TextView)parentView.findViewById(R.id.remove_dialog_layout_title);
        title.setText(getContext().getResources().getString(R.string.close_budget_dialog_title));
        // Formats the message resource with three arguments in order: current amount, currency
        // from Resources, and month name. (getMonth() + 1) % 12 wraps the month, so 11 gives 0 and
        // 3 gives 4, before Utils.Month.monthNumberToString turns the number into a name.
        message.setText(getContext().getResources().getString(R.string.close_budget_dialog_message,
                _budget.getCurrentAmount(),
                Resources.getInstance(getContext()).getCurrency(),
                Utils.Month.monthNumberToString(getContext(), (getContext().getMonth() + 1)%12)));
    }
    //--------------------------------------------------------------------//
}
