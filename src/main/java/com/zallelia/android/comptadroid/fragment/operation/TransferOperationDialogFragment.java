/*
 * Guides the user through a transfer between two of their accounts in fixed steps: first the
 * source account, then the destination, then the label, amount and category. The hint text changes
 * at each step. Each account spinner starts on a placeholder entry, and picking a real account
 * locks that spinner and reveals the next part of the form. The choices live in fields that the
 * listener reads back through fromAccount, toAccount, getLibele, getAmount and getCategoryType
 * when the positive button is pressed. The context and listener are held by MyDialogFragment;
 * onAttach sets them itself when the system recreates the fragment.
 */
package com.zallelia.android.comptadroid.fragment.operation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.adapter.spinner.CategorySpinnerAdapter;
import com.zallelia.android.comptadroid.adapter.spinner.TransferAccountSpinnerAdapter;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.fragment.MyDialogFragment;
import com.zallelia.android.comptadroid.listeners.operationDialogListener.TransferOperationDialogListener;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.singletons.Resources;
import com.zallelia.android.comptadroid.sorting.comparators.CategoryTypeComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;

public class TransferOperationDialogFragment extends MyDialogFragment {

    /** Liste contenant les informations des comptes de l'utilisateur **/
    private ArrayList<Account> accountList;
    /** Adapter permettant de gérer les comptes dans le spinner du compte source */
    private TransferAccountSpinnerAdapter fromAccountSpinnerAdapter;
    /**
     * Source account picker. It is disabled once a real account is chosen, so the source cannot
     * change after it has been removed from accountList.
     */
    private Spinner fromAccountSpinner;
    /** Adapter permettant de gérer les comptes dans le spinner du compte destination */
    private TransferAccountSpinnerAdapter toAccountSpinnerAdapter;
    /**
     * Destination picker. It only gets an adapter, and is only made visible, once a source account
     * has been picked.
     */
    private Spinner toAccountSpinner;
    private EditText operationLibele;
    private EditText operationAmount;
    /** Layout permettant de gérer la category d'opération pour le transfer */
    private LinearLayout categoryLayout;
    /** adatpter permettant de gérer le spinner des catégories */
    private CategorySpinnerAdapter categorySpinnerAdapter;
    private Spinner categorySpinner;

    /**
     * Shows which step the user is on: transfer_hint_1 at first, transfer_hint_2 after the source
     * is chosen, and transfer_hint_3 after the destination is chosen.
     */
    private TextView hintTextView;

    /**
     * Stays null until a real source account is selected; the placeholder at position 0 never sets
     * it.
     */
    private Account fromAccount = null;
    private Account toAccount = null;
    /**
     * Stays NONE until the category spinner reports a selection.
     */
    private ECategoryType categoryType = ECategoryType.NONE;


    public TransferOperationDialogFragment() {}

    /**
     * Both account getters return null if the user confirms before picking that account.
     */
    public Account fromAccount() {return fromAccount;}
    public Account toAccount() {return toAccount;}
    /**
     * Returns the text as typed; the amount is not parsed or checked here.
     */
    public String getLibele() {return operationLibele.getText().toString();}
    public String getAmount() {return operationAmount.getText().toString();}
    public ECategoryType getCategoryType() {return categoryType;}


    /**
     * A null context means the system is recreating the fragment without the caller's setup, so
     * the activity and a fresh TransferOperationDialogListener are installed before super.onAttach
     * runs.
     */
    @Override
    public void onAttach(Activity activity) {
        // Rebuilt by the system (rotation), the fragment was given no context nor listener: it
        // takes its activity and a new listener
        if (getContext() == null) {
            setContext(activity);
            setListener(new TransferOperationDialogListener());
        }
        super.onAttach(activity);
    }

