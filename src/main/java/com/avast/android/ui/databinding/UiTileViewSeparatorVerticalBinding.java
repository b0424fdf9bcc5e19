/*
 * Wraps a vertical tile separator layout with no named children, so only the root view is held.
 * inflate builds the view without attaching, adds it to parent when asked, and passes it to bind,
 * which wraps it after a null check.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.avast.android.ui.R;

public final class UiTileViewSeparatorVerticalBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private UiTileViewSeparatorVerticalBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiTileViewSeparatorVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiTileViewSeparatorVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the separator root, not parent. A true attachToParent then
    // relies on parent being non-null.
    View root = inflater.inflate(R.layout.ui_tile_view_separator_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiTileViewSeparatorVerticalBinding bind(@NonNull View rootView) {
    // With nothing to look up, a null root would otherwise be stored silently, so it is refused
    // here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new UiTileViewSeparatorVerticalBinding(rootView);
  }
}
