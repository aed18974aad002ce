/*
 * Wraps the inflated sales reports screen and gives typed, non-null access to its RelativeLayout
 * root and the named child views below it. Callers get an instance from either inflate overload,
 * which inflates the layout and hands the tree to bind, or call bind directly on a tree inflated
 * elsewhere. bind looks up every view by ID in a fixed order and either returns a fully populated
 * binding or throws. Because the constructor is private and called only from bind, a returned
 * binding never holds a null field. Each instance refers only to views of the one tree it was
 * built from.
 */
package com.norlarex.orderconfirmation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.norlarex.orderconfirmation.R;

public final class FragmentSalesReportsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it already typed as
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is assigned once from bind's lookups and points into the same view tree as
   * rootView, so it stays tied to that one inflation.
   */
  @NonNull
  public final Spinner branchSpinner;

  @NonNull
  public final RecyclerView breakdownRecycler;

  @NonNull
  public final TextView dateSelect;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final TextView noOrdersMessage;

  @NonNull
  public final LinearLayout orderHistoryContainer;

  @NonNull
  public final TextView orderHistoryDate;

  @NonNull
  public final RecyclerView orderHistoryRecycler;

  @NonNull
  public final TextView orderTypeBtn;

  @NonNull
  public final LinearLayout ordersContainer;

  /**
   * Filled from the ID orders_icon, not an ID spelled like the field, so search the layout for the
   * underscored name when renaming.
   */
  @NonNull
  public final ImageView ordersIcon;

  @NonNull
  public final TabLayout ordersTabLayout;

  @NonNull
  public final TextView paymentTypeBtn;

  @NonNull
  public final TextView platformTypeBtn;

  /**
   * progress and progressBottom are two distinct indicators with separate IDs; bind requires both
   * to exist.
   */
  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final LinearProgressIndicator progressBottom;

  @NonNull
  public final LinearLayout salesBreakdownBtnContainer;

  /**
   * Filled from the ID sales_icon, whose spelling differs from the field name.
   */
  @NonNull
  public final ImageView salesIcon;

  @NonNull
  public final TextView totalOrdersCompared;

  @NonNull
  public final TextView totalOrdersCount;

  /**
   * Filled from total_orders_label; the matching sales label below comes from total_sales_label.
   */
  @NonNull
  public final TextView totalOrdersLabel;

  @NonNull
  public final TextView totalOrdersPercent;

  @NonNull
  public final ImageView totalOrdersPercentIcon;

  @NonNull
  public final TextView totalSalesAmount;

  @NonNull
  public final TextView totalSalesCompared;

  @NonNull
  public final TextView totalSalesLabel;

  @NonNull
  public final TextView totalSalesPercent;

  @NonNull
  public final ImageView totalSalesPercentIcon;

  private FragmentSalesReportsBinding(@NonNull RelativeLayout rootView, @NonNull Spinner branchSpinner,
      @NonNull RecyclerView breakdownRecycler, @NonNull TextView dateSelect,
      @NonNull NestedScrollView nestedScrollView, @NonNull TextView noOrdersMessage,
      @NonNull LinearLayout orderHistoryContainer, @NonNull TextView orderHistoryDate,
      @NonNull RecyclerView orderHistoryRecycler, @NonNull TextView orderTypeBtn,
      @NonNull LinearLayout ordersContainer, @NonNull ImageView ordersIcon,
      @NonNull TabLayout ordersTabLayout, @NonNull TextView paymentTypeBtn,
      @NonNull TextView platformTypeBtn, @NonNull LinearProgressIndicator progress,
      @NonNull LinearProgressIndicator progressBottom,
      @NonNull LinearLayout salesBreakdownBtnContainer, @NonNull ImageView salesIcon,
      @NonNull TextView totalOrdersCompared, @NonNull TextView totalOrdersCount,
      @NonNull TextView totalOrdersLabel, @NonNull TextView totalOrdersPercent,
      @NonNull ImageView totalOrdersPercentIcon, @NonNull TextView totalSalesAmount,
      @NonNull TextView totalSalesCompared, @NonNull TextView totalSalesLabel,
      @NonNull TextView totalSalesPercent, @NonNull ImageView totalSalesPercentIcon) {
    this.rootView = rootView;
    this.branchSpinner = branchSpinner;
    this.breakdownRecycler = breakdownRecycler;
    this.dateSelect = dateSelect;
    this.nestedScrollView = nestedScrollView;
    this.noOrdersMessage = noOrdersMessage;
    this.orderHistoryContainer = orderHistoryContainer;
    this.orderHistoryDate = orderHistoryDate;
    this.orderHistoryRecycler = orderHistoryRecycler;
    this.orderTypeBtn = orderTypeBtn;
    this.ordersContainer = ordersContainer;
    this.ordersIcon = ordersIcon;
    this.ordersTabLayout = ordersTabLayout;
    this.paymentTypeBtn = paymentTypeBtn;
    this.platformTypeBtn = platformTypeBtn;
    this.progress = progress;
    this.progressBottom = progressBottom;
    this.salesBreakdownBtnContainer = salesBreakdownBtnContainer;
    this.salesIcon = salesIcon;
    this.totalOrdersCompared = totalOrdersCompared;
    this.totalOrdersCount = totalOrdersCount;
    this.totalOrdersLabel = totalOrdersLabel;
    this.totalOrdersPercent = totalOrdersPercent;
    this.totalOrdersPercentIcon = totalOrdersPercentIcon;
    this.totalSalesAmount = totalSalesAmount;
    this.totalSalesCompared = totalSalesCompared;
    this.totalSalesLabel = totalSalesLabel;
    this.totalSalesPercent = totalSalesPercent;
    this.totalSalesPercentIcon = totalSalesPercentIcon;
  }

  /**
   * Overrides ViewBinding's View-typed getRoot with the narrower RelativeLayout, so callers need
   * no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so LayoutInflater ignores the root's layout_ attributes; use the
   * three-argument form when the target container is known.
   */
  @NonNull
  public static FragmentSalesReportsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, otherwise the addView call below throws
   * NullPointerException.
   */
  @NonNull
  public static FragmentSalesReportsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build the root's LayoutParams
    // from parent, yet returns the layout root itself rather than parent, which is the view bind
    // needs.
    View root = inflater.inflate(R.layout.fragment_sales_reports, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Every new tree goes through bind, so a missing or mistyped view fails here rather than at
    // first use.
    return bind(root);
  }

  /**
   * rootView must be the root of fragment_sales_reports: a RelativeLayout with every looked-up ID
   * beneath it, each on a view of the expected class.
   */
  @NonNull
  public static FragmentSalesReportsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the ID that was
    // not found, skipping the constructor and falling through to the throw. Lookups run in field
    // order, so only the first missing view is reported: if both branchSpinner and progress are
    // absent, the message names branchSpinner alone.
    missingId: {
      id = R.id.branchSpinner;
      // findChildViewById returns a generic type, so if a view with this ID exists but is not a
      // Spinner, this assignment throws ClassCastException instead of reaching the null check.
      Spinner branchSpinner = ViewBindings.findChildViewById(rootView, id);
      if (branchSpinner == null) {
        break missingId;
      }

      id = R.id.breakdownRecycler;
      RecyclerView breakdownRecycler = ViewBindings.findChildViewById(rootView, id);
      if (breakdownRecycler == null) {
        break missingId;
      }

      id = R.id.dateSelect;
      TextView dateSelect = ViewBindings.findChildViewById(rootView, id);
      if (dateSelect == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.noOrdersMessage;
      TextView noOrdersMessage = ViewBindings.findChildViewById(rootView, id);
      if (noOrdersMessage == null) {
        break missingId;
      }

      id = R.id.orderHistoryContainer;
      LinearLayout orderHistoryContainer = ViewBindings.findChildViewById(rootView, id);
      if (orderHistoryContainer == null) {
        break missingId;
      }

      id = R.id.orderHistoryDate;
      TextView orderHistoryDate = ViewBindings.findChildViewById(rootView, id);
      if (orderHistoryDate == null) {
        break missingId;
      }

      id = R.id.orderHistoryRecycler;
      RecyclerView orderHistoryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (orderHistoryRecycler == null) {
        break missingId;
      }

      id = R.id.orderTypeBtn;
      TextView orderTypeBtn = ViewBindings.findChildViewById(rootView, id);
      if (orderTypeBtn == null) {
        break missingId;
      }

      id = R.id.ordersContainer;
      LinearLayout ordersContainer = ViewBindings.findChildViewById(rootView, id);
      if (ordersContainer == null) {
        break missingId;
      }

      // The ID is orders_icon while the local and field are ordersIcon.
      id = R.id.orders_icon;
      ImageView ordersIcon = ViewBindings.findChildViewById(rootView, id);
      if (ordersIcon == null) {
        break missingId;
      }

      id = R.id.ordersTabLayout;
      TabLayout ordersTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (ordersTabLayout == null) {
        break missingId;
      }

      id = R.id.paymentTypeBtn;
      TextView paymentTypeBtn = ViewBindings.findChildViewById(rootView, id);
      if (paymentTypeBtn == null) {
        break missingId;
      }

      id = R.id.platformTypeBtn;
      TextView platformTypeBtn = ViewBindings.findChildViewById(rootView, id);
      if (platformTypeBtn == null) {
        break missingId;
      }

      // R.id.progress is one app-wide integer, but the lookup only searches this tree, so other
      // layouts using the same ID name do not interfere.
      id = R.id.progress;
      LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressBottom;
      LinearProgressIndicator progressBottom = ViewBindings.findChildViewById(rootView, id);
      if (progressBottom == null) {
        break missingId;
      }

      id = R.id.salesBreakdownBtnContainer;
      LinearLayout salesBreakdownBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (salesBreakdownBtnContainer == null) {
        break missingId;
      }

      id = R.id.sales_icon;
      ImageView salesIcon = ViewBindings.findChildViewById(rootView, id);
      if (salesIcon == null) {
        break missingId;
      }

      id = R.id.totalOrdersCompared;
      TextView totalOrdersCompared = ViewBindings.findChildViewById(rootView, id);
      if (totalOrdersCompared == null) {
        break missingId;
      }

      id = R.id.totalOrdersCount;
      TextView totalOrdersCount = ViewBindings.findChildViewById(rootView, id);
      if (totalOrdersCount == null) {
        break missingId;
      }

      id = R.id.total_orders_label;
      TextView totalOrdersLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalOrdersLabel == null) {
        break missingId;
      }

      id = R.id.totalOrdersPercent;
      TextView totalOrdersPercent = ViewBindings.findChildViewById(rootView, id);
      if (totalOrdersPercent == null) {
        break missingId;
      }

      id = R.id.totalOrdersPercentIcon;
      ImageView totalOrdersPercentIcon = ViewBindings.findChildViewById(rootView, id);
      if (totalOrdersPercentIcon == null) {
        break missingId;
      }

      id = R.id.totalSalesAmount;
      TextView totalSalesAmount = ViewBindings.findChildViewById(rootView, id);
      if (totalSalesAmount == null) {
        break missingId;
      }

      id = R.id.totalSalesCompared;
      TextView totalSalesCompared = ViewBindings.findChildViewById(rootView, id);
      if (totalSalesCompared == null) {
        break missingId;
      }

      id = R.id.total_sales_label;
      TextView totalSalesLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalSalesLabel == null) {
        break missingId;
      }

      id = R.id.totalSalesPercent;
      TextView totalSalesPercent = ViewBindings.findChildViewById(rootView, id);
      if (totalSalesPercent == null) {
        break missingId;
      }

      id = R.id.totalSalesPercentIcon;
      ImageView totalSalesPercentIcon = ViewBindings.findChildViewById(rootView, id);
      if (totalSalesPercentIcon == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed; if the layout's root element stops being a
      // RelativeLayout, this line throws ClassCastException.
      return new FragmentSalesReportsBinding((RelativeLayout) rootView, branchSpinner,
          breakdownRecycler, dateSelect, nestedScrollView, noOrdersMessage, orderHistoryContainer,
          orderHistoryDate, orderHistoryRecycler, orderTypeBtn, ordersContainer, ordersIcon,
          ordersTabLayout, paymentTypeBtn, platformTypeBtn, progress, progressBottom,
          salesBreakdownBtnContainer, salesIcon, totalOrdersCompared, totalOrdersCount,
          totalOrdersLabel, totalOrdersPercent, totalOrdersPercentIcon, totalSalesAmount,
          totalSalesCompared, totalSalesLabel, totalSalesPercent, totalSalesPercentIcon);
    }
    // Reached only through a break. getResourceName turns the integer ID into its full
    // package:type/entry name, so the message identifies the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a plain NullPointerException, so any catch must target that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
