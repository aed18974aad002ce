/*
 * Holds direct references to the views of the fragment_printer_settings layout: buttons, an image
 * button, two switches, two radio buttons, three sliders, several text views and the layouts that
 * group them. Callers use inflate, which builds the layout tree and passes its root to bind, or
 * call bind directly on a tree they already have. bind resolves 25 child views by ID, one after
 * another, and takes the root itself as a LinearLayout. If any lookup returns null it stops and
 * throws a NullPointerException naming that ID, so a returned binding always has every field set.
 */
package com.norlarex.orderconfirmation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;
import com.norlarex.orderconfirmation.R;

/**
 * The LinearLayout root is exposed twice, through getRoot() and the lnContainer field, and both
 * refer to the same object.
 */
public final class FragmentPrinterSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClearSettings;

  @NonNull
  public final LinearLayout fontSettingsContainer;

  @NonNull
  public final TextView fontSizeTitleTv;

  @NonNull
  public final TextView fontValueTv1;

  @NonNull
  public final TextView fontValueTv2;

  @NonNull
  public final TextView fontValueTv3;

  @NonNull
  public final LinearLayout langContainer1;

  @NonNull
  public final LinearLayout langContainer2;

  @NonNull
  public final ImageButton langSwapBtn;

  @NonNull
  public final SwitchCompat langSwitch1;

  @NonNull
  public final SwitchCompat langSwitch2;

  @NonNull
  public final TextView langTv1;

  @NonNull
  public final TextView langTv2;

  @NonNull
  public final RelativeLayout languagesContainer;

  /**
   * Never looked up by ID; bind assigns the root view itself to this field.
   */
  @NonNull
  public final LinearLayout lnContainer;

  @NonNull
  public final LinearLayout lnReceiptSize;

  @NonNull
  public final RadioButton rb58mm;

  @NonNull
  public final RadioButton rb80mm;

  @NonNull
  public final TextView receiptLanguageTv;

  @NonNull
  public final Button resetFontSizeBtn;

  @NonNull
  public final Button selectPrinterBtn;

  @NonNull
  public final LinearLayout selectPrinterContainer;

  @NonNull
  public final TextView selectedPrinterTv;

  @NonNull
  public final Slider slider1;

  @NonNull
  public final Slider slider2;

  @NonNull
  public final Slider slider3;

  /**
   * Private, so instances come only from bind, after every argument has been checked non-null.
   */
  private FragmentPrinterSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnClearSettings, @NonNull LinearLayout fontSettingsContainer,
      @NonNull TextView fontSizeTitleTv, @NonNull TextView fontValueTv1,
      @NonNull TextView fontValueTv2, @NonNull TextView fontValueTv3,
      @NonNull LinearLayout langContainer1, @NonNull LinearLayout langContainer2,
      @NonNull ImageButton langSwapBtn, @NonNull SwitchCompat langSwitch1,
      @NonNull SwitchCompat langSwitch2, @NonNull TextView langTv1, @NonNull TextView langTv2,
      @NonNull RelativeLayout languagesContainer, @NonNull LinearLayout lnContainer,
      @NonNull LinearLayout lnReceiptSize, @NonNull RadioButton rb58mm,
      @NonNull RadioButton rb80mm, @NonNull TextView receiptLanguageTv,
      @NonNull Button resetFontSizeBtn, @NonNull Button selectPrinterBtn,
      @NonNull LinearLayout selectPrinterContainer, @NonNull TextView selectedPrinterTv,
      @NonNull Slider slider1, @NonNull Slider slider2, @NonNull Slider slider3) {
    this.rootView = rootView;
    this.btnClearSettings = btnClearSettings;
    this.fontSettingsContainer = fontSettingsContainer;
    this.fontSizeTitleTv = fontSizeTitleTv;
    this.fontValueTv1 = fontValueTv1;
    this.fontValueTv2 = fontValueTv2;
    this.fontValueTv3 = fontValueTv3;
    this.langContainer1 = langContainer1;
    this.langContainer2 = langContainer2;
    this.langSwapBtn = langSwapBtn;
    this.langSwitch1 = langSwitch1;
    this.langSwitch2 = langSwitch2;
    this.langTv1 = langTv1;
    this.langTv2 = langTv2;
    this.languagesContainer = languagesContainer;
    this.lnContainer = lnContainer;
    this.lnReceiptSize = lnReceiptSize;
    this.rb58mm = rb58mm;
    this.rb80mm = rb80mm;
    this.receiptLanguageTv = receiptLanguageTv;
    this.resetFontSizeBtn = resetFontSizeBtn;
    this.selectPrinterBtn = selectPrinterBtn;
    this.selectPrinterContainer = selectPrinterContainer;
    this.selectedPrinterTv = selectedPrinterTv;
    this.slider1 = slider1;
    this.slider2 = slider2;
    this.slider3 = slider3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrinterSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so layout parameters from a container are not applied
    // and the caller must place getRoot() into a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrinterSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that LayoutInflater returns the inflated root instead
    // of the parent; bind needs that root to cast and search.
    View root = inflater.inflate(R.layout.fragment_printer_settings, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrinterSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block gives every lookup a single exit: each step sets id first, then breaks out
    // on null, so the code after the block always knows which ID failed. Lookups run in the
    // written order, and the first missing one ends the search even if later ones are missing too.
    missingId: {
      id = R.id.btn_clear_settings;
      Button btnClearSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSettings == null) {
        break missingId;
      }

      id = R.id.fontSettingsContainer;
      LinearLayout fontSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (fontSettingsContainer == null) {
        break missingId;
      }

      id = R.id.font_size_title_tv;
      TextView fontSizeTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeTitleTv == null) {
        break missingId;
      }

      id = R.id.font_value_tv1;
      TextView fontValueTv1 = ViewBindings.findChildViewById(rootView, id);
      if (fontValueTv1 == null) {
        break missingId;
      }

      id = R.id.font_value_tv2;
      TextView fontValueTv2 = ViewBindings.findChildViewById(rootView, id);
      if (fontValueTv2 == null) {
        break missingId;
      }

      id = R.id.font_value_tv3;
      TextView fontValueTv3 = ViewBindings.findChildViewById(rootView, id);
      if (fontValueTv3 == null) {
        break missingId;
      }

      id = R.id.langContainer1;
      LinearLayout langContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (langContainer1 == null) {
        break missingId;
      }

      id = R.id.langContainer2;
      LinearLayout langContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (langContainer2 == null) {
        break missingId;
      }

      id = R.id.langSwapBtn;
      ImageButton langSwapBtn = ViewBindings.findChildViewById(rootView, id);
      if (langSwapBtn == null) {
        break missingId;
      }

      id = R.id.langSwitch1;
      SwitchCompat langSwitch1 = ViewBindings.findChildViewById(rootView, id);
      if (langSwitch1 == null) {
        break missingId;
      }

      id = R.id.langSwitch2;
      SwitchCompat langSwitch2 = ViewBindings.findChildViewById(rootView, id);
      if (langSwitch2 == null) {
        break missingId;
      }

      id = R.id.langTv1;
      TextView langTv1 = ViewBindings.findChildViewById(rootView, id);
      if (langTv1 == null) {
        break missingId;
      }

      id = R.id.langTv2;
      TextView langTv2 = ViewBindings.findChildViewById(rootView, id);
      if (langTv2 == null) {
        break missingId;
      }

      id = R.id.languagesContainer;
      RelativeLayout languagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (languagesContainer == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root of another type raises
      // ClassCastException here instead of the missing-ID exception. This step sits among the
      // lookups, but it cannot trigger the break.
      LinearLayout lnContainer = (LinearLayout) rootView;

      id = R.id.ln_receipt_size;
      LinearLayout lnReceiptSize = ViewBindings.findChildViewById(rootView, id);
      if (lnReceiptSize == null) {
        break missingId;
      }

      id = R.id.rb_58mm;
      RadioButton rb58mm = ViewBindings.findChildViewById(rootView, id);
      if (rb58mm == null) {
        break missingId;
      }

      id = R.id.rb_80mm;
      RadioButton rb80mm = ViewBindings.findChildViewById(rootView, id);
      if (rb80mm == null) {
        break missingId;
      }

      id = R.id.receipt_language_tv;
      TextView receiptLanguageTv = ViewBindings.findChildViewById(rootView, id);
      if (receiptLanguageTv == null) {
        break missingId;
      }

      id = R.id.reset_font_size_btn;
      Button resetFontSizeBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetFontSizeBtn == null) {
        break missingId;
      }

      id = R.id.select_printer_btn;
      Button selectPrinterBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectPrinterBtn == null) {
        break missingId;
      }

      id = R.id.selectPrinterContainer;
      LinearLayout selectPrinterContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectPrinterContainer == null) {
        break missingId;
      }

      id = R.id.selected_printer_tv;
      TextView selectedPrinterTv = ViewBindings.findChildViewById(rootView, id);
      if (selectedPrinterTv == null) {
        break missingId;
      }

      id = R.id.slider1;
      Slider slider1 = ViewBindings.findChildViewById(rootView, id);
      if (slider1 == null) {
        break missingId;
      }

      id = R.id.slider2;
      Slider slider2 = ViewBindings.findChildViewById(rootView, id);
      if (slider2 == null) {
        break missingId;
      }

      id = R.id.slider3;
      Slider slider3 = ViewBindings.findChildViewById(rootView, id);
      if (slider3 == null) {
        break missingId;
      }

      // lnContainer is passed twice, once as the private root and once as the public field,
      // matching the two roles described on the class.
      return new FragmentPrinterSettingsBinding(lnContainer, btnClearSettings,
          fontSettingsContainer, fontSizeTitleTv, fontValueTv1, fontValueTv2, fontValueTv3,
          langContainer1, langContainer2, langSwapBtn, langSwitch1, langSwitch2, langTv1, langTv2,
          languagesContainer, lnContainer, lnReceiptSize, rb58mm, rb80mm, receiptLanguageTv,
          resetFontSizeBtn, selectPrinterBtn, selectPrinterContainer, selectedPrinterTv, slider1,
          slider2, slider3);
    }
    // Worked example: if slider2 is absent, id still holds R.id.slider2 from the step before the
    // break. getResourceName then returns its full name, and the thrown message ends in
    // id/slider2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
