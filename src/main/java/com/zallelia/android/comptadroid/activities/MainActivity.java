/*
 * Main screen of the accounting app. It copies default shared preferences (month, account,
 * filters, sorter, thresholds, year, premium flag) into its own fields and the Resources
 * singleton, then builds the drawer, the month spinner in the toolbar, the tabbed pager and the
 * floating action buttons. For non-premium users, billing setup runs first and, once it succeeds,
 * the inventory callback calls init. onResume calls init until isActivityInit is set, and calls
 * refreshUI after that. Every data change goes through notifyAdapterDatasetHasChanged, which posts
 * the current month, account, filters and sorter into MainPagerAdapter and broadcasts fresh totals
 * to the widget. Menu choices write back to preferences so the next start restores them.
 */
package com.zallelia.android.comptadroid.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.adapter.drawer.MyDrawerAdapter;
import com.zallelia.android.comptadroid.adapter.pager.MainPagerAdapter;
import com.zallelia.android.comptadroid.adapter.spinner.ActionbarMonthSpinnerAdapter;
import com.zallelia.android.comptadroid.calculators.EpargneCalculator;
import com.zallelia.android.comptadroid.calculators.OperationCalculator;
import com.zallelia.android.comptadroid.constantes.Constantes;
import com.zallelia.android.comptadroid.constantes.EAccountType;
import com.zallelia.android.comptadroid.constantes.EFilterType;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.constantes.ESorterType;
import com.zallelia.android.comptadroid.filtering.FilterHandler;
import com.zallelia.android.comptadroid.fragment.ApplicationRateDialogFragment;
import com.zallelia.android.comptadroid.fragment.NewFeaturesDialogFragment;
import com.zallelia.android.comptadroid.fragment.ReportMonthDialogFragment;
import com.zallelia.android.comptadroid.fragment.account.AddAccountDialogFragment;
import com.zallelia.android.comptadroid.fragment.account.EditAccountDialogFragment;
import com.zallelia.android.comptadroid.fragment.account.RemoveAccountDialogFragment;
import com.zallelia.android.comptadroid.fragment.budget.AddBudgetDialogFragment;
import com.zallelia.android.comptadroid.fragment.operation.AddOperationDialogFragment;
import com.zallelia.android.comptadroid.fragment.operation.TransferOperationDialogFragment;
import com.zallelia.android.comptadroid.inappbilling.util.IabHelper;
import com.zallelia.android.comptadroid.inappbilling.util.IabResult;
import com.zallelia.android.comptadroid.inappbilling.util.Inventory;
import com.zallelia.android.comptadroid.inappbilling.util.Purchase;
import com.zallelia.android.comptadroid.listeners.RefreshApiData;
import com.zallelia.android.comptadroid.listeners.ReportMonthDialogListener;
import com.zallelia.android.comptadroid.listeners.accountDialogListener.AddAccountDialogListener;
import com.zallelia.android.comptadroid.listeners.accountDialogListener.EditAccountDialogListener;
import com.zallelia.android.comptadroid.listeners.accountDialogListener.RemoveAccountDialogListener;
import com.zallelia.android.comptadroid.listeners.budgetDialogListener.AddBudgetDialogListener;
import com.zallelia.android.comptadroid.listeners.navigationListener.ActionbarSpinnerMonthListener;
import com.zallelia.android.comptadroid.listeners.navigationListener.DrawerItemClickListener;
import com.zallelia.android.comptadroid.listeners.navigationListener.DrawerOperationItemLongClickListener;
import com.zallelia.android.comptadroid.listeners.navigationListener.PagerOnPageChangeListener;
import com.zallelia.android.comptadroid.listeners.operationDialogListener.TransferOperationDialogListener;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.Category;
import com.zallelia.android.comptadroid.model.Operation;
import com.zallelia.android.comptadroid.models.ActionbarSpinnerModel;
import com.zallelia.android.comptadroid.models.DrawerAccountModel;
import com.zallelia.android.comptadroid.singletons.Resources;
import com.zallelia.android.comptadroid.sorting.SorterHandler;
import com.zallelia.android.comptadroid.widget.ComptaDroidWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MainActivity extends PinCompatActivity implements ActionMode.Callback, SharedPreferences.OnSharedPreferenceChangeListener
{
	public final static String		WIDGET_START_FOR_NEW_OPERATION	= "widget_start_for_new_operation";
	
	/**
	 * Account whose data is shown. It starts at 1 until init_sharedPreference reads
	 * sp_selected_account, and generateDrawerDatas moves it to the first stored account when the
	 * saved id no longer exists.
	 */
	private long					account_id						= 1;
	/**
	 * Default preferences, assigned only by init_sharedPreference, which also registers this
	 * activity as the change listener; nearly every method dereferences it without a null check,
	 * so it must be loaded first.
	 */
	private SharedPreferences		_sp;
	
	private Toolbar					toolBar;
	private ActionBarDrawerToggle	actionBarDrawerToggle;
	private DrawerLayout			drawerLayout;
	private MyDrawerAdapter			drawerAdapter;
	private ListView				drawerListView;
	private PagerAdapter			mPagerAdapter;
	private ViewPager				pager;
	private TextView				familyModeStatusText;
	private View					familyModeStatus;
	private ImageView				familyModeNetworkType;
	/**
	 * Built by init_actionbar_spinner and attached in init_pagerviews, so the builder must run
	 * first; update_actionbar_spinner later only swaps its data.
	 */
	private ActionbarMonthSpinnerAdapter	actionbarMonthSpinnerAdapter;
	
	// FloatingActionButton
	private boolean					fabAvailable					= true;
	/**
	 * True while the sub-buttons are expanded; the main button toggles it. fabAvailable, above, is
	 * false while hideFAB has slid the main button away, and the show and hide methods do nothing
	 * while it is false.
	 */
	private boolean					fabStatus						= false;
	private FloatingActionButton	fabMain, fabSubAdd, fabSubPostpone, fabSubTransfer, fabSubRefresh, fabSubAddAccount;
	private RelativeLayout			fraToolFloat;
	/**
	 * Visibility and slide animations are applied to these wrapping layouts rather than to the
	 * buttons inside them.
	 */
	private LinearLayout			linearLayoutFabSubAdd, linearLayoutFabSubPostpone, linearLayoutFabSubTransfer, linearLayoutFabSubRefresh, linearLayoutFabMain, linearLayoutFabSubAddAccount;
	
	/**
	 * Holds the hidden payment types, kept separately for standard operations and for recurrences;
	 * created on demand in init or init_sharedPreference, whichever runs first.
	 */
	private FilterHandler			filterHandler;
	private SorterHandler			sorterHandler;
	
	private Operation				selectedOperation				= null;
	private Budget					selectedBudget					= null;
	/**
	 * Non-zero only while the action mode was opened on a drawer account; zero means it belongs to
	 * an operation or budget row. onCreateActionMode and onActionItemClicked branch on it, and
	 * onDestroyActionMode resets it.
	 */
	private long					selectedAccountId				= 0;
	
	/**
	 * Zero-based position in the month_name array, also used directly as the toolbar spinner
	 * selection and stored in sp_current_month.
	 */
	private int						month							= 0;
	private float					total							= 0;
	private float					total_preleve					= 0;
	
	/**
	 * Drives which filter and sort menus, FAB sub-buttons and action-mode items appear. BUDGET and
	 * CHART stand for pager tabs and are never passed on to the pager as a list type.
	 */
	private EOperationType			currentOperationType			= EOperationType.OPERATION;
	
	private boolean					hideOptionMenuAdd				= false;
	private boolean					hideOptionMenuSort				= false;
	private boolean					hideOptionMenuFilter			= false;
	
	private TabLayout				pagerTabLayout;
	/**
	 * Kept as a plain Object; other classes set it through setActionMode, and onDestroyActionMode
	 * clears it.
	 */
	private Object					actionMode;
	
	private IabHelper				inAppBillingHelper				= null;
	/**
	 * Set only after a successful billing setup; purchasePremiumLicense and checkPremiumLicense
	 * log a warning and stop while it is false.
	 */
	private Boolean					inAppBillingInit				= false;
	/**
	 * Limits the rating dialog to one showing per activity instance, even when init runs more than
	 * once.
	 */
	private Boolean					isRaterDisplayed				= false;
	/**
	 * Set at the very end of init. It decides between init and refreshUI in onResume and keeps
	 * onPrepareOptionsMenu from touching the handlers before they exist.
	 */
	private Boolean					isActivityInit					= false;
	/**
	 * Ensures the automatic API refresh in init happens at most once per activity instance.
	 */
	private Boolean					isAPIRefreshed					= false;
	private Boolean					isFirstDayOfMonthChecked		= false;
	
	private Logger					logger							= new Logger(this, MainActivity.class);
	
	/**
	 * Created only for non-premium users in init_ads; it is shown the moment a load completes.
	 */
	private InterstitialAd			interstitialAd;
	
	public long getAccountId()
	{
		return (account_id);
	}
	
	public FilterHandler getFilterHandler()
	{
		return (filterHandler);
	}
	
	public SorterHandler getSorterHandler()
	{
		return (sorterHandler);
	}
	
	public void setAccountId(long account_id)
	{
		this.account_id = account_id;
	}
	
	public SharedPreferences getSharedPreferences()
	{
		return (_sp);
	}
	
	public DrawerLayout getDrawerLayout()
	{
		return (drawerLayout);
	}
	
	public ListView getDrawerListView()
	{
		return (drawerListView);
	}
	
	public EOperationType getCurrentOperationType()
	{
		return currentOperationType;
	}
	
	/**
	 * Invalidating the menu makes onCreateOptionsMenu run again, which shows or hides the filter
	 * and sort menus for the new type.
	 */
	public void setCurrentOperationType(EOperationType currentOperationType)
	{
		this.currentOperationType = currentOperationType;
		this.invalidateOptionsMenu();
	}
	
	public float getTotal()
	{
		return total;
	}
	
	public void setTotal(float total)
	{
		this.total = total;
	}
	
	public int getMonth()
	{
		return month;
	}
	
	public void setMonth(int month)
	{
		this.month = month;
	}
	
	public void setSelectedOperation(Operation selectedOperation)
	{
		this.selectedOperation = selectedOperation;
	}
	
	/**
	 * Forwards to the operation tab; onDestroyActionMode passes -1 to clear the highlighted row.
	 */
	public void selectOperationOnLongClick(int position)
	{
		this.getPagerAdapter().getOperationPager().selectOperation(position);
	}
	
	public void selectBudgetOnLongClick(Budget b)
	{
		this.getPagerAdapter().getBudgetPager().selectBudget(b);
	}
	
	public void setSelectedBudget(Budget budget)
	{
		selectedBudget = budget;
	}
	
	public MyDrawerAdapter getDrawerAdapter()
	{
		return (drawerAdapter);
	}
	
	public MainPagerAdapter getPagerAdapter()
	{
		// The cast holds because init_pagerviews always assigns a MainPagerAdapter; before that it
		// returns null.
		return ((MainPagerAdapter) mPagerAdapter);
	}
	
	/**
	 * Premium users skip billing and go straight to init. Otherwise setup is asynchronous, and its
	 * callback continues startup whether or not setup succeeded.
	 */
	private void setupIABHelper()
	{

		if (!Resources.getInstance(this).isPremium())
		{
			String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
			this.inAppBillingHelper = new IabHelper(this, base64EncodedPublicKey);
			this.inAppBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				@Override
				public void onIabSetupFinished(IabResult result)
				{
					// On failure inAppBillingInit stays false, so checkPremiumLicense only logs a
					// warning and never calls init; the UI is then built by onResume.
					if (!result.isSuccess())
					{
						logger.error("In-app Billing setup failed: " + result);
					}
					else
					{
						logger.info("In-app Billing is set up OK");
						inAppBillingInit = true;
					}
					
					// Preferences are read again before the license check, which queries the store
					// and only then calls init.
					init_sharedPreference();
					checkPremiumLicense();
				}
			});
		}
		else
			init();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Every way into the app creates this activity: from here on, PinCompatActivity asks for the PIN once one is set
		LockManager.getInstance().enableAppLock(this, CustomPinActivity.class);

		// Init sharedPreference
		if (_sp == null)
			init_sharedPreference();
		
		// The layout must be in place before setupIABHelper, because the premium path calls init
		// at once and init looks up views by id.
		setContentView(R.layout.activity_main);
		
		setupIABHelper();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// The helper exists only on the non-premium path. Clearing the flag as well makes any
		// later purchase or check attempt log a warning instead of using a disposed helper.
		if (inAppBillingHelper != null)
			inAppBillingHelper.dispose();
		inAppBillingHelper = null;
		inAppBillingInit = false;
	}
	
	/**
	 * Lighter than init: it re-reads the currency, rebuilds the drawer list from the database so
	 * added or removed accounts appear, refreshes the family-mode header and posts a pager
	 * refresh. It needs init to have run, because it uses the pager adapter and drawerListView.
	 */
	public void refreshUI()
	{
		String currency = _sp.getString("sp_currency", this.getResources().getString(R.string.currency));
		Resources.getInstance(this).setCurrency(currency);
		this.getPagerAdapter().setCurrency(currency);
		
		// Init drawer data
		drawerAdapter = new MyDrawerAdapter(this, generateDrawerDatas());
		drawerAdapter.setSelectedId(account_id);
		drawerListView.setAdapter(drawerAdapter);

		set_drawer_family_status();
		notifyAdapterDatasetHasChanged();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Registered here and unregistered in onPause, so refresh broadcasts are handled only
		// while the screen is in the foreground.
		registerReceiver(mMessageReceiver, new IntentFilter("refresh_on_incoming_push_notification"));

		// The first resume builds everything; later resumes only refresh data, so returning from
		// settings shows a new currency or new accounts.
		if (isActivityInit)
			refreshUI();
		else
			init();
	}
	
	/**
	 * Any broadcast with the refresh action rebuilds the drawer and pager data through refreshUI.
	 */
	private BroadcastReceiver	mMessageReceiver	= new BroadcastReceiver()
												{
													@Override
													public void onReceive(Context context, Intent intent)
													{
														refreshUI();
													}
												};
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume; the receiver must not outlive the foreground
		// state.
		unregisterReceiver(mMessageReceiver);
	};
	
	public void updateMonthDisplay()
	{
	}
	
	
	/**
	 * Initializing everything
	 */
	private void init()
	{
		// The steps that follow depend on their order. init_drawer runs generateDrawerDatas, which
		// corrects account_id before the spinner counts and the pager use it.
		// init_actionbar_spinner builds the adapter that init_pagerviews attaches. init_drawer
		// creates the drawer toggle that is synced near the end.
		if (filterHandler == null)
			filterHandler = new FilterHandler();
		if (sorterHandler == null)
			sorterHandler = new SorterHandler(this);
		
		// Init sharedPreference
		if (_sp == null)
			init_sharedPreference();
		
		// First launch
		if (_sp.getBoolean("sp_first_launch", true))
			performFirstLaunchActions();

		// Checked once per activity instance; the check itself records in preferences which month
		// it last ran for.
		if (!isFirstDayOfMonthChecked)
			checkFirstDayOfMonth();

		// Initialize drawer
		init_drawer();
		
		// Init ads
		init_ads();
		
		// Initialize spinner on actionBar (month selector)
		init_actionbar_spinner();

		// Initialize the pager views
		init_pagerviews();
		
		// Setup floating action button views
		setupFABViews();
		
		
		// Clear notification table
		Resources.getInstance(this).getNotificationDAO().clearTable();

		// Reset before switchToMonth, which also sets OPERATION, moves the pager to its first tab
		// and stores the month, so every init opens on the operation list of the saved month.
		currentOperationType = EOperationType.OPERATION;
		
		// Auto goto current month
		switchToMonth(month);
		
		// Rebuilds the options menu now that the handlers and the operation type are set.
		invalidateOptionsMenu();

		// get all sub categories from db
		List<Category> categories = Resources.getInstance(this).getSubCategoryDAO().getAllSubCategories();
		
		// Every sub-category name from the database is written to the log at warning level each
		// time init runs.
		for (Category category : categories)
		{
			this.logger.warning(category.getCategoryName());
		}

		// NEW FEATURE INTRO
		String version = "4.2.8";
		boolean isFragmentRateDisplayed = true;
		
		// The new-features dialog shows once per version string. An empty or older stored value
		// triggers it, and the value is stored before the dialog opens so it does not repeat.
		if (!_sp.getString("sp_new_feature", "").equals(version))
		{
			// A launch that shows the new-features dialog never also shows the rating dialog or
			// advances its counter.
			isFragmentRateDisplayed = false;
			
			SharedPreferences.Editor editor = _sp.edit();
			editor.putString("sp_new_feature", version);
			editor.commit();
			
			NewFeaturesDialogFragment newFeaturesDialog = new NewFeaturesDialogFragment();
			newFeaturesDialog.setContext(this);
			newFeaturesDialog.show(getFragmentManager(), NewFeaturesDialogFragment.class.getCanonicalName());
		}

		// sp_rate_app counts inits. The value -1 turns the rating prompt off; any other value is
		// advanced or acted on below.
		int rateApp = _sp.getInt("sp_rate_app", 0);

		if (isFragmentRateDisplayed && rateApp != -1 && isRaterDisplayed == false)
		{
			// Example: stored 5 → not a multiple of 6, stored as 6; next init sees 6 → dialog
			// shown and, in this code, the counter stays 6. A value of 0 always increments, so the
			// first launch never prompts.
			if (rateApp != 0 && rateApp % 6 == 0)
			{
				ApplicationRateDialogFragment dialogFragment = new ApplicationRateDialogFragment();
				dialogFragment.setContext(this);
				dialogFragment.show(MainActivity.this.getFragmentManager(), "rater");
				
				isRaterDisplayed = true;
			}
			else
			{
				SharedPreferences.Editor editor = _sp.edit();
				editor.putInt("sp_rate_app", ++rateApp);
				editor.commit();
			}
		}
		
		// Sync the actionBar
		actionBarDrawerToggle.syncState();
		
		// Done after the UI is built and before the flag below marks init as complete.
		Utils.setYearToEverything(this);
		
		// Initiallizing is complete !
		this.isActivityInit = true;
		
		// Premium users with a network connection get one data refresh per activity instance; the
		// flag keeps later init calls, such as from unlockPremiumFeatures, from repeating it.
		if (Resources.getInstance(this).isPremium() && Utils.isNetworkAvailable(this) && !isAPIRefreshed)
		{
			RefreshApiData refresher = new RefreshApiData(this);
			refresher.refresh();
			isAPIRefreshed = true;
		}
	}
	
	/**
	 * Setup the pager views, the toolbar and the custom action bar
	 */
	private void init_pagerviews()
	{
		pager = (ViewPager) findViewById(R.id.pagerTest);
		pagerTabLayout = (TabLayout) findViewById(R.id.view_pager_tab_layout);
		
		// SETUP Toolbar
		toolBar = (Toolbar) findViewById(R.id.toolbar);
		
		// The toolbar must become the support action bar before getSupportActionBar is used below,
		// or that call returns a bar unrelated to this toolbar.
		setSupportActionBar(toolBar);
		
		mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(mPagerAdapter);
		// The page listener receives the action bar so it can react to tab changes; tab-to-type
		// mapping lives in that listener.
		pager.setOnPageChangeListener(new PagerOnPageChangeListener(this, getSupportActionBar()));
		pagerTabLayout.setupWithViewPager(pager);
		
		// Activating custom ActionBar
		ActionBar actionBar = getSupportActionBar();
		// Only the custom view is displayed, so the title and home button are hidden and the
		// inflated layout supplies both the drawer icon and the month spinner.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		// Adding month spinner as actionBar element
		LinearLayout actionBarLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.actionbar_layout, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.LEFT);
		
		Spinner actionbarSpinner = (Spinner) actionBarLayout.findViewById(R.id.actionbar_spinner);
		// Uses the adapter from init_actionbar_spinner; if that step were skipped the spinner
		// would have no entries.
		actionbarSpinner.setAdapter(actionbarMonthSpinnerAdapter);
		actionbarSpinner.setOnItemSelectedListener(new ActionbarSpinnerMonthListener(this));
		// Positions line up with the month field: index 0 is the first month name, and the last
		// position is the recurrence entry.
		actionbarSpinner.setSelection(month);
		actionBar.setCustomView(actionBarLayout, params);
		
		// This icon stands in for the hidden home button, so the toggle logic is done by hand
		// against the drawer list view.
		actionBar.getCustomView().findViewById(R.id.actionbar_menu_icon).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (drawerLayout.isDrawerOpen(drawerListView))
					drawerLayout.closeDrawers();
				else
					drawerLayout.openDrawer(drawerListView);
			}
		});
		actionbarSpinner.setBackground(getResources().getDrawable(R.drawable.spinner_drawable_white));
	}

	private void init_actionbar_spinner()
	{
		// Each entry pairs a label with a count for the current account: one per month name, plus
		// a final recurrence entry. With 12 month names, position 12 is recurrences.
		ArrayList<ActionbarSpinnerModel> objects = new ArrayList<ActionbarSpinnerModel>();
		String[] monthNameString = getResources().getStringArray(R.array.month_name);

		for (int i = 0; i < monthNameString.length; i++)
			objects.add(new ActionbarSpinnerModel(monthNameString[i], Resources.getInstance(this).getOperationDAO().getAllOperationForMonth(i, this.account_id).size()));
		
		// The recurrence entry always comes last, after the month entries, and shows how many
		// recurrences the account has.
		objects.add(new ActionbarSpinnerModel(getResources().getString(R.string.drawer_advanced_recurrences), Resources.getInstance(this).getRecurrenceDAO().getAllRecurrences(this.account_id).size()));
		
		// Only creates the adapter; attaching it to the spinner happens in init_pagerviews.
		actionbarMonthSpinnerAdapter = new ActionbarMonthSpinnerAdapter(this, objects);
		
	}
	
	/**
	 * Same data as init_actionbar_spinner, pushed into the existing adapter. Called on account
	 * switch and configuration change so the counts follow the account; it requires init to have
	 * created the adapter.
	 */
	private void update_actionbar_spinner()
	{
		ArrayList<ActionbarSpinnerModel> objects = new ArrayList<ActionbarSpinnerModel>();
		String[] monthNameString = getResources().getStringArray(R.array.month_name);
		
		for (int i = 0; i < monthNameString.length; i++)
			objects.add(new ActionbarSpinnerModel(monthNameString[i], Resources.getInstance(this).getOperationDAO().getAllOperationForMonth(i, this.account_id).size()));
		
		objects.add(new ActionbarSpinnerModel(getResources().getString(R.string.drawer_advanced_recurrences), Resources.getInstance(this).getRecurrenceDAO().getAllRecurrences(this.account_id).size()));
		
		actionbarMonthSpinnerAdapter.updateData(objects);
	}
	
	private void init_ads()
	{
		// Premium users get no interstitial at all, so interstitialAd stays null for them.
		if (!Resources.getInstance(this).isPremium())
		{			
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitielle_add_operation));
			
			interstitialAd.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					try
					{
						// The ad shows as soon as it loads. Any exception from show, for example
						// if the screen is no longer in a state to display it, is only logged.
						interstitialAd.show();
					}
					catch(Exception e)
					{
						logger.error("Exception loading interstitial ad: " + e.getMessage());
					}
				}
			});

			// Whether a load is actually requested depends on the shared counter in
			// requestNewInterstitial.
			requestNewInterstitial();
		}
	}
	
	/**
	 * Retrieve all parameters from SharedPreference
	 */
	private void init_sharedPreference()
	{
		// Registering here is what routes later threshold, autoscroll, animation and year changes
		// to onSharedPreferenceChanged.
		_sp = PreferenceManager.getDefaultSharedPreferences(this);
		_sp.registerOnSharedPreferenceChangeListener(this);
		
		// Defaults to 0, the first month, when nothing is stored yet.
		month = _sp.getInt("sp_current_month", 0);
		
		// Init sorter/filter handlers
		if (filterHandler == null)
			filterHandler = new FilterHandler();
		if (sorterHandler == null)
			sorterHandler = new SorterHandler(this);
		
		// Restore filter
		// A stored true means that type is hidden. Only standard operation filters are restored;
		// recurrence filters start empty.
		if (_sp.getBoolean("sp_filter_preleve", false))
			filterHandler.addStandardOperationFilter(EFilterType.PRELEVE);
		
		// The remaining keys follow the same rule: true means the type is currently hidden, the
		// value onOptionsItemSelected writes when a checked item is tapped.
		if (_sp.getBoolean("sp_filter_debit", false))
		{
			filterHandler.addStandardOperationFilter(EFilterType.DEBIT);
		}
		if (_sp.getBoolean("sp_filter_credit", false))
		{
			
			filterHandler.addStandardOperationFilter(EFilterType.CREDIT);
		}
		
		if (_sp.getBoolean("sp_filter_credit_card", false))
		{
			filterHandler.addStandardOperationFilter(EFilterType.CREDIT_CARD);
		}
		
		if (_sp.getBoolean("sp_filter_bank_check", false))
		{
			filterHandler.addStandardOperationFilter(EFilterType.BANK_CHECK);
		}
		
		if (_sp.getBoolean("sp_filter_cash", false))
		{
			filterHandler.addStandardOperationFilter(EFilterType.MONEY);
		}
		
		if (_sp.getBoolean("sp_filter_transfer", false))
		{
			filterHandler.addStandardOperationFilter(EFilterType.TRANSFER);
		}
		
		// Restore Sorter
		int sorterID = _sp.getInt("sp_sorter_operation_type", ESorterType.OPERATION_DEFAULT.getID());
		// The sorter is stored by its integer id; the default key value is OPERATION_DEFAULT's id
		// when the user never chose a sort.
		ESorterType sorterType = Utils.Sorter.sorterIntegerTypeToEnum(sorterID);
		sorterHandler.setSorterType(sorterType);

		// Set the application currency
		Resources.getInstance(this).setCurrency(_sp.getString("sp_currency", this.getResources().getString(R.string.currency)));

		// Setup threshold
		try
		{
			// Thresholds are stored as strings. If either fails to parse, the catch sets both back
			// to their defaults, even when the warning value had already parsed and been applied.
			Resources.getInstance(this).setWarning_threshold(Integer.parseInt(_sp.getString("sp_warning_threshold", Integer.toString(Constantes.HIGHER_BORNE))));
			Resources.getInstance(this).setCritical_threshold(Integer.parseInt(_sp.getString("sp_critical_threshold", Integer.toString(Constantes.LOWER_BORNE))));
		}
		catch(Exception e)
		{
			logger.warning("Error retrieving threshold. setting them to default value");
			Resources.getInstance(this).setWarning_threshold(Constantes.HIGHER_BORNE);
			Resources.getInstance(this).setCritical_threshold(Constantes.LOWER_BORNE);
		}

		// Setup FamilyMode
		Resources.getInstance(this).setIsFamilyModeEnabled(_sp.getBoolean("sp_fmode_enabled", false));
		
		// Define if the user has purchased premium license
		
		Resources.getInstance(this).setIsPremiumUser(_sp.getBoolean("sp_premium_user", false) || Constantes.ACTIVATE_PREMIUM);
		
		// Init the operation auto scroll
		Resources.getInstance(this).setIsOperationAutoScrollEnabled(_sp.getBoolean("sp_autoscroll", false));

		// Init the animations
		Resources.getInstance(this).enableAnimations(_sp.getBoolean("sp_enable_animation", true));
		
		// Init the current year
		String current_year = _sp.getString("sp_current_year", "");
		
		// On first use the current calendar year is written back, so the working year stays fixed
		// in preferences until changed, rather than following the clock.
		if (current_year.isEmpty())
		{
			int year = Calendar.getInstance().get(Calendar.YEAR);
			current_year = Integer.toString(year);

			SharedPreferences.Editor editor = _sp.edit();
			editor.putString("sp_current_year", current_year);
			editor.commit();
		}

		// The stored value is parsed here without a try block, unlike the threshold parsing above.
		Resources.getInstance(this).setCurrent_year(Integer.parseInt(current_year));
		
		// Set the current account by default
		setAccountId(_sp.getLong("sp_selected_account", 1));
		
	}
	
	public ArrayList<DrawerAccountModel> generateDrawerDatas()
	{
		// Resulting order: accounts header, one row per account, advanced header, settings, about.
		// Headers and the fixed rows use id 0; account rows carry their database id.
		ArrayList<DrawerAccountModel> drawerAccountModels = new ArrayList<DrawerAccountModel>();
		ArrayList<Account> accounts = Resources.getInstance(this).getAccountDAO().getAllAccounts();
		
		DrawerAccountModel accountHeader = new DrawerAccountModel(0, getResources().getString(R.string.drawer_header_accounts), "", 0);
		accountHeader.setIsHeader(true);
		
		DrawerAccountModel advancedHeader = new DrawerAccountModel(0, getResources().getString(R.string.drawer_header_advanced), "", 0);
		advancedHeader.setIsHeader(true);
		
		drawerAccountModels.add(accountHeader);
		
		boolean accountHasBeenSelected = false;
		
		for (int i = 0; i < accounts.size(); i++)
		{
			// Balance text is a fixed string here, not computed from the account's operations.
			DrawerAccountModel account = new DrawerAccountModel(accounts.get(i).get_type().getResource(), accounts.get(i).get_name(), "+ 0.00 \u20ac", accounts.get(i).get_id());
			account.setIsAccount(true);
			
			drawerAccountModels.add(account);
			
			// Keep the saved account if it still exists
			if (accounts.get(i).get_id() == account_id)
			{
				// Keeps the saved account when it still exists in the database.
				this.setAccountId(accounts.get(i).get_id());
				accountHasBeenSelected = true;
			}
		}
		
		// Example: saved id 5 was deleted and accounts 2 and 3 remain, so account_id becomes 2. At
		// least one account must exist, because an empty list would make get(0) throw;
		// performFirstLaunchActions creates one on first launch.
		if (!accountHasBeenSelected)
			this.setAccountId(accounts.get(0).get_id());
		
		drawerAccountModels.add(advancedHeader);
		
		DrawerAccountModel settings = new DrawerAccountModel(R.drawable.ic_settings, getResources().getString(R.string.drawer_settings), "", 0);
		settings.setIsAdvancedSetting(true);

		drawerAccountModels.add(settings);

		DrawerAccountModel about = new DrawerAccountModel(R.drawable.ic_about, getString(R.string.settings_about), "", 0);
		about.setAbout(true);
		drawerAccountModels.add(about);
		
		return (drawerAccountModels);
	}
	
	private void set_drawer_family_status()
	{
		// Reads the preference directly rather than the flag in Resources, so it reflects the
		// latest stored choice.
		boolean isFamilyModeEnabled = _sp.getBoolean("sp_fmode_enabled", false);
		
		if (familyModeStatus != null)
		{
			// Changing shape color
			GradientDrawable bgShape = (GradientDrawable) familyModeStatus.getBackground();
			
			// Green means family mode is on with an empty API queue, orange means queued items are
			// still pending, and red means family mode is off.
			if (isFamilyModeEnabled)
			{
				// check queue
				if (Resources.getInstance(this).getApiQueueDAO().getAll().isEmpty())
					bgShape.setColor(getResources().getColor(R.color.green));
				else
					bgShape.setColor(getResources().getColor(R.color.orange));
			}
			else
				bgShape.setColor(getResources().getColor(R.color.red));
			
			// The same drawable is recoloured in place and set again so the view redraws with the
			// new colour.
			familyModeStatus.setBackground(bgShape);
		}
		
		// Changing status text
		if (familyModeStatusText != null)
			familyModeStatusText.setText(isFamilyModeEnabled ? getResources().getString(R.string.drawer_family_enabled) : getResources().getString(R.string.drawer_family_disabled));
		
		// Changing network type image
		if (familyModeNetworkType != null)
		{
			// Shows a cellular icon when mobile data sync is allowed, and a Wi-Fi icon otherwise.
			boolean useMobile = _sp.getBoolean("sp_fmode_sync_mobile", false);
			if (useMobile)
				familyModeNetworkType.setImageResource(R.drawable.network_cell);
			else
				familyModeNetworkType.setImageResource(R.drawable.network_wifi);
		}
	}
	
	private void init_drawer()
	{
		drawerListView = (ListView) findViewById(R.id.left_drawer);
		drawerListView.setBackgroundResource(R.color.listview_background);
		
		/*
		 * adding a headerView to show the family mode head
		 */
		// Inflate header view
		LayoutInflater inflater = this.getLayoutInflater();
		// Inflated against the list for layout parameters but not attached; addHeaderView attaches
		// it below.
		ViewGroup drawerHeader = (ViewGroup) inflater.inflate(R.layout.drawer_listview_family_header, drawerListView, false);
		// Get header view reference
		familyModeStatusText = (TextView) drawerHeader.findViewById(R.id.drawer_listview_family_header_status);
		// Get family mode status view
		familyModeStatus = drawerHeader.findViewById(R.id.drawer_listview_family_header_statusshape);
		// Get network type view
		familyModeNetworkType = (ImageView) drawerHeader.findViewById(R.id.drawer_listview_family_header_network);
		
		// Change the head status
		set_drawer_family_status();
		
		// Add header
		
		if (drawerListView.getHeaderViewsCount() == 0)
		{
			// Passing false makes the header non-selectable, so taps on it are not treated as
			// drawer items. The guard keeps repeated init calls from stacking headers.
			drawerListView.addHeaderView(drawerHeader, null, false);
		}
		
		
		// Init drawer data
		drawerAdapter = new MyDrawerAdapter(this, generateDrawerDatas());
		// The adapter highlights the account whose id matches; generateDrawerDatas has already
		// corrected account_id, so the value is valid here.
		drawerAdapter.setSelectedId(account_id);
		drawerListView.setAdapter(drawerAdapter);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle is kept for syncState and onConfigurationChanged; registering it as the
		// drawer listener lets it track the open and closed state.
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.setDrawerListener(actionBarDrawerToggle);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		
		// Both listeners receive the activity so they can call back into methods such as
		// switchToAccount and setSelectedAccountId.
		drawerListView.setOnItemClickListener(new DrawerItemClickListener(this));
		drawerListView.setOnItemLongClickListener(new DrawerOperationItemLongClickListener(this));
		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Called only for configuration changes the activity handles itself. actionBarDrawerToggle
		// must already exist, so this assumes init has run.
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		actionBarDrawerToggle.onConfigurationChanged(newConfig);

		// Labels and counts are rebuilt, so a language change picks up the new month names.
		update_actionbar_spinner();

		notifyAdapterDatasetHasChanged();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Checked means the type is shown, so each item is the negation of whether its filter is
		// active. Submenu positions must stay in this order: direct debit, credit, debit, card,
		// cheque, cash, transfer.
		if (isActivityInit)
		{
			menu.getItem(0).getSubMenu().getItem(0).setChecked(!this.filterHandler.isStandardFilterActive(EFilterType.PRELEVE));
			menu.getItem(0).getSubMenu().getItem(1).setChecked(!this.filterHandler.isStandardFilterActive(EFilterType.CREDIT));
			menu.getItem(0).getSubMenu().getItem(2).setChecked(!this.filterHandler.isStandardFilterActive(EFilterType.DEBIT));
			menu.getItem(0).getSubMenu().getItem(3).setChecked(!this.filterHandler.isStandardFilterActive(EFilterType.CREDIT_CARD));
			menu.getItem(0).getSubMenu().getItem(4).setChecked(!this.filterHandler.isStandardFilterActive(EFilterType.BANK_CHECK));
			menu.getItem(0).getSubMenu().getItem(5).setChecked(!this.filterHandler.isStandardFilterActive(EFilterType.MONEY));
			menu.getItem(0).getSubMenu().getItem(6).setChecked(!this.filterHandler.isStandardFilterActive(EFilterType.TRANSFER));
			// The sort submenu is indexed by the sorter id, so ESorterType ids must match the
			// order of the items in the menu.
			menu.getItem(1).getSubMenu().getItem(sorterHandler.getSorterType().getID()).setChecked(true);
		}
		
		return (true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The drawer toggle consumes its own home-button events first.
		if (actionBarDrawerToggle.onOptionsItemSelected(item))
			return (true);
		
		SharedPreferences.Editor editor = _sp.edit();
		switch (item.getItemId())
		{
			// Android does not toggle checkable options items on its own, so isChecked is the
			// state before the tap. Checked → the type was shown → add the filter to hide it;
			// unchecked → remove the filter. The target filter set follows the current tab.
			case R.id.action_filter_preleve:
			{
				if (item.isChecked())
				{
					if (this.currentOperationType.equals(EOperationType.OPERATION))
					{
						filterHandler.addStandardOperationFilter(EFilterType.PRELEVE);
					}
					else
					{
						filterHandler.addRecurrenceOperationFilter(EFilterType.PRELEVE);
					}
				}
				else
				{
					if (this.currentOperationType.equals(EOperationType.OPERATION))
						filterHandler.removeStandardOperationFilter(EFilterType.PRELEVE);
					else
						filterHandler.removeRecurrenceOperationFilter(EFilterType.PRELEVE);
				}
				
				// Stores the pre-tap state, which is exactly "now hidden". Example: credit visible
				// and tapped → filter added, sp_filter_credit=true, item unchecked. Recurrence
				// toggles write the same key, while startup restores only standard filters.
				editor.putBoolean("sp_filter_preleve", item.isChecked());
				editor.commit();
				
				// Flipping by hand is what keeps the menu in step with the filter, since the
				// framework leaves the check state alone.
				item.setChecked(!item.isChecked());
				
				notifyAdapterDatasetHasChanged();
				
				break;
			}
			case R.id.action_filter_credit:
			{
				if (item.isChecked())
				{
					if (this.currentOperationType.equals(EOperationType.OPERATION))
					{
						filterHandler.addStandardOperationFilter(EFilterType.CREDIT);
					}
					else
					{
						filterHandler.addRecurrenceOperationFilter(EFilterType.CREDIT);
					}
				}
				else
				{
					if (this.currentOperationType.equals(EOperationType.OPERATION))
						filterHandler.removeStandardOperationFilter(EFilterType.CREDIT);
					else
						filterHandler.removeRecurrenceOperationFilter(EFilterType.CREDIT);
				}
				
				editor.putBoolean("sp_filter_credit", item.isChecked());
				editor.commit();
				
				item.setChecked(!item.isChecked());
				
				notifyAdapterDatasetHasChanged();
				
				break;
			}
			case R.id.action_filter_debit:
			{
				if (item.isChecked())
				{
					if (this.currentOperationType.equals(EOperationType.OPERATION))
					{
						filterHandler.addStandardOperationFilter(EFilterType.DEBIT);
					}
					else
					{
						filterHandler.addRecurrenceOperationFilter(EFilterType.DEBIT);
					}
				}
				else
				{
					if (this.currentOperationType.equals(EOperationType.OPERATION))
						filterHandler.removeStandardOperationFilter(EFilterType.DEBIT);
					else
						filterHandler.removeRecurrenceOperationFilter(EFilterType.DEBIT);
				}
				
				editor.putBoolean("sp_filter_debit", item.isChecked());
				editor.commit();
				
				item.setChecked(!item.isChecked());
				notifyAdapterDatasetHasChanged();
				
				break;
			}
			case R.id.action_filter_credit_card:
			{
				if (item.isChecked())
				{
					if (this.currentOperationType.equals(EOperationType.OPERATION))
					{
						filterHandler.addStandardOperationFilter(EFilterType.CREDIT_CARD);
					}
					else
					{
						filterHandler.addRecurrenceOperationFilter(EFilterType.CREDIT_CARD);
					}
				}
				else
				{
					if (this.currentOperationType.equals(EOperationType.OPERATION))
						filterHandler.removeStandardOperationFilter(EFilterType.CREDIT_CARD);
					else
						filterHandler.removeRecurrenceOperationFilter(EFilterType.CREDIT_CARD);
				}
				
				editor.putBoolean("sp_filter_credit_card", item.isChecked());
				editor.commit();
				
				item.setChecked(!item.isChecked());
				notifyAdapterDatasetHasChanged();
				
				break;
			}
			case R.id.action_filter_bank_check:
			{
				if (item.isChecked())
				{
					if (this.currentOperationType.equals(EOperationType.OPERATION))
					{
						filterHandler.addStandardOperationFilter(EFilterType.BANK_CHECK);
					}
					else
					{
						filterHandler.addRecurrenceOperationFilter(EFilterType.BANK_CHECK);
					}
				}
				else
				{
					if (this.currentOperationType.equals(EOperationType.OPERATION))
						filterHandler.removeStandardOperationFilter(EFilterType.BANK_CHECK);
					else
						filterHandler.removeRecurrenceOperationFilter(EFilterType.BANK_CHECK);
				}
				
				editor.putBoolean("sp_filter_bank_check", item.isChecked());
				editor.commit();
				
				item.setChecked(!item.isChecked());
				notifyAdapterDatasetHasChanged();
				
				break;
			}
			case R.id.action_filter_cash:
			{
				if (item.isChecked())
				{
					// The cash item maps to EFilterType.MONEY and the sp_filter_cash key, the same
					// pair init_sharedPreference restores.
					if (this.currentOperationType.equals(EOperationType.OPERATION))
					{
						filterHandler.addStandardOperationFilter(EFilterType.MONEY);
					}
					else
					{
						filterHandler.addRecurrenceOperationFilter(EFilterType.MONEY);
					}
				}
				else
				{
					if (this.currentOperationType.equals(EOperationType.OPERATION))
						filterHandler.removeStandardOperationFilter(EFilterType.MONEY);
					else
						filterHandler.removeRecurrenceOperationFilter(EFilterType.MONEY);
				}
				
				editor.putBoolean("sp_filter_cash", item.isChecked());
				editor.commit();
				
				item.setChecked(!item.isChecked());
				notifyAdapterDatasetHasChanged();
				
				break;
			}
			case R.id.action_filter_transfer:
			{
				if (item.isChecked())
				{
					if (this.currentOperationType.equals(EOperationType.OPERATION))
					{
						filterHandler.addStandardOperationFilter(EFilterType.TRANSFER);
					}
					else
					{
						filterHandler.addRecurrenceOperationFilter(EFilterType.TRANSFER);
					}
				}
				else
				{
					if (this.currentOperationType.equals(EOperationType.OPERATION))
						filterHandler.removeStandardOperationFilter(EFilterType.TRANSFER);
					else
						filterHandler.removeRecurrenceOperationFilter(EFilterType.TRANSFER);
				}
				
				editor.putBoolean("sp_filter_transfer", item.isChecked());
				editor.commit();
				
				item.setChecked(!item.isChecked());
				notifyAdapterDatasetHasChanged();
				
				break;
			}
			
			// Each sort choice is stored by enum id, which init_sharedPreference reads back and
			// onPrepareOptionsMenu uses as the submenu index.
			case R.id.action_sorter_default:
			{
				sorterHandler.setSorterType(ESorterType.OPERATION_DEFAULT);
				editor.putInt("sp_sorter_operation_type", sorterHandler.getSorterType().getID());
				editor.commit();
				
				item.setChecked(true);
				notifyAdapterDatasetHasChanged();
				
				break;
			}
			case R.id.action_sorter_name:
			{
				sorterHandler.setSorterType(ESorterType.OPERATION_NAME);
				editor.putInt("sp_sorter_operation_type", sorterHandler.getSorterType().getID());
				editor.commit();
				
				item.setChecked(true);
				notifyAdapterDatasetHasChanged();
				
				break;
			}
			case R.id.action_sorter_amount:
			{
				sorterHandler.setSorterType(ESorterType.OPERATION_AMOUNT);
				editor.putInt("sp_sorter_operation_type", sorterHandler.getSorterType().getID());
				editor.commit();
				
				item.setChecked(true);
				notifyAdapterDatasetHasChanged();
				
				break;
			}
			case R.id.action_sorter_category:
			{
				sorterHandler.setSorterType(ESorterType.OPERATION_CATEGORY);
				editor.putInt("sp_sorter_operation_type", sorterHandler.getSorterType().getID());
				editor.commit();
				
				item.setChecked(true);
				notifyAdapterDatasetHasChanged();
				
				break;
			}
			
			case R.id.action_sorter_payment_method:
			{
				sorterHandler.setSorterType(ESorterType.OPERATION_PAYMENT_METHOD);
				editor.putInt("sp_sorter_operation_type", sorterHandler.getSorterType().getID());
				editor.commit();
				
				item.setChecked(true);
				notifyAdapterDatasetHasChanged();
				
				break;
			}
			// Items not handled here go to the framework, which returns false for them unless a
			// superclass handles them.
			default:
				return (super.onOptionsItemSelected(item));
		}
		
		return (true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Runs again after each invalidateOptionsMenu, for instance from setCurrentOperationType,
		// so visibility always follows the current type. Items 0 and 1 are the filter and sort
		// menus.
		getMenuInflater().inflate(R.menu.main, menu);
		
		// The filter and sort menus are only visible on the operation tab
		if (this.currentOperationType.equals(EOperationType.OPERATION))
		{
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(true);
		}
		else
		{
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
		}
		
		return (true);
	}
	
	public void updateOptionMenu(boolean hideAdd, boolean hideSort, boolean hideFilter)
	{
		// Visibility is worked out again from currentOperationType in onCreateOptionsMenu.
		this.invalidateOptionsMenu();
	}
	
	/**
	 * Switch the application to selected account
	 */
	public void switchToAccount(long account_id)
	{
		// Order matters: the spinner counts and drawer highlight are updated for the new id,
		// switchToMonth pushes the id into the pager and resets to the operation tab, and the
		// account is saved last. The id is not checked against the database here.
		logger.debug("Switching to account <" + account_id + ">");

		this.setAccountId(account_id);
		
		this.update_actionbar_spinner();

		drawerAdapter.setSelectedId(account_id);
		drawerAdapter.notifyDataSetChanged();
		
		// Switch to current month to refresh ?
		switchToMonth(this.month);

		SharedPreferences.Editor editor = _sp.edit();
		editor.putLong("sp_selected_account", this.account_id);
		editor.commit();
	}
	
	/**
	 * Switch the application to selected month
	 */
	public void switchToMonth(int tMonth)
	{
		logger.debug("Switching to month <" + Utils.Month.monthNumberToString(this, tMonth) + ">");
		
		// Always returns to the operation list of the chosen month, even when called from the
		// recurrence or budget tab.
		this.setMonth(tMonth);
		this.setCurrentOperationType(EOperationType.OPERATION);
		
		notifyAdapterDatasetHasChanged();

		// The pager goes to its first tab with a smooth scroll, matching the OPERATION type set
		// above.
		this.pager.setCurrentItem(0, true);
		
		SharedPreferences.Editor editor = _sp.edit();
		editor.putInt("sp_current_month", this.month);
		// The month is stored twice, under the activity's key and under a separate widget key.
		editor.putInt("sp_widget_current_month", this.month);
		editor.commit();
		
		updateMonthDisplay();
	}
	
	public void switchToRecurrence()
	{
		// Changes only the type and tab; the stored month is left as it was, so the next start
		// opens on the operation list again.
		this.setCurrentOperationType(EOperationType.RECCURENCE);
		notifyAdapterDatasetHasChanged();

		this.pager.setCurrentItem(0, true);
	}
	
	/**
	 * Used to update widgets
	 *
	 */
	public void updateWidget()
	{
		// Sent as an explicit broadcast to the widget receiver with the shown month, that month's
		// total and the savings total. Both totals are recomputed from the database on every call.
		logger.debug("Updating widget");
		
		Intent nextIntent = new Intent(this, ComptaDroidWidget.class);
		nextIntent.setAction("updateComptaDroidWidget");
		nextIntent.putExtra("updateWidgetMonth", this.month);
		
		float montantTotal = OperationCalculator.totalForMonth(this, this.month);
		
		// Get epargne
		float epargneTotal = EpargneCalculator.totalForAllEpargne(this);
		
		nextIntent.putExtra("updateWidgetMontant", montantTotal);
		nextIntent.putExtra("updateWidgetEpargne", epargneTotal);
		sendBroadcast(nextIntent);
	}
	
	public void notifyAdapterDatasetHasChanged()
	{
		// The Handler is bound to the calling thread's looper, which must be the main thread.
		// Posting defers the work until the current callback finishes, and all fields are read
		// when the runnable runs, so several quick calls each use the latest state.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				// The handlers are set again each time so the operation tab always holds the
				// activity's current filter and sorter objects.
				MainActivity.this.getPagerAdapter().getOperationPager().setFilterHandler(MainActivity.this.filterHandler);
				MainActivity.this.getPagerAdapter().getOperationPager().setSorterHandler(MainActivity.this.sorterHandler);
				
				MainActivity.this.getPagerAdapter().setMonth(MainActivity.this.month);
				MainActivity.this.getPagerAdapter().setAccountId(MainActivity.this.account_id);
				
				// Budget and chart are pager tabs, not operation types the pager lists. The adapter
				// keeps the last operation or recurrence type while those tabs are shown.
				if (!currentOperationType.equals(EOperationType.BUDGET) && !currentOperationType.equals(EOperationType.CHART))
					MainActivity.this.getPagerAdapter().setOperationType(MainActivity.this.currentOperationType);
				
				// The pager refresh comes after the month, account and type are set, so the tabs
				// reload with the new values.
				MainActivity.this.getPagerAdapter().notifyDatasetHasChanged();
				
				MainActivity.this.getDrawerAdapter().notifyDataSetChanged();
				
				// Every data refresh also updates the widget.
				updateWidget();
			}
		});
	}
	
	/**
	 * Create the actionMode menu, used on operation rows and on drawer accounts
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		// selectedAccountId must be set before the mode starts. For a drawer account, items 2 and
		// 3 are both hidden. For a row, item 2 shows on non-budget tabs and item 3 on the budget
		// tab.
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.operationrowselection, menu);
		
		if (this.selectedAccountId != 0)
		{
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(false);
		}
		else
		{
			menu.getItem(2).setVisible(!currentOperationType.equals(EOperationType.BUDGET));
			menu.getItem(3).setVisible(currentOperationType.equals(EOperationType.BUDGET));
		}
		
		return (true);
	}
	
	/**
	 * Prepare the actionMode menu
	 */
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		// Returning false tells the framework the menu was not changed after creation.
		return (false);
	}
	
	/**
	 * When the user clicks on the actionMode menu
	 */
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		// Edit and remove act only on a drawer account here. With no account selected, both just
		// close the mode, and every branch closes it.
		switch (item.getItemId())
		{
			case R.id.action_edit:
			{
				if (this.selectedAccountId != 0)
				{
					EditAccountDialogFragment editDialog = new EditAccountDialogFragment();
					editDialog.setContext(this);
					// The account is loaded fresh from the database by the selected id; the drawer
					// closes so the dialog is not covered.
					editDialog.setAccount(Resources.getInstance(this).getAccountDAO().getAccountById(this.selectedAccountId));
					editDialog.setListener(new EditAccountDialogListener());
					editDialog.show(getFragmentManager(), "editAccoung");
					
					this.getDrawerLayout().closeDrawers();
				}
				mode.finish();
				
				break;
			}
			
			case R.id.action_remove:
			{
				if (this.selectedAccountId != 0)
				{
					RemoveAccountDialogFragment removeFragment = new RemoveAccountDialogFragment();
					removeFragment.setContext(this);
					removeFragment.setListener(new RemoveAccountDialogListener());
					removeFragment.setAccount(Resources.getInstance(this).getAccountDAO().getAccountById(this.selectedAccountId));
					removeFragment.show(getFragmentManager(), "removeAccount");
					
					this.getDrawerLayout().closeDrawers();
				}
				
				mode.finish();
				
				break;
			}
			
			default:
				// Unknown items close the mode and report that they were not handled.
				mode.finish();
				return (false);
		}
		
		return (true);
	}
	
	/**
	 * When the user dismiss the action bar
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		// Clears every selection at once: operation, budget and account. -1 and null remove the
		// highlight on the pager's rows, and the zeroed account id makes the next mode default to
		// row actions.
		this.setActionMode(null);
		this.setSelectedOperation(null);
		this.setSelectedBudget(null);
		
		selectOperationOnLongClick(-1);
		selectBudgetOnLongClick(null);
		
		this.selectedAccountId = 0;
	}

	public Object getActionMode()
	{
		return actionMode;
	}

	public void setActionMode(Object actionMode)
	{
		this.actionMode = actionMode;
	}

	private void requestNewInterstitial()
	{
		// The counter rises on every call and is saved whether or not an ad loads. Only multiples
		// of INTERSTITIAL_FREQ request one; for example, were the constant 3, the 3rd, 6th and 9th
		// calls would load.
		if (!Resources.getInstance(this).isPremium())
		{
			// An ad is loaded every second call
			int counter = _sp.getInt("sp_interstitial_shows", 0) + 1;
			
			if (counter % Constantes.INTERSTITIAL_FREQ == 0)
			{
				this.logger.debug("it's time to load big Ad !");
				AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
				this.interstitialAd.loadAd(adRequest);
			}

			SharedPreferences.Editor editor = this._sp.edit();
			editor.putInt("sp_interstitial_shows", counter);
			editor.commit();
		}
	}
	
	private void performFirstLaunchActions()
	{
		// The first-launch flag and the default account id are written together in a single commit
		// at the end.
		logger.info("Perform first launch actions");

		SharedPreferences.Editor editor = _sp.edit();
		editor.putBoolean("sp_first_launch", false);

		ArrayList<Account> accounts = Resources.getInstance(this).getAccountDAO().getAllAccounts();
		
		// A default account is created only when the database has none, which guarantees
		// generateDrawerDatas at least one account to fall back on.
		if (accounts.size() == 0)
		{
			logger.debug("Create default account");
			
			Account defaultAccount = new Account(0, getResources().getString(R.string.default_account_name), EAccountType.MASTERCARD);
			Resources.getInstance(this).getAccountDAO().insert(defaultAccount);
			// The id is read from the account object after the DAO insert and becomes the selected
			// account.
			editor.putLong("sp_selected_account", defaultAccount.get_id());
		}
	
		editor.commit();


	}

	public void purchasePremiumLicense()
	{
		// Does nothing for users already marked premium in preferences, and only warns if billing
		// setup has not succeeded.
		if (!_sp.getBoolean("sp_premium_user", false))
		{
			if (!this.inAppBillingInit)
				logger.warning("inAppBilling NOT INITIALIZED");
			else
			{
				IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener()
				{
					@Override
					public void onIabPurchaseFinished(IabResult result, Purchase info)
					{
						// The failure test comes first because the purchase argument is not used
						// on failure; on success only the premium SKU unlocks features.
						if (result.isFailure())
							logger.error("ERROR WHEN PRUCHASING PREMIUM SKU: " + IabHelper.getResponseDesc(result.getResponse()));
						else if (info.getSku().equals("sku_premium_unlocker"))
						{
							logger.info("PREMIUM SKU CORRECTLY PURCHASED !!!");
							unlockPremiumFeatures();
						}
						
					}
				};
				
				// Request code 10001 comes back through onActivityResult, where the helper
				// finishes the flow and calls the listener above.
				this.inAppBillingHelper.launchPurchaseFlow(this, "sku_premium_unlocker", 10001, purchaseListener, "premiumpurchase");
			}
		}
	}

	public void checkPremiumLicense()
	{
			// Asynchronous: the listener runs later, and init runs only from there. If billing
			// setup failed, this method logs a warning and init is left to onResume.
			if (!this.inAppBillingInit)
				logger.warning("inAppBilling NOT INITIALIZED");
			else
			{
				
				logger.debug("Checking for PremiumLicense");
				
				IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener()
				{
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inventory)
					{
						if (result.isFailure())
							logger.error("Failure in query inventory" + result.getMessage());
						else
						{
							// Reset the premium status
							SharedPreferences.Editor editor = _sp.edit();
							// The flag is cleared before the result is read, so a license no
							// longer in the inventory loses premium status; it is set to true
							// again only when the SKU is owned.
							editor.putBoolean("sp_premium_user", false);
							editor.commit();
							
							logger.debug("QueryInventory successfull");
							
							boolean isPremium = inventory.hasPurchase("sku_premium_unlocker");

							if (isPremium)
							{
								logger.info("User owns a PREMIUM LICENSE");
								
								editor.putBoolean("sp_premium_user", true);
								editor.commit();
							}
						}

						// Initiallizing UI only after the query is finished
						init();
					}
				};
				
				// Only the premium SKU is queried; false skips fetching detailed product
				// information.
				ArrayList<String> skus = new ArrayList<String>();
				skus.add("sku_premium_unlocker");
				this.inAppBillingHelper.queryInventoryAsync(false, skus, mReceivedInventoryListener);
			}
	}
	
	public void unlockPremiumFeatures()
	{
		// Marks the user premium in preferences, then runs the full init and a data refresh.
		SharedPreferences.Editor editor = this._sp.edit();
		editor.putBoolean("sp_premium_user", true);
		editor.commit();
		
		this.init();
		this.notifyAdapterDatasetHasChanged();
	}
	
	/**
	 * Purchase results go to the billing helper first; premium users have no helper, hence the
	 * null test. Anything it does not handle falls through to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		if (this.inAppBillingHelper == null || !this.inAppBillingHelper.handleActivityResult(requestCode, resultCode, data))
		{
			// Not handled by the billing helper
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Must be called before an account's action mode starts, so onCreateActionMode can choose the
	 * account-only menu.
	 */
	public void setSelectedAccountId(long selectedAccountId)
	{
		this.selectedAccountId = selectedAccountId;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Only thresholds, autoscroll, animations and the year are applied live. Other keys,
		// including those this activity writes itself such as sp_current_month, pass through
		// without effect.
		if (key.equals("sp_critical_threshold") || key.equals("sp_warning_threshold"))
		{
			// Setup threshold
			try
			{
				// Both thresholds are parsed again. On a parse error the failure is only logged: a
				// warning value that already parsed stays applied, and the critical value keeps
				// its old setting.
				Resources.getInstance(this).setWarning_threshold(Integer.parseInt(_sp.getString("sp_warning_threshold", Integer.toString(Constantes.HIGHER_BORNE))));
				Resources.getInstance(this).setCritical_threshold(Integer.parseInt(_sp.getString("sp_critical_threshold", Integer.toString(Constantes.LOWER_BORNE))));
			}
			catch(Exception e)
			{
				logger.error("Error setting threshold: " + e.getMessage());
			}
			
			this.notifyAdapterDatasetHasChanged();
		}
		else if (key.equals("sp_autoscroll"))	Resources.getInstance(this).setIsOperationAutoScrollEnabled(_sp.getBoolean("sp_autoscroll", false));
		else if (key.equals("sp_enable_animation"))	Resources.getInstance(this).enableAnimations(_sp.getBoolean("sp_enable_animation", true));
		else if (key.equals("sp_current_year"))
		{
			try
			{
				// A non-numeric year is logged and the previous year is kept. The data refresh
				// runs in both cases.
				Resources.getInstance(this).setCurrent_year(Integer.parseInt(_sp.getString("sp_current_year", "0")));
			}
			catch(Exception e)
			{
				this.logger.error("Error setting current year: " + e.getMessage());
			}
			this.notifyAdapterDatasetHasChanged();
		}
	}

	/**
	 * Check if today is first day of month.
	 * To avoid loads of checks, check is performed if day of month == 1 AND last checked month != current month
	 */
	private void checkFirstDayOfMonth()
	{
		// Works only when today is the 1st. The last handled month is stored, so the actions run
		// at most once per month, and here they consist of a log line and saving the month.
		logger.debug("Checking first day of month");

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());

		// get current day of month
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Any other day of the month ends with only a debug log.
		if (dayOfMonth != 1)
			logger.debug("Day of month != 1 (" + dayOfMonth + ")");
		else
		{
			// get last month check
			int month = calendar.get(Calendar.MONTH);
			// Calendar.MONTH is zero-based. The default is the current month, so with nothing
			// stored the check treats the month as already handled and stores nothing.
			int lastmonthchecked = _sp.getInt("sp_first_day_of_month_last_month_checked", month);

			// Example: stored 4, today is the 1st of month 5 → actions run and 5 is stored; a
			// second start the same day finds 5 and only logs.
			if (month != lastmonthchecked)
			{
				logger.warning("First day of month (" + Utils.Month.monthNumberToString(this, month) + "), performing first day of month actions");

				// register that we have checked this month
				_sp.edit().putInt("sp_first_day_of_month_last_month_checked", month).commit();
			}
			else
				logger.info("First day of month actions already performed for month " + Utils.Month.monthNumberToString(this, month));
		}

		// Set on every path, so the check runs once per activity instance.
		isFirstDayOfMonthChecked = true;
	}

	private void setupFABViews()
	{
		// Every view below comes from activity_main, so this must run after setContentView.
		fraToolFloat = (RelativeLayout) findViewById(R.id.fraToolFloat);
		fabMain = (FloatingActionButton) findViewById(R.id.fabMain);
		fabSubAdd = (FloatingActionButton) findViewById(R.id.fabSubAdd);
		fabSubPostpone = (FloatingActionButton) findViewById(R.id.fabSubPostpone);
		fabSubTransfer = (FloatingActionButton) findViewById(R.id.fabSubTransfer);
		fabSubRefresh = (FloatingActionButton) findViewById(R.id.fabSubRefresh);
		fabSubAddAccount = (FloatingActionButton) findViewById(R.id.fabSubAddAccount);
		linearLayoutFabSubAdd = (LinearLayout) findViewById(R.id.linFabAdd);
		linearLayoutFabSubPostpone = (LinearLayout) findViewById(R.id.linFabPostpone);
		linearLayoutFabSubTransfer = (LinearLayout) findViewById(R.id.linFabTransfer);
		linearLayoutFabSubRefresh = (LinearLayout) findViewById(R.id.linFabRefresh);
		linearLayoutFabMain = (LinearLayout) findViewById(R.id.linFabMain);
		linearLayoutFabSubAddAccount = (LinearLayout) findViewById(R.id.linFabAddAccount);

		fabMain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The main button toggles between the collapsed and expanded menu using fabStatus.
				if(fabStatus)
					hideFABMenus(true);
				else
					showFABMenus(true);
			}
		});

		fabSubAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fabCreateNewOperation();
			}
		});

		fabSubRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fabRefreshUI();
			}
		});

		fabSubPostpone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fabPostpone();
			}
		});

		fabSubTransfer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fabTransfer();
			}
		});

		fabSubAddAccount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fabCreateNewAccount();
			}
		});

		// Starts collapsed without animation, so no sub-buttons show before the user taps the main
		// button.
		hideFABMenus(false);
	}

	private void fabCreateNewAccount()
	{
		AddAccountDialogFragment fragment = new AddAccountDialogFragment();
		fragment.setContext(this);
		fragment.setListener(new AddAccountDialogListener());
		fragment.show(this.getFragmentManager(), fragment.getClass().getCanonicalName());

		// Hide FAB menus at the end
		hideFABMenus(true);
	}

	private void fabCreateNewOperation()
	{
		// Operations and recurrences share one dialog, told which type to create; budget uses its
		// own dialog. The chart tab opens nothing, and the menu still collapses.
		if (currentOperationType.equals(EOperationType.OPERATION) || currentOperationType.equals(EOperationType.RECCURENCE))
		{
			AddOperationDialogFragment addDialog = new AddOperationDialogFragment();
			addDialog.setContext(this);
			addDialog.setOperationType(currentOperationType);
			addDialog.show(getFragmentManager(), "addOperation");
		}
		else if (this.currentOperationType.equals(EOperationType.BUDGET))
		{
			AddBudgetDialogFragment addDialog = new AddBudgetDialogFragment();
			addDialog.setContext(this);
			addDialog.setListener(new AddBudgetDialogListener());
			addDialog.show(getFragmentManager(), "addBudget");
		}

		// Hide FAB menus at the end
		hideFABMenus(true);
	}

	private void fabRefreshUI()
	{
		RefreshApiData refresher = new RefreshApiData(this);

		// Only the operation tab has a progress bar and info view to drive; other tabs refresh
		// without visual progress.
		if (currentOperationType.equals(EOperationType.OPERATION))
		{
			refresher.set_refresh_bar(this.getPagerAdapter().getOperationPager().getRefreshProgressBar());
			refresher.set_refresh_info(this.getPagerAdapter().getOperationPager().getRefreshProgressInfo());
		}

		refresher.refresh();

		// Hide FAB menus at the end
		hideFABMenus(true);
	}

	private void fabTransfer()
	{
		// Init the transfer dialog, set the listener, and display it
		TransferOperationDialogFragment transferFragment = new TransferOperationDialogFragment();
		transferFragment.setContext(this);
		transferFragment.setListener(new TransferOperationDialogListener());
		transferFragment.show(this.getFragmentManager(), "transferOperation");

		// Hide FAB menus at the end
		hideFABMenus(true);
	}

	private void fabPostpone()
	{
		// Postponing needs a month and account, which only the operation tab supplies; other tabs
		// log a warning and only collapse the menu.
		if (this.currentOperationType.equals(EOperationType.OPERATION))
		{
			ReportMonthDialogFragment reportMonthDialogFragment = new ReportMonthDialogFragment();
			reportMonthDialogFragment.setContext(this);
			reportMonthDialogFragment.setMonthToPostpone(this.getMonth());
			reportMonthDialogFragment.setAccountID(this.getAccountId());
			reportMonthDialogFragment.setListener(new ReportMonthDialogListener());
			reportMonthDialogFragment.show(this.getFragmentManager(), reportMonthDialogFragment.getClass().getCanonicalName());
		}
		else
			logger.warning("Trying to perform month postponing on a tab which not operation tab! Aborted");

		// Hide FAB menus at the end
		hideFABMenus(true);
	}

	private void hideFABMenus(boolean animate)
	{
		if(fabAvailable)
		{
			// The main button rotates back to 0 degrees over 175 ms. All five sub-button layouts
			// are hidden whatever the tab, so none stay visible after a tab change.
			if(animate)
				fabMain.animate().rotation(0.0f).setDuration(175L).setInterpolator(new LinearInterpolator());

			linearLayoutFabSubAdd.setVisibility(View.GONE);
			linearLayoutFabSubTransfer.setVisibility(View.GONE);
			linearLayoutFabSubRefresh.setVisibility(View.GONE);
			linearLayoutFabSubPostpone.setVisibility(View.GONE);
			linearLayoutFabSubAddAccount.setVisibility(View.GONE);
			fabStatus=false;
		}
	}

	private void showFABMenus(boolean animate)
	{
		if(fabAvailable)
		{
			// Rotates the main button to 45 degrees, the expanded state that hideFABMenus undoes.
			if(animate)
				fabMain.animate().rotation(45.0f).setDuration(175L).setInterpolator(new LinearInterpolator());

			// Slides 300 px in from the right over 350 ms; the bottom variant slides up 300 px.
			// Each instance is shared by several views, so they move together.
			TranslateAnimation translateAnimation = new TranslateAnimation(300,0,0,0);
			translateAnimation.setDuration(350);

			TranslateAnimation translateAnimationFromBottom = new TranslateAnimation(0,0,300,0);
			translateAnimationFromBottom.setDuration(350);

			//FAB visible for incomes and outcomes
			if(currentOperationType.equals(EOperationType.OPERATION))
			{
				// The add FAB
				linearLayoutFabSubAdd.setVisibility(View.VISIBLE);
				// The operation tab shows all five sub-buttons, with add-account sliding up from
				// below while the others slide in from the side.
				linearLayoutFabSubAdd.startAnimation(translateAnimation);

				// The transfer FAB
				linearLayoutFabSubTransfer.setVisibility(View.VISIBLE);
				linearLayoutFabSubTransfer.startAnimation(translateAnimation);

				// The refresh FAB
				linearLayoutFabSubRefresh.setVisibility(View.VISIBLE);
				linearLayoutFabSubRefresh.startAnimation(translateAnimation);

				// The postpone FAB
				linearLayoutFabSubPostpone.setVisibility(View.VISIBLE);
				linearLayoutFabSubPostpone.startAnimation(translateAnimation);

				// The Add Account FAB
				linearLayoutFabSubAddAccount.setVisibility(View.VISIBLE);
				linearLayoutFabSubAddAccount.startAnimation(translateAnimationFromBottom);
			}

			// FAB visible for recurrences
			if(currentOperationType.equals(EOperationType.RECCURENCE))
			{
				// The add FAB
				linearLayoutFabSubAdd.setVisibility(View.VISIBLE);
				// Recurrences offer only add and refresh.
				linearLayoutFabSubAdd.startAnimation(translateAnimation);

				// The refresh FAB
				linearLayoutFabSubRefresh.setVisibility(View.VISIBLE);
				linearLayoutFabSubRefresh.startAnimation(translateAnimation);
			}

			// FAB visible for budget
			if(currentOperationType.equals(EOperationType.BUDGET))
			{
				// Budgets offer only add; no branch matches the chart tab, yet fabStatus still
				// becomes true.
				linearLayoutFabSubAdd.setVisibility(View.VISIBLE);
				linearLayoutFabSubAdd.startAnimation(translateAnimation);
			}

			fabStatus = true;
		}
	}

	public void hideFAB()
	{
		if(fabAvailable)
		{
			/*
			 * Slide the FAB down out of view, then hide it
			 */
			TranslateAnimation translateAnimation=new TranslateAnimation(0, 0, 0, 500);
			// The button slides 500 px down over 350 ms and is set to GONE only when the animation
			// ends, so it stays visible while moving.
			translateAnimation.setDuration(350);
			translateAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation)
				{
					fabMain.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
			});

			fabMain.startAnimation(translateAnimation);
			// Cleared at once, so menu open and close calls are ignored during and after the
			// slide.
			fabAvailable=false;
		}
	}

	public void showFAB()
	{
		if(!fabAvailable)
		{
			// Reverses hideFAB: the button slides up from 500 px below into place over 350 ms.
			TranslateAnimation translateAnimation=new TranslateAnimation(0, 0, 500, 0);
			translateAnimation.setDuration(350);
			translateAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			// Made visible before the animation starts, because a GONE view would not draw the
			// slide.
			fabMain.setVisibility(View.VISIBLE);
			fabMain.startAnimation(translateAnimation);
			fabAvailable=true;
		}
	}
}
