/*
 * Binds the fragment_offline_mode layout, whose root LinearLayout has two parallel groups among
 * its descendants, collection and delivery, each made of a layout, a Spinner and two
 * SwitchCompats. It also holds a branch Spinner, text labels, a save Button and a separator.
 * inflate builds the tree, and bind looks up fifteen descendant views by ID in declaration order;
 * lnContainer is not looked up but taken from the root. Any missing ID aborts binding with a
 * NullPointerException naming it, so a returned holder has all sixteen view fields set.
 */
package com.norlarex.orderconfirmation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norlarex.orderconfirmation.R;

public final class FragmentOfflineModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner branchSpinner;

  @NonNull
  public final LinearLayout collectionLayout;

  @NonNull
  public final Spinner collectionSpinner;

  @NonNull
  public final SwitchCompat collectionSwitchASAP;

  @NonNull
  public final SwitchCompat collectionSwitchCompat;

  @NonNull
  public final LinearLayout deliveryLayout;

  @NonNull
  public final Spinner deliverySpinner;

  @NonNull
  public final SwitchCompat deliverySwitchASAP;

  @NonNull
  public final SwitchCompat deliverySwitchCompat;

  /**
   * This is the same object as rootView, because bind takes it from the root instead of searching
   * for it.
   */
  @NonNull
  public final LinearLayout lnContainer;

  @NonNull
  public final TextView noServicesTextView;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView tvOrderCollection;

  @NonNull
  public final TextView tvOrderDelivery;

  @NonNull
  public final TextView tvOrderTime;

  /**
   * Bound as a plain View, so only View methods such as setVisibility are available without a
   * cast.
   */
  @NonNull
  public final View vSeparator;

  private FragmentOfflineModeBinding(@NonNull LinearLayout rootView, @NonNull Spinner branchSpinner,
      @NonNull LinearLayout collectionLayout, @NonNull Spinner collectionSpinner,
      @NonNull SwitchCompat collectionSwitchASAP, @NonNull SwitchCompat collectionSwitchCompat,
      @NonNull LinearLayout deliveryLayout, @NonNull Spinner deliverySpinner,
      @NonNull SwitchCompat deliverySwitchASAP, @NonNull SwitchCompat deliverySwitchCompat,
      @NonNull LinearLayout lnContainer, @NonNull TextView noServicesTextView,
      @NonNull Button saveButton, @NonNull TextView tvOrderCollection,
      @NonNull TextView tvOrderDelivery, @NonNull TextView tvOrderTime, @NonNull View vSeparator) {
    this.rootView = rootView;
    this.branchSpinner = branchSpinner;
    this.collectionLayout = collectionLayout;
    this.collectionSpinner = collectionSpinner;
    this.collectionSwitchASAP = collectionSwitchASAP;
    this.collectionSwitchCompat = collectionSwitchCompat;
    this.deliveryLayout = deliveryLayout;
    this.deliverySpinner = deliverySpinner;
    this.deliverySwitchASAP = deliverySwitchASAP;
    this.deliverySwitchCompat = deliverySwitchCompat;
    this.lnContainer = lnContainer;
    this.noServicesTextView = noServicesTextView;
    this.saveButton = saveButton;
    this.tvOrderCollection = tvOrderCollection;
    this.tvOrderDelivery = tvOrderDelivery;
    this.tvOrderTime = tvOrderTime;
    this.vSeparator = vSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOfflineModeBinding inflate(@NonNull LayoutInflater inflater) {
    // parent is null, so no container layout parameters are applied and the caller must attach the
    // root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOfflineModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply only the layout parameters. The root is
    // attached below only when asked, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_offline_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOfflineModeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes id before its test. Leaving the block by break keeps the ID of the first
    // missing view and skips the rest; reaching the return means all fifteen lookups succeeded.
    missingId: {
      id = R.id.branchSpinner;
      Spinner branchSpinner = ViewBindings.findChildViewById(rootView, id);
      if (branchSpinner == null) {
        break missingId;
      }

      id = R.id.collectionLayout;
      LinearLayout collectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (collectionLayout == null) {
        break missingId;
      }

      id = R.id.collectionSpinner;
      Spinner collectionSpinner = ViewBindings.findChildViewById(rootView, id);
      if (collectionSpinner == null) {
        break missingId;
      }

      id = R.id.collectionSwitchASAP;
      SwitchCompat collectionSwitchASAP = ViewBindings.findChildViewById(rootView, id);
      if (collectionSwitchASAP == null) {
        break missingId;
      }

      id = R.id.collectionSwitchCompat;
      SwitchCompat collectionSwitchCompat = ViewBindings.findChildViewById(rootView, id);
      if (collectionSwitchCompat == null) {
        break missingId;
      }

      id = R.id.deliveryLayout;
      LinearLayout deliveryLayout = ViewBindings.findChildViewById(rootView, id);
      if (deliveryLayout == null) {
        break missingId;
      }

      id = R.id.deliverySpinner;
      Spinner deliverySpinner = ViewBindings.findChildViewById(rootView, id);
      if (deliverySpinner == null) {
        break missingId;
      }

      id = R.id.deliverySwitchASAP;
      SwitchCompat deliverySwitchASAP = ViewBindings.findChildViewById(rootView, id);
      if (deliverySwitchASAP == null) {
        break missingId;
      }

      id = R.id.deliverySwitchCompat;
      SwitchCompat deliverySwitchCompat = ViewBindings.findChildViewById(rootView, id);
      if (deliverySwitchCompat == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root is cast here rather than
      // looked up. This cast runs only after the nine lookups above have succeeded; a root that is
      // not a LinearLayout fails here with ClassCastException.
      LinearLayout lnContainer = (LinearLayout) rootView;

      // If noServicesTextView is missing, id now holds its ID and the nine earlier views have
      // already resolved, so the exception message ends with id/noServicesTextView.
      id = R.id.noServicesTextView;
      TextView noServicesTextView = ViewBindings.findChildViewById(rootView, id);
      if (noServicesTextView == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.tv_order_collection;
      TextView tvOrderCollection = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderCollection == null) {
        break missingId;
      }

      id = R.id.tv_order_delivery;
      TextView tvOrderDelivery = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderDelivery == null) {
        break missingId;
      }

      id = R.id.tv_order_time;
      TextView tvOrderTime = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderTime == null) {
        break missingId;
      }

      // Looked up as a plain View, so a widget of any type carrying this ID satisfies the binding.
      id = R.id.v_separator;
      View vSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vSeparator == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order. Swapping two of the same type,
      // such as the two ASAP switches, would still compile but bind each field to the wrong view.
      return new FragmentOfflineModeBinding((LinearLayout) rootView, branchSpinner, collectionLayout,
          collectionSpinner, collectionSwitchASAP, collectionSwitchCompat, deliveryLayout,
          deliverySpinner, deliverySwitchASAP, deliverySwitchCompat, lnContainer,
          noServicesTextView, saveButton, tvOrderCollection, tvOrderDelivery, tvOrderTime,
          vSeparator);
    }
    // For example "com.norlarex.orderconfirmation:id/saveButton" when the save button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so neither bind nor the inflate overloads declare it, and
    // callers only see it at run time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
