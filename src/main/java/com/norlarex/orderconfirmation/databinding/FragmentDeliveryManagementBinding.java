/*
 * Binds the fragment_delivery_management layout: a LinearLayout root whose descendants include a
 * second LinearLayout, a SwitchCompat and two TextViews. inflate creates the tree, and bind
 * resolves each required view by ID in declaration order, throwing on the first one not found.
 * lnContainer is not looked up; it is the root itself, so it and getRoot return the same object.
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

public final class FragmentDeliveryManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lnContainer;

  @NonNull
  public final LinearLayout lnOutsourceDelivery;

  @NonNull
  public final SwitchCompat outsourceDeliverySwitchCompat;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private FragmentDeliveryManagementBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout lnContainer, @NonNull LinearLayout lnOutsourceDelivery,
      @NonNull SwitchCompat outsourceDeliverySwitchCompat, @NonNull TextView tvDescription,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.lnContainer = lnContainer;
    this.lnOutsourceDelivery = lnOutsourceDelivery;
    this.outsourceDeliverySwitchCompat = outsourceDeliverySwitchCompat;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeliveryManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeliveryManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only provides layout parameters. addView below does the
    // attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_delivery_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeliveryManagementBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException before any missing-ID check runs. findChildViewById searches the root's
      // children and their subtrees, not the root itself, so the root is taken directly instead of
      // being looked up.
      LinearLayout lnContainer = (LinearLayout) rootView;

      // Each step sets id before its lookup. A break therefore leaves id on the missing view and
      // skips every remaining lookup.
      id = R.id.ln_outsource_delivery;
      LinearLayout lnOutsourceDelivery = ViewBindings.findChildViewById(rootView, id);
      if (lnOutsourceDelivery == null) {
        break missingId;
      }

      id = R.id.outsourceDeliverySwitchCompat;
      SwitchCompat outsourceDeliverySwitchCompat = ViewBindings.findChildViewById(rootView, id);
      if (outsourceDeliverySwitchCompat == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FragmentDeliveryManagementBinding((LinearLayout) rootView, lnContainer,
          lnOutsourceDelivery, outsourceDeliverySwitchCompat, tvDescription, tvTitle);
    }
    // id still holds the failed lookup, for example
    // "com.norlarex.orderconfirmation:id/tv_description".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
