package com.zallelia.android.comptadroid.fragment.operation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.adapter.listview.RecurrenceOperationAdapter;
import com.zallelia.android.comptadroid.adapter.spinner.BudgetSpinnerAdapter;
import com.zallelia.android.comptadroid.adapter.spinner.CategorySpinnerAdapter;
import com.zallelia.android.comptadroid.adapter.spinner.PaymentMethodSpinnerAdapter;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.fragment.DatePickerFragment;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.interfaces.IDialogFragmentListener;
import com.zallelia.android.comptadroid.interfaces.operation.IAddRecurrenceOperationDialogListener;
import com.zallelia.android.comptadroid.interfaces.operation.IAddSimpleOperationDialogListener;
import com.zallelia.android.comptadroid.listeners.operationDialogListener.AddRecurrenceOperationDialogListener;
import com.zallelia.android.comptadroid.listeners.operationDialogListener.AddSimpleOperationDialogListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.singletons.Resources;
import com.zallelia.android.comptadroid.sorting.comparators.CategoryTypeComparators;
import com.zallelia.android.comptadroid.sorting.comparators.PaymentMethodComparators;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;

/**
 * The idea is to have only one dialogFragment to add operation no matter what type the operation is.
 * Depending on the operation chosen, the behavior will be adapted.
 * @category Fragment
 *
 */
@SuppressLint("InflateParams")
public class AddOperationDialogFragment extends DialogFragment implements IDialogFragmentListener {

	private Context ctx = null;
	private EOperationType operationType = EOperationType.NONE;
	private static final String TH_TAB1_TAG = "SIMPLE_OPERATION";
	private static final String TH_TAB2_TAG = "RECURRENCE_OPERATION";
	private TabHost tabHost = null;

	private EditText simple_libele = null;
	private EditText simple_montant = null;
	private Switch simple_type = null;
	private Spinner simple_payment_method = null;
	private Spinner simple_category = null;
	private Spinner simple_budget = null;
	private Switch simple_preleve = null;
	private PaymentMethodSpinnerAdapter spinnerAdapter = null;
	private CategorySpinnerAdapter categoryAdapter = null;
	private BudgetSpinnerAdapter budgetSpinnerAdapter = null;
	private LinearLayout checkNumberLayout = null;
	private EditText checkNumber = null;
	private ImageView datePicker = null;
	private TextView date = null;
	/**
	 * Last selected payment method
	 */
	private EPaymentMethod paymentMethod = EPaymentMethod.NONE;
	/**
	 * Last selected category
	 */
	private ECategoryType category = ECategoryType.NONE;
	/**
	 * Last selected budget
	 */
	private Budget budget = null;
	private ListView recurrence_listView = null;
	private RecurrenceOperationAdapter recurrenceAdapter = null;

	public void setContext(Context c) {
		ctx = c;
	}

	public void setOperationType(EOperationType t) {
		operationType = t;
	}

	/**
	 * - Returns the labels retrieved from simple dialog<br/>
	 * - Returns the recurrenceLabel retrieved from recurrence dialog
	 * @return the name of the operation or recurrence
	 */
	public String getSimpleLibele() {
		// These getters read the views created in onCreateDialog and are null-dereferences if
		// called before the dialog is built.
		return simple_libele.getText().toString();
	}

	/**
	 * - Returns the amount retrieved from simple dialog<br>
	 * - Returns the amount retrieved from recurrence dialog
	 * @return a String representation of the operation's amount
	 */
	public String getSimpleMontant() {
		return simple_montant.getText().toString();
	}

	/**
	 * - Returns the operation type retrieved from simple dialog<br>
	 * - Returns the recurrence's type retrieved from recurrence dialog<br>
	 * - true == CREDIT<br>
	 * - false == DEBIT
	 * @return The type of the operation or recurrence
	 */
	public Boolean getSimpleType() {
		return simple_type.isChecked();
	}

	/**
	 * Returns the "preleve" field value retrieved from simple dialog
	 * @return 1 if the operation is "preleve", 0 otherwise
	 */
	public int getSimplePreleve() {
		// Returned as 1 or 0 instead of a boolean.
		return simple_preleve.isChecked() ? 1 : 0;
	}

	/**
	 * @return ListView of the recurrences to add to the operation
	 */
	public ListView getRecurrenceListView() {
		return recurrence_listView;
	}

	/**
	 * @return the type of operation being added
	 */
	public EOperationType getOperationType() {
		return operationType;
	}

	/**
	 * @return Payment method for the operation being added
	 */
	public EPaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	/**
	 * @return Category for the operation being added
	 */
	public ECategoryType getCategoryType() {
		return category;
	}

