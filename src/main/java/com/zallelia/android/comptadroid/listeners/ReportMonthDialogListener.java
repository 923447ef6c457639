/*
 * Carries a month's balance over to the next month when the report-month dialog is confirmed. The
 * positive handler sums every operation of the chosen month and account from OperationDAO, then
 * builds two bank-transfer operations: one cancelling that total in the chosen month and one
 * adding it to the following month, rolling the last month into the first month of the next year.
 * Both are inserted locally, the screen's adapter is told the data changed, and the same pair is
 * sent through ApiOperationInsertTask. The negative and neutral buttons do nothing.
 */
package com.zallelia.android.comptadroid.listeners;

import com.zallelia.android.comptadroid.DAO.OperationDAO;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.api.tasks.operation.ApiOperationInsertTask;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.fragment.ReportMonthDialogFragment;
import com.zallelia.android.comptadroid.interfaces.IDialogFragmentListener;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.List;

public class ReportMonthDialogListener extends DialogFragmentListener
		implements IDialogFragmentListener {

	private Logger logger = new Logger(null, ReportMonthDialogFragment.class);

	@Override
	public void onPositiveClick(MyDialogFragment dialogFragment) {
		int monthToPospone = ((ReportMonthDialogFragment) dialogFragment)
				.getMonthToPostpone();
		// With months numbered 0 to 11, month 11 gives (11 + 1) % 12 = 0 and the next step bumps
		// the year; month 4 gives 5 in the same year.
		int futureMonth = (monthToPospone + 1) % 12;
		// The source year is the one currently selected in Resources, not a value read from the
		// dialog.
		int year = Resources.getInstance(getContext()).getCurrent_year();
		int futurYear;
		if (futureMonth == 0) {
			futurYear = year + 1;
		} else {
			futurYear = year;
		}

		long accountID = ((ReportMonthDialogFragment) dialogFragment)
				.getAccountID();
		String operationName = getContext().getString(
				R.string.action_next_month_operation_libele_current)
				+ " ("
				+ Utils.Month.monthNumberToString(getContext(), monthToPospone)
				+ ")";
		String operationNameNext = getContext().getString(
				R.string.action_next_month_operation_libele_next)
				+ " ("
				+ Utils.Month.monthNumberToString(getContext(), monthToPospone)
				+ ")";

		// -1 marks an unset account; in that case only an error is logged and nothing is inserted
		// or sent.
		if (accountID == -1) {
			logger.error("Account ID is not set. Impossible to postpone month !");
		} else {

			float amount = 0f;

			List<StandardOperation> operations = Resources.getInstance(
					getContext()).getOperationDAO()
					.getAllOperationForMonth(monthToPospone, accountID);

			// Example: operations of 100, -30 and -20 sum to 50, so -50 is booked in the chosen
			// month and +50 in the next one.
			for (int i = 0; i < operations.size(); i++) {
				amount += operations.get(i).getMontantAsFloat();
			}
			// The fetched list is emptied and reused so that it ends up holding only the two new
			// operations, which are then both inserted locally and uploaded.
			operations.clear();
			amount = Utils.roundFloat(amount);
			logger.debug("About to postpone <"
					+ amount
					+ ">"
					+ Resources.getInstance(getContext()).getCurrency()
					+ " from month <"
					+ Utils.Month.monthNumberToString(getContext(),
							monthToPospone) + "/" + year + "> to <"
					+ Utils.Month.monthNumberToString(getContext(), futureMonth)
					+ "/" + futurYear + ">");

			// The month balance is cancelled in the current month and carried into the next one
			StandardOperation monthToPostponeOperation = new StandardOperation(
					-1, monthToPospone, operationName, -amount, 1);
			// The cancelling entry keeps the source year while the carried entry below uses
			// futurYear, so a carry from the last month lands in the new year.
			monthToPostponeOperation.setYear(year);
			monthToPostponeOperation.setPaymentMethod(EPaymentMethod.BANK_TRANSFER);
			monthToPostponeOperation.setBudget_id(-1);
			monthToPostponeOperation.setAccount_id(accountID);
            monthToPostponeOperation.setCategoryType(ECategoryType.TAXE);

			StandardOperation postponedOperation = new StandardOperation(-1,
					futureMonth, operationNameNext, amount, 1);
			postponedOperation.setYear(futurYear);
			postponedOperation.setPaymentMethod(EPaymentMethod.BANK_TRANSFER);
			postponedOperation.setBudget_id(-1);
			postponedOperation.setAccount_id(accountID);
            postponedOperation.setCategoryType(ECategoryType.REVENUE);

			operations.add(monthToPostponeOperation);
			operations.add(postponedOperation);

			OperationDAO dao = Resources.getInstance(getContext())
					.getOperationDAO();
			for (StandardOperation o : operations) {
				dao.insert(o);
			}

			// The adapter is notified after the local inserts and before the API task is started,
			// so the list reflects the new rows first.
			getContext().notifyAdapterDatasetHasChanged();
			new ApiOperationInsertTask(getContext())
					.execute(operations);
		}
	}

	@Override
	public void onNegativeClick(MyDialogFragment dialogFragment) {

	}

	@Override
	public void onNeutralClick(MyDialogFragment dialogFragment) {

	}

}
