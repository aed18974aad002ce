/*
 * Wraps one row of a language list: a RelativeLayout root with a check image, a divider and a text
 * label. inflate builds the row from language_recyler_item and passes it to bind, which finds the
 * three children by ID and returns a binding only when all exist, otherwise throwing with the
 * first missing ID's name.
 */
package com.norlarex.orderconfirmation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norlarex.orderconfirmation.R;

public final class LanguageRecylerItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView check;

  /**
   * Typed as plain View, so any view class carrying the divider ID satisfies bind.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView label;

  /**
   * Private; bind calls it only after check, divider and label were all found.
   */
  private LanguageRecylerItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView check,
      @NonNull View divider, @NonNull TextView label) {
    this.rootView = rootView;
    this.check = check;
    this.divider = divider;
    this.label = label;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguageRecylerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LanguageRecylerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; the optional attach step below keeps the inflated row
    // root as bind's input.
    View root = inflater.inflate(R.layout.language_recyler_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguageRecylerItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.check;
      ImageView check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      // Because the expected type is View, this lookup fails only when the ID is absent, never on
      // a type mismatch.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout's root element stops being a
      // RelativeLayout.
      return new LanguageRecylerItemBinding((RelativeLayout) rootView, check, divider, label);
    }
    // Reached only when a lookup broke out; getResourceName turns that ID into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
