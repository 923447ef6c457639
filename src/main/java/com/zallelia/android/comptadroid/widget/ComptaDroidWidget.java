/*
 * Home-screen widget that shows, for one month and one account, the sum of all operation amounts,
 * the sum of those whose getPreleve() is 1, the operation count and the account name. onUpdate
 * loads thresholds, currency and year from default shared preferences into the Resources
 * singleton, fills month and account if unset, totals the operations and pushes one RemoteViews
 * per widget id. onReceive handles a custom month-change action by rerunning onUpdate for every
 * widget of this provider.
 */
package com.zallelia.android.comptadroid.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.zallelia.android.comptadroid.DAO.AccountDAO;
import com.zallelia.android.comptadroid.DAO.OperationDAO;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.activities.SplashScreenActivity;
import com.zallelia.android.comptadroid.constantes.Constantes;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.Calendar;

/**  
* Implementation of App Widget functionality. 
* #receive sur callback depuis d'autre vues (sélection compte, mois, etc), 
* sinon #onUpdate
*/
public class ComptaDroidWidget extends AppWidgetProvider {
	
	/**
	 * Set at the start of onUpdate; populateInformationFromSP and saveInformationToSP read it, so
	 * they must run after that point.
	 */
	private SharedPreferences _sp;
	/**
	 * -1 means not yet known; onReceive may set it from an intent extra before onUpdate runs.
	 */
	private int month = -1;
	/**
	 * -1 means not yet loaded; once both fields hold values, preferences are not read again for
	 * either.
	 */
	private long accountId = -1 ;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			  			  int[] appWidgetIds) { 
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	
		_sp = PreferenceManager.getDefaultSharedPreferences(context);

		// Thresholds are stored as strings; if either fails to parse, both fall back to the
		// defaults, e.g. a warning value of "abc" also resets a valid critical value.
		try{
			Resources.getInstance(context).setWarning_threshold(Integer.parseInt(_sp.getString("sp_warning_threshold", Integer.toString(Constantes.HIGHER_BORNE))));
			Resources.getInstance(context).setCritical_threshold(Integer.parseInt(_sp.getString("sp_critical_threshold", Integer.toString(Constantes.LOWER_BORNE))));
		}
		catch(Exception ex){
			Resources.getInstance(context).setWarning_threshold(Constantes.HIGHER_BORNE);
			Resources.getInstance(context).setCritical_threshold(Constantes.LOWER_BORNE);
		}

		Resources.getInstance(context).setCurrency(_sp.getString("sp_currency", context.getResources().getString(R.string.currency)));
		
		// An empty value means no year was saved, so the current calendar year is written and
		// committed before being parsed below.
		String current_year = _sp.getString("sp_current_year", "");
		
		if(current_year.isEmpty()){
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			current_year = Integer.toString(year);
			SharedPreferences.Editor edit = _sp.edit();
			edit.putString("sp_current_year", current_year);
			edit.commit();
		}
		
		Resources.getInstance(context).setCurrent_year(Integer.parseInt(current_year));
		
	    // Requires _sp, set above; a month already given by onReceive is kept while the account id
	    // is reloaded.
	    if(month == -1 || accountId == -1)
	    	populateInformationFromSP();
		
		// For each widget that needs an update, get the text that we should display:
	    final int N = appWidgetIds.length;
	    		    
	    float montant = 0, real = 0;
	    String accountName = "";
	    String currency = Resources.getInstance(context).getCurrency();
	    
	    OperationDAO dao = Resources.getInstance(context).getOperationDAO();
	    AccountDAO accountDAO = Resources.getInstance(context).getAccountDAO();
	    ArrayList<StandardOperation> operations = dao.getAllOperationForMonth(month, accountId); 
	    Account account = accountDAO.getAccountById(accountId);
	    // With no matching account the name stays empty.
	    if(account != null)
	    	accountName = accountDAO.getAccountById(accountId).get_name();
	    int nbOperations = operations.size();

	    // parcours des opérations pour calcul du solde
	    for(int i = 0; i< operations.size();i++){
	    	// Only operations whose getPreleve() is 1 count toward real, while montant sums every
	    	// operation.
	    	if (operations.get(i).getPreleve() == 1)
	    		real += operations.get(i).getMontantAsFloat();
	    	
	    	montant += operations.get(i).getMontantAsFloat();
	    }
	    
	    // Truncates toward zero at two decimals: 12.349 gives 1234.9, cast to 1234, then 12.34;
	    // -12.349 likewise gives -12.34.
	    montant = (float) ((int)(montant * 100) / 100.0);
	    real= (float) ((int)(real * 100) / 100.0);
	    
	    // Every widget gets the same values; with no ids nothing is drawn, but the month is still
	    // saved afterwards.
	    for (int i=0; i<N; i++) {
			
	        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_layout);
						
			// Create an Intent to launch SplashScreenActivity
			Intent comptaDroidActivity = new Intent(context, SplashScreenActivity.class);
			PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, comptaDroidActivity, 0);
			views.setOnClickPendingIntent(R.id.widget_icon, configPendingIntent);
						
			views.setTextViewText(R.id.widget_month, Utils.Month.monthNumberToString(context, month)); 
        	// A negative amount already carries its minus sign from String.format, so only
        	// non-negative values get a "+ " prefix.
        	views.setTextViewText(R.id.widget_montant, (montant < 0 ? " " : "+ ") + String.format("%.2f", montant) + " " + currency);
		
        	// Below the critical threshold is red, above the warning threshold is green, otherwise
        	// orange; the real balance below uses the same rule.
        	if(montant < Resources.getInstance(context).getCritical_threshold())
        		views.setTextColor(R.id.widget_montant, context.getResources().getColor(R.color.red));
        	else if(montant > Resources.getInstance(context).getWarning_threshold())
        		views.setTextColor(R.id.widget_montant, context.getResources().getColor(R.color.green));
        	else
        		views.setTextColor(R.id.widget_montant, context.getResources().getColor(R.color.orange));
        	
        	views.setTextViewText(R.id.widget_nb_operation, Integer.toString(nbOperations));
		
        	views.setTextViewText(R.id.widget_real, "(" + (real < 0 ? " " : "+ ") + String.format("%.2f", real) + " " + currency + ")");

        	if(real < Resources.getInstance(context).getCritical_threshold())
        		views.setTextColor(R.id.widget_real, context.getResources().getColor(R.color.red));
        	else if(real > Resources.getInstance(context).getWarning_threshold())
        		views.setTextColor(R.id.widget_real, context.getResources().getColor(R.color.green));
        	else
        		views.setTextColor(R.id.widget_real, context.getResources().getColor(R.color.orange));
			
			views.setTextViewText(R.id.widget_account_name, accountName);
			
	        // Instruct the widget manager to update the widget
	        appWidgetManager.updateAppWidget(appWidgetIds[i], views);
	    }	    
	    
	    
	    // Only the month is persisted; the account id always comes from its own preference.
	    saveInformationToSP();
	}
	
	@Override	
	public void onReceive(Context context, Intent intent) {

	    final String action = intent.getAction();
	    // Custom action that changes the displayed month; a missing extra gives month 0.
	    if (action != null && action.equals("updateComptaDroidWidget")) {
	    	AppWidgetManager manager = AppWidgetManager.getInstance(context);
	    	month = intent.getIntExtra("updateWidgetMonth", 0);	    	
	    	// Refreshes every widget instance of this provider, not just one.
	    	onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, ComptaDroidWidget.class)));
	    }
	    else {
	        super.onReceive(context, intent);
	    }
	}
	
	private void populateInformationFromSP(){
		// A month received by onReceive is kept.
		if (this.month == -1)
			this.month = _sp.getInt("sp_widget_current_month", 0);
		// Stored as a string and parsed as a long, defaulting to "1" when the preference is
		// absent.
		this.accountId = Long.parseLong(_sp.getString("sp_preference_widget_accountid", "1"));
	}
	
	private void saveInformationToSP(){
		
		SharedPreferences.Editor edit = _sp.edit();
		edit.putInt("sp_widget_current_month", month);
		edit.commit();
	}
}
