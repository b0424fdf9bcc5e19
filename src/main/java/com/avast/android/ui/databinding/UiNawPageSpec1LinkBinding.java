/*
 * Binds a layout whose only view is a Button, exposing it both as the root and as the btn field.
 * The two fields reference the same object, and bind does no child lookups, only a null check and
 * a cast.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.avast.android.ui.R;

public final class UiNawPageSpec1LinkBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button btn;

  private UiNawPageSpec1LinkBinding(@NonNull Button rootView, @NonNull Button btn) {
    this.rootView = rootView;
    this.btn = btn;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static UiNawPageSpec1LinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiNawPageSpec1LinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params here; attaching happens below and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ui_naw_page_spec1_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiNawPageSpec1LinkBinding bind(@NonNull View rootView) {
    // A null rootView fails here with a message naming the argument, since there are no child
    // lookups to report a missing id.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the button itself, so this cast throws ClassCastException for any other view
    // type.
    Button btn = (Button) rootView;

    return new UiNawPageSpec1LinkBinding((Button) rootView, btn);
  }
}
