/*
 * Fills a fixed dialog layout with one order's details for a driver who is on the way. The
 * constructor sets up a full-width window with no title that the user cannot cancel. setData then
 * writes the order number, customer name, phone and a joined address into the layout's text views.
 * It also builds views in code for each order item: a row with quantity, name and price, followed
 * by its options, sub-options and instructions. Delivery, discount and card surcharge rows are
 * shown or hidden by value, and a tax row is added in code for each tax that matches the order
 * type. setData reads views created by the constructor's setContentView, and it can be called
 * again because it clears the item and tax containers first.
 */
package com.norlarex.orderconfirmation.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderAddress;
import com.selnenix.core.model.CustomerOrderAddressField;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.utils.Util;

import java.util.Collection;
import java.util.Locale;

public class DriverOnTheWayDialog extends Dialog {
    /**
     * The dialog is not cancelable, so a back press or a touch outside it does not close it, and
     * the caller must dismiss it in code. The width is set after setContentView and only when a
     * window exists, so the dialog spans the screen width while its height follows the content.
     */
    public DriverOnTheWayDialog(Context context){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_on_the_way);
        this.setCancelable(false);
        if(getWindow() != null)
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @SuppressLint("StringFormatMatches")
    public void setData(CustomerOrder order) {
        LinearLayout ln_container_parent = findViewById(R.id.ln_container_parent);
        LinearLayout ln_container = findViewById(R.id.ln_container);
        LinearLayout ln_sur_charge = findViewById(R.id.ln_sur_charge);
        LinearLayout ln_delivery_charge = findViewById(R.id.ln_delivery_charge);
        LinearLayout ln_order_discount = findViewById(R.id.ln_order_discount);
        TextView tv_order_id = findViewById(R.id.tv_order_id);
        TextView tv_name = findViewById(R.id.tv_name);
        TextView tv_phone = findViewById(R.id.tv_phone);
        TextView tv_address = findViewById(R.id.tv_address);
        TextView tv_sub_total = findViewById(R.id.tv_sub_total);
        TextView tv_dilivery_charge = findViewById(R.id.tv_dilivery_charge);
        TextView tv_order_discount = findViewById(R.id.tv_order_discount);
        TextView tv_sur_charge = findViewById(R.id.tv_sur_charge);
        TextView tv_total = findViewById(R.id.tv_total);
        // The order id goes after the localized title, e.g. title "Order" and id 1052 give "Order
        // #1052".
        tv_order_id.setText(String.format("%s #%s", getContext().getString(R.string.order_title), order.getId()));
        tv_name.setText(order.getCustomerFullName());
        tv_phone.setText(order.getCustomerPhone());
        // The phone must be non-null because isEmpty is called on it, and an empty phone hides its
        // row.
        if(order.getCustomerPhone().isEmpty()){
            tv_phone.setVisibility(View.GONE);
        }

        // The first two address fields form the first part, the rest the second part
        CustomerOrderAddress customerOrderAddress = order.getCustomerOrderAddress();
        // Each group is joined with ", ", but while a group's builder is still empty the next
        // value replaces it, so an empty leading field drops out. E.g. values "", "12 Main St",
        // "Apt 4", "", "Gate B" give location "12 Main St" and details "Apt 4, Gate B".
        StringBuilder locationBuilder = new StringBuilder();
        StringBuilder detailsBuilder = new StringBuilder();
        if(customerOrderAddress != null && customerOrderAddress.getCustomerOrderAddressFields() != null) {
            Collection<CustomerOrderAddressField> customerOrderAddressFields = customerOrderAddress.getCustomerOrderAddressFields();
            for (int j = 0; j < customerOrderAddressFields.size(); j++) {
                // Fields are taken by index from toArray, so their order is the collection's
                // iteration order.
                CustomerOrderAddressField customerOrderAddressField = (CustomerOrderAddressField) customerOrderAddressFields.toArray()[j];
                if (j == 0 || j == 1) {
                    if (locationBuilder.toString().equals("")) {
                        locationBuilder = new StringBuilder(customerOrderAddressField.getFieldValue());
                    } else {

                        if (!customerOrderAddressField.getFieldValue().equals(""))
                            locationBuilder.append(", ").append(customerOrderAddressField.getFieldValue());
                    }
                } else {
                    if (detailsBuilder.toString().equals("")) {
                        detailsBuilder = new StringBuilder(customerOrderAddressField.getFieldValue());
                    } else {

                        if (!customerOrderAddressField.getFieldValue().equals(""))
                            detailsBuilder.append(", ").append(customerOrderAddressField.getFieldValue());
                    }
                }
            }
        }

        // Details are appended after a comma only when present, so the example above shows "12
        // Main St, Apt 4, Gate B". When both parts are empty the address view gets an empty
        // string.
        tv_address.setText(detailsBuilder.length() == 0 ? locationBuilder.toString() : locationBuilder.append(", ").append(detailsBuilder).toString());

        // Both containers are emptied before they are rebuilt, so a repeated setData call does not
        // stack a second copy of the items and taxes.
        ln_container_parent.removeAllViewsInLayout();
        ln_container.removeAllViewsInLayout();

        Collection<OrderItem> orderItems = order.getOrderItems();
        for (int i = 0; i < orderItems.size(); i++) {
            OrderItem orderItem = (OrderItem) orderItems.toArray()[i];

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(10, 0, 10, 0);

            // The three columns have width 0 and share the row by weight 0.5 : 3.8 : 1.0. Out of
            // 5.3 in total, the quantity gets about 9%, the name about 72% and the price about
            // 19%.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.50f);
            LinearLayout.LayoutParams param_name = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.80f);
            LinearLayout.LayoutParams param_price = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.00f);

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(llp);

