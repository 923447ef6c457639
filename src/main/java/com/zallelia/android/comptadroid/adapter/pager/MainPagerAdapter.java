/*
 * Feeds a three-page view pager with an operations page, a budget page and a chart page, and
 * passes shared view settings to all three. The constructor makes a new page of each kind, swaps
 * in any page of that kind the fragment manager already holds, gives each the context and sets the
 * stored currency. getItem just returns the held instance for a position, so the setters below
 * reach the pages actually on screen. Account, month, currency and operation type each go to every
 * page, and notifyDatasetHasChanged refreshes the adapter before the pages.
 */
package com.zallelia.android.comptadroid.adapter.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.pager.BudgetPager;
import com.zallelia.android.comptadroid.pager.ChartPager;
import com.zallelia.android.comptadroid.pager.OperationPager;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * getCount returns this, so positions run 0 to 2 and match the three position constants below.
	 */
	private static final int FRAGMENT_COUNT = 3;
	private static final int OPERATION_PAGER_POSITION = 0;
	private static final int BUDGET_PAGER_POSITION = 1;
	private static final int CHART_PAGER_POSITION = 2;
	
	/**
	 * The pages of this adapter: new ones, or the ones the fragment manager restored after the
	 * activity was recreated, since the pager shows those without asking getItem again.
	 */
	private OperationPager operationPagerFragment;
	private ChartPager chartPagerFragment;
	private BudgetPager budgetPagerFragment;
	
	private Context ctx;
	private List<Fragment> fragments;
	
	public MainPagerAdapter(FragmentManager fm, Context ctx) {
		super(fm);
		this.ctx = ctx;
		
		operationPagerFragment = new OperationPager();
		budgetPagerFragment = new BudgetPager();
		chartPagerFragment = new ChartPager();
		// After a recreation (a rotation) the fragment manager has already restored the pages
		// the pager shows: those take the place of the new ones.
		if (fm.getFragments() != null)
			for (Fragment f : fm.getFragments()) {
				// If several fragments of one kind are held, the last one in the manager's list is
				// the one kept.
				if (f instanceof OperationPager)
					operationPagerFragment = (OperationPager) f;
				else if (f instanceof BudgetPager)
					budgetPagerFragment = (BudgetPager) f;
				else if (f instanceof ChartPager)
					chartPagerFragment = (ChartPager) f;
			}
		// Set after the restore loop so that restored pages get the current context too.
		operationPagerFragment.setCtx(ctx);
		budgetPagerFragment.setCtx(ctx);
		chartPagerFragment.setCtx(ctx);
		
		// Seeds every page with the currency stored in the app resources, through the same setter
		// used later.
		setCurrency(Resources.getInstance(ctx).getCurrency());
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0 to 2 matches no case and returns null.
		Fragment r = null;
		
		switch(position) {
		case OPERATION_PAGER_POSITION:
			r = getOperationPager();
			break;
		case BUDGET_PAGER_POSITION:
			r = getBudgetPager();
			break;
		case CHART_PAGER_POSITION:
			r = getChartPager();
			break;
		}
		
		return r;
	}

	@Override
	public int getCount() {
		return FRAGMENT_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are fixed English strings, and an unknown position gives an empty title.
		String r = "";
		// generate title based on item position
		switch (position) {
		case OPERATION_PAGER_POSITION:
			r = "Operations";
			break;
		case BUDGET_PAGER_POSITION:
			r = "Budgets";
			break;
		case CHART_PAGER_POSITION:
			r = "Charts";
		}
		return r;
	}
	
	public OperationPager getOperationPager() {
		return operationPagerFragment;
	}
	
	public ChartPager getChartPager() {
		return chartPagerFragment;
	}
	
	public BudgetPager getBudgetPager() {
		return budgetPagerFragment;
	}
	
	public void setAccountId(long account_id) {
		getOperationPager().setAccountId(account_id);
		getBudgetPager().setAccountId(account_id);
		getChartPager().setAccountId(account_id);
	}
	
	public void setMonth(int month) {
		getOperationPager().setMonth(month);
		getBudgetPager().setMonth(month);
		getChartPager().setMonth(month);
	}
	
	public void setCurrency(String currency) {
		getOperationPager().setCurrency(currency);
		getBudgetPager().setCurrency(currency);
		getChartPager().setCurrency(currency);
	}
	
	/**
	 * The adapter is notified first, then each page refreshes its own data.
	 */
	public void notifyDatasetHasChanged() {
		this.notifyDataSetChanged();
		getOperationPager().notifyDatasetHasChanged();
		getChartPager().notifyDatasetHasChanged();
		getBudgetPager().notifyDatasetHasChanged();
	}
	
	/**
	 * The chart page takes the type through setCurrentOperationType, the other two through
	 * setOperationType.
	 */
	public void setOperationType(EOperationType operationType) {
		getOperationPager().setOperationType(operationType);
		getChartPager().setCurrentOperationType(operationType);
		getBudgetPager().setOperationType(operationType);
	}

}
