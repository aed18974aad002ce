/*
 * Wraps one row of the order history list: a LinearLayout root with image and text views for an
 * order's type, status, address, price, date and time. inflate builds the row from
 * item_history_order and passes it to bind; a list adapter would typically call the three-argument
 * form with the list as parent and attachToParent false. bind looks up each child in a fixed order
 * and returns a binding only when all are found; otherwise it throws, naming the first missing ID.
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

public final class ItemHistoryOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The layout IDs are underscored (img_bike, tv_price and so on) while fields use camel case, so
   * search the layout for the underscored form.
   */
  @NonNull
  public final ImageView imgBike;

  @NonNull
  public final ImageView imgOrderType;

  @NonNull
  public final ImageView imgStatus;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvDateOrder;

  @NonNull
  public final TextView tvOrderType;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTimeOrder;

  /**
   * Only bind reaches this constructor, after all nine lookups returned non-null.
   */
  private ItemHistoryOrderBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgBike,
      @NonNull ImageView imgOrderType, @NonNull ImageView imgStatus, @NonNull TextView tvAddress,
      @NonNull TextView tvDateOrder, @NonNull TextView tvOrderType, @NonNull TextView tvPrice,
      @NonNull TextView tvStatus, @NonNull TextView tvTimeOrder) {
    this.rootView = rootView;
    this.imgBike = imgBike;
    this.imgOrderType = imgOrderType;
    this.imgStatus = imgStatus;
    this.tvAddress = tvAddress;
    this.tvDateOrder = tvDateOrder;
    this.tvOrderType = tvOrderType;
    this.tvPrice = tvPrice;
    this.tvStatus = tvStatus;
    this.tvTimeOrder = tvTimeOrder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Typed as LinearLayout so row code can use it without a cast.
    return rootView;
  }

  @NonNull
  public static ItemHistoryOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies LayoutParams for the row root; attaching is left to attachToParent so bind
    // always gets the row root itself.
    View root = inflater.inflate(R.layout.item_history_order, parent, false);
    // A null parent with attachToParent true makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryOrderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups stop at the first missing view, leaving id set to it; if img_status and tv_price
    // were both absent, only img_status would be reported.
    missingId: {
      id = R.id.img_bike;
      // A view with this ID that is not an ImageView triggers ClassCastException here, not the
      // missing-ID error.
      ImageView imgBike = ViewBindings.findChildViewById(rootView, id);
      if (imgBike == null) {
        break missingId;
      }

      id = R.id.img_order_type;
      ImageView imgOrderType = ViewBindings.findChildViewById(rootView, id);
      if (imgOrderType == null) {
        break missingId;
      }

      id = R.id.img_status;
      ImageView imgStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgStatus == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_date_order;
      TextView tvDateOrder = ViewBindings.findChildViewById(rootView, id);
      if (tvDateOrder == null) {
        break missingId;
      }

      id = R.id.tv_order_type;
      TextView tvOrderType = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderType == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_time_order;
      TextView tvTimeOrder = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeOrder == null) {
        break missingId;
      }

      // Throws ClassCastException if the row's root element is no longer a LinearLayout.
      return new ItemHistoryOrderBinding((LinearLayout) rootView, imgBike, imgOrderType, imgStatus,
          tvAddress, tvDateOrder, tvOrderType, tvPrice, tvStatus, tvTimeOrder);
    }
    // Reached only by a break; the full resource name of the missing ID goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
