/*
 * Wraps the PIN entry layout and holds typed references to its root, the input field and the group
 * that shows the dots. Both inflate overloads end in bind, which looks up both children and throws
 * if either is absent, so a built instance never holds a null view.
 */
package com.evtevo.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evtevo.authenticator.R;

public final class ViewPinEditTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout viewPinEditDotGroup;

  @NonNull
  public final AppCompatEditText viewPinEditInput;

  /**
   * Private so instances exist only after bind has found both children.
   */
  private ViewPinEditTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout viewPinEditDotGroup, @NonNull AppCompatEditText viewPinEditInput) {
    this.rootView = rootView;
    this.viewPinEditDotGroup = viewPinEditDotGroup;
    this.viewPinEditInput = viewPinEditInput;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPinEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPinEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps inflate returning this layout's root instead of the parent; attaching is done
    // below, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_pin_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPinEditTextBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labeled block leaves id set to whichever lookup failed; the dot group is checked first,
    // so if both views are missing only the dot group is named.
    missingId: {
      id = R.id.view_pin_edit_dot_group;
      LinearLayout viewPinEditDotGroup = ViewBindings.findChildViewById(rootView, id);
      if (viewPinEditDotGroup == null) {
        break missingId;
      }

      id = R.id.view_pin_edit_input;
      AppCompatEditText viewPinEditInput = ViewBindings.findChildViewById(rootView, id);
      if (viewPinEditInput == null) {
        break missingId;
      }

      // Casting requires the layout's top element to be a ConstraintLayout.
      return new ViewPinEditTextBinding((ConstraintLayout) rootView, viewPinEditDotGroup,
          viewPinEditInput);
    }
    // getResourceName turns the failed id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
