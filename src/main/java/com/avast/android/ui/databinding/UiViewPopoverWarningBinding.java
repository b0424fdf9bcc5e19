/*
 * Binds the warning variant of the popover: inflate merges the warning layout into a caller's
 * parent and binds that parent, and bind resolves the action button, beak, background and text by
 * the same IDs the plain popover binding uses. Because the lookups are identical, bind accepts any
 * tree holding those four IDs, whichever popover layout produced it; only inflate ties this class
 * to the warning layout.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewPopoverWarningBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialButton popoverAction;

  @NonNull
  public final ImageView popoverBeak;

  @NonNull
  public final LinearLayout popoverBg;

  @NonNull
  public final MaterialTextView popoverText;

  private UiViewPopoverWarningBinding(@NonNull View rootView, @NonNull MaterialButton popoverAction,
      @NonNull ImageView popoverBeak, @NonNull LinearLayout popoverBg,
      @NonNull MaterialTextView popoverText) {
    this.rootView = rootView;
    this.popoverAction = popoverAction;
    this.popoverBeak = popoverBeak;
    this.popoverBg = popoverBg;
    this.popoverText = popoverText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewPopoverWarningBinding bind(@NonNull View rootView) {
    // The labelled block lets all four lookups share one failure path: any null result breaks out
    // with id still set to the ID just searched.
    int id;
    missingId: {
      id = R.id.popover_action;
      MaterialButton popoverAction = ViewBindings.findChildViewById(rootView, id);
      if (popoverAction == null) {
        break missingId;
      }

      id = R.id.popover_beak;
      ImageView popoverBeak = ViewBindings.findChildViewById(rootView, id);
      if (popoverBeak == null) {
        break missingId;
      }

      id = R.id.popover_bg;
      LinearLayout popoverBg = ViewBindings.findChildViewById(rootView, id);
      if (popoverBg == null) {
        break missingId;
      }

      id = R.id.popover_text;
      MaterialTextView popoverText = ViewBindings.findChildViewById(rootView, id);
      if (popoverText == null) {
        break missingId;
      }

      return new UiViewPopoverWarningBinding(rootView, popoverAction, popoverBeak, popoverBg,
          popoverText);
    }
    // Example: if popover_bg is missing, the action and beak lookups pass, the break happens with
    // id set to popover_bg, and the message ends with that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static UiViewPopoverWarningBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ui_view_popover_warning, parent);
    return bind(parent);
  }
}
