/*
 * Lets the kitchen accept an order with a preparation time, either one of five fixed slots or
 * typed minutes. Taps on the slots, "other", back and accept all go through onClick, which keeps
 * prepTime in step with the highlighted slot. Accept writes ACCEPTED with the minutes; on success
 * the order is fetched again by id, handed to UpdateCustomerOrderListener and announced through an
 * accepted MessageEvent before the dialog closes. The order has to come in through the
 * constructor, or the dialog closes as soon as its view is created.
 */
package com.norlarex.orderconfirmation.ui.dialog;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.Service;
import com.selnenix.core.service.CustomerOrderService;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.databinding.DialogOrderAcceptPrepTimeBinding;
import com.norlarex.orderconfirmation.fragment.BaseDialogFragment;
import com.norlarex.orderconfirmation.listener.UpdateCustomerOrderListener;
import com.norlarex.orderconfirmation.object.MessageEvent;
import com.norlarex.orderconfirmation.utils.Util;

import org.greenrobot.eventbus.EventBus;

/**
 * Accept dialog for delivery and catering orders at an outsourced-delivery branch. The kitchen
 * picks its preparation time, which is sent as plain minutes ("25") because the order list and
 * the details read it back with Integer.parseInt.
 */
public class OrderHistoryAcceptPrepTimeDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = OrderHistoryAcceptPrepTimeDialog.class.getName();

    /**
     * Minutes of the chosen slot, "other" while the typed minutes are pending, or "" when nothing
     * is chosen.
     */
    private String prepTime = "";

    /**
     * A new one is made for each submission. It stays up, and cannot be cancelled, until the
     * server answers, and is then dismissed either on failure or in updateCustomer.
     */
    private ProgressDialog mProgressBar;
    private DialogOrderAcceptPrepTimeBinding binding;

    /**
     * Its status fields are overwritten in place before the request, and the request reads them
     * back from here.
     */
    private CustomerOrder customerOrder;

    public OrderHistoryAcceptPrepTimeDialog() {
    }

    public OrderHistoryAcceptPrepTimeDialog(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asked for in onCreateView, before the dialog's content is set, so the dialog shows with
        // no title bar.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.binding = DialogOrderAcceptPrepTimeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * The slot matching the prep time of the first active service of this order type is
     * preselected.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated through the no-argument constructor, the dialog has no order and closes.
        if (customerOrder == null) {
            dismissAllowingStateLoss();
            return;
        }
        Util.onClick(this, binding.imgBack, binding.tvMin1, binding.tvMin2, binding.tvMin3, binding.tvMin4,
                binding.tvMin5, binding.tvOther, binding.tvAccept);

        // Only the first active service of this order type counts, because of the break. For
        // example, a prep time of 20 clicks tvMin3 and a prep time of 25 clicks nothing, so
        // prepTime stays "" and accept asks for a choice.
        for (Service service : App.getPrefs().getBranch().getServices()) {
            if (service.isActive() && service.getOrderType().equals(customerOrder.getOrderType())) {
                for (View slot : new View[]{binding.tvMin1, binding.tvMin2, binding.tvMin3, binding.tvMin4, binding.tvMin5}) {
                    if (slotMinutes(slot) == service.getPrepTime()) {
                        // performClick runs the slot's click listener, so a preselected slot gets
                        // the same highlight and prepTime as a tapped one.
                        slot.performClick();
                    }
                }
                break;
            }
        }
    }

    /**
     * Matches the view by identity. Any other view, tvOther included, gives 0.
     */
    private int slotMinutes(View v) {
        if (v == binding.tvMin1) {
            return 10;
        } else if (v == binding.tvMin2) {
            return 15;
        } else if (v == binding.tvMin3) {
            return 20;
        } else if (v == binding.tvMin4) {
            return 30;
        } else if (v == binding.tvMin5) {
            return 45;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v == binding.imgBack) {
            dismiss();
        } else if (v == binding.tvAccept) {
            // "" means no slot has been chosen yet.
            if (prepTime.equals("")) {
                toast(R.string.toast_please_select_order_time);
            } else if (!prepTime.equals("other")) {
                // A fixed slot sends its stored minutes, for example "15".
                updateOrderConfirmationStatusAndPrepTime(prepTime);
            } else if (!binding.edtOrdertime.getText().toString().equals("")) {
                // Typed minutes go out as parsed digits, so leading zeros are dropped.
                updateOrderConfirmationStatusAndPrepTime(
                        Integer.toString(Integer.parseInt(binding.edtOrdertime.getText().toString())));
            } else {
                // "other" is chosen but the field is empty.
                toast(R.string.toast_please_enter_order_time);
            }
        } else {
            // Only the tapped slot stays highlighted.
            binding.tvMin1.setBackgroundResource(R.drawable.border_box);
            binding.tvMin2.setBackgroundResource(R.drawable.border_box);
            binding.tvMin3.setBackgroundResource(R.drawable.border_box);
            binding.tvMin4.setBackgroundResource(R.drawable.border_box);
            binding.tvMin5.setBackgroundResource(R.drawable.border_box);
            binding.tvOther.setBackgroundResource(R.drawable.border_box);
            // All six are reset first and then the tapped one is highlighted, so only one ever
            // looks chosen.
            v.setBackgroundResource(R.drawable.border_box_enable);

            if (v == binding.tvOther) {
                prepTime = "other";
                binding.edtOrdertime.setVisibility(View.VISIBLE);
                // The 30 ms delay lets the field that has just been made visible be laid out
                // before the scroll view moves down to it.
                binding.scrollView.postDelayed(() -> binding.scrollView.smoothScrollTo(0, 1000), 30);
            } else {
                // For example, tvMin4 gives "30". The typed field is hidden again, so text left
                // over from an earlier "other" choice is not sent.
                prepTime = Integer.toString(slotMinutes(v));
                binding.edtOrdertime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes ACCEPTED with the prep time. On failure the dialog stays open for another try.
     */
    private void updateOrderConfirmationStatusAndPrepTime(String minutes) {
        // The message is cleared and the status is set first, because the request below takes both
        // from the order.
        customerOrder.setOrderConfirmationStatusMessage("");
        customerOrder.setOrderConfirmationStatus("ACCEPTED");

        mProgressBar = new ProgressDialog(requireActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getString(R.string.progress_waiting));
        mProgressBar.show();

        // On success the progress dialog stays up until the reload is done. On failure it is
        // closed and this dialog stays open for another try.
        CustomerOrderService.updateCustomerOrderOrderConfirmationStatusWithPrepTime(success -> {
            if (success) {
                updateCustomer();
            } else {
                mProgressBar.dismiss();
                toastLong(R.string.toast_not_connected_to_internet);
            }
        }, customerOrder.getBranchId(), customerOrder.getId(), customerOrder.getOrderConfirmationStatus(),
                customerOrder.getOrderConfirmationStatusMessage(), minutes);
    }

    /**
     * Reloads the accepted order, hands it to the update listener and posts an accepted event
     * (auto print) before closing.
     */
    private void updateCustomer() {
        CustomerOrderService.findById(order -> {
            // The answer can arrive after the dialog is gone. isAdded keeps requireActivity from
            // being called on a detached fragment.
            if (isAdded()) {
                // The service callback is moved to the UI thread before any dialog or view is
                // touched.
                requireActivity().runOnUiThread(() -> {
                    if (mProgressBar != null && mProgressBar.isShowing()) {
                        mProgressBar.dismiss();
                    }
                    if (order != null) {
                        UpdateCustomerOrderListener.getIntance().update(order);
                        MessageEvent messageEvent = new MessageEvent(null);
                        messageEvent.isOrderAccepted = true;
                        EventBus.getDefault().post(messageEvent);
                    } else {
                        // The server has already stored the acceptance, so the dialog closes even
                        // when the reload returns nothing.
                        toastLong(R.string.toast_not_connected_to_internet);
                    }
                    dismiss();
                });
            }
        }, customerOrder.getId());
    }
}
