/*
 * Inflates the stock list row and keeps its seven children: the click area, container, count,
 * divider, icon, name and section title. All seven are required, so any holder of a binding can
 * use every field without a null check, and a layout that drops one fails in bind instead of later
 * when a field is used.
 */
package com.norlarex.orderconfirmation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norlarex.orderconfirmation.R;

/**
 * Binding for stock_recycler_item. One layout serves section headers, categories and option
 * groups, so every child is required whichever of them the row shows.
 */
public final class StockRecyclerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout clickLayout;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView count;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView sectionTitle;

  private StockRecyclerItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout clickLayout, @NonNull LinearLayout container, @NonNull TextView count,
      @NonNull View divider, @NonNull ImageView icon, @NonNull TextView name,
      @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.clickLayout = clickLayout;
    this.container = container;
    this.count = count;
    this.divider = divider;
    this.icon = icon;
    this.name = name;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StockRecyclerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the root's layout_ attributes then have no parent to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StockRecyclerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so it returns the row root; addView below attaches only
    // when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.stock_recycler_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockRecyclerItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup sets id first; a break leaves it at the first absent child, in the order
    // clickLayout, container, count, divider, icon, name, sectionTitle.
    missingId: {
      id = R.id.clickLayout;
      LinearLayout clickLayout = ViewBindings.findChildViewById(rootView, id);
      if (clickLayout == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.divider;
      // The divider is found as a plain View, so any view class with this id passes.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; another root throws
      // ClassCastException.
      return new StockRecyclerItemBinding((LinearLayout) rootView, clickLayout, container, count,
          divider, icon, name, sectionTitle);
    }
    // The id becomes its readable package:type/name resource name, so the exception names the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
