/*
 * Holds typed references to the five required views of the progress banner layout. Those views are
 * inflated straight into a parent the caller supplies. inflate adds the layout's views to that
 * parent and then calls bind on the same parent, so the parent becomes the binding's root. bind
 * looks up each child by id and either returns a binding holding all of them or throws
 * NullPointerException naming the first id it could not find.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.AnimatedProgressBar;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewProgressBannerBinding implements ViewBinding {
  @NonNull
  private final View root;

  @NonNull
  public final LinearLayout progressBannerActionButtonContainer;

  @NonNull
  public final MaterialTextView progressBannerLabelLeft;

  @NonNull
  public final MaterialTextView progressBannerLabelRight;

  @NonNull
  public final AnimatedProgressBar progressBannerProgressBar;

  @NonNull
  public final MaterialTextView progressBannerText;

  private UiViewProgressBannerBinding(@NonNull View root,
      @NonNull LinearLayout progressBannerActionButtonContainer,
      @NonNull MaterialTextView progressBannerLabelLeft,
      @NonNull MaterialTextView progressBannerLabelRight,
      @NonNull AnimatedProgressBar progressBannerProgressBar,
      @NonNull MaterialTextView progressBannerText) {
    this.root = root;
    this.progressBannerActionButtonContainer = progressBannerActionButtonContainer;
    this.progressBannerLabelLeft = progressBannerLabelLeft;
    this.progressBannerLabelRight = progressBannerLabelRight;
    this.progressBannerProgressBar = progressBannerProgressBar;
    this.progressBannerText = progressBannerText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static UiViewProgressBannerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails fast here with the message "parent", before anything is inflated,
    // because the parent is both where the views go and what gets bound.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent. The returned view is ignored
    // because bind is given parent and finds the children from there.
    inflater.inflate(R.layout.ui_view_progress_banner, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewProgressBannerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // A break out of this labelled block skips the return and lands on the error path, with id
    // still holding the lookup that failed. For example, if only the left label is absent, id is
    // R.id.progress_banner_label_left and the three later lookups never run.
    missingId: {
      id = R.id.progress_banner_action_button_container;
      LinearLayout progressBannerActionButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBannerActionButtonContainer == null) {
        break missingId;
      }

      id = R.id.progress_banner_label_left;
      MaterialTextView progressBannerLabelLeft = ViewBindings.findChildViewById(rootView, id);
      if (progressBannerLabelLeft == null) {
        break missingId;
      }

      id = R.id.progress_banner_label_right;
      MaterialTextView progressBannerLabelRight = ViewBindings.findChildViewById(rootView, id);
      if (progressBannerLabelRight == null) {
        break missingId;
      }

      id = R.id.progress_banner_progress_bar;
      AnimatedProgressBar progressBannerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBannerProgressBar == null) {
        break missingId;
      }

      id = R.id.progress_banner_text;
      MaterialTextView progressBannerText = ViewBindings.findChildViewById(rootView, id);
      if (progressBannerText == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null, so every public field of the binding
      // is set.
      return new UiViewProgressBannerBinding(rootView, progressBannerActionButtonContainer,
          progressBannerLabelLeft, progressBannerLabelRight, progressBannerProgressBar,
          progressBannerText);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message ends in
    // something like id/progress_banner_label_left instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
