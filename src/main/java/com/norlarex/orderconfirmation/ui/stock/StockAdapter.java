/*
 * Fills a list of stock rows and lets the user view and change whether each product or option is
 * in stock. Each Item becomes either a section title or a collapsible group row. Clicking a group
 * builds its sub rows on first use and animates them open or shut through toggle. Clicking a sub
 * row opens a dialog kept per holder; its confirm button sends the new active flag through
 * ProductService or OptionService and, on a non-null result, restyles that sub row. The holder's
 * hasOutOfStockItem flag is set from the model at bind and recomputed from the sub row switches,
 * and it picks the group icon colour.
 */
package com.norlarex.orderconfirmation.ui.stock;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.core.model.Category;
import com.selnenix.core.model.Option;
import com.selnenix.core.model.OptionGroup;
import com.selnenix.core.model.Product;
import com.selnenix.core.service.OptionService;
import com.selnenix.core.service.ProductService;
import com.selnenix.core.service.ServiceListener;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.anim.interpolator.SinusoidalInterpolator;
import com.norlarex.orderconfirmation.databinding.StockDialogBinding;
import com.norlarex.orderconfirmation.databinding.StockRecyclerItemBinding;
import com.norlarex.orderconfirmation.databinding.StockRecyclerItemSubBinding;
import com.norlarex.orderconfirmation.utils.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The list is used as given and not copied here. The fragment may be null, in which case no dialog
 * reference is handed to it.
 */
public class StockAdapter extends RecyclerView.Adapter<StockAdapter.ItemViewHolder> {
    private final StockAvailabilityFragment fragment;
    private final List<Item> items;

