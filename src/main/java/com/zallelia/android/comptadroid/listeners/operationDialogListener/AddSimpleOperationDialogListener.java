/*
 * Turns the add dialog's simple form into a new operation for the current month or a new
 * recurrence, depending on the dialog's operation type. Empty amount and label get defaults, and
 * an expense gets a minus sign before the text is parsed. An operation may also consume or refill
 * its chosen budget, which is saved and sent to the web service. Both kinds are inserted through
 * their DAO and sent to the web service only when family mode is on, and the activity's list is
 * refreshed at the end in every case.
 */
package com.zallelia.android.comptadroid.listeners.operationDialogListener;

import android.app.DialogFragment;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.api.tasks.budget.ApiBudgetUpdateTask;
import com.zallelia.android.comptadroid.api.tasks.operation.ApiOperationInsertTask;
import com.zallelia.android.comptadroid.api.tasks.recurrence.ApiRecurrenceInsertTask;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.fragment.operation.AddOperationDialogFragment;
import com.zallelia.android.comptadroid.interfaces.operation.IAddSimpleOperationDialogListener;
import com.zallelia.android.comptadroid.listeners.DialogFragmentListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Ajout d'un nouvelle simple opération. L'opération peux se déclenche depuis 
 * la fenêtre de l'ajout d'opération, soit en cliquant sur NEGATIF dans l'autre 
 * cas sur POSITIF.
 * 
 * 
 * Il y a un peu de formatage des données, ajout de montant par défaut pour eviter
 * des exception. Il y a aussi les budgets qui sont mis à jour.
 * 
 */
public class AddSimpleOperationDialogListener extends DialogFragmentListener implements IAddSimpleOperationDialogListener{

	
	@Override
	public void onAddSimpleOperationPositiveClick(DialogFragment dialog) {
		String libele = ((AddOperationDialogFragment)dialog).getSimpleLibele();
		String montant =((AddOperationDialogFragment)dialog).getSimpleMontant();
		boolean type =((AddOperationDialogFragment)dialog).getSimpleType();
		int checkNumber =((AddOperationDialogFragment)dialog).getBanckCheckNumber();
		int preleve = ((AddOperationDialogFragment)dialog).getSimplePreleve();
		
		EOperationType operationType = ((AddOperationDialogFragment)dialog).getOperationType();
		
		EPaymentMethod paymentMethod = ((AddOperationDialogFragment)dialog).getPaymentMethod();
		ECategoryType categoryType = ((AddOperationDialogFragment)dialog).getCategoryType();
		
		Budget budget = ((AddOperationDialogFragment)dialog).getBudget();
		
		String createdDate = ((AddOperationDialogFragment)dialog).getDate();
		
		// An empty amount becomes "0" so Float.parseFloat below does not throw.
		if(montant.equals(""))
			montant = "0";	
		
		if(libele.equals(""))
			libele = this.getContext().getResources().getString(R.string.add_operation_dialog_libele_default);
		
		
		// The sign is carried in the text: an expense of "12.5" becomes "-12.5" and parses to
		// -12.5f, while an income stays positive.
		if(!type){
			montant = "-"+montant;
		}
		
		// Si nous sommes sur le fragment OPERATION
		if(operationType.equals(EOperationType.OPERATION)){
			StandardOperation o = new StandardOperation(0L,this.getContext().getMonth(),libele,Float.parseFloat(montant),preleve);
			o.setPaymentMethod(paymentMethod);
			o.setCategoryType(categoryType);
			o.setCreated_ts(createdDate);
			
			// A budget is touched only when one is chosen and its id is not -1; the absolute
			// amount is used, so the expense above consumes 12.5 and an income of the same size
			// would refill 12.5.
			if(budget != null && budget.get_id() != -1L){
				float consuming = o.getAbsoluteMontant();				
			
				// The link is set before insert so the stored row keeps the budget id.
				o.setBudget_id(budget.get_id());
				if(type)
					budget.refill(consuming);
				else
					budget.consume(consuming);

				Resources.getInstance(this.getContext()).getBudgetDAO().update(budget);
				// Envoyer le mise à jour dans le web service.
				new ApiBudgetUpdateTask(getContext()).execute(budget);	
			}
			
			o.setAccount_id(this.getContext().getAccountId());
			o.setYear(Resources.getInstance(this.getContext()).getCurrent_year());
			o.setCheckNumber(checkNumber);
			
			// The instance returned by insert replaces o, and that instance is what gets sent to
			// the web service.
			o = Resources.getInstance(this.getContext()).getOperationDAO().insert(o);
			
			if(Resources.getInstance(this.getContext()).isFamilyModeEnabled()){
				List<StandardOperation> operationList = new ArrayList<StandardOperation>();
				operationList.add(o);
				
				new ApiOperationInsertTask(this.getContext()).execute(operationList);
			}
			
		}
		
		// Si nous sommes sur le fragment RECCURENCE
		else if(operationType.equals(EOperationType.RECCURENCE)){
			// A recurrence keeps only label, signed amount, payment method, category and account;
			// preleve is 0, and it gets no date, budget or check number.
			RecurrenceOperation r = new RecurrenceOperation(0L, libele,Float.parseFloat(montant),0);
			r.setPaymentMethod(paymentMethod);
			r.setCategoryType(categoryType);
			r.setAccount_id(this.getContext().getAccountId());

			r = Resources.getInstance(this.getContext()).getRecurrenceDAO().insert(r);
			
			if(Resources.getInstance(this.getContext()).isFamilyModeEnabled()){
				List<RecurrenceOperation> recurrenceOperationList = new ArrayList<RecurrenceOperation>();
				recurrenceOperationList.add(r);
				new ApiRecurrenceInsertTask(this.getContext()).execute(recurrenceOperationList);
			}
		}							
		
		// Runs for every operation type, including types that matched neither branch and so stored
		// nothing.
		this.getContext().notifyAdapterDatasetHasChanged();
	}

	@Override
	public void onAddSimpleOperationNegativeClick(DialogFragment dialog) {
		
	}

}