	/**
	 * @return Budget for the operation being added
	 */
	public Budget getBudget() {
		return budget;
	}

	/**
	 * @return Adapter for the recurrences list view. Very useful to check which recurrences are selected.
	 */
	public RecurrenceOperationAdapter getRecurrenceAdapter() {
		return recurrenceAdapter;
	}

	/**
	 * @return Date for the operation being added
	 */
	public String getDate() {
		return date.getText().toString();
	}

	/**
	 * @return the check number, 0 if the payment method was not Bank Check
	 */
	public int getBanckCheckNumber() {
		int ret = 0;
		// Any payment method other than BANK_CHECK returns 0 even if the hidden check number field
		// still holds text.
		if (paymentMethod.equals(EPaymentMethod.BANK_CHECK)) {
			String value = checkNumber.getText().toString();

			if (value.isEmpty()) {
				value = "0";
			}
			// parseInt throws NumberFormatException on non-numeric text or a value above
			// Integer.MAX_VALUE; an empty field is mapped to "0" first so it yields 0.
			ret = Integer.parseInt(value);
		}
		return ret;
	}

	/**
	 * The logger is built with a null context.
	 */
	private Logger logger = new Logger(null, AddOperationDialogFragment.class);
	private IAddSimpleOperationDialogListener simpleOperationDialogListener;
	private IAddRecurrenceOperationDialogListener recurrenceOperationDialogListener;

