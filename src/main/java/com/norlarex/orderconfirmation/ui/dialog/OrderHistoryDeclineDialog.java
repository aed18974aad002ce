/*
 * Shows the four localized decline reasons as a single-choice list, with no reason chosen at
 * first. The chosen index picks the matching keyword from REASONS. The Decline button is wired in
 * onStart. It sends REJECTED with that keyword and the order's existing order time, then fetches
 * the order again and passes it to UpdateCustomerOrderListener before dismissing.
 */
package com.norlarex.orderconfirmation.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.service.CustomerOrderService;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.fragment.BaseDialogFragment;
import com.norlarex.orderconfirmation.listener.UpdateCustomerOrderListener;

/**
 * Declines an order with one of the reasons OrderDetailDialog translates back. The English
 * keyword is what the server stores as the status message.
 */
public class OrderHistoryDeclineDialog extends BaseDialogFragment {

    public static final String TAG = OrderHistoryDeclineDialog.class.getName();

    /**
     * The order must match the labels built in onCreateDialog, because the list's index picks from
     * both arrays.
     */
    private static final String[] REASONS = {"NO DRIVERS", "TOO BUSY", "UNAVAILABLE", "OUT OF STOCK"};

    private ProgressDialog mProgressBar;
    private CustomerOrder customerOrder;
    /**
     * null until a reason is chosen.
     */
    private String reason;

    public OrderHistoryDeclineDialog() {
    }

    public OrderHistoryDeclineDialog(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String[] labels = {getString(R.string.declining_no_drivers), getString(R.string.declining_too_busy),
                getString(R.string.declining_unavailable), getString(R.string.declining_out_of_stock)};
        // Checked item -1 leaves nothing selected, so reason stays null until a tap.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.order_decline_reason)
                .setSingleChoiceItems(labels, -1, (dialog, which) -> reason = REASONS[which])
                .setPositiveButton(R.string.order_decline, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * The Decline button is wired here, once the dialog shows it, so that it does not close the
     * dialog before the server has answered.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((AlertDialog) requireDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Until a reason is chosen, the button only shows a toast and the dialog stays open.
            if (reason == null) {
                toast(R.string.toast_please_select_reason);
            } else {
                decline();
            }
        });
    }

    private void decline() {
        // The status and reason are written into the order first, because the request below reads
        // them back from it.
        customerOrder.setOrderConfirmationStatus("REJECTED");
        customerOrder.setOrderConfirmationStatusMessage(reason);

        mProgressBar = new ProgressDialog(requireActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getString(R.string.progress_waiting));
        mProgressBar.show();

        // The order time is sent back as it is. On failure the progress dialog closes and the
        // chosen reason is kept, so Decline can be tapped again.
        CustomerOrderService.updateCustomerOrderOrderConfirmationStatus(success -> {
            if (success) {
                updateCustomer();
            } else {
                mProgressBar.dismiss();
                toastLong(R.string.toast_not_connected_to_internet);
            }
        }, customerOrder.getBranchId(), customerOrder.getId(), customerOrder.getOrderConfirmationStatus(),
                customerOrder.getOrderConfirmationStatusMessage(), customerOrder.getOrderTime());
    }

    /**
     * Reloads the declined order and hands it to the update listener before closing.
     */
    private void updateCustomer() {
        CustomerOrderService.findById(order -> {
            // The answer may come after the dialog is gone. isAdded keeps requireActivity from
            // being called on a detached fragment.
            if (isAdded()) {
                requireActivity().runOnUiThread(() -> {
                    if (mProgressBar != null && mProgressBar.isShowing()) {
                        mProgressBar.dismiss();
                    }
                    if (order != null) {
                        UpdateCustomerOrderListener.getIntance().update(order);
                    } else {
                        // The rejection is already stored, so the dialog still closes when the
                        // reload returns nothing.
                        toastLong(R.string.toast_not_connected_to_internet);
                    }
                    dismiss();
                });
            }
        }, customerOrder.getId());
    }
}
