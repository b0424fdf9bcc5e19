/*
 * Holds typed references to the seven required views of the screen header layout, one of them a
 * ButtonsGroup; the layout is inflated straight into a parent the caller supplies. inflate adds
 * the layout's views to parent and then binds parent itself. getRoot therefore returns the
 * caller's view, not one created by the layout. bind checks each id in turn and either returns a
 * fully populated binding or throws NullPointerException naming the first missing id.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.ButtonsGroup;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewScreenHeaderBinding implements ViewBinding {
  @NonNull
  private final View root;

  @NonNull
  public final MaterialButton headerActionButton;

  /**
   * Typed as plain View, so any view class under header_bottom_divider satisfies bind.
   */
  @NonNull
  public final View headerBottomDivider;

  @NonNull
  public final MaterialTextView headerSecondSubtitle;

  @NonNull
  public final MaterialTextView headerSubtitle;

  @NonNull
  public final MaterialTextView headerTitle;

  @NonNull
  public final ButtonsGroup screenHeaderButtonsGroup;

  @NonNull
  public final ImageView screenHeaderImage;

  private UiViewScreenHeaderBinding(@NonNull View root,
      @NonNull MaterialButton headerActionButton, @NonNull View headerBottomDivider,
      @NonNull MaterialTextView headerSecondSubtitle, @NonNull MaterialTextView headerSubtitle,
      @NonNull MaterialTextView headerTitle, @NonNull ButtonsGroup screenHeaderButtonsGroup,
      @NonNull ImageView screenHeaderImage) {
    this.root = root;
    this.headerActionButton = headerActionButton;
    this.headerBottomDivider = headerBottomDivider;
    this.headerSecondSubtitle = headerSecondSubtitle;
    this.headerSubtitle = headerSubtitle;
    this.headerTitle = headerTitle;
    this.screenHeaderButtonsGroup = screenHeaderButtonsGroup;
    this.screenHeaderImage = screenHeaderImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static UiViewScreenHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent throws with the message "parent" before inflating, since the views need a
    // parent to be added to and the parent is what gets bound.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views to parent and discards the returned view, because bind(parent)
    // finds the children from parent.
    inflater.inflate(R.layout.ui_view_screen_header, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewScreenHeaderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // Seven lookups run in the order below and stop at the first null, and a break leaves id on
    // that lookup. A header with everything except the image reports screen_header_image, the last
    // id checked.
    missingId: {
      id = R.id.header_action_button;
      MaterialButton headerActionButton = ViewBindings.findChildViewById(rootView, id);
      if (headerActionButton == null) {
        break missingId;
      }

      id = R.id.header_bottom_divider;
      View headerBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerBottomDivider == null) {
        break missingId;
      }

      id = R.id.header_second_subtitle;
      MaterialTextView headerSecondSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (headerSecondSubtitle == null) {
        break missingId;
      }

      id = R.id.header_subtitle;
      MaterialTextView headerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (headerSubtitle == null) {
        break missingId;
      }

      id = R.id.header_title;
      MaterialTextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.screen_header_buttons_group;
      ButtonsGroup screenHeaderButtonsGroup = ViewBindings.findChildViewById(rootView, id);
      if (screenHeaderButtonsGroup == null) {
        break missingId;
      }

      id = R.id.screen_header_image;
      ImageView screenHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (screenHeaderImage == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded, so every public field is non-null; rootView
      // is kept uncast in the View-typed root field.
      return new UiViewScreenHeaderBinding(rootView, headerActionButton, headerBottomDivider,
          headerSecondSubtitle, headerSubtitle, headerTitle, screenHeaderButtonsGroup,
          screenHeaderImage);
    }
    // getResourceName converts the int id into its package:type/entry name so the message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
