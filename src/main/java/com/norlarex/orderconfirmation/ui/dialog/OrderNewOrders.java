package com.norlarex.orderconfirmation.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.fragment.BaseDialogFragment;
import com.norlarex.orderconfirmation.listener.NewOrdersListener;

/**
 * Tells that a new order came in. Its button opens the refreshed orders list through
 * NewOrdersListener. The callback runs whenever the dialog goes away.
 */
public class OrderNewOrders extends BaseDialogFragment {

    private Runnable onDismissed;

    /**
     * Used when the framework recreates the fragment. There is no callback then.
     */
    public OrderNewOrders() {
    }

    public OrderNewOrders(Runnable onDismissed) {
        this.onDismissed = onDismissed;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.new_order_title)
                .setMessage(R.string.new_order_message)
                .setPositiveButton(R.string.new_order_button, (dialog, which) -> NewOrdersListener.getIntance().newOrders())
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissed != null) {
            onDismissed.run();
            onDismissed = null;
        }
    }
}
