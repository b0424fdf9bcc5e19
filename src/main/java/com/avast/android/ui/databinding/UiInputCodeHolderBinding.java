/*
 * Binds a code-input holder layout that is added into a caller-supplied parent, which then acts as
 * the binding's root. inflate attaches the layout to parent and binds parent. bind finds the
 * helper message, the FlexboxLayout holder container, the InvisibleEditText, the error text and
 * the label. It throws a NullPointerException naming the first of these it cannot find.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.codeinput.InvisibleEditText;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.textview.MaterialTextView;

public final class UiInputCodeHolderBinding implements ViewBinding {
  /**
   * Any View type; it is the parent that was given to inflate, not the root of the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialTextView helperMessage;

  @NonNull
  public final FlexboxLayout holderContainer;

  @NonNull
  public final InvisibleEditText holderEdit;

  @NonNull
  public final MaterialTextView holderError;

  @NonNull
  public final MaterialTextView label;

  private UiInputCodeHolderBinding(@NonNull View rootView,
      @NonNull MaterialTextView helperMessage, @NonNull FlexboxLayout holderContainer,
      @NonNull InvisibleEditText holderEdit, @NonNull MaterialTextView holderError,
      @NonNull MaterialTextView label) {
    this.rootView = rootView;
    this.helperMessage = helperMessage;
    this.holderContainer = holderContainer;
    this.holderEdit = holderEdit;
    this.holderError = holderError;
    this.label = label;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiInputCodeHolderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because @NonNull is not enforced at runtime; a null parent fails with the
    // message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the layout's views to parent. Binding parent afterwards makes the lookups search
    // everything under it.
    inflater.inflate(R.layout.ui_input_code_holder, parent);
    return bind(parent);
  }

  @NonNull
  public static UiInputCodeHolderBinding bind(@NonNull View rootView) {
    // When a view is missing, id still holds the id that was not found.
    int id;
    // Order: helper_message, holder_container, holder_edit, holder_error, label. For example, a
    // missing label is reported only if the four views before it were all found.
    missingId: {
      id = R.id.helper_message;
      MaterialTextView helperMessage = ViewBindings.findChildViewById(rootView, id);
      if (helperMessage == null) {
        break missingId;
      }

      id = R.id.holder_container;
      FlexboxLayout holderContainer = ViewBindings.findChildViewById(rootView, id);
      if (holderContainer == null) {
        break missingId;
      }

      id = R.id.holder_edit;
      InvisibleEditText holderEdit = ViewBindings.findChildViewById(rootView, id);
      if (holderEdit == null) {
        break missingId;
      }

      id = R.id.holder_error;
      MaterialTextView holderError = ViewBindings.findChildViewById(rootView, id);
      if (holderError == null) {
        break missingId;
      }

      id = R.id.label;
      MaterialTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // rootView goes in uncast, so getRoot returns the caller's parent exactly as it was passed
      // in.
      return new UiInputCodeHolderBinding(rootView, helperMessage, holderContainer, holderEdit,
          holderError, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
