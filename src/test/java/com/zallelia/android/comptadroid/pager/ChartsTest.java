/*
 * These tests check the two pie charts on the main activity's third tab. Each test seeds
 * operations or recurrences, starts the activity, picks a month and the tab, and compares each
 * chart against an expected map. chart() reads a chart's slices and centre text, and expected()
 * builds a map of the same shape from label and value pairs. Both are TreeMaps, so equality
 * ignores the order of the slices. Other tests change the current-year preference through the
 * settings screen and check that the charts clear or redraw.
 */
package com.zallelia.android.comptadroid.pager;

import static com.zallelia.android.comptadroid.constantes.ECategoryType.*;
import static com.zallelia.android.comptadroid.constantes.EPaymentMethod.*;
import static org.junit.Assert.*;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.AppTestCase;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;

import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

/** The Charts tab: expenses and revenues summed by category, for a month and for the recurrences. */
public class ChartsTest extends AppTestCase {

	/** The chart's data, read from the stand-in's fields: slice label to value, then "centre" to its text. */
	private static Map<String, Object> chart(MainActivity main, int id) throws Exception {
		PieChart chart = (PieChart) main.findViewById(id);
		Map<String, Object> shown = new TreeMap<>();
		PieData data = (PieData) getField(chart, "mData");
		// When the chart has no data, mData is null and the map holds only the "centre" entry,
		// which is what a chart with nothing to show compares against.
		if (data != null)
			for (Entry e : data.getDataSet().getYVals())
				shown.put(data.getXVals().get(e.getXIndex()), e.getVal());
		// A slice labelled "centre" would be overwritten here, because the centre text shares the
		// same map.
		shown.put("centre", getField(chart, "mCenterText"));
		return shown;
	}

	/**
	 * The arguments alternate label and value, so an odd count throws at slices[i + 1]. Values
	 * must be boxed Floats such as 42.5f to equal the chart's entry values.
	 */
	private static Map<String, Object> expected(String centre, Object... slices) {
		Map<String, Object> m = new TreeMap<>();
		for (int i = 0; i < slices.length; i += 2)
			m.put((String) slices[i], slices[i + 1]);
		m.put("centre", centre);
		return m;
	}

	private void recurrence(String label, float amount, ECategoryType cat) {
		RecurrenceOperation r = new RecurrenceOperation(-1, label, amount, 0);
		r.setCategoryType(cat);
		resources().getRecurrenceDAO().insert(r);
	}

	@Test
	public void theMonthsExpensesAndRevenuesByCategory() throws Exception {
		// Month 3 expenses: Food is 30 + 12.5 = 42.5 and Car is 40, so 82.5 is spent. Revenues are
		// 1500 + 20 = 1520.
		op(3, "Market", -30f, 1, CASH, FOOD);
		op(3, "Bakery", -12.5f, 0, CREDIT_CARD, FOOD);
		op(3, "Fuel", -40f, 0, CREDIT_CARD, CAR);
		op(3, "Salary", 1500f, 1, BANK_TRANSFER, REVENUE);
		op(3, "Insurer", 20f, 0, BANK_TRANSFER, REFUND);
		// This month-4 row must stay out of month 3's charts, otherwise Food would read 141.5.
		op(4, "Next month", -99f, 0, CASH, FOOD);
		MainActivity main = startMain();
		selectMonth(main, 3);
		selectTab(main, 2);

		// Slices hold positive values although expenses are stored negative.
		assertEquals(expected("Spent:\n82.5 €", "Food", 42.5f, "Car", 40f), chart(main, R.id.chart_pager_piechart));
		assertEquals(expected("Earned:\n1520.0 €", "Income", 1500f, "Refund", 20f), chart(main, R.id.chart_pager_piechart2));
	}

	@Test
	public void theRecurrencesExpensesAndRevenuesByCategory() throws Exception {
		recurrence("Phone", -20f, MOBILE);
		recurrence("Rent", -500f, HOUSE);
		recurrence("Salary", 1500f, REVENUE);
		recurrence("Insurer", 30f, REFUND);
		MainActivity main = startMain();
		selectMonth(main, 12);
		selectTab(main, 2);

		// Spent is 20 + 500 = 520 and earned is 1500 + 30 = 1530. Each category keeps its own
		// slice.
		assertEquals(expected("Spent:\n520.0 €", "Mobile phone", 20f, "House", 500f), chart(main, R.id.chart_pager_piechart));
		assertEquals(expected("Earned:\n1530.0 €", "Income", 1500f, "Refund", 30f), chart(main, R.id.chart_pager_piechart2));
	}

	@Test
	public void aYearWithoutExpensesAndRevenuesShowsNoData() throws Exception {
		op(0, "Market", -10f, 0, CASH, FOOD);
		op(0, "Salary", 1500f, 1, BANK_TRANSFER, REVENUE);
		MainActivity main = selectTab(startMain(), 2);
		// After the year moves back one, this year's month-0 rows no longer count, so both charts
		// are expected to drop their data to null.
		editPreference(openSettings(main), "sp_current_year", Integer.toString(YEAR - 1));
		assertNull(getField(main.findViewById(R.id.chart_pager_piechart), "mData"));
		assertNull(getField(main.findViewById(R.id.chart_pager_piechart2), "mData"));
	}

	@Test
	public void aChangeMadeWhileTheChartsAreShownRedrawsThem() throws Exception {
		op(0, "Market", -10f, 0, CASH, FOOD);
		StandardOperation before = op(0, "Fuel", -30f, 0, CASH, CAR);
		// Fuel is moved into last year, so the first check sees only Food at 10. After the year
		// changes, the open tab must redraw to show only Car at 30.
		before.setYear(YEAR - 1);
		resources().getOperationDAO().update(before);
		MainActivity main = selectTab(startMain(), 2);
		assertEquals(expected("Spent:\n10.0 €", "Food", 10f), chart(main, R.id.chart_pager_piechart));

		editPreference(openSettings(main), "sp_current_year", Integer.toString(YEAR - 1));
		assertEquals(expected("Spent:\n30.0 €", "Car", 30f), chart(main, R.id.chart_pager_piechart));
	}
}
