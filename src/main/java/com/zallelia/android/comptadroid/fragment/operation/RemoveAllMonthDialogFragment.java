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

/**
 * Confirmation dialog that reuses the remove layout. Its title and message come from the
 * change-year strings. setCtx must be called before it is shown.
 */
public class RemoveAllMonthDialogFragment extends DialogFragment {
    private String libele;
    /** Contexte **/
    private Context ctx;

    /**
     * Definit un attribut de la classe  (passage de IHM)
     * @param ctx contexte d'execution
     */
    public void setCtx(Context ctx) { this.ctx = ctx;}

    /**
     * Listener permettant d'appliquer des fonctions lorsque l'on clique par exemple sur le bouton OUI de la boite de dialogue
     */
    private IRemoveOperationDialogListener mListener;


    public RemoveAllMonthDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        // The listener is created directly, not obtained from the activity.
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
                    + " must implement RemoveAllMonthDialogListener");
        }
    }

    // Use the Builder class for convenient dialog construction
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.remove_dialog_layout, null);

        // set la vue de la boite de dialogue
        initViews(view);

        // set le context
        ((RemoveOperationDialogListener) mListener).setContext(ctx);

        builder.setView(view)
                .setPositiveButton(ctx.getResources().getString(R.string.fragment_button_remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Delegates to the month-wide removal callback of the shared remove
                        // listener.
                        mListener.onRemoveAllMonthPositiveClick(RemoveAllMonthDialogFragment.this);
                    }
                })
                .setNegativeButton(ctx.getResources().getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        RemoveAllMonthDialogFragment.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }

    private void initViews(View view) {
        TextView message = (TextView) view.findViewById(R.id.remove_dialog_layout_message);
        TextView title = (TextView) view.findViewById(R.id.remove_dialog_layout_title);
        // Both texts come only from resources; libele is not used in this dialog.
        title.setText(ctx.getResources().getString(R.string.change_year_dialog_title));
        message.setText(ctx.getResources().getString(R.string.fragment_switch_year_message));
    }
}
