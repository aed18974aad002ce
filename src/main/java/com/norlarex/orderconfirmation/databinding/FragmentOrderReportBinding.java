/*
 * Binds the fragment_order_report layout: a LinearLayout root and seven TextViews found among its
 * descendants, exposed as final fields. inflate builds the tree, and bind resolves the TextViews
 * in declaration order, stopping at the first absent ID with a NullPointerException that names it.
 * lnContainer is the root itself, so it and getRoot refer to one object.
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

public final class FragmentOrderReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lnContainer;

  @NonNull
  public final TextView orderReportTitle;

  /**
   * Bound under the ID textView. Like the other labels it is only a reference; bind sets no text
   * on it.
   */
  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView tvOrderTotalCard;

  @NonNull
  public final TextView tvOrderTotalCash;

  @NonNull
  public final TextView tvOrderTotalCollection;

  @NonNull
  public final TextView tvOrderTotalDelivery;

  @NonNull
  public final TextView tvTotal;

  private FragmentOrderReportBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout lnContainer, @NonNull TextView orderReportTitle,
      @NonNull TextView textView, @NonNull TextView tvOrderTotalCard,
      @NonNull TextView tvOrderTotalCash, @NonNull TextView tvOrderTotalCollection,
      @NonNull TextView tvOrderTotalDelivery, @NonNull TextView tvTotal) {
    this.rootView = rootView;
    this.lnContainer = lnContainer;
    this.orderReportTitle = orderReportTitle;
    this.textView = textView;
    this.tvOrderTotalCard = tvOrderTotalCard;
    this.tvOrderTotalCash = tvOrderTotalCash;
    this.tvOrderTotalCollection = tvOrderTotalCollection;
    this.tvOrderTotalDelivery = tvOrderTotalDelivery;
    this.tvTotal = tvTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrderReportBinding inflate(@NonNull LayoutInflater inflater) {
    // parent is null here, so the root is neither attached nor given container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout parameters only. Attaching happens below when attachToParent is
    // true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_order_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrderReportBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast first, before any lookup, since findChildViewById looks only below the root. A root
      // of another type fails with ClassCastException before any ID check.
      LinearLayout lnContainer = (LinearLayout) rootView;

      // From here, each lookup sets id before its null test, so a break keeps the ID of the first
      // missing view. For example, if tv_order_total_cash is absent, the three views before it
      // were found and the lookups after it never run.
      id = R.id.order_report_title;
      TextView orderReportTitle = ViewBindings.findChildViewById(rootView, id);
      if (orderReportTitle == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.tv_order_total_card;
      TextView tvOrderTotalCard = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderTotalCard == null) {
        break missingId;
      }

      id = R.id.tv_order_total_cash;
      TextView tvOrderTotalCash = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderTotalCash == null) {
        break missingId;
      }

      id = R.id.tv_order_total_collection;
      TextView tvOrderTotalCollection = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderTotalCollection == null) {
        break missingId;
      }

      id = R.id.tv_order_total_delivery;
      TextView tvOrderTotalDelivery = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderTotalDelivery == null) {
        break missingId;
      }

      id = R.id.tv_total;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      // Reached only when all seven lookups return non-null views. The constructor stores the root
      // in both rootView and lnContainer.
      return new FragmentOrderReportBinding((LinearLayout) rootView, lnContainer, orderReportTitle,
          textView, tvOrderTotalCard, tvOrderTotalCash, tvOrderTotalCollection,
          tvOrderTotalDelivery, tvTotal);
    }
    // getResourceName yields "package:id/name", for example
    // "com.norlarex.orderconfirmation:id/tv_total".
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so the failure reaches the caller of bind or inflate
    // without a throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
