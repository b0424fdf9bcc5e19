/*
 * Binds the dark variant of the horizontal card button row. It exposes the same four children as
 * the light row (menu, primary and secondary MaterialButtons and a Flow) under the same IDs.
 * inflate builds R.layout.ui_view_card_buttons_horizontal_dark, detached or attached to a given
 * parent, and passes its root to bind. bind checks only IDs and types, so it accepts any
 * ConstraintLayout root that carries these four IDs.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.button.MaterialButton;

public final class UiViewCardButtonsHorizontalDarkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton genericCardButtonMenu;

  @NonNull
  public final MaterialButton genericCardButtonPrimary;

  @NonNull
  public final MaterialButton genericCardButtonSecondary;

  @NonNull
  public final Flow horizontalFlow;

  private UiViewCardButtonsHorizontalDarkBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton genericCardButtonMenu,
      @NonNull MaterialButton genericCardButtonPrimary,
      @NonNull MaterialButton genericCardButtonSecondary, @NonNull Flow horizontalFlow) {
    this.rootView = rootView;
    this.genericCardButtonMenu = genericCardButtonMenu;
    this.genericCardButtonPrimary = genericCardButtonPrimary;
    this.genericCardButtonSecondary = genericCardButtonSecondary;
    this.horizontalFlow = horizontalFlow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewCardButtonsHorizontalDarkBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach: the view is returned unattached and without parent layout
    // params, and the caller adds it later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiViewCardButtonsHorizontalDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is this layout's root, not parent. addView
    // below performs the attach and requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.ui_view_card_buttons_horizontal_dark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiViewCardButtonsHorizontalDarkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups go menu, primary, secondary, then Flow, and id always holds the current one. The
    // first null therefore exits with that view's ID ready for the error message.
    missingId: {
      id = R.id.generic_card_button_menu;
      MaterialButton genericCardButtonMenu = ViewBindings.findChildViewById(rootView, id);
      if (genericCardButtonMenu == null) {
        break missingId;
      }

      id = R.id.generic_card_button_primary;
      MaterialButton genericCardButtonPrimary = ViewBindings.findChildViewById(rootView, id);
      if (genericCardButtonPrimary == null) {
        break missingId;
      }

      id = R.id.generic_card_button_secondary;
      MaterialButton genericCardButtonSecondary = ViewBindings.findChildViewById(rootView, id);
      if (genericCardButtonSecondary == null) {
        break missingId;
      }

      id = R.id.horizontal_flow;
      Flow horizontalFlow = ViewBindings.findChildViewById(rootView, id);
      if (horizontalFlow == null) {
        break missingId;
      }

      // Casting here gives getRoot its ConstraintLayout type. bind on a root of another class
      // throws ClassCastException at this point.
      return new UiViewCardButtonsHorizontalDarkBinding((ConstraintLayout) rootView,
          genericCardButtonMenu, genericCardButtonPrimary, genericCardButtonSecondary,
          horizontalFlow);
    }
    // getResourceName gives the package:id/name string, for example one ending in
    // ":id/horizontal_flow" when the Flow is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
