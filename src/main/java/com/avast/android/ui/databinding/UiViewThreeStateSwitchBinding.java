/*
 * Gives typed access to the three-state switch layout, whose root must be a FrameLayout. inflate
 * always creates a separate root and attaches it to the parent only on request; bind then resolves
 * eleven child views by ID and also uses the root itself. The root is exposed twice, through
 * getRoot and as rootContainer, and both refer to the same object. Lookups run in a fixed order,
 * and the first missing view stops binding with an exception naming its resource.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewThreeStateSwitchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView background;

  @NonNull
  public final ImageView outline;

  @NonNull
  public final ImageView pulseBackground;

  /**
   * Same object as rootView; it is the root cast to FrameLayout, not a child that was looked up.
   */
  @NonNull
  public final FrameLayout rootContainer;

  @NonNull
  public final MaterialTextView secondaryText;

  @NonNull
  public final MaterialTextView statusText;

  @NonNull
  public final FrameLayout switchContainer;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final ImageView thumbBackground;

  @NonNull
  public final FrameLayout thumbContainer;

  @NonNull
  public final ImageView thumbIcon;

  /**
   * bind casts to CircularProgressIndicator, so a view of any other type with this ID fails with
   * ClassCastException.
   */
  @NonNull
  public final CircularProgressIndicator thumbProgress;

  /**
   * Takes the root twice, as rootView and as rootContainer; bind passes the same FrameLayout for
   * both.
   */
  private UiViewThreeStateSwitchBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView background, @NonNull ImageView outline,
      @NonNull ImageView pulseBackground, @NonNull FrameLayout rootContainer,
      @NonNull MaterialTextView secondaryText, @NonNull MaterialTextView statusText,
      @NonNull FrameLayout switchContainer, @NonNull LinearLayout textContainer,
      @NonNull ImageView thumbBackground, @NonNull FrameLayout thumbContainer,
      @NonNull ImageView thumbIcon, @NonNull CircularProgressIndicator thumbProgress) {
    this.rootView = rootView;
    this.background = background;
    this.outline = outline;
    this.pulseBackground = pulseBackground;
    this.rootContainer = rootContainer;
    this.secondaryText = secondaryText;
    this.statusText = statusText;
    this.switchContainer = switchContainer;
    this.textContainer = textContainer;
    this.thumbBackground = thumbBackground;
    this.thumbContainer = thumbContainer;
    this.thumbIcon = thumbIcon;
    this.thumbProgress = thumbProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewThreeStateSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add getRoot to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiViewThreeStateSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout's own root rather than the parent;
    // a non-null parent only supplies layout params.
    View root = inflater.inflate(R.layout.ui_view_three_state_switch, parent, false);
    // addView is called on parent, so attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiViewThreeStateSwitchBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that a break leaves it holding the failing ID. For example,
    // if R.id.status_text is missing, the first four lookups succeed, id becomes R.id.status_text,
    // and the remaining six lookups never run.
    missingId: {
      id = R.id.background;
      ImageView background = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.outline;
      ImageView outline = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (outline == null) {
        break missingId;
      }

      id = R.id.pulse_background;
      ImageView pulseBackground = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (pulseBackground == null) {
        break missingId;
      }

      // No lookup happens here: the root itself is used and id is left unchanged. A root that is
      // not a FrameLayout throws ClassCastException at this cast.
      FrameLayout rootContainer = (FrameLayout) rootView;

      id = R.id.secondary_text;
      MaterialTextView secondaryText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = R.id.status_text;
      MaterialTextView statusText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.switch_container;
      FrameLayout switchContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (switchContainer == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.thumb_background;
      ImageView thumbBackground = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbBackground == null) {
        break missingId;
      }

      id = R.id.thumb_container;
      FrameLayout thumbContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (thumbContainer == null) {
        break missingId;
      }

      id = R.id.thumb_icon;
      ImageView thumbIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbIcon == null) {
        break missingId;
      }

      id = R.id.thumb_progress;
      CircularProgressIndicator thumbProgress = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (thumbProgress == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the root is cast again for the rootView
      // field.
      return new UiViewThreeStateSwitchBinding((FrameLayout) rootView, background, outline,
          pulseBackground, rootContainer, secondaryText, statusText, switchContainer, textContainer,
          thumbBackground, thumbContainer, thumbIcon, thumbProgress);
    }
    // Shared failure path for every lookup; getResourceName converts the numeric ID into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
