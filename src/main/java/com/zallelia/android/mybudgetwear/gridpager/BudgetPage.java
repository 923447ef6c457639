/*
 * Extends a grid page with the budget fields that the adapter needs to build a budget card instead
 * of an operation card.
 */
package com.zallelia.android.mybudgetwear.gridpager;

/**
 * A grid page that also holds a budget's available amount and percentage.
 */
public class BudgetPage extends Page{

	private String available = "";
	private int percent = 0;
	

    public BudgetPage(String name, String total, String available, int percent, int textColor) {
        // The budget name becomes the page title and the total its text, so the base fields carry
        // both.
        super(name, total, textColor);
        this.available = available;
        this.percent = percent;
    }

	public String getAvailable() {
		return available;
	}

	public void setAvailable(String available) {
		this.available = available;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

   
}
