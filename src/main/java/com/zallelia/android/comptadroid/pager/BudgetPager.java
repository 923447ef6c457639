/*
 * Shows a month's budgets for one account in a grid fragment. onCreateView inflates the layout,
 * takes its context from the activity, builds the grid with an empty adapter and then loads data
 * through notifyDatasetHasChanged. Loading reads the budgets for the stored month and account
 * through the shared Resources DAO and pushes them, with the currency, into the adapter; in
 * recurrence mode the grid is left empty. Setters only store values, so a caller changes them and
 * then calls notifyDatasetHasChanged to see the change.
 */
package com.zallelia.android.comptadroid.pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.adapter.gridview.BudgetGridviewAdapter;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;

/**
 * Budget grid page; currency, month, accountId and operationType must be set before the view is
 * created, since onCreateView uses them at once (ctx it takes from its activity).
 */
public class BudgetPager extends Fragment {

    private Context ctx;
    private GridView budgetGridView;
    private BudgetGridviewAdapter budgetGridviewAdapter;
    private String currency = "€";
    private int month = 0;
    private long accountId = 1;
    /**
     * Becomes true once initViews has built the adapter; until then a refresh request does
     * nothing, because the grid and adapter do not exist yet.
     */
    private boolean isInit = false;
    private EOperationType operationType = EOperationType.OPERATION;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.budget_pager2, container, false);
        // A page the system restored (after a rotation) has not been given its context.
        this.ctx = getActivity();

        // initViews must run before the refresh, so that isInit is true and the adapter exists
        // when the data is loaded.
        initViews(ret);

        notifyDatasetHasChanged();

        return ret;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public void notifyDatasetHasChanged() {
        updateBudgetData();
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setOperationType(EOperationType operationType) {
        this.operationType = operationType;
    }

    public EOperationType getOperationType() {
        return operationType;
    }

    /*****************************************************************************
     * PRIVATES METHODS
     *****************************************************************************/
    private void initViews(View mView) {
        /** BUDGET GRID */
        this.budgetGridView = (GridView) mView.findViewById(R.id.budget_pager_gridview);
        TextView emptyText = (TextView) mView.findViewById(R.id.budget_pager_gridview_empty_item);
        this.budgetGridView.setEmptyView(emptyText);
        // Starts with an empty list, so the grid shows its empty view until the posted load fills
        // it.
        this.budgetGridviewAdapter = new BudgetGridviewAdapter(this.ctx, new ArrayList<Budget>());
        this.budgetGridView.setAdapter(this.budgetGridviewAdapter);

        this.isInit = true;
    }

    private void updateBudgetData() {

        if (isInit) {
            // A Handler made this way binds to the calling thread's looper, so the query and
            // adapter update run later on that thread, not inside this call. Fields are read when
            // the runnable runs, so setter calls made before then are used.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    /** BUDGETS GRIDVIEW */
                    ArrayList<Budget> budgetsData = Resources.getInstance(ctx).getBudgetDAO().getAllBudgetForMonth(month, accountId);

                    // Recurrence mode shows no budgets: the month query still runs, but its result
                    // is replaced by an empty list, which brings up the empty view.
                    if(operationType.equals(EOperationType.RECCURENCE)){
                        budgetsData = new ArrayList<>();
                    }

                    budgetGridviewAdapter.setCurrency(currency);
                    budgetGridviewAdapter.updateData(budgetsData);
                    budgetGridviewAdapter.notifyDataSetChanged();
                }

            });

        }
    }


    /**
     * Needs the view to have been created, since the adapter is built only in initViews; the
     * redraw then shows the new selection.
     */
    public void selectBudget(Budget budget) {
        this.budgetGridviewAdapter.setSelectedBudget(budget);
        this.budgetGridviewAdapter.notifyDataSetChanged();
    }

    public Budget getItemAtPosition(int mPosition) {
        // Before the view exists there is no adapter, so a lookup at that point gives null instead
        // of a budget.
        if (this.budgetGridviewAdapter != null) {
            return (Budget) this.budgetGridviewAdapter.getItem(mPosition);
        } else {
            return null;
        }
    }
}