    // Use the Builder class for convenient dialog construction
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.transfer_operation_layout, null);

        initViews(view);

        // set le context
        ((TransferOperationDialogListener) getListener()).setContext(getContext());

        // The listener gets its context before the buttons are wired. Both buttons forward this
        // fragment to the listener, the positive one to onPositiveClick and the negative one to
        // onNegativeClick.
        builder.setView(view)
                .setPositiveButton(getContext().getResources().getString(R.string.fragment_button_transfer), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getListener().onPositiveClick(TransferOperationDialogFragment.this);
                    }
                })
                .setNegativeButton(getContext().getResources().getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getListener().onNegativeClick(TransferOperationDialogFragment.this);
                    }
                });
        return builder.create();
    }

    private void initViews(View view) {
        fromAccountSpinner = (Spinner) view.findViewById(R.id.transfer_operation_spinner_from_account);
        toAccountSpinner = (Spinner) view.findViewById(R.id.transfer_operation_spinner_to_account);
        operationLibele = (EditText) view.findViewById(R.id.transfer_operation_name);
        operationAmount = (EditText) view.findViewById(R.id.transfer_operation_amount);
        categorySpinner = (Spinner) view.findViewById(R.id.transfer_operation_spinner_category);
        categoryLayout = (LinearLayout) view.findViewById(R.id.transfer_operation_category_layout);
        hintTextView = (TextView) view.findViewById(R.id.transfer_operation_hint_text);

        hintTextView.setText(getContext().getResources().getString(R.string.transfer_hint_1));

        // SPINNER ACCOUNT
        // MAJ des accounts dans les spinners
        accountList = Resources.getInstance(getContext()).getAccountDAO().getAllAccounts();
        // The placeholder has id -1 and sits at index 0 of both spinners. Position 0 therefore
        // means no account is chosen, which is why both selection listeners ignore it.
        accountList.add(0, new Account(-1L, getContext().getResources().getString(R.string.transfer_select_account)));
        // The source spinner holds its own copy: removing the chosen source from accountList
        // changes only what the destination spinner shows.
        fromAccountSpinnerAdapter = new TransferAccountSpinnerAdapter(getContext(), new ArrayList<Account>(accountList));
        toAccountSpinnerAdapter = new TransferAccountSpinnerAdapter(getContext(), accountList);


        fromAccountSpinner.setAdapter(fromAccountSpinnerAdapter);
        fromAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: with [placeholder, A, B, C], selecting A at position 1 builds the
                // destination adapter on accountList, sets fromAccount to A and removes A, which
                // leaves [placeholder, B, C] in accountList. The source spinner is then disabled,
                // so the user cannot pick a source a second time.
                if(position > 0) {
                    toAccountSpinnerAdapter = new TransferAccountSpinnerAdapter(getContext(), accountList);
                    toAccountSpinner.setAdapter(toAccountSpinnerAdapter);

                    fromAccountSpinner.setEnabled(false);

                    fromAccount = fromAccountSpinnerAdapter.getItem(position);
                    // le compte source ne peut pas être choisi comme compte destination
                    accountList.remove(fromAccount);
                    toAccountSpinner.setVisibility(View.VISIBLE);

                    hintTextView.setText(getContext().getResources().getString(R.string.transfer_hint_2));
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        toAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A real destination locks this spinner, then reveals the label, amount and
                // category inputs and puts focus on the label so the user can type straight away.
                if(position>0) {
                    toAccountSpinner.setEnabled(false);
                    // Reads from toAccountSpinnerAdapter, the adapter installed when the source
                    // was chosen, so the position matches the list the user saw.
                    toAccount = toAccountSpinnerAdapter.getItem(position);

                    operationLibele.setVisibility(View.VISIBLE);
                    operationLibele.requestFocus();
                    operationAmount.setVisibility(View.VISIBLE);
                    categoryLayout.setVisibility(View.VISIBLE);

                    hintTextView.setText(getContext().getResources().getString(R.string.transfer_hint_3));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // SPINNER CATEGORY
        ArrayList<ECategoryType> categories =  new ArrayList<>(EnumSet.allOf(ECategoryType.class));

        // on retire NONE
        categories.remove(ECategoryType.NONE);

        // Every ECategoryType except NONE is offered, ordered by the name comparator built from
        // the context.
        Comparator<ECategoryType> comparator =  new CategoryTypeComparators(getContext()).getCategoryTypeNameComparator();
        Collections.sort(categories, comparator);

        // MAJ des categories dans le spinner
        categorySpinnerAdapter = new CategorySpinnerAdapter(getContext(), categories);
        categorySpinner.setAdapter(categorySpinnerAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                categoryType = categorySpinnerAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }
}
