/*
 * Wraps a layout whose contents are merged straight into a parent, so the binding holds no child
 * views: inflate adds the layout's views to the given parent, and bind then records that parent as
 * the root.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.avast.android.ui.R;

public final class UiViewHeaderRowStartBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private UiViewHeaderRowStartBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewHeaderRowStartBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new UiViewHeaderRowStartBinding(rootView);
  }

  @NonNull
  public static UiViewHeaderRowStartBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ui_view_header_row_start, parent);
    // The parent, not a new view, becomes the root, because the inflated views were added into it.
    return bind(parent);
  }
}