    public StockAdapter(StockAvailabilityFragment fragment, List<Item> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final StockRecyclerItemBinding binding = StockRecyclerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final Item model = items.get(position);
        // Only the first 12 positions fade in, each 25 ms later than the one before: position 4
        // goes from alpha .1 to 1 over 100 ms after a 130 ms delay.
        if (position < 12) {
            holder.binding.getRoot().setAlpha(.1f);
            holder.binding.getRoot().animate().alpha(1).setDuration(100).setStartDelay(25 * position + 30).start();
        }
        // A reused holder starts again as the layout's collapsed row, without the sub rows, flag,
        // header or listener of what it showed before.
        holder.subItems.clear();
        holder.binding.container.removeAllViews();
        holder.binding.container.setVisibility(View.GONE);
        holder.expanded = false;
        holder.hasOutOfStockItem = false;
        holder.binding.icon.setRotation(90f);
        holder.binding.sectionTitle.setVisibility(View.GONE);
        holder.binding.clickLayout.setVisibility(View.VISIBLE);
        holder.binding.clickLayout.setOnClickListener(null);
        holder.binding.divider.setVisibility(View.VISIBLE);
        holder.binding.count.setVisibility(View.VISIBLE);
        holder.binding.icon.setVisibility(View.VISIBLE);
        // An Item holds one of category or optionGroup. When neither is set it is a section title,
        // whose text defaults to an empty string.
        if (model.category != null) {
            holder.bind(model.category);
        } else if (model.optionGroup != null) {
            holder.bind(model.optionGroup);
        } else {
            holder.bind(model.section);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds either a category, an option group or a section title. Each constructor sets only one
     * of them, and onBindViewHolder checks them in that order.
     */
    protected static class Item {
        Category category;
        OptionGroup optionGroup;
        String section = "";

        public Item(Category category) {
            this.category = category;
        }

        public Item(String section) {
            this.section = section;
        }

        public Item(OptionGroup optionGroup) {
            this.optionGroup = optionGroup;
        }
    }

    protected class ItemViewHolder extends RecyclerView.ViewHolder {
        StockRecyclerItemBinding binding;

        private final Context context;
        /**
         * True when the bound group has a child that is neither active nor archived. It decides
         * the icon colour at bind and the colour that toggle animates from.
         */
        private boolean hasOutOfStockItem = false;
        LayoutInflater inflater;
        /**
         * Filled lazily on the first expand and cleared when the holder is bound again, so the sub
         * rows are built once per bound group.
         */
        private final ArrayList<StockRecyclerItemSubBinding> subItems = new ArrayList<>();
        /**
         * Whether the sub rows are shown. toggle reads it to choose between start and reverse, and
         * then flips it.
         */
        private boolean expanded = false;
        StockDialogBinding dialogBinding;
        /**
         * Built on this holder's first openDialog call and reused for every later sub row click.
         */
        AlertDialog alertDialog;

        ItemViewHolder(@NonNull StockRecyclerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.context = itemView.getContext();
            inflater = LayoutInflater.from(context);
        }

        /**
         * Turns the row into a plain heading by hiding the clickable group layout and the divider.
         */
        public void bind(String title) {
            binding.sectionTitle.setText(title);
            binding.sectionTitle.setVisibility(View.VISIBLE);
            binding.clickLayout.setVisibility(View.GONE);
            binding.divider.setVisibility(View.GONE);
        }

        public void bind(Category category) {
            binding.name.setText(category.getName());
            // A null or empty product list leaves the row with no count, no click listener and an
            // invisible icon, which still keeps its space.
            if (category.getProducts() != null && !category.getProducts().isEmpty()) {
                final int productCount = category.getProducts().size();
                // The plural label is chosen above one product, so 1 uses the single form and 3
                // the multiple one. The count fills the format placeholder.
                final String itemAnnotationLabel = context.getString(productCount > 1 ? R.string.stock_items_count_multiple : R.string.stock_items_count_single);
                binding.count.setText(String.format(itemAnnotationLabel, productCount));
                binding.clickLayout.setOnClickListener(v -> {
                    // Sub rows are built only when none exist yet, so later clicks just expand or
                    // collapse the ones already added.
                    if (subItems.isEmpty()) {
                        for (Product product : category.getProducts()) {
                            createItem(product, null, !product.getActive() && !product.getArchive());
                        }
                    }
                    toggle();
                });
                setIconColor(category, null);
            } else {
                binding.count.setVisibility(View.GONE);
                binding.icon.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Works like the category version, with the group's options as children and
         * getIdentifierName as the title.
         */
        public void bind(OptionGroup optionGroup) {
            binding.name.setText(optionGroup.getIdentifierName());
            if (optionGroup.getOptions() != null && !optionGroup.getOptions().isEmpty()) {
                final int itemCount = optionGroup.getOptions().size();
                final String itemAnnotationLabel = context.getString(itemCount > 1 ? R.string.stock_items_count_multiple : R.string.stock_items_count_single);
                binding.count.setText(String.format(itemAnnotationLabel, itemCount));
                binding.clickLayout.setOnClickListener(v -> {
                    if (subItems.isEmpty()) {
                        for (Option option : optionGroup.getOptions()) {
                            createItem(null, option, !option.getActive() && !option.getArchive());
                        }
                    }
                    toggle();
                });
                setIconColor(null, optionGroup);
            } else {
                binding.count.setVisibility(View.GONE);
                binding.icon.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Marks the group out of stock if any child is neither active nor archived. The flag is
         * cleared when the holder is bound.
         */
        private void setIconColor(Category category, OptionGroup optionGroup) {
            int color;
            if (category != null) {
                for (Product product: category.getProducts()) {
                    if (!product.getActive() && !product.getArchive()) {
                        hasOutOfStockItem = true;
                        break;
                    }
                }
                color = ContextCompat.getColor(context, hasOutOfStockItem ? R.color.stock_out_of_stock : R.color.green);
            } else {
                // Reached whenever category is null, so optionGroup must then be non-null because
                // its options are iterated.
                for (Option option: optionGroup.getOptions()) {
                    if (!option.getActive() && !option.getArchive()) {
                        hasOutOfStockItem = true;
                        break;
                    }
                }
                color = ContextCompat.getColor(context, hasOutOfStockItem ? R.color.stock_out_of_stock : R.color.green);
            }
            binding.icon.setColorFilter(color);
        }

        /**
         * Exactly one of product or option is expected; if product is non-null it wins. The
         * outOfStock flag is passed on to itemStockStatus.
         */
        private void createItem(Product product, Option option, boolean outOfStock) {
            String displayName;
            BigDecimal price;
            if (product != null) {
                displayName = product.getName();
                price = product.getPrice();
            } else {
                displayName = option.getName();
                price = option.getPrice();
            }
            // Inflated without a parent and attached to the container only at the end, after its
            // switch, name and price are set.
            final StockRecyclerItemSubBinding itemSubBinding = StockRecyclerItemSubBinding.inflate(inflater, null, false);
            // Added to subItems before itemStockStatus runs, so the group flag recomputed there
            // already counts this row.
            subItems.add(itemSubBinding);
            itemSubBinding.name.setText(displayName);
            // compareTo ignores scale, so both 0 and 0.00 give an empty string, which later hides
            // the price line.
            String priceStr = price.compareTo(BigDecimal.ZERO) == 0 ? "" : Util.convertStringCurrencyFomatter(context, App.getPrefs().getCompany(), price);
            itemStockStatus(itemSubBinding, outOfStock, priceStr);
            // The dialog gets this row's binding and values, so confirming restyles only the row
            // that was clicked.
            itemSubBinding.getRoot().setOnClickListener(v -> openDialog(itemSubBinding, displayName, priceStr, product, option));
            binding.container.addView(itemSubBinding.getRoot());
        }

        /**
         * When outOfStock is true, the switch is unchecked and disabled, the name is struck through
         * and the price reads as out of stock. Afterwards the group flag is recomputed from every
         * sub row.
         */
        private void itemStockStatus(StockRecyclerItemSubBinding itemSubBinding, boolean outOfStock, String priceStr) {
            itemSubBinding.switch1.setChecked(!outOfStock);
            itemSubBinding.switch1.setEnabled(!outOfStock);
            itemSubBinding.name.setEnabled(!outOfStock);
            if (outOfStock) {
                // The struck-through flags are built from the group title's paint flags. The
                // in-stock branch resets the flags to anti-alias only.
                itemSubBinding.name.setPaintFlags(binding.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                itemSubBinding.price.setText(R.string.out_of_stock);
                itemSubBinding.price.setVisibility(View.VISIBLE);
            } else {
                itemSubBinding.name.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                itemSubBinding.price.setText(priceStr);
                itemSubBinding.price.setVisibility(priceStr.isEmpty() ? View.GONE : View.VISIBLE);
            }
            // Reset and rebuilt from all built sub rows, so a row set back to in stock can turn
            // the group green again at the next toggle.
            hasOutOfStockItem = false;
            for (StockRecyclerItemSubBinding item : subItems) {
                if (!item.switch1.isChecked()) {
                    hasOutOfStockItem = true;
                    break;
                }
            }
        }

        private void openDialog(StockRecyclerItemSubBinding itemSubBinding, String displayName, String priceStr, Product product, Option option) {
            // The dialog and its binding are built once per holder. The toolbar title is picked
            // from whether that first call was for a product.
            if (alertDialog == null) {
                dialogBinding = StockDialogBinding.inflate(inflater, null, false);
                final View.OnClickListener onBackListener = v -> {
                    // Back and cancel do nothing while the progress indicator shows, so neither
                    // can close the dialog during an update.
                    if (!dialogBinding.progress.isShown()) {
                        alertDialog.dismiss();
                    }
                };
                dialogBinding.toolbar.setTitle(product != null ? R.string.dialog_title_product_availability : R.string.dialog_title_option_availability);
                dialogBinding.toolbar.setNavigationOnClickListener(onBackListener);
                dialogBinding.cancelBtn.setOnClickListener(onBackListener);
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogBinding.getRoot());

                alertDialog = builder.create();
            }
            // Handing the dialog to the fragment lets the fragment dismiss it when it is
            // destroyed.
            if (fragment != null) {
                fragment.stockDialog = alertDialog;
            }

            // Re-enables the controls that a previous confirm left disabled, since the same dialog
            // is reused.
            dialogBinding.toolbar.setEnabled(true);
            dialogBinding.progress.hide();
            dialogBinding.cancelBtn.setEnabled(true);
            dialogBinding.confirmBtn.setEnabled(true);
            // Replaced on every open so that it acts on this row's product or option.
            dialogBinding.confirmBtn.setOnClickListener(v -> {
                // Back and touches outside cannot close the dialog until the service answers.
                alertDialog.setCancelable(false);
                dialogBinding.toolbar.setEnabled(false);
                dialogBinding.progress.show();
                dialogBinding.confirmBtn.setEnabled(false);
                dialogBinding.cancelBtn.setEnabled(false);
                if (product != null) {
                    // The old flag is kept so a null result can restore the model, which is
                    // changed before the request is sent.
                    final boolean wasActive = product.getActive();
                    final ServiceListener<Product> onProductUpdatedListener = result -> {
                        // A null result leaves the sub row and the model unchanged, but the dialog
                        // still closes.
                        if (result != null) {
                            // A checked outRadio means out of stock, which unchecks and disables
                            // the row's switch.
                            itemStockStatus(itemSubBinding, dialogBinding.outRadio.isChecked(), priceStr);
                            itemSubBinding.price.setEnabled(dialogBinding.inRadio.isChecked());
                        } else {
                            product.setActive(wasActive);
                        }
                        // Dismissing also runs the dismiss listener, which clears the fragment's
                        // dialog reference.
                        alertDialog.dismiss();
                    };
                    // The model carries the chosen state into the update call: a checked inRadio
                    // makes it active.
                    product.setActive(dialogBinding.inRadio.isChecked());
                    ProductService.updateProduct(onProductUpdatedListener, product);
                } else {
                    // Follows the same flow as the product branch, through OptionService.
                    final boolean wasActive = option.getActive();
                    final ServiceListener<Option> onOptionUpdatedListener = result -> {
                        if (result != null) {
                            itemStockStatus(itemSubBinding, dialogBinding.outRadio.isChecked(), priceStr);
                            itemSubBinding.price.setEnabled(dialogBinding.inRadio.isChecked());
                        } else {
                            option.setActive(wasActive);
                        }
                        alertDialog.dismiss();
                    };
                    option.setActive(dialogBinding.inRadio.isChecked());
                    OptionService.updateOption(onOptionUpdatedListener, option);
                }
            });
            final int colorSelected = ContextCompat.getColor(context, R.color.barely_green);
            final int colorUnselected = ContextCompat.getColor(context, R.color.white);
            // Selecting one container checks its radio, unchecks the other and swaps their
            // background colours, so the two radios act as one choice.
            final View.OnClickListener onRadioClickListener = v -> {
                final View other = v == dialogBinding.inContainer ? dialogBinding.outContainer : dialogBinding.inContainer;
                dialogBinding.inRadio.setChecked(v == dialogBinding.inContainer);
                dialogBinding.outRadio.setChecked(v == dialogBinding.outContainer);
                v.setBackgroundColor(colorSelected);
                other.setBackgroundColor(colorUnselected);
                // Scrolls the dialog content down 30 ms later. The scroll view keeps the 1000
                // pixel target within its scroll range.
                dialogBinding.scrollView.postDelayed(() -> dialogBinding.scrollView.smoothScrollTo(0, 1000), 30);
            };
            dialogBinding.inContainer.setOnClickListener(onRadioClickListener);
            dialogBinding.outContainer.setOnClickListener(onRadioClickListener);
            dialogBinding.price.setText(priceStr);
            dialogBinding.price.setVisibility(priceStr.isEmpty() ? View.GONE : View.VISIBLE);
            dialogBinding.name.setText(displayName);
            (itemSubBinding.switch1.isChecked() ? dialogBinding.inContainer : dialogBinding.outContainer).performClick();
            // Undoes the setCancelable(false) that a previous confirm may have left.
            alertDialog.setCancelable(true);
            // Clears the fragment's reference on any dismissal, whether by back, cancel or a
            // finished update.
            alertDialog.setOnDismissListener(dialog -> {
                if (fragment != null) {
                    fragment.stockDialog = null;
                }
            });
            alertDialog.show();
        }

        public void toggle() {
            // Measures the container at the row's exact width with unbounded height. This gives
            // the full height of all sub rows, which is the target of the expand.
            binding.container.measure(View.MeasureSpec.makeMeasureSpec(binding.getRoot().getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int height = binding.container.getMeasuredHeight();
            final int startColor = ContextCompat.getColor(context, R.color.black);
            // The icon colour runs from the group colour to black as the rows open, and back again
            // as they close.
            final int groupColor = ContextCompat.getColor(context, hasOutOfStockItem ? R.color.stock_out_of_stock : R.color.green);
            final ValueAnimator animator = ValueAnimator.ofArgb(groupColor, startColor);
            animator.setInterpolator(new SinusoidalInterpolator().easeInOut());
            // Allows 40 ms per sub row, kept between 180 and 350 ms: 3 rows give 180 ms, 6 give
            // 240 ms and 12 give 350 ms.
            animator.setDuration(Math.min(Math.max(subItems.size() * 40L, 180), 350));
            animator.addUpdateListener(valueAnimator -> {
                final float fraction = valueAnimator.getAnimatedFraction();
                // expanded is flipped right after the animator starts, so later frames of an
                // expand see true. At fraction 1 the height becomes WRAP_CONTENT, so the container
                // follows later size changes of its rows.
                if (expanded && fraction == 1f) {
                    binding.container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    binding.container.getLayoutParams().height = (int) (height * fraction);
                }
                binding.container.setAlpha(.1f + (.9f * fraction));
                // A collapse ends at fraction 0, which hides the container.
                binding.container.setVisibility(fraction > 0f ? View.VISIBLE : View.GONE);
                binding.container.requestLayout();
                binding.icon.setColorFilter((int)valueAnimator.getAnimatedValue());
                // The arrow turns from 90 to 180 degrees while opening, and back while closing.
                binding.icon.setRotation(90f + (fraction * 90f));
            });
            // reverse runs the fraction from 1 to 0, replaying the same updates backwards to
            // collapse.
            if (expanded) {
                animator.reverse();
            } else {
                animator.start();
            }
            expanded = !expanded;
        }
    }
}
