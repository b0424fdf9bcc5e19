/*
 * Wraps the root of the action row's start section; it has no required children, so binding never
 * fails on a missing id, only on a null root.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.avast.android.ui.R;

public final class UiViewActionRowStartBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private UiViewActionRowStartBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewActionRowStartBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent before inflating, since the non-null annotation is not checked at run
    // time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }

    // Adds the inflated content to parent, which then serves as the binding's root.
    inflater.inflate(R.layout.ui_view_action_row_start, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewActionRowStartBinding bind(@NonNull View rootView) {
    // The only check made; any non-null view is accepted as the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new UiViewActionRowStartBinding(rootView);
  }
}
