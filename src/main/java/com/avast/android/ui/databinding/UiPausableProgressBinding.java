package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.avast.android.ui.R;

/**
 * This class contains a view binding for the View in {@code ui_pausable_progress.xml}.
 * <p>
 * Inflate the view binding by calling one of the {@code inflate} methods included in this class.
 */
public final class UiPausableProgressBinding implements ViewBinding {
  /**
   * The root {@link android.widget.ProgressBar} of this binding.
   * Inflate this binding by calling one of the {@code inflate} methods included
   * in this class.
   */
  @NonNull
  private final ProgressBar rootView;

  /**
   * The same View as {@link #rootView}.
   */
  @NonNull
  public final ProgressBar progressBar;

  private UiPausableProgressBinding(@NonNull ProgressBar rootView,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static UiPausableProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiPausableProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view as the ProgressBar itself, which
    // bind casts directly.
    View root = inflater.inflate(R.layout.ui_pausable_progress, parent, false);
    if (attachToParent) {
      // Throws if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiPausableProgressBinding bind(@NonNull View rootView) {
    // The layout is a single ProgressBar with no children, so the only check needed is that a view
    // was supplied.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the progress bar, so both fields hold the same object; a root that is not
    // a ProgressBar throws ClassCastException.
    ProgressBar progressBar = (ProgressBar) rootView;
    return new UiPausableProgressBinding((ProgressBar) rootView, progressBar);
  }
}
