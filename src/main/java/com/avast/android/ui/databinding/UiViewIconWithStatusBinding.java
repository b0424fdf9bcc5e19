/*
 * Binds the icon-with-status layout, whose root is a ConstraintLayout holding two CircleImageView
 * children. inflate creates the layout detached and optionally adds it to a parent, then hands it
 * to bind, which looks up both children by ID and fails fast if either is absent. Callers then
 * reach the two image views through the public fields and the root through getRoot.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.CircleImageView;

public final class UiViewIconWithStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView uiViewIconWithStatusCircleView;

  @NonNull
  public final CircleImageView uiViewIconWithStatusImage;

  private UiViewIconWithStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView uiViewIconWithStatusCircleView,
      @NonNull CircleImageView uiViewIconWithStatusImage) {
    this.rootView = rootView;
    this.uiViewIconWithStatusCircleView = uiViewIconWithStatusCircleView;
    this.uiViewIconWithStatusImage = uiViewIconWithStatusImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewIconWithStatusBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break out of this block leaves id on
    // the first missing view in lookup order, and the error below names that resource.
    missingId: {
      id = R.id.ui_view_icon_with_status_circleView;
      CircleImageView uiViewIconWithStatusCircleView = ViewBindings.findChildViewById(rootView, id);
      if (uiViewIconWithStatusCircleView == null) {
        break missingId;
      }

      id = R.id.ui_view_icon_with_status_image;
      CircleImageView uiViewIconWithStatusImage = ViewBindings.findChildViewById(rootView, id);
      if (uiViewIconWithStatusImage == null) {
        break missingId;
      }

      // The cast assumes the bound view is the layout's ConstraintLayout root; any other view type
      // throws ClassCastException here.
      return new UiViewIconWithStatusBinding((ConstraintLayout) rootView,
          uiViewIconWithStatusCircleView, uiViewIconWithStatusImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static UiViewIconWithStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiViewIconWithStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply layout params while the view
    // stays detached; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.ui_view_icon_with_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
