/*
 * Asks the user to confirm deleting one operation, with its label quoted in the message. The
 * caller sets the context, the operation and the label before showing the dialog. On a positive
 * click the fragment hands itself to a RemoveOperationDialogListener, which can read those values
 * back through getOperation and getLibele. When the system rebuilds the fragment, the label, the
 * operation id and a recurrence flag pass through the saved Bundle, and the operation is reloaded
 * from the matching DAO.
 */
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
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.interfaces.operation.IRemoveOperationDialogListener;
import com.zallelia.android.comptadroid.listeners.operationDialogListener.RemoveOperationDialogListener;
import com.zallelia.android.comptadroid.model.Operation;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

public class RemoveOperationDialogFragment extends DialogFragment {

    /** Libele de l'operation passé en parametre */
    private String libele;
    /** Contexte **/
    private Context ctx;
    /** Opération que l'on veux supprimer */
    private Operation operation;

    /** Listener permettant d'appliquer des fonctions lorsque l'on clique par exemple sur le bouton OUI de la boite de dialogue */
    private IRemoveOperationDialogListener mListener;

    /**
     * If this is never called, onAttach falls back to the hosting activity, so ctx is set before
     * onCreateDialog reads resources through it.
     */
    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Must be called before the fragment saves its state, because onSaveInstanceState reads the id
     * from this operation.
     */
    public void setOperation(Operation operation) { this.operation = operation; }

    public Operation getOperation() { return operation; }


    /**
     * The framework uses this empty constructor to recreate the fragment; its state then comes
     * back through the saved Bundle instead of the setters.
     */
    public RemoveOperationDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rebuilt by the system (rotation), the fragment was given no context: it takes its activity
        if (ctx == null) {
            ctx = activity;
        }
        try {
            // Instantiate the listener that handles the dialog events
            mListener = new RemoveOperationDialogListener();

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement EditOperationDialogListener");
        }
    }

    /**
     * Saves just enough to rebuild the dialog: the label for the message, the id, and whether the
     * operation is a RecurrenceOperation, so the right DAO is queried later.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("libele", libele);
        outState.putLong("operationId", operation.getId());
        outState.putBoolean("recurrence", operation instanceof RecurrenceOperation);
    }

    // Use the Builder class for convenient dialog construction
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt by the system (rotation), the fragment reads its label and operation again
        if (savedInstanceState != null) {
            libele = savedInstanceState.getString("libele");
            Long operationId = savedInstanceState.getLong("operationId");
            // The saved flag picks the DAO: true reloads the operation through getRecurrenceById
            // and false through getOperationByID, both with the same saved id.
            operation = savedInstanceState.getBoolean("recurrence") ? Resources.getInstance(ctx).getRecurrenceDAO().getRecurrenceById(operationId)
                    : Resources.getInstance(ctx).getOperationDAO().getOperationByID(operationId);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.remove_dialog_layout, null);

        // set la vue de la boite de dialogue
        initViews(view);

        // set le context
        ((RemoveOperationDialogListener) mListener).setContext(ctx);

        // The listener gets its context first. The positive button then hands it this fragment,
        // while the negative button only cancels the dialog and leaves the operation untouched.
        builder.setView(view)
                .setPositiveButton(ctx.getResources().getString(R.string.fragment_button_remove), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onRemoveOperationPositiveClick(RemoveOperationDialogFragment.this);
                    }
                })
                .setNegativeButton(ctx.getResources().getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RemoveOperationDialogFragment.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }

    private void initViews(View view) {
        TextView message = (TextView) view.findViewById(R.id.remove_dialog_layout_message);
        TextView title = (TextView) view.findViewById(R.id.remove_dialog_layout_title);
        // The message is the resource text, a space, the label in double quotes and " ?", so a
        // label Loyer gives the text followed by "Loyer" ?.
        message.setText(ctx.getResources().getString(R.string.fragment_remove_operation_message) + " \"" + libele + "\" ?");
        title.setText(ctx.getResources().getString(R.string.remove_operation_title));
    }

    public String getLibele() {
        return libele;
    }

    public void setLibele(String libele) {
        this.libele = libele;
    }
}
