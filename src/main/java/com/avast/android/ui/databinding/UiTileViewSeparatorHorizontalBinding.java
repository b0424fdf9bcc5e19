/*
 * Wraps a horizontal tile separator layout that has no named children, so the binding keeps only
 * its root view. inflate creates the view detached and attaches it on request, and bind just
 * checks for null and wraps the view.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.avast.android.ui.R;

public final class UiTileViewSeparatorHorizontalBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private UiTileViewSeparatorHorizontalBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiTileViewSeparatorHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiTileViewSeparatorHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the separator's own root rather than parent. attachToParent true
    // requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.ui_tile_view_separator_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiTileViewSeparatorHorizontalBinding bind(@NonNull View rootView) {
    // No child lookups dereference rootView here, so this explicit check is what rejects null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new UiTileViewSeparatorHorizontalBinding(rootView);
  }
}