            LinearLayout Llchild = new LinearLayout(getContext());
            Llchild.setOrientation(LinearLayout.VERTICAL);

            TextView tvQty = new TextView(getContext());
            tvQty.setLayoutParams(param);
            tvQty.setText(orderItem.getQuantity() + "x");
            tvQty.setTextSize(14);
            tvQty.setTextColor(getContext().getResources().getColor(R.color.green));

            TextView txtProduct = new TextView(getContext());
            txtProduct.setSingleLine(false);
            txtProduct.setLayoutParams(param_name);

            // A non-empty second name goes on its own line below the first, and txtProduct allows
            // several lines so both show.
            String productName = orderItem.getProduct().getName1();
            if (orderItem.getProduct().getName2() != null && !orderItem.getProduct().getName2().equals(""))
                productName = productName+"\n"+ orderItem.getProduct().getName2();

            txtProduct.setText(productName);
            txtProduct.setTextSize(14);
            txtProduct.setTextColor(getContext().getResources().getColor(R.color.black));

            TextView txtPrice = new TextView(getContext());
            param_price.setMargins(5, 0, 0, 0);
            txtPrice.setLayoutParams(param_price);
            txtPrice.setTextSize(14);
            txtPrice.setTextColor(getContext().getResources().getColor(R.color.green));
            txtPrice.setText(Util.convertStringCurrencyFomatter(orderItem.getPurchaseSubTotal().doubleValue()));

            LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp2.setMargins(10, 5, 0, 0);
            // Options and sub-options are stacked vertically in this child, indented by its left
            // margin of 10 plus each text's own margin of 30.
            LinearLayout Llchild2 = new LinearLayout(getContext());
            Llchild2.setOrientation(LinearLayout.VERTICAL);
            Llchild2.setLayoutParams(llp2);

