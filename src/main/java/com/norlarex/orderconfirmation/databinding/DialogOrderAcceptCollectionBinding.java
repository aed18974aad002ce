/*
 * Gives typed access to the views of the dialog_order_accept_collection layout, so callers do not
 * look each one up by id. Callers get an instance from one of the inflate methods, which inflate
 * the layout and pass its root to bind, or by calling bind directly on a tree that is already
 * inflated. bind resolves every required view in a fixed order and then either builds the binding
 * or throws, naming the first id it could not find. A returned binding holds only final
 * references, so it returns the same view objects for as long as it exists.
 */
package com.norlarex.orderconfirmation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norlarex.orderconfirmation.R;

/**
 * The constructor is private, so instances come only from bind; each public field is a view that
 * bind located, and none is null on a returned binding.
 */
public final class DialogOrderAcceptCollectionBinding implements ViewBinding {
  /**
   * bind casts the passed root to RelativeLayout, so the layout's top element must be a
   * RelativeLayout, or bind throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText edtOrdertime;

  @NonNull
  public final FrameLayout frTitle;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final TextView orderTimeTv;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout timeSlotsLy1;

  @NonNull
  public final LinearLayout timeSlotsLy2;

  @NonNull
  public final TextView titleDialogTv;

  @NonNull
  public final Button tvAccept;

  @NonNull
  public final TextView tvMin1;

  @NonNull
  public final TextView tvMin2;

  @NonNull
  public final TextView tvMin3;

  @NonNull
  public final TextView tvMin4;

  @NonNull
  public final TextView tvMin5;

  @NonNull
  public final TextView tvOther;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only copies views that bind already resolved; it checks nothing itself, so the non-null fields
   * depend on bind running first.
   */
  private DialogOrderAcceptCollectionBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText edtOrdertime, @NonNull FrameLayout frTitle, @NonNull ImageView imgBack,
      @NonNull TextView orderTimeTv, @NonNull ScrollView scrollView,
      @NonNull LinearLayout timeSlotsLy1, @NonNull LinearLayout timeSlotsLy2,
      @NonNull TextView titleDialogTv, @NonNull Button tvAccept, @NonNull TextView tvMin1,
      @NonNull TextView tvMin2, @NonNull TextView tvMin3, @NonNull TextView tvMin4,
      @NonNull TextView tvMin5, @NonNull TextView tvOther, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.edtOrdertime = edtOrdertime;
    this.frTitle = frTitle;
    this.imgBack = imgBack;
    this.orderTimeTv = orderTimeTv;
    this.scrollView = scrollView;
    this.timeSlotsLy1 = timeSlotsLy1;
    this.timeSlotsLy2 = timeSlotsLy2;
    this.titleDialogTv = titleDialogTv;
    this.tvAccept = tvAccept;
    this.tvMin1 = tvMin1;
    this.tvMin2 = tvMin2;
    this.tvMin3 = tvMin3;
    this.tvMin4 = tvMin4;
    this.tvMin5 = tvMin5;
    this.tvOther = tvOther;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOrderAcceptCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOrderAcceptCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root; true would return the
    // parent instead, and bind would search under the wrong view.
    View root = inflater.inflate(R.layout.dialog_order_accept_collection, parent, false);
    // attachToParent true needs a non-null parent, because addView is then called on it and a null
    // parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOrderAcceptCollectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each id is assigned before its lookup, so a break leaves it naming the missing view: with
    // tv_other absent, fourteen lookups succeed first and id holds R.id.tv_other when the error is
    // built.
    missingId: {
      id = R.id.edt_ordertime;
      // findChildViewById returns null when no view has the id, which triggers the break; a view
      // with the id but a different type fails the assignment with ClassCastException.
      EditText edtOrdertime = ViewBindings.findChildViewById(rootView, id);
      if (edtOrdertime == null) {
        break missingId;
      }

      id = R.id.fr_title;
      FrameLayout frTitle = ViewBindings.findChildViewById(rootView, id);
      if (frTitle == null) {
        break missingId;
      }

      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.order_time_tv;
      TextView orderTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (orderTimeTv == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.time_slots_ly_1;
      LinearLayout timeSlotsLy1 = ViewBindings.findChildViewById(rootView, id);
      if (timeSlotsLy1 == null) {
        break missingId;
      }

      id = R.id.time_slots_ly_2;
      LinearLayout timeSlotsLy2 = ViewBindings.findChildViewById(rootView, id);
      if (timeSlotsLy2 == null) {
        break missingId;
      }

      id = R.id.title_dialog_tv;
      TextView titleDialogTv = ViewBindings.findChildViewById(rootView, id);
      if (titleDialogTv == null) {
        break missingId;
      }

      id = R.id.tv_accept;
      Button tvAccept = ViewBindings.findChildViewById(rootView, id);
      if (tvAccept == null) {
        break missingId;
      }

      id = R.id.tv_min1;
      TextView tvMin1 = ViewBindings.findChildViewById(rootView, id);
      if (tvMin1 == null) {
        break missingId;
      }

      id = R.id.tv_min2;
      TextView tvMin2 = ViewBindings.findChildViewById(rootView, id);
      if (tvMin2 == null) {
        break missingId;
      }

      id = R.id.tv_min3;
      TextView tvMin3 = ViewBindings.findChildViewById(rootView, id);
      if (tvMin3 == null) {
        break missingId;
      }

      id = R.id.tv_min4;
      TextView tvMin4 = ViewBindings.findChildViewById(rootView, id);
      if (tvMin4 == null) {
        break missingId;
      }

      id = R.id.tv_min5;
      TextView tvMin5 = ViewBindings.findChildViewById(rootView, id);
      if (tvMin5 == null) {
        break missingId;
      }

      id = R.id.tv_other;
      TextView tvOther = ViewBindings.findChildViewById(rootView, id);
      if (tvOther == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups found a view; the root cast runs last, so a wrong
      // root type appears only after every child is found.
      return new DialogOrderAcceptCollectionBinding((RelativeLayout) rootView, edtOrdertime, frTitle,
          imgBack, orderTimeTv, scrollView, timeSlotsLy1, timeSlotsLy2, titleDialogTv, tvAccept,
          tvMin1, tvMin2, tvMin3, tvMin4, tvMin5, tvOther, tvTitle);
    }
    // getResourceName returns the full package:type/entry name, ending in id/tv_other in the
    // example above, so the message points at the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing at bind time means a layout without a required view never yields a binding with a
    // null field to trip over later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
