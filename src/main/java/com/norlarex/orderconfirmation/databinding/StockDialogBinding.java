/*
 * Inflates the stock dialog and resolves its eleven child views: the toolbar, the name and price
 * labels, the in-stock and out-of-stock containers with their radio buttons, a progress indicator,
 * the scroll view, and the cancel and confirm buttons. Callers use one of the two inflate methods
 * or call bind on a view they already have; either way every child must be present, or binding
 * throws before any field can be used.
 */
package com.norlarex.orderconfirmation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.norlarex.orderconfirmation.R;

/**
 * Binding for stock_dialog, the in-stock / out-of-stock choice for one product or option.
 */
public final class StockDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final Button confirmBtn;

  @NonNull
  public final LinearLayout inContainer;

  @NonNull
  public final RadioButton inRadio;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout outContainer;

  @NonNull
  public final RadioButton outRadio;

  @NonNull
  public final TextView price;

  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  private StockDialogBinding(@NonNull LinearLayout rootView, @NonNull Button cancelBtn,
      @NonNull Button confirmBtn, @NonNull LinearLayout inContainer, @NonNull RadioButton inRadio,
      @NonNull TextView name, @NonNull LinearLayout outContainer, @NonNull RadioButton outRadio,
      @NonNull TextView price, @NonNull LinearProgressIndicator progress,
      @NonNull ScrollView scrollView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.inContainer = inContainer;
    this.inRadio = inRadio;
    this.name = name;
    this.outContainer = outContainer;
    this.outRadio = outRadio;
    this.price = price;
    this.progress = progress;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StockDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attaching; the root's layout_ attributes then have no parent
    // to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StockDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stock_dialog, parent, false);
    // The inflater never attaches, and addView runs here only on request; either way bind receives
    // the layout root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before the lookup; a break leaves id at the first absent child,
    // checked from cancelBtn through toolbar, and skips straight to the error below.
    missingId: {
      id = R.id.cancelBtn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      Button confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.inContainer;
      // The lookup is typed by the assignment, so a view of another class with this id throws
      // ClassCastException instead of breaking out.
      LinearLayout inContainer = ViewBindings.findChildViewById(rootView, id);
      if (inContainer == null) {
        break missingId;
      }

      id = R.id.inRadio;
      RadioButton inRadio = ViewBindings.findChildViewById(rootView, id);
      if (inRadio == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.outContainer;
      // Same rule as inContainer: the out-of-stock container must also be a LinearLayout in the
      // layout.
      LinearLayout outContainer = ViewBindings.findChildViewById(rootView, id);
      if (outContainer == null) {
        break missingId;
      }

      id = R.id.outRadio;
      RadioButton outRadio = ViewBindings.findChildViewById(rootView, id);
      if (outRadio == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.progress;
      // The layout must declare this view as the Material library's LinearProgressIndicator, not a
      // platform ProgressBar, or the assignment fails.
      LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // All eleven lookups have succeeded here; the cast requires the layout's root to be a
      // LinearLayout.
      return new StockDialogBinding((LinearLayout) rootView, cancelBtn, confirmBtn, inContainer,
          inRadio, name, outContainer, outRadio, price, progress, scrollView, toolbar);
    }
    // Only the first absent id is named; fixing it may bring the next one to light on a later run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