            Collection<OrderItemOption> orderItemOptions = orderItem.getOrderItemOptions();
            for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {
                OrderItemOption orderItemOption = (OrderItemOption) orderItemOptions.toArray()[j];
                // Only options with no parent are printed at this level, prefixed " > ". A second
                // name continues on a new line with the same marker.
                if (orderItemOption.getOption() != null && orderItemOption.getParentOption() == null) {

                    LinearLayout.LayoutParams paramsOption = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsOption.setMargins(30, 0, 0, 0);

                    TextView tvOption = new TextView(getContext());
                    tvOption.setLayoutParams(paramsOption);

                    String Modifier = orderItemOption.getOption().getName1();
                    if (orderItemOption.getOption().getName2() != null && !orderItemOption.getOption().getName2().equals(""))
                        Modifier = Modifier + "\n > " + orderItemOption.getOption().getName2();


                    tvOption.setText(" > " + Modifier);
                    tvOption.setTextSize(12);
                    tvOption.setTextColor(getContext().getResources().getColor(R.color.black));

                    Llchild2.addView(tvOption);
                }

                // Sub-options whose parent is the current option
                for (int k = 0; k < orderItem.getOrderItemOptions().size(); k++) {
                    OrderItemOption orderItemSubOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[k];
                    if (orderItemOption.getOption() != null && orderItemSubOption.getOption() != null && orderItemSubOption.getParentOption() != null) {
                        // Parent and option ids are compared through their string forms. This
                        // inner scan runs for every entry of the outer loop, not only for
                        // top-level ones, so each matching sub-option is placed right after the
                        // entry whose option it points to.
                        if (orderItemSubOption.getParentOption().getId().toString().equals(orderItemOption.getOption().getId().toString())) {

                            LinearLayout.LayoutParams paramsSubOption = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            paramsSubOption.setMargins(30, 0, 0, 0);

                            TextView tvSubOption = new TextView(getContext());
                            tvSubOption.setLayoutParams(paramsSubOption);

                            String Modifier = orderItemSubOption.getOption().getName1();
                            if (orderItemSubOption.getOption().getName2() != null && !orderItemSubOption.getOption().getName2().equals(""))
                                Modifier = Modifier + "\n     + " + orderItemSubOption.getOption().getName2();

                            // Sub-options use a deeper prefix of five spaces and "+", which sets
                            // them apart from the " > " options.
                            tvSubOption.setText("     + " + Modifier);
                            tvSubOption.setTextSize(12);
                            tvSubOption.setTextColor(getContext().getResources().getColor(R.color.black));

                            Llchild2.addView(tvSubOption);
                        }
                    }
                }
            }

