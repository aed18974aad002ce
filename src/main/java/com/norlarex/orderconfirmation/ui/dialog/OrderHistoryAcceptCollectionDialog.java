/*
 * Shows a dialog for accepting one customer order, either by choosing a ready time in minutes or
 * by confirming the order's own requested time. The second way applies when the time text has no
 * as-soon-as-possible keyword or the order is flagged pre-ordered. onCreateView wires the clicks,
 * preselects the preset that matches the branch service's default time and decides the mode.
 * onClick tracks the selection and, on accept, calls updateOrderConfirmationStatusAndOrderTime,
 * which marks the order ACCEPTED and sends it. updateCustomer then reloads the order, publishes it
 * and closes the dialog.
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
import com.norlarex.orderconfirmation.databinding.DialogOrderAcceptCollectionBinding;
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

public class OrderHistoryAcceptCollectionDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = OrderHistoryAcceptCollectionDialog.class.getName();

    /**
     * Selection state read by onClick: "" means no time chosen yet, "other" means the custom field
     * is in use, and any other value means a preset was picked, holding that preset's formatted
     * ready time.
     */
    private String strMinutes = "";
    /**
     * Minutes as text, taken from the chosen preset or the custom field; the non-pre-order send
     * appends " Mins", so picking the 15 preset sends "15 Mins".
     */
    private String orderTime;

    /**
     * Non-cancelable progress shown while the update runs; it is dismissed on failure or when the
     * reload returns.
     */
    private ProgressDialog mProgressBar;
    private MainActivity activity;
    private DialogOrderAcceptCollectionBinding binding;

    private CustomerOrder customerOrder;
    /**
     * Set only in onCreateView; when true the preset rows are hidden and accept sends the order's
     * own time unchanged.
     */
    private boolean isPreOrder;

    public OrderHistoryAcceptCollectionDialog() {
    }

    /**
     * The dialog reads and changes this same order instance.
     */
    public OrderHistoryAcceptCollectionDialog(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Kept as the context for the progress dialog created on accept.
        this.activity = (MainActivity) getActivity();

        this.binding = DialogOrderAcceptCollectionBinding.inflate(inflater, container, false);
        // Recreated through the no-argument constructor, the dialog has no order and closes.
        if (customerOrder == null) {
            dismissAllowingStateLoss();
            return binding.getRoot();
        }

        Util.onClick(this,
                binding.imgBack,
                binding.tvMin1,
                binding.tvMin2,
                binding.tvMin3,
                binding.tvMin4,
                binding.tvMin5,
                binding.tvOther,
                binding.tvAccept);

        // Takes the first active branch service whose order type equals this order's type; its
        // default order time chooses the preset below.
        Service currentService = null;
        for (Service service : App.getPrefs().getBranch().getServices()) {
            if (service.isActive() && service.getOrderType().equals(customerOrder.getOrderType())) {
                currentService = service;
                break;
            }
        }

        if (currentService != null) {
            // Only 5, 10, 15, 20 or 30 match a preset. performClick runs onClick, so the button is
            // highlighted and strMinutes and orderTime are filled before the user acts. Any other
            // value, or no matching service, leaves nothing selected.
            switch (currentService.getOrderTime()) {
                case 5:
                    binding.tvMin1.performClick();
                    break;
                case 10:
                    binding.tvMin2.performClick();
                    break;
                case 15:
                    binding.tvMin3.performClick();
                    break;
                case 20:
                    binding.tvMin4.performClick();
                    break;
                case 30:
                    binding.tvMin5.performClick();
                    break;
            }
        }

        // A missing order time reads as "", so the order is shown as a pre-order, as in the
        // delivery dialog.
        String orderTime = customerOrder.getOrderTime() != null ? customerOrder.getOrderTime() : "";
        // Upper-casing makes the keyword checks case-insensitive, and this upper-cased text is
        // what the pre-order view displays.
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
            // A preset may already have been clicked above; for pre-orders the accept path ignores
            // that choice and uses the order's stored time.
            isPreOrder = true;
        }

        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        if (v == binding.imgBack) {
            dismiss();
        } else {
            // Format filled with the hour and minute of the computed ready time.
            final String TIME_FORMAT = getString(R.string.order_accept_asap_or_erlier);

            // The ready time counts from the order date parsed with this pattern; if parsing fails
            // or yields null, the calendar keeps the current time.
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
                    // Not a pre-order: accept needs either a preset (strMinutes holds a formatted
                    // time) or a filled custom field; otherwise a toast asks for one and nothing
                    // is sent.
                    if (strMinutes.equals("") || strMinutes.equals("other")) {
                        if (strMinutes.equals("other")) {
                            if (!binding.edtOrdertime.getText().toString().equals("")) {
                                // The custom minutes are added to the order date, while orderTime
                                // keeps the raw typed text, so typing 40 sends "40 Mins".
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
            } else {
                // Any time button resets all six backgrounds and hides the custom field, then
                // highlights only the clicked one.
                binding.tvMin1.setBackgroundResource(R.drawable.border_box);
                binding.tvMin2.setBackgroundResource(R.drawable.border_box);
                binding.tvMin3.setBackgroundResource(R.drawable.border_box);
                binding.tvMin4.setBackgroundResource(R.drawable.border_box);
                binding.tvMin5.setBackgroundResource(R.drawable.border_box);
                binding.tvOther.setBackgroundResource(R.drawable.border_box);

                binding.edtOrdertime.setVisibility(View.GONE);
                v.setBackgroundResource(R.drawable.border_box_enable);

                // Maps the clicked preset to minutes; tvOther keeps 0 but takes its own branch
                // below.
                int minvalue = 0;
                if (v == binding.tvMin1) {
                    minvalue = 5;
                } else if (v == binding.tvMin2) {
                    minvalue = 10;
                } else if (v == binding.tvMin3) {
                    minvalue = 15;
                } else if (v == binding.tvMin4) {
                    minvalue = 20;
                } else if (v == binding.tvMin5) {
                    minvalue = 30;
                }
                if (v == binding.tvOther) {
                    strMinutes = "other";
                    binding.edtOrdertime.setVisibility(View.VISIBLE);
                    // Scrolls down towards the custom field shortly after it becomes visible.
                    binding.scrollView.postDelayed(() -> binding.scrollView.smoothScrollTo(0, 1000), 30);
                } else {
                    // Example: an order dated 18:40 with tvMin3 pressed gives 18:55, formatted
                    // into strMinutes, while orderTime becomes "15".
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
     * Writes the accepted status and time into customerOrder, shows the progress dialog and sends
     * the update. Success chains to updateCustomer, and failure closes the progress and shows a
     * connection toast.
     */
    private void updateOrderConfirmationStatusAndOrderTime() {
        if (!isPreOrder) {
            customerOrder.setOrderTime(orderTime);
        } else {
            // Pre-orders send the order's original time text, without the " Mins" suffix.
            orderTime = customerOrder.getOrderTime();
        }
        customerOrder.setOrderConfirmationStatusMessage("");
        customerOrder.setOrderConfirmationStatus("ACCEPTED");

        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getString(R.string.progress_waiting));
        mProgressBar.show();

        // The status, the empty message and the time are read back from customerOrder, so the
        // values set just above are the ones sent.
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
     * Reloads the order by id after a successful update so that listeners receive the fetched
     * copy.
     */
    private void updateCustomer() {
        CustomerOrderService.findById(order -> {
            // If the fragment is no longer attached the result is dropped, because requireActivity
            // would throw.
            if (isAdded()) {
                requireActivity().runOnUiThread(() -> {
                    if (mProgressBar != null && mProgressBar.isShowing()) {
                        mProgressBar.dismiss();
                    }
                    // A found order goes to the shared update listener, and a MessageEvent with
                    // isOrderAccepted set is posted on the default EventBus; a null result only
                    // shows a toast. The dialog closes in both cases.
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
