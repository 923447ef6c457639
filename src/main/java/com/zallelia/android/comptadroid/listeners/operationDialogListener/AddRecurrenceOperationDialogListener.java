package com.zallelia.android.comptadroid.listeners.operationDialogListener;

import android.app.DialogFragment;
import android.content.Context;

import com.zallelia.android.comptadroid.DAO.OperationDAO;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.api.tasks.operation.ApiOperationInsertTask;
import com.zallelia.android.comptadroid.fragment.operation.AddOperationDialogFragment;
import com.zallelia.android.comptadroid.interfaces.operation.IAddRecurrenceOperationDialogListener;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Ajout de récurrence. 
 * 
 * Controller si des récurrences ont été cocher. Si c'est le casnous les 
 * enregistront dans la base et les envoyons dans la liste des StandardOperation 
 * pour pouvoir les envoyer dans le webService.
 * 
 *
 */
public class AddRecurrenceOperationDialogListener implements IAddRecurrenceOperationDialogListener{

	private Context ctx;
	private Logger logger = null;
	
	
	/**
	 * Permet d'afficher l'alertDialog en lui insérant le contexte.
	 *
	 * @param c					Context demander
	 */
	public void setCtx(Context c){
		this.ctx = c;
		logger = new Logger(ctx,AddRecurrenceOperationDialogListener.class);
	}
	
	/**
	 * Ajout des récurrences selectionner comme opérations du mois courant.
	 */
	@Override
	public void onRecurrenceAddOperationPositiveClick(DialogFragment dialog) {
		MainActivity mactx = (MainActivity) ctx;
		List<StandardOperation> operationList = null;
		
		AddOperationDialogFragment fragment = (AddOperationDialogFragment) dialog;
		OperationDAO oDAO = Resources.getInstance(ctx).getOperationDAO();
		
		operationList = new ArrayList<StandardOperation>();
		String libele;
		float fMontant;
		
		
		//itération de chaque récurrence dans la liste 
		for (RecurrenceOperation r : fragment.getRecurrenceAdapter().getSelectedRecurrence()) {
			libele = r.getLibele();
			// The recurrence's signed amount, cents included. The operation is created with id 0 and
			// preleve 0, so every added recurrence starts out not debited.
			fMontant = r.getMontantAsFloat();
			
			StandardOperation o = new StandardOperation(0L,mactx.getMonth(),libele,fMontant,0);
			o.setPaymentMethod(r.getPaymentMethod());
			o.setCategoryType(r.getCategoryType());
			o.setAccount_id(mactx.getAccountId());
			o = oDAO.insert(o);
			operationList.add(o);
		}
				
		logger.debug("Operation list size <"+operationList.size()+">");
		
		// Si pas de récurrence selectionner on ne lance pas la tache
		if(!operationList.isEmpty()){
			new ApiOperationInsertTask(mactx).execute(operationList);
		}
				
		mactx.notifyAdapterDatasetHasChanged();
	}
	
	@Override
	public void onRecurrenceAddOperationNegativeClick(DialogFragment dialog) {
			
	}
}
