/*
 * Shows one customer order in a dialog and lets staff act on it: accept, decline, print, call the
 * customer, or move it through the ready, on-its-way and completed states. The constructor stores
 * the order, branch and list type. onCreate builds a Printer for them, and onCreateView binds the
 * views and fills them through setView. Clicks open child accept or decline dialogs, or send a
 * status change, then reload the order, close, and pass the fresh order to
 * UpdateCustomerOrderListener. A static field exposes the live dialog, and the printer is
 * registered with EventBus only between onStart and onStop.
 */
package com.norlarex.orderconfirmation.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderAddress;
import com.selnenix.core.model.CustomerOrderAddressField;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Role;
import com.selnenix.core.service.CustomerOrderService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.activity.MainActivity;
import com.norlarex.orderconfirmation.fragment.BaseDialogFragment;
import com.norlarex.orderconfirmation.listener.LoopCheckOrdersListener;
import com.norlarex.orderconfirmation.listener.UpdateCustomerOrderListener;
import com.norlarex.orderconfirmation.print.Printer;
import com.norlarex.orderconfirmation.utils.Util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Detail dialog for a single order, acting as the click listener for its own header, phone and
 * action buttons.
 */
public class OrderDetailDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = OrderDetailDialog.class.getName();

    /**
     * Containers bound in init. lnPending and lnPreInprogess are the two action rows whose
     * visibility setView decides; when both end up gone, bottomButtonsContainer is hidden as well.
     */
    private LinearLayout lnPending, lnPreInprogess, lnContainerParent, lnContainer, lnPrint, lnDeliveryCharge, lnOrderDiscount, lnPromoCodeDiscount, lnVipDiscount,
            lnDriverTip, lnServiceFees, lnSurCharge, lnReason;
    private TextView tvStatus, tvOrderDate, tvOrderTime, tvTitle, tvPaymentMethod, tvPaymentType, tvName, tvPhone, tvAddress, tvSpecialInstruction,
            tvSubTotal, tvDeliveryCharge, tvOrderDiscount, tvPromoCodeDiscount, tvVipDiscount, tvDriverTip, tvSurCharge, tvTotal, tvReason;
    private ImageView imgBack, imgPrinter;
    private Button btnAccept, btnDecline, btnReadyToPickup, btnOnItsWay, btnCompleted;
    /**
     * Created for each status update and kept non-cancelable until the server replies. It is
     * dismissed on failure, after the reload, or in onDestroy.
     */
    private ProgressDialog mProgressBar;
    /**
     * The order being shown. Set by the constructor and replaced on each setView, it is shared
     * with the printer and the accept and decline dialogs. updateOrderConfirmationStatus changes
     * its status before sending it.
     */
    private CustomerOrder customerOrder;
    /**
     * Which order list opened the dialog. setView compares it with PENDING, PREORDER, INPROGRESS
     * and PREVIOUS; any other value leaves both action rows as the layout defines them.
     */
    private String type;
    private LinearLayout orderServiceMessageLayout;
    private TextView orderServiceMessageTextView;
    /**
     * Supplies the order tracking and confirmation settings and the outsourced-delivery flag.
     * setView reads the tracking settings only when this is non-null.
     */
    private Branch currentBranch;
    /**
     * The host, cast in onCreateView. It is used only to start a phone call from the customer
     * phone text.
     */
    private MainActivity activity;
    /**
     * Created in onCreate with the same order and branch, handed each new order by setView, and
     * closed in onDestroy.
     */
    private Printer printer;
    private LinearLayout bottomButtonsContainer;

    /**
     * Most recently created dialog, returned by getInstance. onDestroy and onDetach clear it only
     * while it still points at this dialog, so an older dialog being torn down does not wipe out a
     * newer one.
     */
    private static OrderDetailDialog instance;
    /**
     * When true, setView hides both action rows whatever the type and status are, which leaves the
     * dialog read-only.
     */
    private boolean hideAllBottomButtons = false;

    /**
     * With this constructor the order, branch and type stay null. The first setView call then
     * takes its null-order branch, which logs and dismisses the dialog.
     */
    public OrderDetailDialog() {
    }

    /**
     * Leaves hideAllBottomButtons false, so the action rows follow the type and status rules in
     * setView.
     */
    public OrderDetailDialog(CustomerOrder customerOrder, Branch currentBranch, String type) {
        this.customerOrder = customerOrder;
        this.currentBranch = currentBranch;
        this.type = type;
    }
    public OrderDetailDialog(CustomerOrder customerOrder, Branch currentBranch, String type, boolean hideAllBottomButtons) {
        this.customerOrder = customerOrder;
        this.currentBranch = currentBranch;
        this.type = type;
        this.hideAllBottomButtons = hideAllBottomButtons;
    }

    /**
     * Registers the static instance and builds the printer here, before onCreateView. setView
     * calls printer.setCustomerOrder, so the printer must already exist when the view is filled.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        instance = this;

        printer = new Printer(requireActivity(), currentBranch, customerOrder);
    }

    /**
     * Dismisses any open progress dialog so it does not outlive the fragment, then releases the
     * printer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressBar != null) mProgressBar.dismiss();
        printer.close();
        if (instance == this) instance = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (instance == this) instance = null;
    }

    /**
     * Each register here is matched by the unregister in onStop, so the printer gets EventBus
     * events only while the dialog is started. A second register without an unregister would make
     * EventBus throw.
     */
    @Override
    public void onStart() {
        super.onStart();
        requireDialog().getWindow().setWindowAnimations(R.style.DialogAnimationFade);
        EventBus.getDefault().register(printer);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(printer);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * init must run before setView, because setView writes into the views that init looks up.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_order_details, container, false);
        init(view);
        setView(customerOrder);
        return view;
    }

    /**
     * Overrides the requested visibility with GONE unless the printer is configured or one of the
     * two App device flags is set. For example, a VISIBLE request with an unconfigured printer and
     * both flags false still hides the icon.
     */
    private void setPrinterIconVisiblity(int visiblity) {
        if (!this.printer.isConfigured() && !App.onSunmi && !App.onAlps) {
            visiblity = View.GONE;
        }

        this.imgPrinter.setVisibility(visiblity);
    }

    /**
     * Rebuilds the whole dialog from the given order. It can be called again with an updated
     * order, so it first clears the containers it fills dynamically. The printer receives the
     * order before the null check, and a null order is logged and closes the dialog without
     * touching any views.
     */
    public void setView(CustomerOrder customerOrder) {
        this.printer.setCustomerOrder(customerOrder);
        if (customerOrder == null) {
            FirebaseCrashlytics.getInstance().log("OrderDetailsDialog.setView customerOrder null");
            dismissAllowingStateLoss();
            return;
        }

        // The context is captured once and used to create every dynamically built row below.
        final Context context = requireContext();

        this.customerOrder = customerOrder;
        // These three containers hold only rows that setView adds, so clearing them keeps a
        // repeated call from duplicating items, taxes or the service fee.
        lnContainerParent.removeAllViewsInLayout();
        lnContainer.removeAllViewsInLayout();
        lnServiceFees.removeAllViewsInLayout();

        // The inactive-service banner appears whenever the preference returns a message; otherwise
        // it is hidden and its text is reset.
        final String orderServiceMessage = App.getPrefs().getInactiveServiceMessage();
        if (orderServiceMessage != null) {
            orderServiceMessageLayout.setVisibility(View.VISIBLE);
            orderServiceMessageTextView.setText(orderServiceMessage);
        } else {
            orderServiceMessageLayout.setVisibility(View.GONE);
            orderServiceMessageTextView.setText("");
        }

        // Title reads as the localized order title, then " #" and the order id.
        tvTitle.setText(String.format("%s #%s", getString(R.string.order_title), this.customerOrder.getId()));
        final String orderTypeName = this.customerOrder.getOrderType();
        final String orderConfirmationStatus = this.customerOrder.getOrderConfirmationStatus();

        // The list type chooses the action row. PENDING shows the accept/decline row; PREORDER and
        // INPROGRESS show the progress row. PREVIOUS keeps the progress row only for an ONITSWAY
        // order, and then only with the Completed button.
        if ("PENDING".equals(type)) {
            lnPending.setVisibility(View.VISIBLE);
            lnPreInprogess.setVisibility(View.GONE);
        } else if ("PREORDER".equals(type)) {
            lnPending.setVisibility(View.GONE);
            lnPreInprogess.setVisibility(View.VISIBLE);
        } else if ("INPROGRESS".equals(type)) {
            lnPending.setVisibility(View.GONE);
            lnPreInprogess.setVisibility(View.VISIBLE);
        }else if("PREVIOUS".equals(type)){
            lnPending.setVisibility(View.GONE);
            if ("ONITSWAY".equals(orderConfirmationStatus)) {
                lnPreInprogess.setVisibility(View.VISIBLE);
                btnReadyToPickup.setVisibility(View.GONE);
                btnOnItsWay.setVisibility(View.GONE);
                btnCompleted.setVisibility(View.VISIBLE);
            } else {
                lnPreInprogess.setVisibility(View.GONE);
            }
        }

        // An order that is already accepted or rejected never shows the accept/decline row,
        // whatever list it came from.
        if ("ACCEPTED".equals(orderConfirmationStatus) || "REJECTED".equals(orderConfirmationStatus)) {
            lnPending.setVisibility(View.GONE);
        }
        // Both flags default to false when there is no branch, which sends control to the final
        // else branch, where only Completed is shown.
        boolean orderTracking = false;
        boolean isOrderConfirmationSetting = false;
        if (currentBranch != null) {
            orderTracking = currentBranch.isOrderTracking();
            isOrderConfirmationSetting = "ORDERCONFIRMATION".equalsIgnoreCase(currentBranch.getOrderConfirmationSetting());
        }
        // With tracking and order confirmation both on, Completed and ReadyToPickup start visible.
        // An accepted delivery or catering order adds OnItsWay; collection and curb-side hide it;
        // other types leave it unchanged. READYTOPICKUP hides ReadyToPickup, and ONITSWAY hides it
        // and OnItsWay, leaving only Completed.
        if (orderTracking && isOrderConfirmationSetting) {
            btnCompleted.setVisibility(View.VISIBLE);
            btnReadyToPickup.setVisibility(View.VISIBLE);

            if ("ACCEPTED".equalsIgnoreCase(orderConfirmationStatus)) {
                if ("DELIVERY".equals(orderTypeName) || "CATERING".equals(orderTypeName)) {
                    btnOnItsWay.setVisibility(View.VISIBLE);
                } else if ("COLLECTION".equals(orderTypeName) || "CURB-SIDE".equals(orderTypeName)) {
                    btnOnItsWay.setVisibility(View.GONE);
                }
            } else if ("READYTOPICKUP".equals(orderConfirmationStatus)) {
                btnReadyToPickup.setVisibility(View.GONE);
            } else if ("ONITSWAY".equals(orderConfirmationStatus)) {
                btnReadyToPickup.setVisibility(View.GONE);
                btnOnItsWay.setVisibility(View.GONE);
            }
        } else if (!orderTracking && isOrderConfirmationSetting) {

            if ("DELIVERY".equals(orderTypeName) || "CATERING".equals(orderTypeName) ||
                "COLLECTION".equals(orderTypeName) || "CURB-SIDE".equals(orderTypeName)) {
                btnCompleted.setVisibility(View.VISIBLE);
                btnReadyToPickup.setVisibility(View.GONE);
                btnOnItsWay.setVisibility(View.GONE);
            }
        } else {
            btnCompleted.setVisibility(View.VISIBLE);
            btnReadyToPickup.setVisibility(View.GONE);
            btnOnItsWay.setVisibility(View.GONE);
        }

        // Applied after all type and status rules, so it overrides them.
        if (this.hideAllBottomButtons) {
            lnPending.setVisibility(View.GONE);
            lnPreInprogess.setVisibility(View.GONE);
        }

        // Hides the outer container only once both rows are gone, so no empty button bar takes
        // space.
        if ((lnPending.getVisibility() == View.GONE) && (lnPreInprogess.getVisibility() == View.GONE))
            bottomButtonsContainer.setVisibility(View.GONE);

        // A status not matched below leaves resId at 0, which shows no status icon.
        int resId = 0;
        // Green is the default banner colour and is also used for each item's quantity and price
        // text.
        int colorId = getColor(R.color.green);
        String reason = "";
        // Each status branch sets the label, banner colour, reason visibility, printer icon,
        // reason text and icon. Only PENDING hides the printer icon, and an unknown status leaves
        // the status text unchanged with an empty reason.
        if ("PENDING".equals(orderConfirmationStatus)) {
            tvStatus.setText(getString(R.string.pending));
            lnReason.setBackgroundColor(getColor(R.color.orange));
            tvReason.setVisibility(View.VISIBLE);
            this.setPrinterIconVisiblity(View.GONE);
            // Only DELIVERY and COLLECTION have their own prefix; every other type, catering
            // included, uses the curb-side text.
            if ("DELIVERY".equals(orderTypeName)) {
                reason = getString(R.string.requested_delivery);
            } else if ("COLLECTION".equals(orderTypeName)) {
                reason = getString(R.string.requested_collection);
            } else {
                reason = getString(R.string.requested_curb_side);
            }
            // Localizes the order time text. ASAP, AROUND and "or earlier" are replaced exactly
            // and in every place they occur, but only the first "Minutes" is replaced, in any
            // letter case. For example, "AROUND 18:30 or earlier" becomes the localized around,
            // then " 18:30 ", then the localized or-earlier.
            reason += " " + this.customerOrder.getOrderTime()
                    .replace("ASAP", getString(R.string.asap))
                    .replaceFirst("(?i)Minutes", getString(R.string.minutes))
                    .replace("AROUND", getString(R.string.around))
                    .replace("or earlier", getString(R.string.or_earlier));

            // A pending outsourced delivery or catering order that is not pre-ordered shows no
            // requested-time line, which also hides the banner.
            if (("DELIVERY".equals(this.customerOrder.getOrderType()) || "CATERING".equals(this.customerOrder.getOrderType()))
                    && this.currentBranch.isOutsourcedDelivery() && !this.customerOrder.isPreOrdered()) {
                tvReason.setVisibility(View.GONE);
            }

            resId = R.mipmap.img_pending_icon_detail;
        } else if ("ACCEPTED".equals(orderConfirmationStatus)) {
            tvStatus.setText(getString(R.string.accepted));
            lnReason.setBackgroundColor(colorId);
            tvReason.setVisibility(View.VISIBLE);
            this.setPrinterIconVisiblity(View.VISIBLE);
            if ("DELIVERY".equals(orderTypeName)) {
                reason = getString(R.string.accepted_delivery);
            } else if ("COLLECTION".equals(orderTypeName)) {
                reason = getString(R.string.accepted_collection);
            } else {
                reason = getString(R.string.accepted_curb_side);
            }
            reason += " " + this.customerOrder.getOrderTime()
                    .replace("ASAP", getString(R.string.asap))
                    .replaceFirst("(?i)Minutes", getString(R.string.minutes))
                    .replace("AROUND", getString(R.string.around))
                    .replace("or earlier", getString(R.string.or_earlier));

            // For an accepted outsourced delivery or catering order that is not pre-ordered, the
            // reason becomes the ready time: order date plus prep time in minutes. For example, an
            // order placed at 18:05 with prep time 20 shows 18:25. The parse reads only the
            // leading pattern, so a trailing fraction such as ".0" is ignored.
            if (("DELIVERY".equals(this.customerOrder.getOrderType()) || "CATERING".equals(this.customerOrder.getOrderType()))
                    && this.currentBranch.isOutsourcedDelivery() && !this.customerOrder.isPreOrdered()) {
                Calendar currenTime = Calendar.getInstance();

                Calendar prepTime = Calendar.getInstance();
                try {
                    prepTime.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(this.customerOrder.getOrderDate()));
                    prepTime.add(Calendar.MINUTE, Integer.parseInt(this.customerOrder.getPrepTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Util.calculateTimeDifferenceInMinutes(currenTime, prepTime);
                SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

                reason = getString(R.string.accepted_prep_time) + " " + timeSdf.format(prepTime.getTime());
            }

            resId = R.mipmap.img_accepted_icon_detail;
        } else if ("REJECTED".equals(orderConfirmationStatus)) {
            tvStatus.setText(getString(R.string.rejected));
            lnReason.setBackgroundColor(getColor(R.color.red));
            tvReason.setVisibility(View.VISIBLE);

            String reasonNew = getString(R.string.reason) + " " + this.customerOrder.getOrderConfirmationStatusMessage();
            reasonNew = reasonNew.replaceFirst("(?i)NO DRIVERS", getString(R.string.declining_no_drivers));
            reasonNew = reasonNew.replaceFirst("(?i)TOO BUSY", getString(R.string.declining_too_busy));
            reasonNew = reasonNew.replaceFirst("(?i)UNAVAILABLE", getString(R.string.declining_unavailable));
            reasonNew = reasonNew.replaceFirst("(?i)OUT OF STOCK", getString(R.string.declining_out_of_stock));

            reason = reasonNew;
            resId = R.mipmap.img_rejected_icon_detail;
            this.setPrinterIconVisiblity(View.VISIBLE);
        } else if ("SUBMITTED".equals(orderConfirmationStatus)) {
            tvStatus.setText(getString(R.string.submitted));
            lnReason.setBackgroundColor(colorId);
            tvReason.setVisibility(View.GONE);
            this.setPrinterIconVisiblity(View.VISIBLE);
            reason = "";
            resId = R.mipmap.img_accepted_icon_detail;
        } else if ("AUTOCONFIRMED".equals(orderConfirmationStatus)) {
            tvStatus.setText(getString(R.string.autoconfirmed));
            lnReason.setBackgroundColor(colorId);
            tvReason.setVisibility(View.GONE);
            this.setPrinterIconVisiblity(View.VISIBLE);
            reason = "";
            resId = R.mipmap.img_accepted_icon_detail;
        } else if ("READYTOPICKUP".equals(orderConfirmationStatus)) {
            tvStatus.setText(getString(R.string.ready_to_pick_up));
            lnReason.setBackgroundColor(colorId);
            tvReason.setVisibility(View.GONE);
            this.setPrinterIconVisiblity(View.VISIBLE);
            reason = "";
            resId = R.mipmap.img_accepted_icon_detail;
        } else if ("ONITSWAY".equals(orderConfirmationStatus)) {
            tvStatus.setText(getString(R.string.on_its_way));
            lnReason.setBackgroundColor(colorId);
            tvReason.setVisibility(View.GONE);
            this.setPrinterIconVisiblity(View.VISIBLE);
            reason = "";
            resId = R.mipmap.img_accepted_icon_detail;
        } else if ("COMPLETED".equals(orderConfirmationStatus)) {
            tvStatus.setText(getString(R.string.completed));
            lnReason.setBackgroundColor(colorId);
            tvReason.setVisibility(View.VISIBLE);
            this.setPrinterIconVisiblity(View.VISIBLE);
            if ("DELIVERY".equals(orderTypeName)) {
                reason = getString(R.string.accepted_delivery);
            } else if ("COLLECTION".equals(orderTypeName)) {
                reason = getString(R.string.accepted_collection);
            } else {
                reason = getString(R.string.accepted_curb_side);
            }
            reason += " " + this.customerOrder.getOrderTime()
                    .replace("ASAP", getString(R.string.asap))
                    .replaceFirst("(?i)Minutes", getString(R.string.minutes))
                    .replace("AROUND", getString(R.string.around))
                    .replace("or earlier", getString(R.string.or_earlier));
            resId = R.mipmap.img_accepted_icon_detail;
        } else if ("INPROGRESS".equals(orderConfirmationStatus)) {
            tvStatus.setText(getString(R.string.orders_in_progress));
            lnReason.setBackgroundColor(colorId);
            tvReason.setVisibility(View.VISIBLE);
            this.setPrinterIconVisiblity(View.VISIBLE);
            if ("DELIVERY".equals(orderTypeName)) {
                reason = getString(R.string.accepted_delivery);
            } else if ("COLLECTION".equals(orderTypeName)) {
                reason = getString(R.string.accepted_collection);
            } else {
                reason = getString(R.string.accepted_curb_side);
            }
            reason += " " + this.customerOrder.getOrderTime()
                    .replace("ASAP", getString(R.string.asap))
                    .replaceFirst("(?i)Minutes", getString(R.string.minutes))
                    .replace("AROUND", getString(R.string.around))
                    .replace("or earlier", getString(R.string.or_earlier));
            resId = R.mipmap.img_accepted_icon_detail;
        }

        tvReason.setText(reason);
        // The banner follows the reason text's visibility, so a status without a reason shows no
        // empty coloured strip.
        lnReason.setVisibility(tvReason.getVisibility());
        // The status icon is placed above the status text.
        Drawable img = resId == 0 ? null : ContextCompat.getDrawable(requireContext(), resId);
        tvStatus.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

        Drawable imgOrder;
        // Only DELIVERY shows the address and the delivery icon. Every other type, catering
        // included, shows the collection icon and no address.
        if ("DELIVERY".equals(orderTypeName)) {
            imgOrder = ContextCompat.getDrawable(requireContext(), R.mipmap.img_delivery_icon_detail);
            tvAddress.setVisibility(View.VISIBLE);
        } else {
            imgOrder = ContextCompat.getDrawable(requireContext(), R.mipmap.img_collection_icon_detail);
            tvAddress.setVisibility(View.GONE);
        }
        tvPaymentMethod.setCompoundDrawablesWithIntrinsicBounds(null, imgOrder, null, null);

        Drawable imgPayment;
        // Any payment type other than CASH, including null, is shown as card.
        if ("CASH".equals(this.customerOrder.getPaymentType())) {
            tvPaymentType.setText(getString(R.string.cash));
            imgPayment = ContextCompat.getDrawable(requireContext(), R.mipmap.img_cash_icon_detail);
        } else {
            tvPaymentType.setText(getString(R.string.card));
            imgPayment = ContextCompat.getDrawable(requireContext(), R.mipmap.img_card_icon_detail);
        }
        tvPaymentType.setCompoundDrawablesWithIntrinsicBounds(null, imgPayment, null, null);
        // Date and time both come from the single order-date string, read with a pattern that has
        // a one-digit fraction.
        tvOrderDate.setText(Util.convertDateTime(this.customerOrder.getOrderDate(), "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd"));
        tvOrderTime.setText(Util.convertDateTime(this.customerOrder.getOrderDate(), "yyyy-MM-dd HH:mm:ss.S", "HH:mm"));

        // Raw order type is shown as is, except COLLECTION and DELIVERY, which are replaced by
        // uppercase localized names.
        tvPaymentMethod.setText(orderTypeName);
        if ("COLLECTION".equals(orderTypeName)) {
            tvPaymentMethod.setText(getString(R.string.collection).toUpperCase());
        }
        if ("DELIVERY".equals(orderTypeName)) {
            tvPaymentMethod.setText(getString(R.string.delivery).toUpperCase());
        }
        tvName.setText(this.customerOrder.getCustomerFullName());
        tvPhone.setText(this.customerOrder.getCustomerPhone());

        // getCustomerPhone is expected to be non-null here, since isEmpty is called on it. An
        // empty phone hides the number and its call action.
        if (this.customerOrder.getCustomerPhone().isEmpty()) {
            tvPhone.setVisibility(View.GONE);
        }

        CustomerOrderAddress customerOrderAddress = this.customerOrder.getCustomerOrderAddress();

        // The first two address fields form the location, the rest the details
        StringBuilder locationBuilder = new StringBuilder();
        StringBuilder detailsBuilder = new StringBuilder();

        // Values are trimmed, and the coordinates field is skipped while still taking up its
        // index. Empty values add no separator. For example, values A, B, empty, C give location
        // "A, B" and details "C", shown as "A, B, C". If the coordinates field comes first, only
        // the second field forms the location.
        if (customerOrderAddress != null && customerOrderAddress.getCustomerOrderAddressFields() != null) {

            Collection<CustomerOrderAddressField> customerOrderAddressFields = customerOrderAddress.getCustomerOrderAddressFields();
            for (int i = 0; i < customerOrderAddressFields.size(); ++i) {
                CustomerOrderAddressField customerOrderAddressField = (CustomerOrderAddressField) customerOrderAddressFields.toArray()[i];

                if (!customerOrderAddressField.getFieldName().equalsIgnoreCase("coordinates")) {
                    if (i == 0 || i == 1) {
                        if (locationBuilder.toString().equals("")) {
                            locationBuilder = new StringBuilder(customerOrderAddressField.getFieldValue().trim());
                        } else if (!customerOrderAddressField.getFieldValue().equals("")) {
                            locationBuilder.append(", ").append(customerOrderAddressField.getFieldValue().trim());
                        }
                    } else {
                        if (detailsBuilder.toString().equals("")) {
                            detailsBuilder = new StringBuilder(customerOrderAddressField.getFieldValue().trim());
                        } else if (!customerOrderAddressField.getFieldValue().equals("")) {
                            detailsBuilder.append(", ").append(customerOrderAddressField.getFieldValue().trim());
                        }
                    }
                }
            }
        }

        // The comma is added only when there are details, so a location-only address has no
        // trailing separator.
        tvAddress.setText(detailsBuilder.length() == 0 ? locationBuilder.toString() : locationBuilder.append(", ").append(detailsBuilder).toString());

        // A user holding any of the three no-address roles never sees the delivery address. When
        // roles are null, nothing is hidden.
        boolean noAddress = false;
        if (App.getPrefs().getUser().getRoles() != null) {
            for (Role role : App.getPrefs().getUser().getRoles()) {
                if (role.getName().equals("ROLE_ORDERRECEIVER_NO_ADDRESS") ||
                        role.getName().equals("ROLE_PORTAL_USER_1_NO_ADDRESS") ||
                        role.getName().equals("ROLE_PORTAL_USER_2_NO_ADDRESS")) {
                    noAddress = true;
                    break;
                }
            }
        }
        if (noAddress) {
            tvAddress.setVisibility(View.GONE);
        }

        // Special instructions are expected non-null; an empty value hides the view.
        String specialInstruction = this.customerOrder.getSpecialInstructions();
        if (specialInstruction.isEmpty()) {
            tvSpecialInstruction.setVisibility(View.GONE);
        } else {
            tvSpecialInstruction.setText(specialInstruction);
        }

        // Each item adds three children in order: a row of quantity, name and price; a column of
        // options; and a column for the item instruction. The quantity column is twice the fixed
        // horizontal margin wide, and weight 1 lets the name take the rest of the row.
        Collection<OrderItem> orderItems = this.customerOrder.getOrderItems();
        for (int i = 0; i < orderItems.size(); i++) {
            OrderItem orderItem = (OrderItem) orderItems.toArray()[i];
            int margin = 2 * getResources().getDimensionPixelSize(R.dimen.horizontal_margin_fixed);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams paramsQuantity = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsQuantity.width = margin;
            LinearLayout.LayoutParams paramsName = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            LinearLayout.LayoutParams paramsPrice = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout lnItem = new LinearLayout(context);
            lnItem.setOrientation(LinearLayout.HORIZONTAL);
            lnItem.setLayoutParams(params);

            LinearLayout lnItemInstruction = new LinearLayout(context);
            lnItemInstruction.setOrientation(LinearLayout.VERTICAL);

            TextView tvQuantity = new TextView(context);
            tvQuantity.setLayoutParams(paramsQuantity);
            tvQuantity.setText(String.format(Locale.getDefault(), "%dx", orderItem.getQuantity()));
            tvQuantity.setTextSize(14);
            tvQuantity.setTextColor(colorId);
            TextView tvName = new TextView(context);
            tvName.setSingleLine(false);
            tvName.setLayoutParams(paramsName);
            final String orderItemName = orderItem.getProduct().getName1();
            // A non-empty secondary name is placed on its own line under the first name.
            String name = (orderItem.getProduct().getName2() == null || orderItem.getProduct().getName2().equals("")) ? orderItemName : (orderItemName + "\n" + orderItem.getProduct().getName2());
            tvName.setText(name);
            tvName.setTextSize(14);
            tvName.setTextColor(getColor(R.color.black));
            TextView tvPrice = new TextView(context);
            tvPrice.setLayoutParams(paramsPrice);
            tvPrice.setTextSize(14);
            tvPrice.setGravity(Gravity.END);
            tvPrice.setTextColor(colorId);
            tvPrice.setText(formatMoney(orderItem.getPurchaseSubTotal()));
            LinearLayout.LayoutParams paramsOption = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsOption.setMargins(margin, 5, 0, 0);
            LinearLayout lnOption = new LinearLayout(context);
            lnOption.setOrientation(LinearLayout.VERTICAL);
            lnOption.setLayoutParams(paramsOption);
            Collection<OrderItemOption> orderItemOptions = orderItem.getOrderItemOptions();
            // Prints each top-level option (one with no parent) with a "> " prefix, then lists
            // right after it every option whose parent id matches, with a "  + " prefix. For
            // example, Base and Cheese with parent Base give "> Base" then "  + Cheese". A child
            // option never gets its own "> " line.
            for (int o = 0; o < orderItem.getOrderItemOptions().size(); o++) {
                OrderItemOption orderItemOption = (OrderItemOption) orderItemOptions.toArray()[o];
                if (orderItemOption.getOption() != null && orderItemOption.getParentOption() == null) {
                    LinearLayout.LayoutParams paramsTvOption = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    TextView tvOption = new TextView(context);
                    tvOption.setLayoutParams(paramsTvOption);

                    String optionName = (orderItemOption.getOption().getName2() == null || orderItemOption.getOption().getName2().equals("")) ? orderItemOption.getOption().getName1() : orderItemOption.getOption().getName1() + "\n> " + orderItemOption.getOption().getName2();

                    tvOption.setText("> " + optionName);
                    tvOption.setTextSize(12);

                    tvOption.setTextColor(getResources().getColor(R.color.black));

                    lnOption.addView(tvOption);
                }
                // Sub-options whose parent is the current option
                for (int io = 0; io < orderItem.getOrderItemOptions().size(); io++) {
                    OrderItemOption orderItemSubOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[io];
                    // Ids are compared through toString, so a parent and an option with equal
                    // values match even if they are different objects.
                    if (orderItemOption.getOption() != null && orderItemSubOption.getOption() != null && orderItemSubOption.getParentOption() != null && orderItemSubOption.getParentOption().getId().toString().equals(orderItemOption.getOption().getId().toString())) {
                        LinearLayout.LayoutParams paramsTvOption = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paramsTvOption.setMargins(10, 0, 0, 0);

                        TextView tvSubOption = new TextView(context);
                        tvSubOption.setLayoutParams(paramsTvOption);

                        String optionName = (orderItemSubOption.getOption().getName2() == null || orderItemSubOption.getOption().getName2().equals("")) ? orderItemSubOption.getOption().getName1() : orderItemSubOption.getOption().getName1() + "\n  + " + orderItemSubOption.getOption().getName2();

                        tvSubOption.setText("  + " + optionName);
                        tvSubOption.setTextSize(12);

                        tvSubOption.setTextColor(getResources().getColor(R.color.black));

                        lnOption.addView(tvSubOption);
                    }
                }
            }

            // The instruction is shown only when non-empty, with a bold label built through
            // Html.fromHtml.
            if (orderItem.getInstructions() != null && orderItem.getInstructions().length() > 0) {
                LinearLayout.LayoutParams paramsOptionInstruction = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsOptionInstruction.setMargins(10, 0, 10, 0);
                TextView tvOptionInstruction = new TextView(context);
                tvOptionInstruction.setText(Html.fromHtml("<b><font color='black'>Instruction: </font></b><font color='black'>" + orderItem.getInstructions() + "</font>"));
                lnItemInstruction.addView(tvOptionInstruction);
            }

            lnItem.addView(tvQuantity);
            lnItem.addView(tvName);
            lnItem.addView(tvPrice);
            lnContainerParent.addView(lnItem);
            lnContainerParent.addView(lnOption);
            lnContainerParent.addView(lnItemInstruction);
        }

        tvSubTotal.setText(formatMoney(this.customerOrder.getSubTotal()));
        // Each optional charge row is shown only when notZero accepts the amount, and is hidden
        // otherwise, so a repeated setView call resets rows from a previous order.
        if (notZero(this.customerOrder.getDeliveryCharge())) {
            lnDeliveryCharge.setVisibility(View.VISIBLE);
            tvDeliveryCharge.setText(formatMoney(this.customerOrder.getDeliveryCharge()));
        } else {
            lnDeliveryCharge.setVisibility(View.GONE);
        }
        BigDecimal orderDiscount = this.customerOrder.getOrderDiscount();
        if (notZero(orderDiscount)) {
            lnOrderDiscount.setVisibility(View.VISIBLE);
            // Discounts are shown with a leading minus on the absolute value, so stored values of
            // -5 and 5 display the same way.
            tvOrderDiscount.setText("-" + formatMoney(orderDiscount.abs()));
        } else {
            lnOrderDiscount.setVisibility(View.GONE);
        }
        BigDecimal promocodeDiscount = this.customerOrder.getPromoCodeDiscount();
        if (notZero(promocodeDiscount)) {
            lnPromoCodeDiscount.setVisibility(View.VISIBLE);
            tvPromoCodeDiscount.setText("-" + formatMoney(promocodeDiscount.abs()));
        } else {
            lnPromoCodeDiscount.setVisibility(View.GONE);
        }
        BigDecimal vipDiscount = this.customerOrder.getVipDiscount();
        if (notZero(vipDiscount)) {
            lnVipDiscount.setVisibility(View.VISIBLE);
            tvVipDiscount.setText("-" + formatMoney(vipDiscount.abs()));
        } else {
            lnVipDiscount.setVisibility(View.GONE);
        }
        // Surcharge applies only to CARD payments; cash orders never show it even if an amount is
        // stored.
        if (this.customerOrder.getPaymentType().equals("CARD") && notZero(this.customerOrder.getSurCharge())) {
            lnSurCharge.setVisibility(View.VISIBLE);
            tvSurCharge.setText(formatMoney(this.customerOrder.getSurCharge()));
        } else {
            lnSurCharge.setVisibility(View.GONE);
        }
        if (notZero(this.customerOrder.getDriverTip())) {
            lnDriverTip.setVisibility(View.VISIBLE);
            tvDriverTip.setText(formatMoney(this.customerOrder.getDriverTip()));
        } else {
            lnDriverTip.setVisibility(View.GONE);
        }

        // Only taxes whose order type equals this order's type are listed. For charge mode 2 the
        // rate is shown as a rounded percentage, so a rate of 0.125 gives 12.5 and Math.round
        // gives "(13%)". Other modes show only the label.
        for (CustomerOrderTax customerOrderTax : this.customerOrder.getCustomerOrderTaxes()) {
            if (this.customerOrder.getOrderType().equals(customerOrderTax.getOrderType())) {
                LinearLayout.LayoutParams paramsTax = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout lnTax = new LinearLayout(context);
                lnTax.setOrientation(LinearLayout.HORIZONTAL);
                lnTax.setLayoutParams(paramsTax);

                LinearLayout.LayoutParams paramsTaxName = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsTaxName.setMargins(0, 0, 0, 0);
                TextView tvTaxName = new TextView(context);
                tvTaxName.setLayoutParams(paramsTaxName);
                tvTaxName.setTextSize(14);
                tvTaxName.setTextColor(getColor(R.color.bg_edittext));
                if (customerOrderTax.getChargeMode() == 2) {
                    tvTaxName.setText(customerOrderTax.getTaxLabel() + " (" + Math.round(customerOrderTax.getRate().floatValue() * 100.0F) + "%)");
                } else {
                    tvTaxName.setText(customerOrderTax.getTaxLabel());
                }

                LinearLayout.LayoutParams paramsTaxAmount = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                paramsTaxAmount.setMargins(0, 0, 0, 0);
                TextView tvTaxAmount = new TextView(context);
                tvTaxAmount.setLayoutParams(paramsTaxAmount);
                tvTaxAmount.setGravity(Gravity.END);
                tvTaxAmount.setTextSize(14);
                tvTaxAmount.setTextColor(getColor(R.color.bg_edittext));
                tvTaxAmount.setText(formatMoney(customerOrderTax.getTaxAmount()));

                lnTax.addView(tvTaxName);
                lnTax.addView(tvTaxAmount);
                lnContainer.addView(lnTax);
            }
        }

        // The service fee row is added whenever the fee is non-null, including zero, into its own
        // container, which is cleared at the start of setView.
        if (this.customerOrder.getServiceFee() != null) {
            LinearLayout.LayoutParams paramsTax = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout lnTax = new LinearLayout(context);
            lnTax.setOrientation(LinearLayout.HORIZONTAL);
            lnTax.setLayoutParams(paramsTax);

            LinearLayout.LayoutParams paramsTaxName = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsTaxName.setMargins(0, 0, 0, 0);
            TextView tvTaxName = new TextView(context);
            tvTaxName.setLayoutParams(paramsTaxName);
            tvTaxName.setTextSize(14);
            tvTaxName.setTextColor(getColor(R.color.bg_edittext));
            tvTaxName.setText(getString(R.string.service_fee));

            LinearLayout.LayoutParams paramsTaxAmount = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            paramsTaxAmount.setMargins(0, 0, 0, 0);
            TextView tvTaxAmount = new TextView(context);
            tvTaxAmount.setLayoutParams(paramsTaxAmount);
            tvTaxAmount.setGravity(Gravity.END);
            tvTaxAmount.setTextSize(14);
            tvTaxAmount.setTextColor(getColor(R.color.bg_edittext));
            tvTaxAmount.setText(formatMoney(this.customerOrder.getServiceFee()));

            lnTax.addView(tvTaxName);
            lnTax.addView(tvTaxAmount);
            lnServiceFees.addView(lnTax);
        }

        // These final writes decide what the two views show: the subtotal view takes getAmount and
        // the total view takes getSubTotal, replacing the subtotal text set earlier.
        tvSubTotal.setText(formatMoney(this.customerOrder.getAmount()));
        tvTotal.setText(formatMoney(this.customerOrder.getSubTotal()));
    }

    /**
     * Looks up every view field from the inflated layout and makes this dialog the click listener
     * for the back and printer icons, the five action buttons and the phone text. It must run
     * before setView.
     */
    private void init(View view) {
        orderServiceMessageLayout = view.findViewById(R.id.la_order_service_message);
        orderServiceMessageTextView = view.findViewById(R.id.tv_order_service_message);
        imgBack = view.findViewById(R.id.img_back);
        imgPrinter = view.findViewById(R.id.img_printer);
        tvTitle = view.findViewById(R.id.tv_title);
        tvStatus = view.findViewById(R.id.tv_status);
        tvOrderDate = view.findViewById(R.id.tv_order_date);
        tvOrderTime = view.findViewById(R.id.tv_time_order);
        tvPaymentMethod = view.findViewById(R.id.tv_payment_method);
        tvPaymentType = view.findViewById(R.id.tv_payment_type);
        tvName = view.findViewById(R.id.tv_name);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvAddress = view.findViewById(R.id.tv_address);
        tvSpecialInstruction = view.findViewById(R.id.tv_special_instuction);
        lnPrint = view.findViewById(R.id.ln_print);
        lnContainerParent = view.findViewById(R.id.ln_container_parent);
        lnPending = view.findViewById(R.id.ln_pending);
        lnPreInprogess = view.findViewById(R.id.ln_pre_inprogess);
        bottomButtonsContainer = view.findViewById(R.id.bottomButtonsContainer);
        lnContainer = view.findViewById(R.id.ln_container);
        lnServiceFees = view.findViewById(R.id.ln_service_fees);
        lnSurCharge = view.findViewById(R.id.ln_sur_charge);
        lnDeliveryCharge = view.findViewById(R.id.ln_delivery_charge);
        lnOrderDiscount = view.findViewById(R.id.ln_order_discount);
        lnPromoCodeDiscount = view.findViewById(R.id.ln_promo_code_discount);
        lnVipDiscount = view.findViewById(R.id.ln_vip_discount);
        lnDriverTip = view.findViewById(R.id.ln_driver_tip);
        tvSubTotal = view.findViewById(R.id.tv_sub_total);
        tvDeliveryCharge = view.findViewById(R.id.tv_dilivery_charge);
        tvOrderDiscount = view.findViewById(R.id.tv_order_discount);
        tvPromoCodeDiscount = view.findViewById(R.id.tv_promo_code_discount);
        tvVipDiscount = view.findViewById(R.id.tv_vip_discount);
        tvDriverTip = view.findViewById(R.id.tv_driver_tip);
        tvSurCharge = view.findViewById(R.id.tv_sur_charge);
        tvTotal = view.findViewById(R.id.tv_total);
        tvReason = view.findViewById(R.id.tv_reason);
        lnReason = view.findViewById(R.id.ln_reason);
        btnAccept = view.findViewById(R.id.btn_accept);
        btnDecline = view.findViewById(R.id.btn_decline);
        btnReadyToPickup = view.findViewById(R.id.btn_ready_to_pick_up);
        btnOnItsWay = view.findViewById(R.id.btn_on_its_way);
        btnCompleted = view.findViewById(R.id.btn_completed);
        imgBack.setOnClickListener(this);
        imgPrinter.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        btnDecline.setOnClickListener(this);
        btnReadyToPickup.setOnClickListener(this);
        btnOnItsWay.setOnClickListener(this);
        btnCompleted.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            // Asks for a new-order check before closing, so the order list can pick up changes.
            LoopCheckOrdersListener.getIntance().loopCheckNewOrder();
            dismissAllowingStateLoss();
        } else if (v == btnAccept) {

            // Chooses the accept flow: COLLECTION gets its own dialog. Delivery or catering with
            // outsourced delivery that is not pre-ordered asks for a prep time, using the branch
            // from App preferences rather than currentBranch. All other cases use the standard
            // accept dialog. Each flow opens as a child fragment.
            if ("COLLECTION".equals(customerOrder.getOrderType())) {
                OrderHistoryAcceptCollectionDialog dialogAccept = new OrderHistoryAcceptCollectionDialog(customerOrder);
                dialogAccept.showAllowingStateLoss(getChildFragmentManager(), OrderHistoryAcceptCollectionDialog.TAG);
            } else if ("DELIVERY".equals(customerOrder.getOrderType()) || "CATERING".equals(customerOrder.getOrderType())) {
                if (App.getPrefs().getBranch().isOutsourcedDelivery() && !customerOrder.isPreOrdered()) {
                    OrderHistoryAcceptPrepTimeDialog dialogAccept = new OrderHistoryAcceptPrepTimeDialog(customerOrder);
                    dialogAccept.showAllowingStateLoss(getChildFragmentManager(), OrderHistoryAcceptPrepTimeDialog.TAG);
                } else {
                    OrderHistoryAcceptDialog dialogAccept = new OrderHistoryAcceptDialog(customerOrder);
                    dialogAccept.showAllowingStateLoss(getChildFragmentManager(), OrderHistoryAcceptDialog.TAG);
                }
            } else {
                OrderHistoryAcceptDialog dialogAccept = new OrderHistoryAcceptDialog(customerOrder);
                dialogAccept.showAllowingStateLoss(getChildFragmentManager(), OrderHistoryAcceptDialog.TAG);
            }

        } else if (v == btnDecline) {
            OrderHistoryDeclineDialog dialogDecline = new OrderHistoryDeclineDialog(customerOrder);
            dialogDecline.showAllowingStateLoss(getChildFragmentManager(), OrderHistoryDeclineDialog.TAG);
        } else if (v == imgPrinter) {
            // Disables the printer icon for three seconds so repeated taps cannot start several
            // print jobs at once.
            this.imgPrinter.setEnabled(false);
            this.imgPrinter.postDelayed(() -> this.imgPrinter.setEnabled(true), 3000);
            this.printer.print();
        } else if (v == tvPhone) {
            activity.checkPerCallSuport(tvPhone.getText().toString());
        } else if (v == btnReadyToPickup) {
            // ReadyToPickup is sent at once, while OnItsWay and Completed first ask for
            // confirmation.
            updateOrderConfirmationStatus("READYTOPICKUP");
        } else if (v == btnOnItsWay) {
            showUpdateOrderConfirmationStatusDialog("ONITSWAY");
        } else if (v == btnCompleted) {
            showUpdateOrderConfirmationStatusDialog("COMPLETED");
        }
    }

    /**
     * The confirmation cannot be dismissed by tapping outside or pressing back, so only Yes, which
     * sends the update, or No closes it.
     */
    private void showUpdateOrderConfirmationStatusDialog(String orderConfirmationStatus) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.select_status));
        builder.setMessage(getString(R.string.confirm_select));
        builder.setPositiveButton(getString(R.string.msg_yes), (dialog, which) -> {
            updateOrderConfirmationStatus(orderConfirmationStatus);
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.msg_no), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Returns silently when the fragment has no context. The new status is written onto the shared
     * order first, because the request reads its fields from that order.
     */
    private void updateOrderConfirmationStatus(String orderConfirmationStatus) {
        Context context = getContext();
        if (context == null) return;

        customerOrder.setOrderConfirmationStatus(orderConfirmationStatus);

        mProgressBar = new ProgressDialog(context);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getString(R.string.progress_waiting));
        mProgressBar.show();

        // On success the order is reloaded from the server. On failure the progress dialog closes
        // and a connectivity toast is shown.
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
     * Fetches the order again by id, then on the UI thread closes the progress dialog and this
     * dialog. A returned order goes to UpdateCustomerOrderListener; a null reply shows an error
     * toast instead.
     */
    private void updateCustomer() {
        CustomerOrderService.findById(order -> {
            // The reply can arrive after the dialog was removed, when requireActivity would throw.
            if (!isAdded()) return;
            requireActivity().runOnUiThread(() -> {
                if (mProgressBar != null && mProgressBar.isShowing())
                    mProgressBar.dismiss();
                dismiss();

                if (order != null) {
                    UpdateCustomerOrderListener.getIntance().update(order);
                } else {
                    this.toastLong("Response error");
                }
            });
        }, customerOrder.getId());
    }

    /**
     * Returns the dialog set by the latest onCreate, or null once it has been destroyed or
     * detached.
     */
    public static OrderDetailDialog getInstance() {
        return instance;
    }
}
