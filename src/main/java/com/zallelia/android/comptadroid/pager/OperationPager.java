/*
 * Shows one page of the operation list for an account: either one month's standard operations with
 * their total and pointed total, or the account's recurrences with their total. onCreateView
 * inflates the layout, takes the filter and sorter handlers from MainActivity, builds both
 * adapters in initViews, and then loads the data. The setters only store values, so a change of
 * month, account, type or currency shows only after notifyDatasetHasChanged. Each reload reads the
 * rows from the DAOs through the Resources singleton and filters the list in place. For operations
 * it also sorts the list. It then swaps the list's adapter when the type has changed.
 */
package com.zallelia.android.comptadroid.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.adapter.listview.RecurrenceOperationAdapter;
import com.zallelia.android.comptadroid.adapter.listview.StandardOperationAdapter;
import com.zallelia.android.comptadroid.calculators.RecurrenceCalculator;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.filtering.FilterHandler;
import com.zallelia.android.comptadroid.listeners.operationListViewListener.OperationItemClickListener;
import com.zallelia.android.comptadroid.listeners.operationListViewListener.OperationItemLongClickListener;
import com.zallelia.android.comptadroid.model.Operation;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;
import com.zallelia.android.comptadroid.sorting.SorterHandler;

import java.util.ArrayList;

/**
 * Operation list page: the month's operations of the account, or the account's recurrences.
 * currency, month, accountId and operationType must be set before the view is created, since
 * onCreateView uses them at once; it takes ctx and the filter and sorter handlers from its activity.
 */
public class OperationPager extends Fragment {

    /**
     * Cast to MainActivity by onCreateView, the click listeners and the scroll listener, so the
     * page works only inside a MainActivity.
     */
    private Context ctx;
    private ListView operationListView;
    /**
     * Both adapters live as long as the view; updateOperationData chooses which one the list
     * shows.
     */
    private StandardOperationAdapter standardOperationAdapter;
    private RecurrenceOperationAdapter recurrenceOperationAdapter;
    private TextView totalText;
    private ProgressBar refreshProgressBar;
    private TextView refreshProgressInfo;
    private FilterHandler filterHandler;
    private SorterHandler sorterHandler;
    /**
     * Used until setCurrency is called; passed to both adapters and to the total text on every
     * reload.
     */
    private String currency = "€";
    /**
     * Passed unchanged to getAllOperationForMonth; the range of valid values is that DAO's.
     */
    private int month = 0;
    /**
     * Account shown until setAccountId is called.
     */
    private long accountId = 1;
    /**
     * Stays false until initViews has run; while false, updateOperationData returns at once, so a
     * reload asked for before the view exists does nothing and onCreateView does the first load.
     */
    private boolean isInit = false;
    private EOperationType operationType = EOperationType.OPERATION;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View ret = inflater.inflate(R.layout.operation_pager, container, false);
        // A page the system restored (after a rotation) is created before MainActivity's init()
        // has set it up, so it takes the context and the handlers from its activity.
        this.ctx = getActivity();
        // Both handlers are replaced here on every view creation, so any handler given through
        // setFilterHandler or setSorterHandler before this point is overwritten.
        this.filterHandler = ((MainActivity) ctx).getFilterHandler();
        this.sorterHandler = ((MainActivity) ctx).getSorterHandler();

        initViews(ret);

        // First load, using the month, account, type and currency stored before the view was
        // created.
        notifyDatasetHasChanged();

