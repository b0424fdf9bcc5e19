/*
 * Binds the header row end layout, which exposes no named views. inflate adds the layout's views
 * to the given parent and binds that parent, so the binding only carries the root for getRoot.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.avast.android.ui.R;

public final class UiViewHeaderRowEndBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private UiViewHeaderRowEndBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewHeaderRowEndBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly, because the @NonNull annotation is not enforced when the method runs.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ui_view_header_row_end, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewHeaderRowEndBinding bind(@NonNull View rootView) {
    // No views are looked up, so this null check is all the validation bind performs before
    // wrapping the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new UiViewHeaderRowEndBinding(rootView);
  }
}
