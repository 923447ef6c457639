/*
 * Applies an edit made in the operation dialog to an existing operation or recurrence. The
 * positive click turns the entered text into a signed amount and moves the activity's running
 * total by the difference. It takes the old effect off the stored budget, copies the new values
 * onto the same object and puts the new effect on the budget it now points to. The result is saved
 * and sent through the DAO and task matching the operation type, then the selection is cleared.
 */
package com.zallelia.android.comptadroid.listeners.operationDialogListener;

import android.app.DialogFragment;

import com.zallelia.android.comptadroid.api.tasks.budget.ApiBudgetUpdateTask;
import com.zallelia.android.comptadroid.api.tasks.operation.ApiOperationUpdateTask;
import com.zallelia.android.comptadroid.api.tasks.recurrence.ApiRecurrenceUpdateTask;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.fragment.operation.EditOperationDialogFragment;
import com.zallelia.android.comptadroid.interfaces.operation.IEditOperationDialogListener;
import com.zallelia.android.comptadroid.listeners.DialogFragmentListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.Operation;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

public class EditOperationDialogListener extends DialogFragmentListener implements IEditOperationDialogListener{

	@Override
	public void onEditOperationPositiveClick(DialogFragment dialog) {
		String libele = ((EditOperationDialogFragment)dialog).getLibele();
		String montant =((EditOperationDialogFragment)dialog).getMontant();
		boolean type =((EditOperationDialogFragment)dialog).getType();
		int preleve = ((EditOperationDialogFragment)dialog).getPreleve();
		
		EOperationType operationType = ((EditOperationDialogFragment)dialog).getOperationType();
		
		EPaymentMethod paymentMethod = ((EditOperationDialogFragment)dialog).getPaymentMethod();
		ECategoryType categoryType = ((EditOperationDialogFragment)dialog).getCategoryType();
		
		Operation operation = ((EditOperationDialogFragment)dialog).getOperation();
		Budget budget = ((EditOperationDialogFragment)dialog).getBudget();
		
		int checkNumber =((EditOperationDialogFragment) dialog).getBanckCheckNumber();
		
		// An empty amount counts as 0, as in the add dialog, so parseFloat does not throw.
		if(montant.equals(""))
			montant = "0";
		
		// Si pas de type, format négatif >> dépense
		float fMontant = 0;
		if(!type){
			fMontant = -Float.parseFloat(montant);
		}
		else{
			fMontant = Float.parseFloat(montant);
		}
		
		
		// Read before the new amount is set, so the total and the budget reversal below both see
		// the value the operation had when the dialog opened.
		float oldMontant = operation.getMontantAsFloat();
		// The total moves by the difference only: an expense edited from -20 to -35 gives total -
		// (-20) + (-35), that is 15 lower.
		this.getContext().setTotal(this.getContext().getTotal() - oldMontant + fMontant);
		
		// Clean budget
		Budget oldBudget = Resources.getInstance(this.getContext()).getBudgetDAO().getBudgetByID(operation.getBudget_id());
		// The old effect on the stored budget is reversed first: an income is consumed back and an
		// expense refilled. This must happen before operation takes its new amount and type.
		if(oldBudget != null && oldBudget.get_id() != -1L){
			
			if(operation.getType())
				oldBudget.consume(operation.getAbsoluteMontant());
			else
				oldBudget.refill(operation.getAbsoluteMontant());

			Resources.getInstance(this.getContext()).getBudgetDAO().update(oldBudget);
			// Envoyer le mise à jour dans le web service.
			new ApiBudgetUpdateTask(getContext()).execute(oldBudget);	
		}
		
		operation.setLibele(libele);
		operation.setMontant(fMontant);
		operation.setPreleve(preleve);
		
		operation.setPaymentMethod(paymentMethod);
		operation.setCategoryType(categoryType);
		// With no budget chosen in the dialog the link becomes -1, which the check below treats as
		// no budget.
		operation.setBudget_id((budget == null)?-1L:budget.get_id());
		
		
		operation.setYear(Resources.getInstance(this.getContext()).getCurrent_year());
		operation.setCheckNumber(checkNumber);
		// Mis à jour du budget
		budget = Resources.getInstance(this.getContext()).getBudgetDAO().getBudgetByID(operation.getBudget_id());
		// The budget is loaded again by id after oldBudget was saved, and type and amount are read
		// after setMontant, so the new value applies: if the same budget keeps an expense edited
		// from 20 to 35, it is refilled by 20 above and consumed by 35 here, 15 more in all.
		if(budget != null && budget.get_id() != -1L){
			
			if(operation.getType())
				budget.refill(operation.getAbsoluteMontant());
			else
				budget.consume(operation.getAbsoluteMontant());

			Resources.getInstance(this.getContext()).getBudgetDAO().update(budget);
			// Envoyer le mise à jour dans le web service.
			new ApiBudgetUpdateTask(this.getContext()).execute(budget);	
		}
		
		
		// The dialog's operation type picks the DAO, the API task and the cast to
		// StandardOperation or RecurrenceOperation.
		if(operationType.equals(EOperationType.OPERATION)){
			// A guid of -1 on the object is replaced by the one stored for the same id, so the
			// update sent to the web service carries it.
			if(operation.getGuid() == -1L){
				operation.setGuid(Resources.getInstance(this.getContext()).getOperationDAO().getOperationByID(operation.getId()).getGuid());
			}
			Resources.getInstance(this.getContext()).getOperationDAO().update((StandardOperation)operation);
			// The web service update runs on every edit, with no family mode check as in adding.
			new ApiOperationUpdateTask(this.getContext()).execute((StandardOperation)operation);
		}
		else if(operationType.equals(EOperationType.RECCURENCE)){
			if(operation.getGuid() == -1L){
				operation.setGuid(Resources.getInstance(this.getContext()).getRecurrenceDAO().getRecurrenceById(operation.getId()).getGuid());
			}
			Resources.getInstance(this.getContext()).getRecurrenceDAO().update((RecurrenceOperation)operation);
			new ApiRecurrenceUpdateTask(this.getContext()).execute((RecurrenceOperation)operation);
		}						
		
		// Remise à zéro des elements selectionner
		this.getContext().setSelectedOperation(null);
		this.getContext().selectOperationOnLongClick(-1);
		
		this.getContext().notifyAdapterDatasetHasChanged();
		
	}

	@Override
	public void onEditOperationNegativeClick(DialogFragment dialog) {
		
	}
	
}
