/*
 * Binds the in-app dialog content layout: a ConstraintLayout root with a title, a message, a
 * scroll container, a content area, and negative, neutral and positive buttons inside a
 * FlexboxLayout. Both inflate overloads end in bind, which resolves the eight views by id and
 * builds the holder only when all are found. A missing view ends in a NullPointerException that
 * carries its resource name. A root of another type ends in a ClassCastException at the cast.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public final class UiInAppDialogContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnNegative;

  @NonNull
  public final MaterialButton btnNeutral;

  @NonNull
  public final MaterialButton btnPositive;

  @NonNull
  public final FlexboxLayout buttonsContainer;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final MaterialTextView message;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final MaterialTextView title;

  /**
   * The fields are final and public, so callers read views such as btnPositive directly, with no
   * further lookups after bind.
   */
  private UiInAppDialogContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnNegative, @NonNull MaterialButton btnNeutral,
      @NonNull MaterialButton btnPositive, @NonNull FlexboxLayout buttonsContainer,
      @NonNull LinearLayout content, @NonNull MaterialTextView message,
      @NonNull ScrollView scrollContainer, @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnNeutral = btnNeutral;
    this.btnPositive = btnPositive;
    this.buttonsContainer = buttonsContainer;
    this.content = content;
    this.message = message;
    this.scrollContainer = scrollContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiInAppDialogContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is left detached and without layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiInAppDialogContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the layout root rather than parent, which is what
    // bind expects; attaching is a separate step below.
    View root = inflater.inflate(R.layout.ui_in_app_dialog_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiInAppDialogContentBinding bind(@NonNull View rootView) {
    // When a view is missing, id still holds the id that was not found.
    int id;
    // Checked in this order: the three buttons, buttons_container, content, message,
    // scroll_container, title. For example, if both message and title are absent, message is
    // reported because it is checked first.
    missingId: {
      id = R.id.btn_negative;
      MaterialButton btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btn_neutral;
      MaterialButton btnNeutral = ViewBindings.findChildViewById(rootView, id);
      if (btnNeutral == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      MaterialButton btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.buttons_container;
      FlexboxLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.message;
      MaterialTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Runs only when all eight lookups succeeded; the root must be a ConstraintLayout for the
      // cast to pass.
      return new UiInAppDialogContentBinding((ConstraintLayout) rootView, btnNegative, btnNeutral,
          btnPositive, buttonsContainer, content, message, scrollContainer, title);
    }
    // getResourceName throws Resources.NotFoundException instead if id has no resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
