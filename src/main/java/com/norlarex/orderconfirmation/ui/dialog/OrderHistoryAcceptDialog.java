/*
 * Presents the accept dialog for an order, with preset ready times of 25, 30, 45, 60 and 90
 * minutes, a custom minutes field, or a pre-order mode that confirms the order's stored time.
 * onCreateView only inflates the binding; onViewCreated, which runs after it, wires the clicks,
 * preselects the default preset and sets the mode. On accept, onClick calls
 * updateOrderConfirmationStatusAndOrderTime, which sends the ACCEPTED status; updateCustomer then
 * refetches the order, notifies listeners through a shared listener and EventBus, and dismisses.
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
import com.norlarex.orderconfirmation.activity.MainActivity;
import com.norlarex.orderconfirmation.databinding.DialogOrderAcceptBinding;
import com.norlarex.orderconfirmation.fragment.BaseDialogFragment;
import com.norlarex.orderconfirmation.listener.UpdateCustomerOrderListener;
import com.norlarex.orderconfirmation.object.MessageEvent;
import com.norlarex.orderconfirmation.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class OrderHistoryAcceptDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = OrderHistoryAcceptDialog.class.getName();

    /**
     * "" means nothing selected and "other" means the custom field is chosen; any other content
     * marks a preset selection and holds its formatted ready time.
     */
    private String strMinutes = "";
    /**
     * Minute count as text, from a preset or the custom field; it gets " Mins" appended when sent
     * for a non-pre-order, for example "45 Mins".
     */
    private String orderTime;

    private ProgressDialog mProgressBar;
    private MainActivity activity;
    private DialogOrderAcceptBinding binding;

    /**
     * Must be supplied through the constructor; the same instance is modified before sending.
     */
    private CustomerOrder customerOrder;
    /**
     * True once onViewCreated finds a pre-order; accept then skips the minute checks.
     */
    private boolean isPreOrder;

    public OrderHistoryAcceptDialog() {
    }

    public OrderHistoryAcceptDialog(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The binding exists here because onCreateView has already returned its root.
        super.onViewCreated(view, savedInstanceState);
        // Recreated through the no-argument constructor, the dialog has no order and closes.
        if (customerOrder == null) {
            dismissAllowingStateLoss();
            return;
        }
        Util.onClick(this, binding.imgBack, binding.tvMin1, binding.tvMin2, binding.tvMin3, binding.tvMin4,
                binding.tvMin5, binding.tvOther, binding.tvAccept);

        Service currentService = null;
        // Uses the first active service whose order type equals the order's; its default minutes
        // drive the preselection.
        for (Service service : App.getPrefs().getBranch().getServices()) {
            if (service.isActive() && service.getOrderType().equals(customerOrder.getOrderType())) {
                currentService = service;
                break;
            }
        }

        if (currentService != null) {
            // Matching values click the preset so onClick highlights it and fills strMinutes and
            // orderTime; other values, or no service, leave no selection.
            switch (currentService.getOrderTime()) {
                case 25:
                    binding.tvMin1.performClick();
                    break;
                case 30:
                    binding.tvMin2.performClick();
                    break;
                case 45:
                    binding.tvMin3.performClick();
                    break;
                case 60:
                    binding.tvMin4.performClick();
                    break;
                case 90:
                    binding.tvMin5.performClick();
                    break;
            }
        }
        String orderTime = "";
        if (customerOrder != null && customerOrder.getOrderTime() != null) {
            orderTime = customerOrder.getOrderTime();
        }
        // The keyword test runs on upper-cased text so lower-case entries match too; the same text
        // is shown in orderTimeTv.
        String upperCase = orderTime.toUpperCase();
        // Orders without an "as soon as possible" marker, or flagged as pre-ordered, keep their requested time
        if (!(upperCase.contains("ASAP") || upperCase.contains("\u039f\u03a4\u0395\u03a1\u039f") || upperCase.contains("PRESTO") ||
                upperCase.contains("VOLTA") || upperCase.contains("HEMEN")) || customerOrder.isPreOrdered()) {
            binding.timeSlotsLy1.setVisibility(View.GONE);
            binding.timeSlotsLy2.setVisibility(View.GONE);
            binding.orderTimeTv.setVisibility(View.VISIBLE);
            binding.orderTimeTv.setText(upperCase);
            binding.tvAccept.setText(R.string.confrim_pre_order_button);
            binding.tvTitle.setText(R.string.confirm_accept_dialog_pre_order);
            binding.titleDialogTv.setVisibility(View.VISIBLE);
            binding.titleDialogTv.setText(R.string.order_request_message);
            // Set after the preselect click, so any preset chosen above is overridden by the
            // stored order time on accept.
            isPreOrder = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stored as the context for the progress dialog.
        this.activity = (MainActivity) getActivity();

        this.binding = DialogOrderAcceptBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        if (v == binding.imgBack) {
            dismiss();
        } else {
            // Format that receives the ready time's hour and minute.
            final String TIME_FORMAT = getString(R.string.order_accept_asap_or_erlier);

            // The ready time starts from the parsed order date; on a parse failure or null result
            // the calendar stays at the current time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            try {
                Date date = sdf.parse(customerOrder.getOrderDate());
                if (date != null) {
                    calendar.setTime(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (v == binding.tvAccept) {
                if (!isPreOrder) {
                    // Accept without a preset needs the custom field filled; with neither, a toast
                    // asks for a time and no request is made.
                    if (strMinutes.equals("") || strMinutes.equals("other")) {
                        if (strMinutes.equals("other")) {
                            if (!binding.edtOrdertime.getText().toString().equals("")) {
                                // Adds the typed minutes to the order date; orderTime keeps the
                                // typed text, so 50 is sent as "50 Mins".
                                calendar.add(Calendar.MINUTE, Integer.parseInt(binding.edtOrdertime.getText().toString()));
                                strMinutes = String.format(Locale.getDefault(), TIME_FORMAT,
                                        calendar.get(Calendar.HOUR_OF_DAY),
                                        calendar.get(Calendar.MINUTE));
                                orderTime = binding.edtOrdertime.getText().toString();
                                updateOrderConfirmationStatusAndOrderTime();

                            } else {
                                toast(R.string.toast_please_enter_order_time);
                            }
                        } else {
                            toast(R.string.toast_please_select_order_time);
                        }
                    } else {
                        updateOrderConfirmationStatusAndOrderTime();

                    }
                } else {
                    updateOrderConfirmationStatusAndOrderTime();

                }
            }else {
                // Clears every time button's highlight and hides the custom field before marking
                // the clicked button.
                binding.tvMin1.setBackgroundResource(R.drawable.border_box);
                binding.tvMin2.setBackgroundResource(R.drawable.border_box);
                binding.tvMin3.setBackgroundResource(R.drawable.border_box);
                binding.tvMin4.setBackgroundResource(R.drawable.border_box);
                binding.tvMin5.setBackgroundResource(R.drawable.border_box);
                binding.tvOther.setBackgroundResource(R.drawable.border_box);

                binding.edtOrdertime.setVisibility(View.GONE);
                v.setBackgroundResource(R.drawable.border_box_enable);

                // tvOther leaves the value at 0 and is handled in its own branch.
                int minvalue = 0;
                if (v == binding.tvMin1) {
                    minvalue = 25;
                } else if (v == binding.tvMin2) {
                    minvalue = 30;
                } else if (v == binding.tvMin3) {
                    minvalue = 45;
                } else if (v == binding.tvMin4) {
                    minvalue = 60;
                } else if (v == binding.tvMin5) {
                    minvalue = 90;
                }
                if (v == binding.tvOther) {
                    strMinutes = "other";
                    binding.edtOrdertime.setVisibility(View.VISIBLE);
                    // Scrolls towards the custom field shortly after showing it.
                    binding.scrollView.postDelayed(() -> binding.scrollView.smoothScrollTo(0, 1000), 30);
                } else {
                    // Example: order date 19:20 with tvMin2 pressed yields 19:50 in strMinutes and
                    // "30" in orderTime.
                    calendar.add(Calendar.MINUTE, minvalue);
                    orderTime = Integer.toString(minvalue);
                    strMinutes = String.format(Locale.getDefault(), TIME_FORMAT,
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE));
                }
            }
        }
    }

    /**
     * Sets status ACCEPTED with an empty message and the chosen time on the order, blocks with a
     * progress dialog, and sends the update. A successful response leads to updateCustomer; a
     * failed one dismisses the progress and shows a connection toast.
     */
    private void updateOrderConfirmationStatusAndOrderTime() {
        if (!isPreOrder) {
            customerOrder.setOrderTime(orderTime);
        } else {
            // A pre-order keeps and sends its stored time text as is, with no suffix.
            orderTime = customerOrder.getOrderTime();
        }
        customerOrder.setOrderConfirmationStatusMessage("");
        customerOrder.setOrderConfirmationStatus("ACCEPTED");

        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getString(R.string.progress_waiting));
        mProgressBar.show();

        // The sent status, message and time are read from customerOrder after being set above.
        CustomerOrderService.updateCustomerOrderOrderConfirmationStatus(success -> {
            if (success) {
                updateCustomer();
            } else {
                mProgressBar.dismiss();
                toastLong(R.string.toast_not_connected_to_internet);
            }
        }, customerOrder.getBranchId(), customerOrder.getId(), customerOrder.getOrderConfirmationStatus(),
                customerOrder.getOrderConfirmationStatusMessage(), isPreOrder ? orderTime : orderTime + " Mins");
    }

    /**
     * Refetches the order by id once the status update succeeds so that listeners get the fetched
     * state.
     */
    private void updateCustomer() {
        CustomerOrderService.findById(order -> {
            // A detached fragment ignores the result, since requireActivity would throw.
            if (isAdded()) {
                requireActivity().runOnUiThread(() -> {
                    if (mProgressBar != null && mProgressBar.isShowing()) {
                        mProgressBar.dismiss();
                    }
                    // With a fetched order, the shared update listener gets it and an accepted
                    // MessageEvent is posted; otherwise only a toast appears. Either way the
                    // dialog is dismissed.
                    if (order != null) {
                        UpdateCustomerOrderListener.getIntance().update(order);
                        MessageEvent messageEvent = new MessageEvent(null);
                        messageEvent.isOrderAccepted = true;
                        EventBus.getDefault().post(messageEvent);
                    } else {
                        toastLong(R.string.toast_not_connected_to_internet);
                    }
                    dismiss();
                });
            }
        }, customerOrder.getId());
    }
}
