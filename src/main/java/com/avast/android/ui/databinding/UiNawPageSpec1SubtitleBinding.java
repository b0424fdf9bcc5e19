package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;

/**
 * This class contains a view binding for the View in {@code ui_naw_page_spec1_subtitle.xml}.
 * <p>
 * Inflate the view binding by calling one of the {@code inflate} methods included in this class.
 */
public final class UiNawPageSpec1SubtitleBinding implements ViewBinding {
  /**
   * The root {@link android.widget.LinearLayout} of this binding.
   * Inflate this binding by calling one of the {@code inflate} methods included
   * in this class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The 'naw_about_page_subtitle_text' child View of this binding.
   */
  @NonNull
  public final TextView nawAboutPageSubtitleText;

  /**
   * The 'naw_about_page_subtitle_value' child View of this binding.
   */
  @NonNull
  public final TextView nawAboutPageSubtitleValue;

  private UiNawPageSpec1SubtitleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView nawAboutPageSubtitleText, @NonNull TextView nawAboutPageSubtitleValue) {
    this.rootView = rootView;
    this.nawAboutPageSubtitleText = nawAboutPageSubtitleText;
    this.nawAboutPageSubtitleValue = nawAboutPageSubtitleValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiNawPageSpec1SubtitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached view; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiNawPageSpec1SubtitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false so the inflater returns the layout's own
    // root rather than the parent; passing parent still lets the root's layout params be resolved
    // against it.
    View root = inflater.inflate(R.layout.ui_naw_page_spec1_subtitle, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here, so callers that attach must pass a
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiNawPageSpec1SubtitleBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its ID in id before checking, so on the first missing child the labelled
    // break leaves id naming that child for the error message.
    missingId: {
      id = R.id.naw_about_page_subtitle_text;
      TextView nawAboutPageSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (nawAboutPageSubtitleText == null) {
        break missingId;
      }

      id = R.id.naw_about_page_subtitle_value;
      TextView nawAboutPageSubtitleValue = ViewBindings.findChildViewById(rootView, id);
      if (nawAboutPageSubtitleValue == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; a different root type fails with
      // ClassCastException.
      return new UiNawPageSpec1SubtitleBinding((LinearLayout) rootView, nawAboutPageSubtitleText,
          nawAboutPageSubtitleValue);
    }
    // The message names the resource, which makes a mismatch between the layout and this binding
    // easy to trace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
