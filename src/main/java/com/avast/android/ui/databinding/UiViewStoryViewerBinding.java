/*
 * Gives typed access to the story viewer layout, whose root must be a FrameLayout. inflate always
 * creates a separate root, adds it to the parent only when asked, and binds against that root.
 * bind resolves eight views by ID in a fixed order. The first one not found stops binding with an
 * exception naming its resource, and only a complete set yields a binding.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.storyviewer.StoryProgressView;
import com.google.android.material.button.MaterialButton;

public final class UiViewStoryViewerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView a11yRewind;

  @NonNull
  public final ImageView a11ySkip;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final MaterialButton buttonSecondary;

  /**
   * rewind and skip are held as plain Views, so a view of any type that carries those IDs is
   * accepted.
   */
  @NonNull
  public final View rewind;

  @NonNull
  public final View skip;

  @NonNull
  public final StoryProgressView storyProgressView;

  @NonNull
  public final RecyclerView storyRecycler;

  private UiViewStoryViewerBinding(@NonNull FrameLayout rootView, @NonNull ImageView a11yRewind,
      @NonNull ImageView a11ySkip, @NonNull MaterialButton button,
      @NonNull MaterialButton buttonSecondary, @NonNull View rewind, @NonNull View skip,
      @NonNull StoryProgressView storyProgressView, @NonNull RecyclerView storyRecycler) {
    this.rootView = rootView;
    this.a11yRewind = a11yRewind;
    this.a11ySkip = a11ySkip;
    this.button = button;
    this.buttonSecondary = buttonSecondary;
    this.rewind = rewind;
    this.skip = skip;
    this.storyProgressView = storyProgressView;
    this.storyRecycler = storyRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewStoryViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiViewStoryViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the root; parent, when given, only supplies
    // layout params for it.
    View root = inflater.inflate(R.layout.ui_view_story_viewer, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiViewStoryViewerBinding bind(@NonNull View rootView) {
    int id;
    // id records which lookup is in progress, and a break leaves it pointing at the missing view.
    // For example, a layout lacking R.id.skip passes five lookups, stops at the sixth with id
    // equal to R.id.skip, and never reaches the last two.
    missingId: {
      id = R.id.a11y_rewind;
      ImageView a11yRewind = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (a11yRewind == null) {
        break missingId;
      }

      id = R.id.a11y_skip;
      ImageView a11ySkip = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (a11ySkip == null) {
        break missingId;
      }

      id = R.id.button;
      MaterialButton button = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button_secondary;
      MaterialButton buttonSecondary = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonSecondary == null) {
        break missingId;
      }

      id = R.id.rewind;
      View rewind = ViewBindings.findChildViewById(rootView, id);
      if (rewind == null) {
        break missingId;
      }

      id = R.id.skip;
      View skip = ViewBindings.findChildViewById(rootView, id);
      if (skip == null) {
        break missingId;
      }

      id = R.id.story_progress_view;
      StoryProgressView storyProgressView = (StoryProgressView) ViewBindings.findChildViewById(rootView, id);
      if (storyProgressView == null) {
        break missingId;
      }

      id = R.id.story_recycler;
      RecyclerView storyRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (storyRecycler == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a FrameLayout, even when every child
      // was found.
      return new UiViewStoryViewerBinding((FrameLayout) rootView, a11yRewind, a11ySkip, button,
          buttonSecondary, rewind, skip, storyProgressView, storyRecycler);
    }
    // Shared failure path for all eight lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