        return ret;
    }

    /**
     * onCreateView replaces this value with getActivity(), so the views and adapters are built
     * with the activity, not with the context set here.
     */
    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Rereads the list from the database with the current month, account, type and currency; it
     * does nothing until initViews has run.
     */
    public void notifyDatasetHasChanged() {
        updateOperationData();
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

    /**
     * Only OPERATION and RECCURENCE change the list; any other type keeps the previous one.
     */
    public void setOperationType(EOperationType operationType) {
        this.operationType = operationType;
    }

    /**
     * Overwritten by onCreateView with MainActivity's handler, so it lasts only until the next
     * view creation.
     */
    public void setFilterHandler(FilterHandler filterHandler) {
        this.filterHandler = filterHandler;
    }

    public void setSorterHandler(SorterHandler sorterHandler) {
        this.sorterHandler = sorterHandler;
    }

    /**
     * Null until the view is created.
     */
    public ProgressBar getRefreshProgressBar() {
        return refreshProgressBar;
    }

    public TextView getRefreshProgressInfo() {
        return refreshProgressInfo;
    }

    /*****************************************************************************
     * PRIVATES METHODS
     *****************************************************************************/
    private void initViews(View mView) {
        /** REFRESH PROGRESS (shown by RefreshApiData) */
        this.refreshProgressBar = (ProgressBar) mView.findViewById(R.id.operation_pager_refresh_progress);
        // The progress bar and info text stay null until initViews runs; before that, callers of
        // these getters get null.
        this.refreshProgressInfo = (TextView) mView.findViewById(R.id.operation_pager_refresh_info);

        /** TOTAL */
        this.totalText = (TextView) mView.findViewById(R.id.operation_pager_total);

        /** OPERATION LIST */
        this.operationListView = (ListView) mView.findViewById(R.id.operation_pager_listview);
        TextView emptyText = (TextView) mView.findViewById(R.id.operation_pager_listview_empty_item);
        // The list shows this text whenever its adapter has no rows, which includes the case where
        // the filters hide every row.
        this.operationListView.setEmptyView(emptyText);
        // Both adapters start with empty lists; their real rows arrive through updateData during
        // each reload.
        this.standardOperationAdapter = new StandardOperationAdapter(this.ctx, new ArrayList<StandardOperation>());
        this.recurrenceOperationAdapter = new RecurrenceOperationAdapter(this.ctx, new ArrayList<RecurrenceOperation>());
        // The standard adapter is shown first; the recurrence adapter is swapped in only when a
        // reload runs with the RECCURENCE type.
        this.operationListView.setAdapter(this.standardOperationAdapter);
        // Both listeners get the activity, so a click or long click on a row acts on MainActivity.
        this.operationListView.setOnItemClickListener(new OperationItemClickListener((MainActivity) this.ctx));
        this.operationListView.setOnItemLongClickListener(new OperationItemLongClickListener((MainActivity) this.ctx));

        // Scrolling down hides the FAB, scrolling up shows it again.
        this.operationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // The first visible row at the last scroll callback; it starts at 0, the top of the
            // list.
            private int lastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Compares against the previous callback: moving the first visible row from 3 to 5
                // hides the FAB, moving it from 5 to 2 shows it, and a scroll that keeps the same
                // first row changes nothing.
                if (firstVisibleItem > lastFirstVisibleItem) {
                    ((MainActivity) ctx).hideFAB();
                } else if (firstVisibleItem < lastFirstVisibleItem) {
                    ((MainActivity) ctx).showFAB();
                }
                // Stored after every callback, so each comparison is made against the previous
                // callback only.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        // Gates updateOperationData so it never touches the views before they exist.
        this.isInit = true;
    }

    private void updateOperationData() {

        if (isInit) {
            // OPERATION loads one month of standard operations for the account; any other type
            // falls through to the recurrence check.
            if (operationType.equals(EOperationType.OPERATION)) {
                /** OPERATIONS OF THE MONTH */
                ArrayList<StandardOperation> operations = Resources.getInstance(ctx).getOperationDAO().getAllOperationForMonth(month, accountId);

                // Totals of the whole month, before the filters hide anything.
                float total = 0;
                // Only rows whose preleve is 1 count here; for amounts 100 (preleve 1), -30
                // (preleve 0) and -20 (preleve 1), total is 50 and totalPreleve is 80.
                float totalPreleve = 0;
                for (int i = 0; i < operations.size(); i++) {
                    total += operations.get(i).getMontantAsFloat();
                    if (operations.get(i).getPreleve() == 1) {
                        totalPreleve += operations.get(i).getMontantAsFloat();
                    }
                }

                // Filtering and sorting change this list in place, after the totals are taken, so
                // the totals cover the whole month even when rows are hidden.
                filterHandler.filterStandardOperation(operations);
                sorterHandler.sortOperationList(operations);

                standardOperationAdapter.setCurrency(currency);
                standardOperationAdapter.updateData(operations);
                // setAdapter is called only when the shown adapter differs, because setting an
                // adapter again resets the list's scroll position.
                if (operationListView.getAdapter() != standardOperationAdapter) {
                    operationListView.setAdapter(standardOperationAdapter);
                }

                // Autoscroll runs after the new rows are in the adapter, so getCount sees the new
                // row count.
                updateTotal(total, totalPreleve);
                autoScroll();
            } else if (operationType.equals(EOperationType.RECCURENCE)) {
                /** RECURRENCES OF THE ACCOUNT */
                ArrayList<RecurrenceOperation> recurrences = Resources.getInstance(ctx).getRecurrenceDAO().getAllRecurrences(accountId);

                // Recurrences are filtered but not sorted, so they keep the order the DAO returns.
                filterHandler.filterRecurrenceOperation(recurrences);

                recurrenceOperationAdapter.setCurrency(currency);
                recurrenceOperationAdapter.updateData(recurrences);
                if (operationListView.getAdapter() != recurrenceOperationAdapter) {
                    operationListView.setAdapter(recurrenceOperationAdapter);
                }

                // The total comes from RecurrenceCalculator for ctx and is not summed from this
                // filtered list, and no pointed total is given for recurrences.
                updateTotal(RecurrenceCalculator.total(ctx), 0);
                autoScroll();
            }
        }
    }

    /**
     * Scrolls to the last row when the auto scroll setting is on.
     */
    private void autoScroll() {
        if (Resources.getInstance(ctx).isOperationAutoScrollEnabled()) {
            // getCount() - 1 is the index of the last row; with 10 rows it selects row 9.
            operationListView.setSelection(operationListView.getCount() - 1);
        }
    }

    /**
     * Shows the total, and for operations the pointed total in brackets, coloured by the
     * thresholds: red below critical, green above warning, orange in between.
     */
    private void updateTotal(float total, float totalPreleve) {
        totalText.setText(Utils.Total.totalToString(total, totalPreleve, operationType, currency));

        // When critical is below warning, a total equal to either threshold is orange; with
        // critical 0 and warning 100, a total of -5 is red, 150 is green, and 0, 50 or 100 is
        // orange.
        if (total < Resources.getInstance(ctx).getCritical_threshold()) {
            totalText.setTextColor(ctx.getResources().getColor(R.color.red));
        } else if (total > Resources.getInstance(ctx).getWarning_threshold()) {
            totalText.setTextColor(ctx.getResources().getColor(R.color.green));
        } else {
            totalText.setTextColor(ctx.getResources().getColor(R.color.orange));
        }
    }

    /**
     * Highlights the standard operation row at this position; -1 removes the highlight.
     */
    public void selectOperation(int position) {
        // The adapter is null until the view exists, so a call made earlier does nothing.
        if (this.standardOperationAdapter != null) {
            this.standardOperationAdapter.select(position);
            // The list is redrawn so the row's highlight shows at once.
            this.standardOperationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The position counts the rows of whichever adapter the list shows at the moment; the item is
     * cast to Operation, and the result is null before the view exists.
     */
    public Operation getItemAtPosition(int mPosition) {
        if (this.operationListView != null) {
            return (Operation) this.operationListView.getItemAtPosition(mPosition);
        } else {
            return null;
        }
    }
}
