/*
 * Binds a collection of customer orders to the rows of an Android list, one inflated item layout
 * per order. getView fetches the order through getItem, reuses a ViewHolder kept in the row's tag,
 * then fills in the bike icon, date or due time, labelled order type, subtotal, address or
 * customer name, and status, in that order. On every bind it reads the user's roles and the
 * branch's outsourced-delivery flag from App.getPrefs(). The collection is held by reference, so
 * clearData empties the caller's own collection before asking the list to redraw.
 */
package com.norlarex.orderconfirmation.ui.orders;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderAddress;
import com.selnenix.core.model.CustomerOrderAddressField;
import com.selnenix.core.model.Role;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

public class OrdersAdapter extends BaseAdapter {
    /**
     * Kept as passed, not copied; getCount treats null as zero rows and getItem as having no
     * items.
     */
    private final Collection<CustomerOrder> customerOrders;
    private final Context context;

    public OrdersAdapter(Context context, Collection<CustomerOrder> customerOrders) {
        this.context = context;
        this.customerOrders = customerOrders;
    }

    @Override
    public int getCount() {
        return customerOrders == null ? 0 : customerOrders.size();
    }

    @Override
    public CustomerOrder getItem(int position) {
        // A Collection has no index access, so it is copied to an array on each call and indexed
        // in iteration order. A negative position, a position past the end or a null collection
        // yields null.
        if (position < 0 || customerOrders == null || customerOrders.size() <= position) {
            return null;
        }
        return (CustomerOrder) customerOrders.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when orders are added or removed.
        return position;
    }

