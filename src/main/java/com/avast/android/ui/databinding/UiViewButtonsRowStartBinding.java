/*
 * Wraps a layout whose views are not referenced by ID: inflate attaches the layout's content to
 * the given parent, and bind wraps that parent, so the binding carries only its root.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.avast.android.ui.R;

public final class UiViewButtonsRowStartBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private UiViewButtonsRowStartBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewButtonsRowStartBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent with the message "parent", since the annotation is not checked at
    // runtime.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ui_view_buttons_row_start, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewButtonsRowStartBinding bind(@NonNull View rootView) {
    // bind looks up no children, so this null check is its only validation and any non-null view
    // is accepted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new UiViewButtonsRowStartBinding(rootView);
  }
}
