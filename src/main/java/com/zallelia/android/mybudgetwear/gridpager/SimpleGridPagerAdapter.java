/*
 * Lays out operations and budgets as a grid of wearable cards. The constructor builds every row
 * once from the two lists. The pager then asks for row and column counts and calls getFragment,
 * which picks the card type from the page's class. Row i holds operation i in column 0 and budget
 * i next to it. When both lists are empty, a single row with one "no data" page is shown instead.
 */
package com.zallelia.android.mybudgetwear.gridpager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.CardFragment;
import android.support.wearable.view.FragmentGridPagerAdapter;

import com.zallelia.android.mybudgetwear.R;
import com.zallelia.android.mybudgetwear.cardfragment.CardBudgetFragment;
import com.zallelia.android.mybudgetwear.cardfragment.CardOperationFragment;
import com.zallelia.android.mybudgetwear.data.Budget;
import com.zallelia.android.mybudgetwear.data.Operation;

import java.util.ArrayList;

public class SimpleGridPagerAdapter extends FragmentGridPagerAdapter {

    private final Context mContext;

    /**
     * Holds one Row per grid row. It is filled only in initPages and is not changed afterwards in
     * this class.
     */
    private ArrayList<Row> mPages;

    public SimpleGridPagerAdapter(Context ctx, FragmentManager fm, ArrayList<Operation> operations, ArrayList<Budget> budgets) {
        super(fm);
        mContext = ctx;
        initPages(operations, budgets);
    }

    /**
     * Initialize the pages 
     */
    private void initPages(ArrayList<Operation> operations, ArrayList<Budget> budgets) {
        mPages = new ArrayList<Row>();
        
        // Both lists must be non-null. If only one of them is empty, the normal loops run.
        if(operations.isEmpty() && budgets.isEmpty()){
        	Row row = new Row();
        	// The text is empty and the color is 0. Because this is a plain Page, it renders as an
        	// operation card.
        	row.addPages(new Page(mContext.getResources().getString(R.string.no_data_available), "", 0));
            mPages.add(row);
        }
        else{
	        for (int i = 0; i < operations.size(); i++){
	        	Row row = new Row();
	        	row.addPages(new Page(operations.get(i).getTitle(),operations.get(i).getMontant(),operations.get(i).getColor()));
	            mPages.add(row);
	        }
	        // For example, 2 operations and 3 budgets give the rows [op0, b0], [op1, b1] and [b2].
	        for (int i = 0; i < budgets.size(); i++) {
	        	Budget b = budgets.get(i);
	        	BudgetPage bPage = new BudgetPage(b.getName(),b.getTotal(), b.getAvailable(),b.getPercent(), b.getColor());
	        	// Budget i goes into row i next to operation i. When there are more budgets than
	        	// operations, new rows are added and their budget page lands in column 0.
	        	if(i>=mPages.size())
	        		mPages.add(new Row());
	        	mPages.get(i).addPages(bPage);
	        }
        }
    }


    @Override
    public Fragment getFragment(int row, int col) {
        Page page = mPages.get(row).getPages(col);
        CardFragment fragment = null;
        // A BudgetPage builds a budget card in whichever column it sits; any other page an
        // operation card.
        if(!(page instanceof BudgetPage)){
            fragment = new CardOperationFragment(page.mTitle, page.mText, page.mTextcolor);
        }
        else{
        	BudgetPage budgetPage = (BudgetPage)page;
        	fragment = new CardBudgetFragment(mContext, budgetPage.mTitle, budgetPage.mText, budgetPage.getAvailable(), budgetPage.getPercent(), budgetPage.mTextcolor);
        }
        return fragment;
    }

    @Override
    public Drawable getBackgroundForPage(int row, int column) {
        return mContext.getResources().getDrawable(R.drawable.background);
    }

    @Override
    public int getRowCount() {
        return mPages.size();
    }

    @Override
    public int getColumnCount(int row) {
        return mPages.get(row).size();
    }

    @Override
    public int getCurrentColumnForRow(int row, int currentColumn) {
        // Keeps the column inside the target row when moving between rows. Coming from column 1
        // into a one-page row gives min(0, 1) = 0.
        return Math.min(getColumnCount(row)-1, currentColumn);
    }
}
