/*
 * Holds typed references to the four required views of the dialog_print layout under a
 * LinearLayout root. Both inflate overloads build that tree and hand it to bind, which looks each
 * view up by ID and either returns the holder or throws a NullPointerException naming the first ID
 * it could not find.
 */
package com.norlarex.orderconfirmation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norlarex.orderconfirmation.R;

public final class DialogPrintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frTitle;

  @NonNull
  public final ImageView imgBack;

  /**
   * Typed as a Button, not a TextView, so Button-specific calls need no cast.
   */
  @NonNull
  public final Button tvPrint;

  @NonNull
  public final TextView tvTitle;

  private DialogPrintBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frTitle,
      @NonNull ImageView imgBack, @NonNull Button tvPrint, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.frTitle = frTitle;
    this.imgBack = imgBack;
    this.tvPrint = tvPrint;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root here, so parent only supplies layout parameters.
    // Attaching happens below on request, and then parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.dialog_print, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrintBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before testing the result. A break out of this labelled block
    // therefore leaves id on the view that was missing, and the later lookups are skipped.
    missingId: {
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

      id = R.id.tv_print;
      Button tvPrint = ViewBindings.findChildViewById(rootView, id);
      if (tvPrint == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root. Any other root type fails here with
      // ClassCastException, after all four lookups have succeeded.
      return new DialogPrintBinding((LinearLayout) rootView, frTitle, imgBack, tvPrint, tvTitle);
    }
    // For example "com.norlarex.orderconfirmation:id/img_back" when the back image is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
