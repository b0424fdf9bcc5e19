/*
 * Binds the horizontal card button row: a ConstraintLayout root holding menu, primary and
 * secondary MaterialButtons and a Flow helper. inflate creates the layout detached, or adds it to
 * a parent on request, and then hands the new root to bind. bind finds all four children by ID and
 * throws naming the first one missing.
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

public final class UiViewCardButtonsHorizontalBinding implements ViewBinding {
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

  private UiViewCardButtonsHorizontalBinding(@NonNull ConstraintLayout rootView,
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
  public static UiViewCardButtonsHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the result has no parent layout params until
    // the caller adds getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiViewCardButtonsHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout's own root; parent, if given, only
    // provides layout params. With attachToParent true, parent must be non-null for the addView
    // call.
    View root = inflater.inflate(R.layout.ui_view_card_buttons_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiViewCardButtonsHorizontalBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The Flow is looked up last. If only it is absent, the three buttons are found and then
    // discarded, and the message names horizontal_flow.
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

      // The ConstraintLayout cast runs only after all four lookups succeed, so a root of another
      // type fails with ClassCastException rather than the missing-view NPE.
      return new UiViewCardButtonsHorizontalBinding((ConstraintLayout) rootView,
          genericCardButtonMenu, genericCardButtonPrimary, genericCardButtonSecondary,
          horizontalFlow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
