/*
 * Builds a fixed catalog of sales breakdown rows covering four order types, four payment types and
 * three platforms. Only the rows of the selected category whose quantity is above zero are shown.
 * Callers push figures in with updateQuantity and updateAmount, which find a row by its title
 * resource id and then rebuild the displayed list through setType. setType is the one place that
 * recomputes what RecyclerView sees, and it reports the new row count to the optional
 * OnDataSetChangedListener.
 */
package com.norlarex.orderconfirmation.ui.salesreports;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.databinding.SalesBreakdownItemBinding;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SalesBreakdownAdapter extends RecyclerView.Adapter<SalesBreakdownAdapter.ItemViewHolder> {
    /**
     * One catalog row. Title, icon and iconBackgroundTint hold Android resource ids, and title is
     * also the lookup key for updates.
     */
    static class BreakdownItem {
        public enum Type {
            ORDER, PAYMENT, PLATFORM
        }

        public BreakdownItem(int title, int quantity, double amount, int icon, int iconBackgroundTint, Type type) {
            this.title = title;
            this.quantity = quantity;
            this.amount = BigDecimal.valueOf(amount);
            this.icon = icon;
            this.iconBackgroundTint = iconBackgroundTint;
            this.type = type;
            // A row starts visible only for a positive amount. With the 0.0 the adapter
            // constructor passes, every row starts hidden until updateQuantity sets a positive
            // quantity.
            this.visible = amount > 0.0;
        }

        int title;
        int quantity;
        BigDecimal amount;
        int icon;
        int iconBackgroundTint;
        Type type;
        boolean visible;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final SalesBreakdownItemBinding binding;

        public ItemViewHolder(SalesBreakdownItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(BreakdownItem item) {
            Context context = binding.getRoot().getContext();

            binding.title.setText(item.title);
            // The quantity is substituted into a format string resource, so that resource must
            // take one integer argument.
            binding.quantity.setText(String.format(context.getString(R.string.sales_breakdown_quantity), item.quantity));
            binding.amount.setText(App.moneyString(item.amount));
            binding.icon.setImageResource(item.icon);
            binding.icon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, item.iconBackgroundTint)));

            // Tints the background drawable directly as well as through the tint list set above,
            // using the same color resource.
            Drawable d = DrawableCompat.wrap(binding.icon.getBackground());
            DrawableCompat.setTint(d, ContextCompat.getColor(binding.getRoot().getContext(), item.iconBackgroundTint));
            binding.icon.setBackground(d);
        }
    }

    /**
     * Receives the number of rows in the filtered list after every setType call.
     */
    public interface OnDataSetChangedListener {
        void onChanged(int totalItemCount);
    }

    /**
     * Full catalog in fixed order. The filtered list is rebuilt from it, and adapter positions and
     * counts refer to the filtered list.
     */
    private final List<BreakdownItem> items;
    private List<BreakdownItem> filtered = new ArrayList<>();
    /**
     * Gates the fade-in in onBindViewHolder. setType and both update methods set it to false, and
     * nothing here sets it back to true.
     */
    private boolean animate = true;
    private BreakdownItem.Type type;

    private OnDataSetChangedListener onDataSetChangedListener;

    public SalesBreakdownAdapter(BreakdownItem.Type type) {
        items = new ArrayList<>();
        items.add(new BreakdownItem(R.string.order_type_delivery, 0, 0.0, R.drawable.ic_order_delivery, R.color.order_type_delivery_bg, BreakdownItem.Type.ORDER));
        items.add(new BreakdownItem(R.string.order_type_pickup, 0, 0.0, R.drawable.ic_order_pickup, R.color.order_type_pickup_bg, BreakdownItem.Type.ORDER));
        items.add(new BreakdownItem(R.string.order_type_catering, 0, 0.0, R.drawable.ic_order_catering, R.color.order_type_catering_bg, BreakdownItem.Type.ORDER));
        items.add(new BreakdownItem(R.string.order_type_curb_side, 0, 0.0, R.drawable.ic_order_curb_side, R.color.order_type_curb_side_bg, BreakdownItem.Type.ORDER));

        items.add(new BreakdownItem(R.string.payment_type_card, 0, 0.0, R.drawable.ic_payment_card, R.color.payment_type_card_bg, BreakdownItem.Type.PAYMENT));
        items.add(new BreakdownItem(R.string.payment_type_cash, 0, 0.0, R.drawable.ic_payment_cash, R.color.payment_type_cash_bg, BreakdownItem.Type.PAYMENT));
        items.add(new BreakdownItem(R.string.payment_type_apple_pay, 0, 0.0, R.drawable.ic_payment_apple_pay, R.color.payment_type_apple_pay_bg, BreakdownItem.Type.PAYMENT));
        items.add(new BreakdownItem(R.string.payment_type_google_pay, 0, 0.0, R.drawable.ic_platform_android, R.color.payment_type_google_pay_bg, BreakdownItem.Type.PAYMENT));

        items.add(new BreakdownItem(R.string.platform_type_android, 0, 0.0, R.drawable.ic_platform_android, R.color.platform_type_android_bg, BreakdownItem.Type.PLATFORM));
        items.add(new BreakdownItem(R.string.platform_type_ios, 0, 0.0, R.drawable.ic_platform_apple, R.color.platform_type_ios_bg, BreakdownItem.Type.PLATFORM));
        items.add(new BreakdownItem(R.string.platform_type_website, 0, 0.0, R.drawable.ic_platform_website, R.color.platform_type_website_bg, BreakdownItem.Type.PLATFORM));
        // Fills the filtered list for the starting category. No listener can be registered yet, so
        // this first count is not reported.
        setType(type);
    }

    /**
     * Matches by title resource id and updates only the first match; a title with no matching row
     * is ignored.
     */
    public void updateQuantity(@NonNull SalesViewModel.RequestData requestData) {
        animate = false;
        for (int i = 0; i < items.size(); i++) {
            BreakdownItem item = items.get(i);
            if (item.title == requestData.title) {
                // BigDecimal.intValue drops any fraction, so 2.7 becomes 2; a null value counts as
                // zero.
                if (requestData.value != null)
                    item.quantity = requestData.value.intValue();
                else
                    item.quantity = 0;
                // Visibility follows the quantity here, not the amount, so a row with quantity 3
                // and amount 0 is shown.
                item.visible = item.quantity > 0;
                // Re-filters so that a row whose quantity crosses zero enters or leaves the
                // displayed list.
                setType(this.type);
                break;
            }
        }
    }

    /**
     * Sets the amount of the first row with a matching title and then re-filters, leaving quantity
     * and visible unchanged.
     */
    public void updateAmount(@NonNull SalesViewModel.RequestData requestData) {
        animate = false;
        for (int i = 0; i < items.size(); i++) {
            BreakdownItem item = items.get(i);
            if (item.title == requestData.title) {
                item.amount = requestData.value;
                setType(this.type);
                break;
            }
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        SalesBreakdownItemBinding binding = SalesBreakdownItemBinding.inflate(layoutInflater, parent, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull SalesBreakdownAdapter.ItemViewHolder holder, int position) {
        // Positions index the filtered list, not the full catalog.
        BreakdownItem item = filtered.get(position);
        // Rows whose visible flag is false collapse instead of taking up space.
        holder.itemView.setVisibility(item.visible ? View.VISIBLE : View.GONE);
        holder.bind(item);
        // layout animation
        if (animate) {
            // Each row fades from 0.1 to full opacity over 130 ms, staggered by 40 ms per
            // position, so the row at position 3 starts after 120 ms.
            holder.binding.getRoot().setAlpha(0.1f);
            holder.binding.getRoot().animate().alpha(1.0f)
                    .setDuration(130)
                    .setStartDelay(40L * position)
                    .start();
        }
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    /**
     * Rebuilds the filtered list from scratch as the catalog rows of the given type with quantity
     * above zero, keeping catalog order. For PAYMENT with card at 5 and cash at 0, only the card
     * row remains.
     */
    public void setType(BreakdownItem.Type type) {
        this.type = type;
        animate = false;
        filtered = new ArrayList<>();
        for (BreakdownItem item : items) {
            if (item.type == type && item.quantity > 0) {
                filtered.add(item);
            }
        }
        // Redraws all rows, then passes the new count to the listener if one is set; in the
        // example above that count is 1.
        notifyDataSetChanged();
        if (onDataSetChangedListener != null) {
            onDataSetChangedListener.onChanged(getItemCount());
        }
    }

    public void setOnDataSetChangedListener(OnDataSetChangedListener listener) {
        this.onDataSetChangedListener = listener;
    }

    /**
     * Scans the whole catalog, not just the current type, and returns true as soon as any row is
     * flagged visible. A platform row with quantity 2 makes this true even while PAYMENT is
     * selected.
     */
    public boolean hasVisibleItem() {
        boolean visible = false;
        for (BreakdownItem item : items) {
            if (item.visible) {
                visible = true;
                break;
            }
        }
        return visible;
    }
 }
