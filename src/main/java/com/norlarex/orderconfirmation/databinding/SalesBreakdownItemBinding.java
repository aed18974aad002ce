/*
 * Inflates one sales breakdown row and holds its amount, quantity and title text views and its
 * icon, so the row's views are looked up once instead of on every update. Both inflate forms end
 * in bind, which finds each required child in turn and throws if any is absent.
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
 * Binding for sales_breakdown_item, one row of the sales breakdown. The icon must have a
 * background, which the adapter tints.
 */
public final class SalesBreakdownItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView quantity;

  @NonNull
  public final TextView title;

  private SalesBreakdownItemBinding(@NonNull LinearLayout rootView, @NonNull TextView amount,
      @NonNull ImageView icon, @NonNull TextView quantity, @NonNull TextView title) {
    this.rootView = rootView;
    this.amount = amount;
    this.icon = icon;
    this.quantity = quantity;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SalesBreakdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SalesBreakdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root, not parent; when attachToParent is
    // true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.sales_breakdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SalesBreakdownItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id; breaking out leaves id at the first absent child, checked
    // in the order amount, icon, quantity, title, so only that one is reported.
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.quantity;
      TextView quantity = ViewBindings.findChildViewById(rootView, id);
      if (quantity == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new SalesBreakdownItemBinding((LinearLayout) rootView, amount, icon, quantity, title);
    }
    // getResourceName gives the id as a readable package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
