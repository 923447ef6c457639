/*
 * Lets the user add a budget in a two-tab dialog, either by typing a new name and amount or by
 * picking from the previous month's budgets. initViews builds the tabs and binds the views of both
 * tabs. onCreateDialog pairs an AddBudgetDialogListener for the first tab with an
 * AddPreviousDialogListener for the second. The positive button checks which tab is showing and
 * calls only the matching listener, passing the fragment. The fragment exposes the typed values
 * through its getters and the previous budgets through its adapter. Cancel always goes to the
 * first listener.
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
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.adapter.listview.PreviousBudgetAdapter;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.interfaces.budget.IAddPreviousBudgetListener;
import com.zallelia.android.comptadroid.listeners.budgetDialogListener.AddBudgetDialogListener;
import com.zallelia.android.comptadroid.listeners.budgetDialogListener.AddPreviousDialogListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.List;

public class AddBudgetDialogFragment extends MyDialogFragment{

    /**
     * Tags that name the two tabs; the positive button compares the current tab tag with
     * TH_TAB1_TAG to choose the listener.
     */
    private final static String TH_TAB1_TAG = "NEW_BUDGET";
    private final static String TH_TAB2_TAG = "PREVIOUS_BUDGET";

    private EditText budget_name = null;
    private EditText budget_amount = null;
    private ListView previousBudgets = null;
    private TextView previousBudgetsEmpty = null;
    /**
     * Stays null when there is no previous month to load, in which case getPreviousBudgetAdapter
     * returns null.
     */
    private PreviousBudgetAdapter adapter = null;
    private TabHost tabHost = null;
    /**
     * Handles adding from the previous-budgets tab; a new one is created and given the context on
     * each onCreateDialog.
     */
    private IAddPreviousBudgetListener previousBudgetListener = null;

    //--------------------------------------------------------------------//
    //-- Getters ---------------------------------------------------------//
    //--------------------------------------------------------------------//
    public String getBudgetName()
    {
        // matches("") is true only for an empty field, which then yields the default name from
        // resources; a field of only spaces is kept as the name.
        return budget_name.getText().toString().matches("") ?
                getContext().getResources().getString(R.string.add_budget_dialog_name_default): budget_name.getText().toString();
    }
    public Float getBudgetAmount()
    {
        // An empty field gives 0.0f; any other text goes through Float.parseFloat, which throws
        // NumberFormatException if it is not a number.
        return budget_amount.getText().toString().matches("") ? 0.0f : Float.parseFloat(budget_amount.getText().toString());
    }
    public PreviousBudgetAdapter getPreviousBudgetAdapter(){return adapter;}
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
            setListener(new AddBudgetDialogListener());
        }
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.add_budget_layout, null);
        initViews(dialogView);
        ((AddBudgetDialogListener)getListener()).setContext(getContext());


        // Unlike the main listener, this one is not set in onAttach, so it is created here each
        // time the dialog is built.
        previousBudgetListener = new AddPreviousDialogListener();
        ((AddPreviousDialogListener)previousBudgetListener).setContext(getContext());

        builder.setView(dialogView)
                // Add action buttons
                .setPositiveButton(getContext().getResources().getString(R.string.fragment_button_add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // getCurrentTabTag returns a tag given in setupTabHost, so any tag other
                        // than the first tab's, that is the previous-budgets tab, goes to
                        // previousBudgetListener.
                        if(tabHost.getCurrentTabTag().equals(TH_TAB1_TAG))
                            getListener().onPositiveClick(AddBudgetDialogFragment.this);
                        else
                            previousBudgetListener.onAddPreviousBudgetPositiveClick(AddBudgetDialogFragment.this);
                    }
                })
                .setNegativeButton(getContext().getResources().getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getListener().onNegativeClick(AddBudgetDialogFragment.this);
                    }
                });
        return builder.create();
    }
    //--------------------------------------------------------------------//

    //--------------------------------------------------------------------//
    //-- Private methods -------------------------------------------------//
    //--------------------------------------------------------------------//
    private void setupTabHost(View parentView)
    {
        tabHost = (TabHost)parentView.findViewById(R.id.add_budget_layout_tabhost);
        // setup() must be called before addTab when the TabHost comes from an inflated layout
        // rather than a TabActivity.
        tabHost.setup();

        TabHost.TabSpec tabpage1=tabHost.newTabSpec(TH_TAB1_TAG);
        tabpage1.setContent(R.id.add_budget_layout_new_budget);
        tabpage1.setIndicator("NEW");

        tabHost.addTab(tabpage1);

        TabHost.TabSpec tabpage2=tabHost.newTabSpec(TH_TAB2_TAG);
        tabpage2.setContent(R.id.add_budget_layout_previous_budget);
        tabpage2.setIndicator("PREVIOUS");

        tabHost.addTab(tabpage2);

        TabWidget widget = tabHost.getTabWidget();
        // Gives each tab indicator the custom background; children without an android.R.id.title
        // TextView are skipped.
        for(int i = 0; i < widget.getChildCount(); i++) {
            View v = widget.getChildAt(i);
            TextView tv = (TextView)v.findViewById(android.R.id.title);
            if(tv == null) {
                continue;
            }
            v.setBackgroundResource(R.drawable.tab_indicator_ab_actionbarstyle);
        }
    }
    private void initNewBudgetViews(View parentView)
    {
        budget_name = (EditText)parentView.findViewById(R.id.add_budget_layout_name);
        budget_amount = (EditText)parentView.findViewById(R.id.add_budget_layout_amount);
    }
    private void initPreviousBudgetViews(View parentView)
    {
        previousBudgets = (ListView)parentView.findViewById(R.id.add_budget_layout_previous_budget_listview);
        previousBudgetsEmpty = (TextView)parentView.findViewById(R.id.add_budget_layout_previous_budget_empty);
        previousBudgets.setEmptyView(previousBudgetsEmpty);
        // When getMonth() is 0 this is -1 and nothing is loaded. The adapter then stays null, and
        // the list shows the empty view set above.
        int previousMonth = getContext().getMonth() - 1;
        if(previousMonth >= 0)
        {
            Long accountID = getContext().getAccountId();
            // Budgets of that month for the current account are the ones listed in the second tab.
            List<Budget> budgets = Resources.getInstance(getContext()).getBudgetDAO().getAllBudgetForMonth(previousMonth, accountID);
            adapter = new PreviousBudgetAdapter(getContext(), budgets);

            previousBudgets.setAdapter(adapter);
        }
    }

    private void initViews(View parentView)
    {
        // The tabs are set up first and the views of both tab contents are bound afterwards, all
        // from the same inflated view.
        setupTabHost(parentView);
        initNewBudgetViews(parentView);
        initPreviousBudgetViews(parentView);
    }
    //--------------------------------------------------------------------//
}
