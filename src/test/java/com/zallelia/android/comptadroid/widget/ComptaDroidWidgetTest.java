/*
 * Checks the home-screen widget through Robolectric's ShadowAppWidgetManager. A widget is created
 * from ComptaDroidWidget and its layout, and its views are read back by id. This happens after the
 * app changes data, or after a broadcast is handed to a new ComptaDroidWidget. The account comes
 * from sp_preference_widget_accountid and the month from sp_widget_current_month, both set through
 * prefs.
 */
package com.zallelia.android.comptadroid.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zallelia.android.comptadroid.AppTestCase;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.constantes.EAccountType;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.StandardOperation;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget follows the changes made in the app, for the account chosen for it.
 */
public class ComptaDroidWidgetTest extends AppTestCase {

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private void operation(MainActivity main, long accountId, float amount, int pointed) {
		// The operation goes in the activity's current month, so it falls in the month the widget
		// shows. The last argument is the pointed flag.
		StandardOperation o = new StandardOperation(0, main.getMonth(), "Op", amount, pointed);
		o.setAccount_id(accountId);
		resources().getOperationDAO().insert(o);
	}

	@Test
	public void widgetShowsTheMonthTotalsOfItsAccountAfterAChange() {
		resources().getAccountDAO().insert(new Account(0, "Main", EAccountType.VISA));
		Account savings = resources().getAccountDAO().insert(new Account(0, "Savings", EAccountType.AMEX));
		// The preference holds the account id as a string.
		prefs.edit().putString("sp_preference_widget_accountid", Long.toString(savings.get_id())).commit();
		MainActivity main = startMain();

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(ComptaDroidWidget.class, R.layout.app_widget_layout);
		View widget = widgets.getViewFor(id);
		assertEquals("0", text(widget, R.id.widget_nb_operation));

		operation(main, savings.get_id(), 100f, 1);
		operation(main, savings.get_id(), -30.5f, 0);
		// The -999 is on the activity's own account, and the assertions only pass if that account
		// is not Savings: otherwise the count would be 3.
		operation(main, main.getAccountId(), -999f, 1);
		// The widget view is read again only after the activity is told its data changed and the
		// looper is idled.
		main.notifyAdapterDatasetHasChanged();
		idle();

		String currency = resources().getCurrency();
		widget = widgets.getViewFor(id);
		assertEquals("Savings", text(widget, R.id.widget_account_name));
		assertEquals(Utils.Month.monthNumberToString(app, main.getMonth()), text(widget, R.id.widget_month));
		assertEquals("2", text(widget, R.id.widget_nb_operation));
		// 100 - 30.5 = 69.5. The -999 on the other account is not counted.
		assertEquals("+ " + String.format("%.2f", 69.5f) + " " + currency, text(widget, R.id.widget_montant));
		// Only the pointed 100 goes into the bracketed amount.
		assertEquals("(+ " + String.format("%.2f", 100f) + " " + currency + ")", text(widget, R.id.widget_real));
	}

	@Test
	public void theWidgetShowsAndKeepsTheMonthItIsSent() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(ComptaDroidWidget.class, R.layout.app_widget_layout);
		// Month 2 is stored first, so the asserts show that the intent's month 5 replaces it, both
		// on screen and in the preference.
		prefs.edit().putInt("sp_widget_current_month", 2).commit();
		// As the app sends it; the platform hands each broadcast to a new receiver
		new ComptaDroidWidget().onReceive(app, new Intent("updateComptaDroidWidget").putExtra("updateWidgetMonth", 5));
		assertEquals(Utils.Month.monthNumberToString(app, 5), text(widgets.getViewFor(id), R.id.widget_month));
		assertEquals(5, prefs.getInt("sp_widget_current_month", -1));
	}
}
