package com.zallelia.android.comptadroid.fragment.operation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.adapter.spinner.BudgetSpinnerAdapter;
import com.zallelia.android.comptadroid.adapter.spinner.CategorySpinnerAdapter;
import com.zallelia.android.comptadroid.adapter.spinner.PaymentMethodSpinnerAdapter;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.interfaces.operation.IEditOperationDialogListener;
import com.zallelia.android.comptadroid.listeners.operationDialogListener.EditOperationDialogListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.Operation;
import com.zallelia.android.comptadroid.singletons.Resources;
import com.zallelia.android.comptadroid.sorting.comparators.CategoryTypeComparators;
import com.zallelia.android.comptadroid.sorting.comparators.PaymentMethodComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;

/**
 * Fragment qui permet de presenter une boite de dialogue pour l'edition d'une operation
 */
public class EditOperationDialogFragment extends DialogFragment {

    /** long representant l'ID de l'operation */
    private long id;
    /** String representant le libele de l'operation */
    private String pLibele;
    /** String representant le montant de l'operation */
    private String pMontant;
    /** boolean qui vaudra true si l'operation etait une reccurence sinon false */
    private boolean pType;
    /** int vaut 1 si l'operation etait preleve et vaut 0 sinon */
    private int ppreleve;
    /** Layout representant le libele de l'operation */
    private EditText libele;
    /** Layout representant le montant de l'operation */
    private EditText montant;
    /** Layout representant le type de l'operation (reccurence = true ou pas = false) */
    private Switch type;
    /** Layout representant le preleve de l'operation */
    private Switch preleve;
    /** Layout representant le spinner des payment method */
    private Spinner payment_method_spinner = null;
    /** Layout representant le spinner des categories d'operations */
    private Spinner category = null;
    /** Layout representant le Spinner contenant le nom des budgets du mois pour changer de budget */
    private Spinner budget_spinner = null;
    /** Layout caché sauf dans le cas d'un paiement par chèque, representant le numéro de chèque */
    private LinearLayout checkNumberLayout = null;
    /** Layout representant le numero de chéque */
    private EditText checkNumber = null;
    /** EOperationType, contient le type de l'opération.
     * Vaut NONE à l'initialisation ; il est fixé via setOperationType avant l'affichage de la
     * boite de dialogue. Dans le cas d'une reccurence, le choix du budget est masqué. */
    private EOperationType operationType = EOperationType.NONE;
    /** spinnerAdapter contient la liste de payment methods pour les présenter dans un Spinner */
    private PaymentMethodSpinnerAdapter spinnerAdapter = null;
    /** categoryAdapter contient la liste des categories pour les présenter dans un Spinner */
    private CategorySpinnerAdapter categoryAdapter = null;
    /** budgetSpinnerAdapter contient la liste de budget pour les présenter dans un Spinner */
    private BudgetSpinnerAdapter budgetSpinnerAdapter = null;

    /** payment method selectionné dans le spinner */
    private EPaymentMethod paymentMethod = EPaymentMethod.NONE;
    /** category type selectionné dans le spinner */
    private ECategoryType categoryType = ECategoryType.NONE;
    /** budget selectionné dans le spinner */
    private Budget budget = null;
    /** Opération que l'on veux modifier passé en parametre à ce fragment */
    private Operation operation;
    /** Le context */
    private Context ctx;
    /** Listener permettant d'appliquer des fonctions lorsque l'on clique par exemple sur le bouton OUI de la boite de dialogue */
    private IEditOperationDialogListener mListener;

    /**
     * @return Retourne un String representant le libele de l'operation
     */
    public String getLibele() {return libele.getText().toString();}

    /**
     * @return Retourne un String representant le montant de l'operation
     */
    public String getMontant() {return montant.getText().toString();}

    /**
     * @return Retourne un Boolean representant si l'operation est une reccurence
     */
    public boolean getType() {return type.isChecked();}

    /**
     * @return Retourne un Integer de l'etat du preleve
     */
    public int getPreleve() {
        // Maps the switch to the 1/0 encoding used by ppreleve and Operation.getPreleve.
        if(preleve.isChecked()) return 1;
        else return 0;
    }

    /**
     * @return l'id de l'opération
     */
    public long getOperationId() {return id;}

    /**
     * @return payment method selectionné
     */
    public EPaymentMethod getPaymentMethod(){
        return this.paymentMethod;
    }

    /**
     * @return category type selectionné
     */
    public ECategoryType getCategoryType(){
        return this.categoryType;
    }

