/*
 * Wraps the stock page layout: a RelativeLayout root holding two spinners, a progress indicator
 * and a list. inflate builds the tree from fragment_stock_page and hands it to bind, which finds
 * each of the four children by ID in a fixed order. bind returns a binding only when all are
 * present and correctly typed; otherwise it throws, naming the first ID it could not find.
 */
package com.norlarex.orderconfirmation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.norlarex.orderconfirmation.R;

public final class FragmentStockPageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * branchSpinner and menuSpinner are separate Spinner instances with distinct IDs, so each needs
   * its own adapter and listener.
   */
  @NonNull
  public final Spinner branchSpinner;

  @NonNull
  public final Spinner menuSpinner;

  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Only bind calls this constructor, after all four lookups succeeded.
   */
  private FragmentStockPageBinding(@NonNull RelativeLayout rootView, @NonNull Spinner branchSpinner,
      @NonNull Spinner menuSpinner, @NonNull LinearProgressIndicator progress,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.branchSpinner = branchSpinner;
    this.menuSpinner = menuSpinner;
    this.progress = progress;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStockPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStockPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the optional attach step follows, so bind receives the
    // inflated root itself.
    View root = inflater.inflate(R.layout.fragment_stock_page, parent, false);
    // With attachToParent true and a null parent, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStockPageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first missing ID breaks out with id still set to it; if menuSpinner and recyclerView
    // were both absent, the error would name menuSpinner only.
    missingId: {
      id = R.id.branchSpinner;
      Spinner branchSpinner = ViewBindings.findChildViewById(rootView, id);
      if (branchSpinner == null) {
        break missingId;
      }

      id = R.id.menuSpinner;
      Spinner menuSpinner = ViewBindings.findChildViewById(rootView, id);
      if (menuSpinner == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast to RelativeLayout fails with ClassCastException if the layout's root type
      // changes.
      return new FragmentStockPageBinding((RelativeLayout) rootView, branchSpinner, menuSpinner,
          progress, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