	/**
	 * Creates the listeners handling the positive click of each tab
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Rebuilt by the system (rotation), the fragment was given no context: it takes its activity
		if (ctx == null) {
			ctx = activity;
		}
		try {
			// Both listeners are concrete classes created here, so the ClassCastException branch
			// cannot be reached by these two constructions.
			this.simpleOperationDialogListener = new AddSimpleOperationDialogListener();
			this.recurrenceOperationDialogListener = new AddRecurrenceOperationDialogListener();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AddRecurrenceOperationDialogListener");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("operationType", operationType);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Rebuilt by the system (rotation), the fragment gets back the operation type it was given
		if (savedInstanceState != null) {
			operationType = (EOperationType) savedInstanceState.getSerializable("operationType");
		}
		/* Use the Builder class for convenient dialog construction */
		@SuppressLint("InflateParams")
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflated with a null parent, hence the InflateParams suppression: the AlertDialog
		// supplies the container.
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.add_operation_dialog_layout, null);

		/* Mise en place de la vue suivant */
		initViews(dialogView);
		((AddSimpleOperationDialogListener) simpleOperationDialogListener).setContext(ctx);
		((AddRecurrenceOperationDialogListener) recurrenceOperationDialogListener).setCtx(ctx);

		builder.setView(dialogView).setPositiveButton(ctx.getResources().getString(R.string.fragment_button_add), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Any tab other than the simple tab is treated as the recurrence tab; that tab
				// only exists when operationType is OPERATION.
				if (tabHost.getCurrentTabTag().equals(TH_TAB1_TAG)) {
					/* Simple Operation */
					simpleOperationDialogListener.onAddSimpleOperationPositiveClick(AddOperationDialogFragment.this);
				} else {
					/* Recurrence Operation */
					recurrenceOperationDialogListener.onRecurrenceAddOperationPositiveClick(AddOperationDialogFragment.this);
				}
			}
		}).setNegativeButton(ctx.getResources().getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				/* Nothing to be done, the dialog will be cancel anyway */
			}
		});
		return builder.create();
	}

	/**
	 * Method that initialize views if they exists so that it can listen to user's interactions if needed
	 * @param dialogView
	 */
	private void initViews(View dialogView) {
		/* Initiate Tabs */
		setupTabHost(dialogView);
		// setupTabHost must run first because tabHost.setup() must be called before the tab
		// content views are used.
		initSimpleViews(dialogView);
		initRecurrenceViews(dialogView);
	}

	private void initSimpleViews(View dialogView) {
		simple_libele = (EditText) dialogView.findViewById(R.id.add_operation_libele);
		simple_montant = (EditText) dialogView.findViewById(R.id.add_operation_montant);
		checkNumber = (EditText) dialogView.findViewById(R.id.add_operation_check_number);
		checkNumberLayout = (LinearLayout) dialogView.findViewById(R.id.add_operation_check_number_layout);
		simple_type = (Switch) dialogView.findViewById(R.id.add_operation_type);
		simple_preleve = (Switch) dialogView.findViewById(R.id.add_operation_preleve);

		simple_payment_method = (Spinner) dialogView.findViewById(R.id.add_operation_payment_method);
		// Every enum value except NONE is offered, so NONE is only reported through
		// onNothingSelected.
		ArrayList<EPaymentMethod> paymentMethods = new ArrayList<EPaymentMethod>(EnumSet.allOf(EPaymentMethod.class));
		paymentMethods.remove(EPaymentMethod.NONE);

		/* Set the payment method spinner comparator on alphabetical mode */
		Comparator<EPaymentMethod> pmComparator = new PaymentMethodComparators(ctx).getPaymentMethodNameComparator();
		// Sorted by the displayed name taken from ctx, so the order follows the current language
		// rather than declaration order.
		Collections.sort(paymentMethods, pmComparator);
		spinnerAdapter = new PaymentMethodSpinnerAdapter(ctx, paymentMethods);
		simple_payment_method.setAdapter(spinnerAdapter);
		simple_payment_method.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Any method other than BANK_CHECK hides the check number row.
				paymentMethod = spinnerAdapter.getItem(position);
				if (paymentMethod.equals(EPaymentMethod.BANK_CHECK)) {
					checkNumberLayout.setVisibility(View.VISIBLE);
				} else {
					// TODO : Display a dialog to inform user, do not just hide !
					checkNumberLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				paymentMethod = EPaymentMethod.NONE;
			}
		});

		simple_category = (Spinner) dialogView.findViewById(R.id.add_operation_category);
		// As with payment methods, NONE is removed and the list is sorted by displayed name.
		ArrayList<ECategoryType> categories = new ArrayList<ECategoryType>(java.util.EnumSet.allOf(ECategoryType.class));
		categories.remove(ECategoryType.NONE);
		Comparator<ECategoryType> comparator = new CategoryTypeComparators(ctx).getCategoryTypeNameComparator();
		Collections.sort(categories, comparator);
		categoryAdapter = new CategorySpinnerAdapter(ctx, categories);
		simple_category.setAdapter(categoryAdapter);
		simple_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				category = categoryAdapter.getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				category = ECategoryType.NONE;
			}
		});

		simple_budget = (Spinner) dialogView.findViewById(R.id.add_operation_budget);
		// Budgets are only offered outside recurrence mode; in recurrence mode the spinner and its
		// label are hidden and budget stays null.
		if (!operationType.equals(EOperationType.RECCURENCE)) {
			// ctx must be a MainActivity here; any other Context throws ClassCastException. The
			// month it returns selects which budgets are listed.
			int month = ((MainActivity) ctx).getMonth();
			ArrayList<Budget> budgets = new ArrayList<Budget>();
			// The first entry is a placeholder with id -1 meaning no budget, so the list is never
			// empty and the user can decline a budget explicitly.
			budgets.add(new Budget(-1L, ctx.getResources().getString(R.string.operation_budget_spinner_no_budget), month, 0f, 0f));
			budgets.addAll(Resources.getInstance(ctx).getBudgetDAO().getAllBudgetForMonth(month, ((MainActivity) ctx).getAccountId()));
			// A size of 1 means only the placeholder exists: with no real budget for this month
			// the spinner is hidden, no adapter is set and budget stays null.
			if (budgets.size() == 1) {
				simple_budget.setVisibility(View.GONE);
				dialogView.findViewById(R.id.add_operation_budget_TV).setVisibility(View.GONE);
			} else {
				budgetSpinnerAdapter = new BudgetSpinnerAdapter(ctx, budgets);
				simple_budget.setAdapter(budgetSpinnerAdapter);
				simple_budget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						budget = budgetSpinnerAdapter.getItem(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						/*
						 * Should never happen as there should always be a first item that make the link between what
						 * is display and the budgets database
						 */
					}
				});
			}
		} else {
			simple_budget.setVisibility(View.GONE);
			dialogView.findViewById(R.id.add_operation_budget_TV).setVisibility(View.GONE);
		}

		date = (TextView) dialogView.findViewById(R.id.add_operation_date);
		// The default date is today in the device time zone, written as dd/MM/yyyy; for example 5
		// March 2024 becomes "05/03/2024".
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		/* Display date with current day, month, year */
		String dayOfMonth, month, year;
		if (calendar.get(Calendar.DAY_OF_MONTH) <= 9) {
			dayOfMonth = "0" + calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			dayOfMonth = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
		}

		// Calendar.MONTH is zero-based, so 1 is added before padding: MONTH 2 becomes "03".
		if (calendar.get(Calendar.MONTH) + 1 <= 9) {
			month = "0" + (calendar.get(Calendar.MONTH) + 1);
		} else {
			month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
		}

		year = Integer.toString(calendar.get(Calendar.YEAR));
		date.setText(dayOfMonth + "/" + month + "/" + year);

		datePicker = (ImageView) dialogView.findViewById(R.id.add_operation_date_IV);

		datePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logger.info("Loading DatePickerFragment !");
				DatePickerFragment datePickerFragment = new DatePickerFragment();
				datePickerFragment.setContext(ctx);
				datePickerFragment.setListener(AddOperationDialogFragment.this);
				// Shown through the child fragment manager so the picker is tied to this dialog;
				// its positive click comes back through onPositiveClick.
				datePickerFragment.show(getChildFragmentManager(), DatePickerFragment.class.getCanonicalName());
			}
		});

	}

	private void initRecurrenceViews(View dialogView) {
		// The recurrence list and the select-all box are only wired for OPERATION, matching
		// setupTabHost, which adds the second tab only in that case. Otherwise recurrence_listView
		// and recurrenceAdapter stay null.
		if (operationType.equals(EOperationType.OPERATION)) {
			recurrence_listView = (ListView) dialogView.findViewById(R.id.addRecurrenceOperationDialogLV);
			recurrence_listView.setEmptyView(dialogView.findViewById(R.id.addRecurrenceOperationDialogLVEmpty));
			this.recurrenceAdapter = new RecurrenceOperationAdapter(ctx, Resources.getInstance(ctx).getRecurrenceDAO().getAllRecurrences(((MainActivity) ctx).getAccountId()));
			recurrenceAdapter.setCheckBoxVisibility(View.VISIBLE);
			recurrence_listView.setAdapter(recurrenceAdapter);

			final CheckBox selectAll = (CheckBox) dialogView.findViewById(R.id.addRecurrenceOperationDialogSelectAll);

			selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Only rows currently laid out are children of the ListView, so this loop
					// ticks the visible checkboxes; checkUncheckAll below updates the adapter so
					// rows scrolled in later show the same state.
					for (int i = 0; i < recurrence_listView.getChildCount(); ++i) {
						CheckBox cb = (CheckBox) recurrence_listView.getChildAt(i).findViewById(R.id.addRecurrenceListViewItemCB);
						cb.setChecked(isChecked);
						// Runs once per visible row; with an empty list the label is not switched,
						// although the adapter is still updated.
						selectAll.setText(getResources().getText(isChecked ? R.string.add_operation_unselect_all : R.string.add_operation_select_all));
					}
					recurrenceAdapter.checkUncheckAll(isChecked);

				}
			});
			selectAll.setVisibility(View.VISIBLE);
		}

	}

	private void setupTabHost(View dialogView) {
		tabHost = (TabHost) dialogView.findViewById(R.id.add_operation_dialog_tabHost);
		tabHost.setup();
		TabHost.TabSpec tabpage1 = tabHost.newTabSpec(TH_TAB1_TAG);
		tabpage1.setContent(R.id.add_operation_dialog_simple);
		tabpage1.setIndicator(getResources().getString(R.string.add_operation_dialog_simple_operation));
		tabHost.addTab(tabpage1);
		if (operationType.equals(EOperationType.OPERATION)) {
			TabHost.TabSpec tabpage2 = tabHost.newTabSpec(TH_TAB2_TAG);
			tabpage2.setContent(R.id.add_operation_dialog_recurrence);
			tabpage2.setIndicator(getResources().getString(R.string.add_operation_dialog_simple_recurrence));
			tabHost.addTab(tabpage2);
		}

		final TabWidget widget = tabHost.getTabWidget();
		// Only tabs whose indicator has a standard title TextView get the custom background; other
		// indicator layouts are left unchanged.
		for (int i = 0; i < widget.getChildCount(); i++) {

			View v = widget.getChildAt(i);

			TextView tv = (TextView) v.findViewById(android.R.id.title);
			if (tv == null) {
				continue;
			}

			v.setBackgroundResource(R.drawable.tab_indicator_ab_actionbarstyle);

		}
	}

	// Listener event IDialogFragmentListener implementation

	/*
	 * The date picker fragment has only one listener: this fragment
	 */
	@Override
	public void onPositiveClick(MyDialogFragment dialogFragment) {
		// The cast assumes this fragment is only registered as listener on a DatePickerFragment;
		// any other MyDialogFragment would throw ClassCastException.
		String retrievedDate = ((DatePickerFragment) dialogFragment).getDate();
		date.setText(retrievedDate);
		logger.info("Retrieved date from datePicker: " + retrievedDate);
	}

	@Override
	public void onNegativeClick(MyDialogFragment dialogFragment) {
		return;
	}

	@Override
	public void onNeutralClick(MyDialogFragment dialogFragment) {
		return;
	}

}