    public void clearData() {
        customerOrders.clear();
        // Makes the list ask getCount again, which now returns 0.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerOrder customerOrder = getItem(position);
        View view;
        ViewHolder viewHolder;
        // With no recycled row, inflate with attachToRoot false, because the list attaches the row
        // itself. The child views are cached in a ViewHolder in the tag so later binds skip
        // findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_history_order, parent, false);

            viewHolder.tvAddress = view.findViewById(R.id.tv_address);
            viewHolder.tvOrderType = view.findViewById(R.id.tv_order_type);
            viewHolder.tvPrice = view.findViewById(R.id.tv_price);
            viewHolder.tvDateOrder = view.findViewById(R.id.tv_date_order);
            viewHolder.tvTimeOrder = view.findViewById(R.id.tv_time_order);
            viewHolder.tvStatus = view.findViewById(R.id.tv_status);
            viewHolder.imgStatus = view.findViewById(R.id.img_status);
            viewHolder.imgOrderType = view.findViewById(R.id.img_order_type);
            viewHolder.imgBike = view.findViewById(R.id.img_bike);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Show bike icon once the driver notification is completed
        String notificationStatus = customerOrder.getDriverToStoreNotificationStatus();
        // Both branches set visibility because a recycled row keeps whatever state the previous
        // order left on it.
        if ("DRIVER_NOTIFICATION_COMPLETED".equals(notificationStatus)) {
            viewHolder.imgBike.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgBike.setVisibility(View.GONE);
        }

        // Update date and time
        if(customerOrder.isPreOrdered()){                                       //Check if Pre-order:
            viewHolder.tvDateOrder.setVisibility(View.GONE);
            // A pre-order shows only getOrderTime, with line breaks flattened to spaces, and the
            // date view is hidden.
            viewHolder.tvTimeOrder.setText(customerOrder.getOrderTime().replace("\n", " ")); //if yes show the order time only
        }else {
            viewHolder.tvDateOrder.setVisibility(View.VISIBLE);
            // orderDate is parsed with the full pattern and split into a date part and an HH:mm
            // part, e.g. a time of 18:30:00 shows as 18:30.
            viewHolder.tvDateOrder.setText(Util.convertDateTime(customerOrder.getOrderDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            viewHolder.tvTimeOrder.setText(Util.convertDateTime(customerOrder.getOrderDate(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));

            // Show due time for accepted outsourced deliveries
            if (("DELIVERY".equals(customerOrder.getOrderType()) || "CATERING".equals(customerOrder.getOrderType())) &&
                    App.getPrefs().getBranch().isOutsourcedDelivery() &&
                    ("ACCEPTED".equals(customerOrder.getOrderConfirmationStatus()) || "READYTOPICKUP".equals(customerOrder.getOrderConfirmationStatus()))) {
                // The calendar starts at the current time. If orderDate fails to parse, the
                // exception is caught and the row shows the current time as due. A non-numeric
                // prepTime also throws after the date is set, so the row shows the bare order
                // time.
                Calendar cal = Calendar.getInstance();

                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    cal.setTime(simpleDateFormat.parse(customerOrder.getOrderDate()));
                    if (customerOrder.getPrepTime() != null) {
                        // The due time is the order time plus prepTime minutes: 18:30 with
                        // prepTime "25" gives "due at 18:55". The date view is then hidden.
                        cal.add(Calendar.MINUTE, Integer.parseInt(customerOrder.getPrepTime()));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                viewHolder.tvTimeOrder.setText(context.getString(R.string.due_at) + " " + sdf.format(cal.getTime()));
                viewHolder.tvTimeOrder.setTypeface(Typeface.DEFAULT);
                viewHolder.tvDateOrder.setVisibility(View.GONE);
            }
        }

        // The raw order type is the fallback. Only COLLECTION and DELIVERY are replaced by their
        // localized labels in upper case, so CATERING and any other type show as received.
        viewHolder.tvOrderType.setText(customerOrder.getOrderType());
        if (customerOrder.getOrderType().equals("COLLECTION")) {
            viewHolder.tvOrderType.setText(context.getString(R.string.collection).toUpperCase());
        } else if (customerOrder.getOrderType().equals("DELIVERY")) {
            viewHolder.tvOrderType.setText(context.getString(R.string.delivery).toUpperCase());
        }

        // Prefix order type with order id
        String orderType = "#" + customerOrder.getId() + " - " + viewHolder.tvOrderType.getText().toString();
        // The label is read back from the view so the prefix goes in front of whichever text was
        // chosen above, e.g. id 42 with DELIVERY gives "#42 - " followed by the upper-case
        // delivery label.
        viewHolder.tvOrderType.setText(orderType);

        // Update Price:
        viewHolder.tvPrice.setText(Util.convertStringCurrencyFomatter(customerOrder.getSubTotal().doubleValue()));

        // The address is hidden if any of the user's roles has one of the three NO_ADDRESS names.
        // Null roles leave it shown.
        boolean showAddress = true;
        if (App.getPrefs().getUser().getRoles() != null) {
            for (Role role : App.getPrefs().getUser().getRoles()) {
                if (role.getName().equals("ROLE_ORDERRECEIVER_NO_ADDRESS") ||
                        role.getName().equals("ROLE_PORTAL_USER_1_NO_ADDRESS") ||
                        role.getName().equals("ROLE_PORTAL_USER_2_NO_ADDRESS")) {
                    showAddress = false;
                    break;
                }
            }
        }

        CustomerOrderAddress customerOrderAddress = customerOrder.getCustomerOrderAddress();
        if (customerOrderAddress != null && showAddress) {
            if (customerOrderAddress.getCustomerOrderAddressFields() != null) {
                Collection<CustomerOrderAddressField> customerOrderAddressFields = customerOrderAddress.getCustomerOrderAddressFields();
                StringBuilder firstLineAddress = new StringBuilder();
                StringBuilder secondLineAddress = new StringBuilder();

                // Fields are walked in collection order and those named coordinates are skipped,
                // but the index still counts them, so only positions 0 and 1 can feed the first
                // line. The first kept value starts the line even if it is empty. Later empty
                // values are dropped and the rest are joined with ", ", e.g. values A then B give
                // "A, B".
                for (int i = 0; i < customerOrderAddressFields.size(); i++) {
                    CustomerOrderAddressField customerOrderAddressField = (CustomerOrderAddressField) customerOrderAddressFields.toArray()[i];
                    if (!customerOrderAddressField.getFieldName().equals("coordinates")) {
                        if (i < 2) {
                            if (firstLineAddress.length() == 0) {
                                firstLineAddress = new StringBuilder(customerOrderAddressField.getFieldValue());
                            } else if (!customerOrderAddressField.getFieldValue().equals("")) {
                                firstLineAddress.append(", ").append(customerOrderAddressField.getFieldValue());
                            }
                        } else {
                            if (secondLineAddress.length() == 0) {
                                secondLineAddress = new StringBuilder(customerOrderAddressField.getFieldValue());
                            } else if (!customerOrderAddressField.getFieldValue().equals("")) {
                                secondLineAddress.append(", ").append(customerOrderAddressField.getFieldValue());
                            }
                        }
                    }
                }

                // Update address
                viewHolder.tvAddress.setText(firstLineAddress.toString().trim());
                viewHolder.tvAddress.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvAddress.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tvAddress.setVisibility(View.GONE);
        }

        if ("DELIVERY".equals(customerOrder.getOrderType())) {
            viewHolder.imgOrderType.setImageResource(R.drawable.ic_place);
        } else {
            // Any type other than DELIVERY replaces the address text with the customer's full name
            // and shows it, whatever the role check above decided.
            viewHolder.imgOrderType.setImageResource(R.drawable.ic_shopping_bag);
            viewHolder.tvAddress.setText(customerOrder.getCustomerFullName());
            viewHolder.tvAddress.setVisibility(View.VISIBLE);
        }

        String status = customerOrder.getOrderConfirmationStatus();
        // Green text and the accepted image are set first as defaults, because a recycled row
        // would otherwise keep the previous order's image. AUTOCONFIRMED, READYTOPICKUP, ONITSWAY,
        // COMPLETED and INPROGRESS never change the image, so they show the accepted one.
        int textColor = ContextCompat.getColor(context, R.color.green);
        viewHolder.imgStatus.setImageResource(R.mipmap.img_accepted_button);

        // PENDING is shown in orange and REJECTED in red. Every other recognised status is green.
        if ("PENDING".equals(status)) {
            viewHolder.imgStatus.setImageResource(R.mipmap.img_pending_button);
            viewHolder.tvStatus.setText(context.getString(R.string.pending));
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.orange));
        } else if ("ACCEPTED".equals(status)) {
            viewHolder.imgStatus.setImageResource(R.mipmap.img_accepted_button);
            viewHolder.tvStatus.setText(context.getString(R.string.accepted));
            viewHolder.tvStatus.setTextColor(textColor);
        } else if ("REJECTED".equals(status)) {
            viewHolder.imgStatus.setImageResource(R.mipmap.img_rejected_button);
            viewHolder.tvStatus.setText(context.getString(R.string.rejected));
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else if ("SUBMITTED".equals(status)) {
            viewHolder.imgStatus.setImageResource(R.mipmap.img_accepted_button);
            viewHolder.tvStatus.setText(context.getString(R.string.submitted));
            viewHolder.tvStatus.setTextColor(textColor);
        } else if ("AUTOCONFIRMED".equals(status)) {
            viewHolder.tvStatus.setText(context.getString(R.string.autoconfirmed));
            viewHolder.tvStatus.setTextColor(textColor);
        } else if ("READYTOPICKUP".equals(status)) {
            viewHolder.tvStatus.setText(context.getString(R.string.ready_to_pick_up));
            viewHolder.tvStatus.setTextColor(textColor);
        } else if ("ONITSWAY".equals(status)) {
            viewHolder.tvStatus.setText(context.getString(R.string.on_its_way));
            viewHolder.tvStatus.setTextColor(textColor);
        } else if ("COMPLETED".equals(status)) {
            viewHolder.tvStatus.setText(context.getString(R.string.completed));
            viewHolder.tvStatus.setTextColor(textColor);
        } else if ("INPROGRESS".equals(status)) {
            viewHolder.tvStatus.setText(context.getString(R.string.orders_in_progress));
            viewHolder.tvStatus.setTextColor(textColor);
        }

        return view;
    }

    /**
     * Caches one inflated row's child views, stored in that row's tag, so a rebind does not search
     * the layout again.
     */
    static class ViewHolder {
        TextView tvOrderType;
        TextView tvAddress;
        TextView tvPrice;
        TextView tvDateOrder;
        TextView tvTimeOrder;
        TextView tvStatus;
        ImageView imgOrderType;
        ImageView imgStatus;
        ImageView imgBike;
        CountDownTimer timer;
    }
}
