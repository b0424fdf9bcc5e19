package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.textview.MaterialTextView;

/**
 * This class contains a view binding for the View in {@code ui_simple_custom_dialog.xml}.
 * <p>
 * Inflate the view binding by calling one of the {@code inflate} methods included in this class.
 */
public final class UiSimpleCustomDialogBinding implements ViewBinding {
  /**
   * The root {@link android.widget.ScrollView} of this binding.
   * Inflate this binding by calling one of the {@code inflate} methods included
   * in this class.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The 'custom_view_container' child View of this binding.
   */
  @NonNull
  public final FrameLayout customViewContainer;

  /**
   * The 'message' child View of this binding.
   */
  @NonNull
  public final MaterialTextView message;

  /**
   * The 'title' child View of this binding.
   */
  @NonNull
  public final MaterialTextView title;

  /**
   * The 'viewstub_buttons_horizontal' child View of this binding.
   */
  @NonNull
  public final ViewStub viewstubButtonsHorizontal;

  /**
   * The 'viewstub_buttons_vertical' child View of this binding.
   */
  @NonNull
  public final ViewStub viewstubButtonsVertical;

  private UiSimpleCustomDialogBinding(@NonNull ScrollView rootView,
      @NonNull FrameLayout customViewContainer, @NonNull MaterialTextView message,
      @NonNull MaterialTextView title, @NonNull ViewStub viewstubButtonsHorizontal,
      @NonNull ViewStub viewstubButtonsVertical) {
    this.rootView = rootView;
    this.customViewContainer = customViewContainer;
    this.message = message;
    this.title = title;
    this.viewstubButtonsHorizontal = viewstubButtonsHorizontal;
    this.viewstubButtonsVertical = viewstubButtonsVertical;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static UiSimpleCustomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiSimpleCustomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; parent is used only to resolve layout params unless attachToParent is
    // true.
    View root = inflater.inflate(R.layout.ui_simple_custom_dialog, parent, false);
    if (attachToParent) {
      // A null parent here throws when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiSimpleCustomDialogBinding bind(@NonNull View rootView) {
    int id;
    // Five children are required; the first missing one stops the search, and its ID is left in id
    // for the error below.
    missingId: {
      id = R.id.custom_view_container;
      FrameLayout customViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (customViewContainer == null) {
        break missingId;
      }

      id = R.id.message;
      MaterialTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Both button stubs are required in the layout; whichever is inflated later, the binding
      // holds only the stubs.
      id = R.id.viewstub_buttons_horizontal;
      ViewStub viewstubButtonsHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (viewstubButtonsHorizontal == null) {
        break missingId;
      }

      id = R.id.viewstub_buttons_vertical;
      ViewStub viewstubButtonsVertical = ViewBindings.findChildViewById(rootView, id);
      if (viewstubButtonsVertical == null) {
        break missingId;
      }

      // The root must be a ScrollView, or the cast throws ClassCastException.
      return new UiSimpleCustomDialogBinding((ScrollView) rootView, customViewContainer, message,
          title, viewstubButtonsHorizontal, viewstubButtonsVertical);
    }
    // Converts the numeric ID into its resource name so the exception identifies which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
