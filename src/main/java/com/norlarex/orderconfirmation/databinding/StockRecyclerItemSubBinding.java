/*
 * Inflates the row for a single product or option and exposes its name and price labels and its
 * switch. Both inflate forms end in bind, which looks the three children up in order and throws a
 * NullPointerException naming the first one that is absent.
 */
package com.norlarex.orderconfirmation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norlarex.orderconfirmation.R;

/**
 * Binding for stock_recycler_item_sub, the row of one product or option inside an expanded
 * category or option group.
 */
public final class StockRecyclerItemSubBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView price;

  @NonNull
  public final SwitchCompat switch1;

  private StockRecyclerItemSubBinding(@NonNull LinearLayout rootView, @NonNull TextView name,
      @NonNull TextView price, @NonNull SwitchCompat switch1) {
    this.rootView = rootView;
    this.name = name;
    this.price = price;
    this.switch1 = switch1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StockRecyclerItemSubBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the root's layout_ attributes then have no parent to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StockRecyclerItemSubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so it returns this row's root; addView below
    // attaches it only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.stock_recycler_item_sub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockRecyclerItemSubBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so breaking out leaves it at the first absent child, in the
    // order name, price, switch1.
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.switch1;
      // The layout must use AppCompat's SwitchCompat here; a platform Switch with this id fails
      // the assignment with ClassCastException.
      SwitchCompat switch1 = ViewBindings.findChildViewById(rootView, id);
      if (switch1 == null) {
        break missingId;
      }

      // Reached only when all three children were found; the root must be a LinearLayout for the
      // cast.
      return new StockRecyclerItemSubBinding((LinearLayout) rootView, name, price, switch1);
    }
    // Turns the numeric id into its package:type/name resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