            if(orderItem.getInstructions() != null && orderItem.getInstructions().length() > 0) {

                LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp1.setMargins(10, 0, 10, 0);


                TextView txtInstruction = new TextView(getContext());
                // The instruction text is HTML-encoded before it is wrapped in markup, so
                // characters such as < or & in it show as typed instead of being read as tags.
                // Only the "Instruction:" label is bold.
                txtInstruction.setText(HtmlCompat.fromHtml("<font color='black'><b>Instruction: </b>" + TextUtils.htmlEncode(orderItem.getInstructions()) + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                Llchild.addView(txtInstruction);
            }
            linearLayout.addView(tvQty);
            linearLayout.addView(txtProduct);
            linearLayout.addView(txtPrice);

            // Because of this order, the item row comes first, then its options, then its
            // instruction.
            ln_container_parent.addView(linearLayout);
            ln_container_parent.addView(Llchild2);
            ln_container_parent.addView(Llchild);
        }

        tv_sub_total.setText(Util.convertStringCurrencyFomatter(order.getSubTotal().doubleValue()));

        // A zero charge hides the row, whatever its scale.
        if (order.getDeliveryCharge().signum() == 0) {
            ln_delivery_charge.setVisibility(View.GONE);
        } else {
            ln_delivery_charge.setVisibility(View.VISIBLE);
            tv_dilivery_charge.setText(Util.convertStringCurrencyFomatter(order.getDeliveryCharge().doubleValue()));
        }

        // The two discounts are summed before the zero test, and the amount shown is that sum with
        // a leading minus; e.g. 2.00 and 0.50 show "-" followed by the formatted 2.5. The row is
        // hidden whenever the sum is zero, even if each part is not zero.
        if (order.getOrderDiscount().add(order.getPromoCodeDiscount()).signum() == 0) {
            ln_order_discount.setVisibility(View.GONE);
        } else {
            ln_order_discount.setVisibility(View.VISIBLE);
            tv_order_discount.setText("-" + Util.convertStringCurrencyFomatter(order.getOrderDiscount().doubleValue() + order.getPromoCodeDiscount().doubleValue()));
        }
        // The surcharge row depends only on the payment type being exactly "CARD", so a card order
        // shows it even when the surcharge is zero.
        if(order.getPaymentType().equals("CARD")) {
            ln_sur_charge.setVisibility(View.VISIBLE);
            tv_sur_charge.setText(Util.convertStringCurrencyFomatter(order.getSurCharge().doubleValue()));
        }else{
            ln_sur_charge.setVisibility(View.GONE);
        }
        for (CustomerOrderTax customerOrderTax : order.getCustomerOrderTaxes()) {
            // Only taxes whose order type equals the order's own are listed, and each one becomes
            // a row in ln_container.
            if (order.getOrderType().equals(customerOrderTax.getOrderType())) {
                LinearLayout.LayoutParams llpTax = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llpTax.setMargins(30, 0, 30, 0);

                LinearLayout linearLayoutTax = new LinearLayout(getContext());
                linearLayoutTax.setOrientation(LinearLayout.HORIZONTAL);
                linearLayoutTax.setLayoutParams(llpTax);


                LinearLayout.LayoutParams llpTaxLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llpTaxLabel.setMargins(0, 0, 0, 0);

                TextView tvTaxLabel = new TextView(getContext());
                tvTaxLabel.setLayoutParams(llpTaxLabel);
                tvTaxLabel.setTextSize(14);
                tvTaxLabel.setTextColor(getContext().getResources().getColor(R.color.bg_edittext));
                // For charge mode 2 the rate is shown as a rounded percent: rate 0.0825 gives
                // 8.25, which rounds to 8, so a label "Tax" reads "Tax (8%)". Any other mode shows
                // the label with a colon.
                if (customerOrderTax.getChargeMode() == 2)
                    tvTaxLabel.setText(String.format(Locale.getDefault(), "%s (%d%%)", customerOrderTax.getTaxLabel(), Math.round(customerOrderTax.getRate().floatValue() * 100F)));
                else
                    tvTaxLabel.setText(String.format(Locale.getDefault(), "%s:", customerOrderTax.getTaxLabel()));

                // The amount takes all the width left after the label through weight 1 and
                // right-aligns its text, so the amounts line up at the row's end.
                LinearLayout.LayoutParams llpTaxAmount = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                llpTaxAmount.setMargins(0, 0, 0, 0);

                TextView tvTaxAmount = new TextView(getContext());
                tvTaxAmount.setLayoutParams(llpTaxAmount);
                tvTaxAmount.setGravity(Gravity.END);
                tvTaxAmount.setTextSize(14);
                tvTaxAmount.setTextColor(getContext().getResources().getColor(R.color.bg_edittext));
                tvTaxAmount.setText((Util.convertStringCurrencyFomatter(customerOrderTax.getTaxAmount().doubleValue())));


                linearLayoutTax.addView(tvTaxLabel);
                linearLayoutTax.addView(tvTaxAmount);
                ln_container.addView(linearLayoutTax);
            }
        }
        tv_sub_total.setText(Util.convertStringCurrencyFomatter(order.getAmount().doubleValue()));
        tv_total.setText(Util.convertStringCurrencyFomatter(order.getSubTotal().doubleValue()));
    }
}
