/*
 * Inflates one order-history row of the sales report and holds its amount, name and time text
 * views. The two inflate forms end in bind, which resolves the three children and throws a
 * NullPointerException naming the first one it does not find.
 */
package com.norlarex.orderconfirmation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norlarex.orderconfirmation.R;

/**
 * Binding for sales_order_history_item, one row of the sales report's order history.
 */
public final class SalesOrderHistoryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView time;

  private SalesOrderHistoryItemBinding(@NonNull LinearLayout rootView, @NonNull TextView amount,
      @NonNull TextView name, @NonNull TextView time) {
    this.rootView = rootView;
    this.amount = amount;
    this.name = name;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SalesOrderHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no container to be applied against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SalesOrderHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root layout params suited to it, while false keeps the inflater
    // from adding it; the addView below does that only when asked.
    View root = inflater.inflate(R.layout.sales_order_history_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SalesOrderHistoryItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before looking it up, so a break leaves id at the first absent
    // child of amount, name and time.
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new SalesOrderHistoryItemBinding((LinearLayout) rootView, amount, name, time);
    }
    // The id becomes its package:type/name resource name, so the exception says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
