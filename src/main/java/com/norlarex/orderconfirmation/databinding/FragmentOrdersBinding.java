/*
 * Holds direct references to the views of the fragment_orders layout so callers can reach the
 * list, both progress indicators, the swipe-refresh container and the text view without repeated
 * lookups. Either inflate overload builds the layout tree and hands its root to bind. bind looks
 * up each required child by ID in a fixed order and fails with a NullPointerException naming the
 * first ID it cannot find. The root itself must be a RelativeLayout, because bind casts it.
 */
package com.norlarex.orderconfirmation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.norlarex.orderconfirmation.R;

public final class FragmentOrdersBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final LinearProgressIndicator progressBottom;

  @NonNull
  public final LinearProgressIndicator progressTop;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvNoPendingOrders;

  /**
   * Private, so bind is the only way to obtain an instance, and every field has been checked
   * non-null before it is set.
   */
  private FragmentOrdersBinding(@NonNull RelativeLayout rootView, @NonNull ListView listView,
      @NonNull LinearProgressIndicator progressBottom,
      @NonNull LinearProgressIndicator progressTop,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvNoPendingOrders) {
    this.rootView = rootView;
    this.listView = listView;
    this.progressBottom = progressBottom;
    this.progressTop = progressTop;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvNoPendingOrders = tvNoPendingOrders;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so that LayoutInflater returns the layout's own root
    // rather than the parent; attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_orders, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrdersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id holding the first ID
    // that was not found. With several missing views, the lookup order decides which one is
    // reported.
    missingId: {
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.progressBottom;
      LinearProgressIndicator progressBottom = ViewBindings.findChildViewById(rootView, id);
      if (progressBottom == null) {
        break missingId;
      }

      id = R.id.progressTop;
      LinearProgressIndicator progressTop = ViewBindings.findChildViewById(rootView, id);
      if (progressTop == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tvNoPendingOrders;
      TextView tvNoPendingOrders = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPendingOrders == null) {
        break missingId;
      }

      // The cast throws ClassCastException, not the missing-ID error, if the root is another type.
      return new FragmentOrdersBinding((RelativeLayout) rootView, listView, progressBottom,
          progressTop, swipeRefreshLayout, tvNoPendingOrders);
    }
    // Turns the numeric ID into its resource name; a missing listView would give a message ending
    // in id/listView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
