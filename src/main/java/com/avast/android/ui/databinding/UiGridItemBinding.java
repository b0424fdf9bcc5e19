/*
 * Binds a grid item layout that is added into a caller-supplied parent, with that parent serving
 * as the binding's root. inflate attaches the layout to parent and then binds parent itself, so
 * getRoot returns the caller's view. bind resolves eleven views by id, among them the image area,
 * check box, icon, title, info text and the two overlays. It throws a NullPointerException naming
 * the first view it cannot find.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.grid.SquareLayout;
import com.google.android.material.textview.MaterialTextView;

public final class UiGridItemBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whichever parent the layout was inflated into, not a view
   * whose type the layout fixes.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final CheckBox gridCheck;

  @NonNull
  public final ImageView gridIcon;

  @NonNull
  public final ImageView gridImage;

  @NonNull
  public final MaterialTextView gridInfo;

  @NonNull
  public final RelativeLayout gridLayoutBottom;

  @NonNull
  public final FrameLayout gridOverlay;

  @NonNull
  public final MaterialTextView gridTitle;

  @NonNull
  public final SquareLayout layoutImage;

  @NonNull
  public final FrameLayout overlayState;

  @NonNull
  public final RelativeLayout subtitleContainer;

  private UiGridItemBinding(@NonNull View rootView, @NonNull LinearLayout content,
      @NonNull CheckBox gridCheck, @NonNull ImageView gridIcon, @NonNull ImageView gridImage,
      @NonNull MaterialTextView gridInfo, @NonNull RelativeLayout gridLayoutBottom,
      @NonNull FrameLayout gridOverlay, @NonNull MaterialTextView gridTitle,
      @NonNull SquareLayout layoutImage, @NonNull FrameLayout overlayState,
      @NonNull RelativeLayout subtitleContainer) {
    this.rootView = rootView;
    this.content = content;
    this.gridCheck = gridCheck;
    this.gridIcon = gridIcon;
    this.gridImage = gridImage;
    this.gridInfo = gridInfo;
    this.gridLayoutBottom = gridLayoutBottom;
    this.gridOverlay = gridOverlay;
    this.gridTitle = gridTitle;
    this.layoutImage = layoutImage;
    this.overlayState = overlayState;
    this.subtitleContainer = subtitleContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * A parent is required because the layout is attached to it and the parent becomes the binding's
   * root.
   */
  @NonNull
  public static UiGridItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Checked explicitly because @NonNull is not enforced at runtime; a null parent fails here
    // with the message "parent" instead of somewhere inside inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent; its return value is not used
    // because bind is called on parent directly.
    inflater.inflate(R.layout.ui_grid_item, parent);
    // Lookups cover every child of parent, including any views it already held before this call.
    return bind(parent);
  }

  @NonNull
  public static UiGridItemBinding bind(@NonNull View rootView) {
    // When a view is missing, id still holds the id that was not found.
    int id;
    // Eleven lookups in the order below; the first null stops the rest and leaves its id for the
    // error message.
    missingId: {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.grid_check;
      CheckBox gridCheck = ViewBindings.findChildViewById(rootView, id);
      if (gridCheck == null) {
        break missingId;
      }

      id = R.id.grid_icon;
      ImageView gridIcon = ViewBindings.findChildViewById(rootView, id);
      if (gridIcon == null) {
        break missingId;
      }

      id = R.id.grid_image;
      ImageView gridImage = ViewBindings.findChildViewById(rootView, id);
      if (gridImage == null) {
        break missingId;
      }

      id = R.id.grid_info;
      MaterialTextView gridInfo = ViewBindings.findChildViewById(rootView, id);
      if (gridInfo == null) {
        break missingId;
      }

      id = R.id.grid_layout_bottom;
      RelativeLayout gridLayoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (gridLayoutBottom == null) {
        break missingId;
      }

      id = R.id.grid_overlay;
      FrameLayout gridOverlay = ViewBindings.findChildViewById(rootView, id);
      if (gridOverlay == null) {
        break missingId;
      }

      id = R.id.grid_title;
      MaterialTextView gridTitle = ViewBindings.findChildViewById(rootView, id);
      if (gridTitle == null) {
        break missingId;
      }

      id = R.id.layout_image;
      SquareLayout layoutImage = ViewBindings.findChildViewById(rootView, id);
      if (layoutImage == null) {
        break missingId;
      }

      id = R.id.overlay_state;
      FrameLayout overlayState = ViewBindings.findChildViewById(rootView, id);
      if (overlayState == null) {
        break missingId;
      }

      id = R.id.subtitle_container;
      RelativeLayout subtitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (subtitleContainer == null) {
        break missingId;
      }

      // rootView is passed without a cast, so any View is accepted as the root here, unlike the
      // bindings whose layouts fix the root type.
      return new UiGridItemBinding(rootView, content, gridCheck, gridIcon, gridImage, gridInfo,
          gridLayoutBottom, gridOverlay, gridTitle, layoutImage, overlayState, subtitleContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
