/*
 * Shows a list of customer orders as rows, each giving the order number, the customer's first name
 * and last-name initial, the subtotal formatted by App.moneyString and the order time. The adapter
 * keeps one list reference, which setItems swaps out wholesale. Rows read from that list by
 * position. An optional shared click listener learns which row was tapped from the order id stored
 * in the view tag.
 */
package com.norlarex.orderconfirmation.ui.salesreports;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.core.model.CustomerOrder;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.databinding.SalesOrderHistoryItemBinding;
import com.norlarex.orderconfirmation.utils.Util;

import java.util.ArrayList;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.ItemViewHolder> {
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final SalesOrderHistoryItemBinding binding;

        public ItemViewHolder(SalesOrderHistoryItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Shared by every row; when it is null, rows get no tag and no click handler.
     */
    private final View.OnClickListener onClickListener;

    public OrderHistoryAdapter(View.OnClickListener listener) {
        onClickListener = listener;
    }

    public OrderHistoryAdapter(View.OnClickListener listener, ArrayList<CustomerOrder> orders) {
        this.onClickListener = listener;
        this.items = orders;
    }

    /**
     * Java runs this initializer before either constructor body, so the two-argument constructor's
     * assignment replaces the empty default with the caller's own list reference.
     */
    private ArrayList<CustomerOrder> items = new ArrayList<>();

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        SalesOrderHistoryItemBinding binding = SalesOrderHistoryItemBinding.inflate(layoutInflater, parent, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        CustomerOrder item = items.get(position);
        String lastName = item.getCustomerLastName();
        // Cuts the last name down to its initial, so "Smith" becomes "S" and the row reads "#42 -
        // Anna S". An empty last name stays empty.
        if (!lastName.isEmpty())
            lastName = lastName.substring(0, 1);
        holder.binding.name.setText(String.format("#%s - %s %s", item.getId(), item.getCustomerFirstName(), lastName));
        holder.binding.amount.setText(App.moneyString(item.getSubTotal()));
        // Re-parses the stored timestamp to minute precision, dropping the seconds and the
        // fractional part.
        String date = Util.convertDateTime(item.getOrderDate(), "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd HH:mm");
        holder.binding.time.setText(date);
        if (onClickListener != null) {
            // Stores the order id as the view tag so the one shared listener can tell the rows
            // apart.
            holder.itemView.setTag(item.getId());
            holder.itemView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the whole list and redraws every row; no per-item change is computed.
     */
    public void setItems(ArrayList<CustomerOrder> orders) {
        items = orders;
        notifyDataSetChanged();
    }

}
