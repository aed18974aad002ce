/*
 * Binds the fragment_login layout. inflate builds the tree, then bind resolves eleven required
 * descendant views by ID, from forgotPassword through usernameWarning, and returns a holder that
 * exposes them as final fields. The first absent ID stops binding with a NullPointerException
 * naming it, so a holder exists only when every view was found. Besides the text inputs and their
 * warning labels, the holder carries a ScrollView and a CircularProgressIndicator from the
 * Material library, so that library must be on the classpath.
 */
package com.norlarex.orderconfirmation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.norlarex.orderconfirmation.R;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView forgotPassword;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final EditText password;

  @NonNull
  public final ImageView passwordToggle;

  @NonNull
  public final TextView passwordWarning;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView signUp;

  /**
   * signin is typed as a Button, whereas signUp and forgotPassword are bound as TextViews.
   */
  @NonNull
  public final Button signin;

  @NonNull
  public final EditText username;

  @NonNull
  public final TextView usernameWarning;

  private FragmentLoginBinding(@NonNull LinearLayout rootView,
      @NonNull TextView forgotPassword, @NonNull ImageView imgLogo, @NonNull EditText password,
      @NonNull ImageView passwordToggle, @NonNull TextView passwordWarning,
      @NonNull CircularProgressIndicator progress, @NonNull ScrollView scrollView,
      @NonNull TextView signUp, @NonNull Button signin, @NonNull EditText username,
      @NonNull TextView usernameWarning) {
    this.rootView = rootView;
    this.forgotPassword = forgotPassword;
    this.imgLogo = imgLogo;
    this.password = password;
    this.passwordToggle = passwordToggle;
    this.passwordWarning = passwordWarning;
    this.progress = progress;
    this.scrollView = scrollView;
    this.signUp = signUp;
    this.signin = signin;
    this.username = username;
    this.usernameWarning = usernameWarning;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the root gets no container layout parameters and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes the layout parameters. addView attaches the root only if
    // attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and each writes id first. A break therefore leaves id on the
    // failing view, and later views are never searched. For example, if passwordToggle is missing,
    // password has already been found and the exception names passwordToggle.
    missingId: {
      id = R.id.forgotPassword;
      TextView forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.passwordToggle;
      ImageView passwordToggle = ViewBindings.findChildViewById(rootView, id);
      if (passwordToggle == null) {
        break missingId;
      }

      id = R.id.passwordWarning;
      TextView passwordWarning = ViewBindings.findChildViewById(rootView, id);
      if (passwordWarning == null) {
        break missingId;
      }

      id = R.id.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.signUp;
      TextView signUp = ViewBindings.findChildViewById(rootView, id);
      if (signUp == null) {
        break missingId;
      }

      id = R.id.signin;
      Button signin = ViewBindings.findChildViewById(rootView, id);
      if (signin == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.usernameWarning;
      TextView usernameWarning = ViewBindings.findChildViewById(rootView, id);
      if (usernameWarning == null) {
        break missingId;
      }

      // The root is cast only after all eleven lookups succeed. A root that is not a LinearLayout
      // but has every view present still fails here with ClassCastException.
      return new FragmentLoginBinding((LinearLayout) rootView, forgotPassword, imgLogo, password,
          passwordToggle, passwordWarning, progress, scrollView, signUp, signin, username,
          usernameWarning);
    }
    // Produces a name of the form package:id/entry for the failed lookup, such as
    // com.norlarex.orderconfirmation:id/signin when the signin button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
