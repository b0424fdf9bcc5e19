/*
 * Holds typed references to the empty and full star images of the rate-us star layout, whose root
 * is a FrameLayout. Both inflate overloads end in bind. bind looks up the two images by id and
 * returns the binding, or throws NullPointerException naming the first one missing.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;

public final class UiViewRateUsStarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imgRateUsStarEmpty;

  @NonNull
  public final ImageView imgRateUsStarFull;

  private UiViewRateUsStarBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView imgRateUsStarEmpty, @NonNull ImageView imgRateUsStarFull) {
    this.rootView = rootView;
    this.imgRateUsStarEmpty = imgRateUsStarEmpty;
    this.imgRateUsStarFull = imgRateUsStarFull;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewRateUsStarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiViewRateUsStarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent is allowed here, but attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.ui_view_rate_us_star, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiViewRateUsStarBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // The empty star is looked up first, so if both images are absent the error names
    // img_rate_us_star_empty and the full star is never checked.
    missingId: {
      id = R.id.img_rate_us_star_empty;
      ImageView imgRateUsStarEmpty = ViewBindings.findChildViewById(rootView, id);
      if (imgRateUsStarEmpty == null) {
        break missingId;
      }

      id = R.id.img_rate_us_star_full;
      ImageView imgRateUsStarFull = ViewBindings.findChildViewById(rootView, id);
      if (imgRateUsStarFull == null) {
        break missingId;
      }

      // The cast happens only after both children are found; a root of any other type throws
      // ClassCastException here.
      return new UiViewRateUsStarBinding((FrameLayout) rootView, imgRateUsStarEmpty,
          imgRateUsStarFull);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
