/*
 * Shows the budget form filled with an existing budget's name and amount so they can be changed,
 * and passes the buttons to an EditBudgetDialogListener. The budget is given by setBudgetToEdit
 * before the dialog is shown, or reloaded from the budget DAO by the id saved in
 * onSaveInstanceState when the fragment is rebuilt. initViews reuses the add-budget layout with an
 * edit title. The listener reads the budget and the edited values back through the getters.
 */
package com.zallelia.android.comptadroid.fragment.budget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.listeners.budgetDialogListener.EditBudgetDialogListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.singletons.Resources;

public class EditBudgetDialogFragment extends MyDialogFragment{

    private EditText budget_name = null;
    private EditText budget_amount = null;
    private TextView dialog_title = null;
    /**
     * Budget being edited. It is set before onCreateDialog, since initViews fills the fields from
     * it, and read again by onSaveInstanceState for its id.
     */
    private Budget budgetToEdit = null;

    //--------------------------------------------------------------------//
    //-- Setters ---------------------------------------------------------//
    //--------------------------------------------------------------------//
    public void setBudgetToEdit(Budget newBudget)
    {
        budgetToEdit = newBudget;
    }
    //--------------------------------------------------------------------//

    //--------------------------------------------------------------------//
    //-- Getters ---------------------------------------------------------//
    //--------------------------------------------------------------------//
    public String getBudgetName()
    {
        // Unlike the add dialog there is no default name: an empty field returns an empty string.
        return budget_name.getText().toString();
    }
    public Float getBudgetAmount()
    {
        // No empty check here: an empty or non-numeric field makes Float.parseFloat throw
        // NumberFormatException.
        return Float.parseFloat(budget_amount.getText().toString());
    }
    public Budget getBudget(){return budgetToEdit;}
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
            setListener(new EditBudgetDialogListener());
        }
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the id under "budgetId" so onCreateDialog can look the budget up again.
        outState.putLong("budgetId", budgetToEdit.get_id());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Rebuilt by the system (rotation), the fragment reads its budget again
        if (savedInstanceState != null)
        {
            // Runs before initViews, so the prefilled name and amount come from the reloaded
            // budget.
            budgetToEdit = Resources.getInstance(getContext()).getBudgetDAO().getBudgetByID(savedInstanceState.getLong("budgetId"));
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Same layout as the add dialog; only its title, name and amount views are used here.
        View dialogView = inflater.inflate(R.layout.add_budget_layout, null);
        initViews(dialogView);
        ((EditBudgetDialogListener)getListener()).setContext(getContext());

        builder.setView(dialogView)
                // Add action buttons
                .setPositiveButton(getContext().getResources().getString(R.string.fragment_button_edit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The listener reads the edited name and amount and the original budget
                        // from the fragment.
                        getListener().onPositiveClick(EditBudgetDialogFragment.this);
                    }
                })
                .setNegativeButton(getContext().getResources().getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getListener().onNegativeClick(EditBudgetDialogFragment.this);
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
        dialog_title = (TextView)parentView.findViewById(R.id.add_budget_layout_title);
        // setText with a resource id looks the string up itself, so no getResources call is needed
        // here.
        dialog_title.setText(R.string.edit_budget_dialog_title);
        budget_name = (EditText)parentView.findViewById(R.id.add_budget_layout_name);
        budget_name.setText(budgetToEdit.getName());
        budget_amount = (EditText)parentView.findViewById(R.id.add_budget_layout_amount);
        // Concatenating with "" turns the amount into its string form, so an amount of 12.5 shows
        // as 12.5, which getBudgetAmount can parse back.
        budget_amount.setText(budgetToEdit.getAmount() + "");
    }
    //--------------------------------------------------------------------//


}