    /**
     * @return l'opération modifiée
     */
    public Operation getOperation() { return operation; }

    /**
     * ctx is used for resources, adapters and the budget query. It is also cast to MainActivity,
     * so it must be that activity unless the operation is a recurrence.
     */
    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * @param operation, l'opération à modifier
     */
    public void setOperation(Operation operation) { this.operation = operation; }

    /**
     * @return le numéro de chèque saisi si le payment method est un chèque (0 si vide), sinon 0
     */
    public int getBanckCheckNumber() {
        // Stays 0 for every payment method other than BANK_CHECK, whatever the hidden field holds.
        int number = 0;
        if(paymentMethod.equals(EPaymentMethod.BANK_CHECK)) {
            String tmpString = checkNumber.getText().toString();
            // An empty field counts as check number 0 rather than being parsed.
            if(tmpString.isEmpty()){
                tmpString = "0";
            }
            number = Integer.parseInt(tmpString);
        }
        return number;
    }

    @Override
    public void onAttach(Activity activity) {
        // The listener is built here rather than taken from the activity, so any activity can host
        // this dialog.
        super.onAttach(activity);
        // Rebuilt by the system (rotation), the fragment was given no context: it takes its activity
        if (ctx == null) {
            ctx = activity;
        }
        try {
            // Instantiate the listener that handles the dialog events
            mListener = new EditOperationDialogListener();

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement EditOperationDialogListener");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("operationType", operationType);
        outState.putLong("operationId", operation.getId());
    }

    // Use the Builder class for convenient dialog construction
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt by the system (rotation), the fragment reads its operation type and operation again
        if (savedInstanceState != null) {
            operationType = (EOperationType) savedInstanceState.getSerializable("operationType");
            Long operationId = savedInstanceState.getLong("operationId");
            operation = operationType.equals(EOperationType.RECCURENCE) ? Resources.getInstance(ctx).getRecurrenceDAO().getRecurrenceById(operationId)
                    : Resources.getInstance(ctx).getOperationDAO().getOperationByID(operationId);
        }
        // Builds the view, fills the spinners, then loads the operation's values into the widgets;
        // operation must not be null.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.edit_operation_dialog_layout, null);

        libele = (EditText)	view.findViewById(R.id.edit_operation_dialog_libele);
        montant = (EditText) view.findViewById(R.id.edit_operation_dialog_montant);
        type = (Switch)	view.findViewById(R.id.edit_operation_dialog_type);
        preleve = (Switch) view.findViewById(R.id.edit_operation_dialog_preleve);

        payment_method_spinner = (Spinner) view.findViewById(R.id.edit_operation_payment_method);
        category = (Spinner) view.findViewById(R.id.edit_operation_category);

        checkNumberLayout = (LinearLayout) view.findViewById(R.id.edit_operation_check_number_layout);
        checkNumber = (EditText) view.findViewById(R.id.edit_operation_check_number);

        // Every payment method except NONE, sorted by display name. The selection index below is
        // looked up in this same sorted list.
        ArrayList<EPaymentMethod> paymentMethods = new ArrayList<>(EnumSet.allOf(EPaymentMethod.class));

        // on retire NONE
        paymentMethods.remove(EPaymentMethod.NONE);

        Comparator<EPaymentMethod> pmComparator = new PaymentMethodComparators(ctx).getPaymentMethodNameComparator();
        Collections.sort(paymentMethods, pmComparator);

        // MAJ des paymentMethod présentées dans le spinner
        spinnerAdapter = new PaymentMethodSpinnerAdapter(ctx, paymentMethods);
        payment_method_spinner.setAdapter(spinnerAdapter);
        // Registered before setSelection, so the initial selection also updates paymentMethod and
        // the check number visibility.
        payment_method_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                paymentMethod = spinnerAdapter.getItem(position);
                // The check number row is shown only while BANK_CHECK is selected.
                if(spinnerAdapter.getItem(position).equals(EPaymentMethod.BANK_CHECK)) {
                    checkNumberLayout.setVisibility(View.VISIBLE);
                } else {
                    checkNumberLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                paymentMethod = EPaymentMethod.NONE;
            }
        });
        // Preselects the operation's current payment method.
        payment_method_spinner.setSelection(paymentMethods.indexOf(operation.getPaymentMethod()));

        // Same scheme as the payment methods: NONE is removed, the list is sorted by name, and the
        // current category is preselected.
        ArrayList<ECategoryType> categories =  new ArrayList<>(EnumSet.allOf(ECategoryType.class));

        // on retire NONE
        categories.remove(ECategoryType.NONE);

        Comparator<ECategoryType> comparator =  new CategoryTypeComparators(ctx).getCategoryTypeNameComparator();
        Collections.sort(categories, comparator);

        // MAJ des categories dans le spinner
        categoryAdapter = new CategorySpinnerAdapter(ctx, categories);
        category.setAdapter(categoryAdapter);
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                categoryType = categoryAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                categoryType = ECategoryType.NONE;
            }
        });
        category.setSelection(categories.indexOf(operation.getCategoryType()));

        // The budget row is hidden for recurrences. Otherwise it lists the current month's budgets
        // for the current account.
        budget_spinner = (Spinner) view.findViewById(R.id.edit_operation_budget);
        // Changement du budget lié à une opération sauf dans le cas d'une reccurence
        if (!operationType.equals(EOperationType.RECCURENCE)) {
            // Remplissage du spinner des budgets possibles
            int month = ((MainActivity)ctx).getMonth();

            ArrayList<Budget> budgets = new ArrayList<>();
            // The first entry is a "no budget" placeholder with id -1, so an operation without a
            // budget can be matched or chosen.
            budgets.add(new Budget(-1L, ctx.getResources().getString(R.string.operation_budget_spinner_no_budget), month, 0f, 0f));
            // Remplissage de la liste des budgets depuis la base de données
            budgets.addAll(Resources.getInstance(ctx).getBudgetDAO().getAllBudgetForMonth(month, ((MainActivity)ctx).getAccountId()));
            // Affichage ou non du spinner si il y a ou pas des budgets
            if (budgets.size() != 1) {
                budgetSpinnerAdapter = new BudgetSpinnerAdapter(ctx, budgets);
                budget_spinner.setAdapter(budgetSpinnerAdapter);
                budget_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        budget = budgetSpinnerAdapter.getItem(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                // sélection sur le spinner de l'index associé au budget présent dans l'operation
                for (int i = 0; i < budgets.size(); i++) {
                    // Selects the entry whose id equals the operation's budget_id. An operation
                    // whose budget_id is -1 matches the placeholder.
                    if (operation.getBudget_id() == budgets.get(i).get_id()) {
                        budget_spinner.setSelection(i);
                        break;
                    }
                }
            } else {
                budget_spinner.setVisibility(View.GONE);
                view.findViewById(R.id.edit_operation_budget_TV).setVisibility(View.GONE);
            }
        } else {
            budget_spinner.setVisibility(View.GONE);
            view.findViewById(R.id.edit_operation_budget_TV).setVisibility(View.GONE);
        }

        // On execute cette fonction pour la construction de la vue
        id = operation.getId();
        // The original values are kept in fields and then pushed into the widgets. The getters
        // read back the widgets, not these fields.
        pLibele = operation.getLibele();
        // The absolute amount is shown, so the field never holds a sign.
        pMontant = ""+operation.getAbsoluteMontant();
        pType = operation.getType();
        ppreleve = operation.getPreleve();

        libele.setText(pLibele); // chargement dans la présentation des composants du modèle
        montant.setText(pMontant); // chargement dans la présentation des composants du modèle
        type.setChecked(pType);	// chargement dans la présentation des composants du modèle
        // Checked only when the stored value is exactly 1.
        preleve.setChecked(ppreleve == 1);	// chargement dans la présentation des composants du modèle

        checkNumber.setText(Integer.toString(operation.getCheckNumber())); // chargement dans la présentation des composants du modèle

        ((EditOperationDialogListener)mListener).setContext(ctx);

        builder.setView(view)
                .setPositiveButton(ctx.getResources().getString(R.string.fragment_button_edit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener receives the fragment itself and reads the edited values
                        // through its getters.
                        mListener.onEditOperationPositiveClick(EditOperationDialogFragment.this);
                    }
                })
                .setNegativeButton(ctx.getResources().getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditOperationDialogFragment.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }

    /** Fonction permettant de set le type de l'opération afin d'afficher que ce que l'on veut */
    public void setOperationType(EOperationType type) {
        this.operationType = type;
    }

    /** Fonction permettant d'obtenir le type de l'opération */
    public EOperationType getOperationType() {
        return this.operationType;
    }

    /** @return budget */
    public Budget getBudget() {
        return this.budget;
    }
}
