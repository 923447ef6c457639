/*
 * Declares an empty class with no fields, methods or implemented interface.
 */
package com.zallelia.android.comptadroid.listeners.budgetListViewListener;

public class BudgetItemClickListener {}
