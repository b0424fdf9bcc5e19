/*
 * Binds one vertical stepper item: a LinearLayout root whose descendants are looked up by ten ids,
 * with a ClipOvalFrameLayout, a ConstraintLayout, a FrameLayout, text views, image views and plain
 * views among them. inflate builds the item detached, optionally adds it to a parent, and hands
 * the root to bind. bind resolves the ten children in a fixed order and stops at the first missing
 * one with a NullPointerException naming it. Otherwise it also exposes the root itself under a
 * second field name.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.stepper.ClipOvalFrameLayout;
import com.google.android.material.textview.MaterialTextView;

public final class UiVerticalStepperItemViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as FrameLayout, so the view with this id must be a FrameLayout or a subclass, or the
   * assignment in bind fails with a cast error.
   */
  @NonNull
  public final FrameLayout stepperCustomView;

  @NonNull
  public final ImageView stepperDoneIcon;

  /**
   * Typed as plain View, so any view class with this id satisfies the lookup; bind checks only
   * that it exists.
   */
  @NonNull
  public final View stepperLine;

  @NonNull
  public final View stepperMarginBottom;

  @NonNull
  public final MaterialTextView stepperNumber;

  @NonNull
  public final View stepperPointBackground;

  @NonNull
  public final ClipOvalFrameLayout stepperPointFrame;

  @NonNull
  public final ConstraintLayout stepperRightLayout;

  @NonNull
  public final MaterialTextView stepperTitle;

  @NonNull
  public final ImageView stepperTitleIcon;

  /**
   * Not looked up among the children: it is the root LinearLayout itself, the same object getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout verticalStepperItemViewLayout;

  private UiVerticalStepperItemViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout stepperCustomView, @NonNull ImageView stepperDoneIcon,
      @NonNull View stepperLine, @NonNull View stepperMarginBottom,
      @NonNull MaterialTextView stepperNumber, @NonNull View stepperPointBackground,
      @NonNull ClipOvalFrameLayout stepperPointFrame, @NonNull ConstraintLayout stepperRightLayout,
      @NonNull MaterialTextView stepperTitle, @NonNull ImageView stepperTitleIcon,
      @NonNull LinearLayout verticalStepperItemViewLayout) {
    this.rootView = rootView;
    this.stepperCustomView = stepperCustomView;
    this.stepperDoneIcon = stepperDoneIcon;
    this.stepperLine = stepperLine;
    this.stepperMarginBottom = stepperMarginBottom;
    this.stepperNumber = stepperNumber;
    this.stepperPointBackground = stepperPointBackground;
    this.stepperPointFrame = stepperPointFrame;
    this.stepperRightLayout = stepperRightLayout;
    this.stepperTitle = stepperTitle;
    this.stepperTitleIcon = stepperTitleIcon;
    this.verticalStepperItemViewLayout = verticalStepperItemViewLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiVerticalStepperItemViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiVerticalStepperItemViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the item's root rather than parent. The root is attached below
    // only when asked, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.ui_vertical_stepper_item_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiVerticalStepperItemViewLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The ten lookups run in declaration order, and each one overwrites id first, so after a break
    // id names the view that was not found.
    missingId: {
      id = R.id.stepper_custom_view;
      FrameLayout stepperCustomView = ViewBindings.findChildViewById(rootView, id);
      if (stepperCustomView == null) {
        break missingId;
      }

      id = R.id.stepper_done_icon;
      ImageView stepperDoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (stepperDoneIcon == null) {
        break missingId;
      }

      id = R.id.stepper_line;
      View stepperLine = ViewBindings.findChildViewById(rootView, id);
      if (stepperLine == null) {
        break missingId;
      }

      id = R.id.stepper_margin_bottom;
      View stepperMarginBottom = ViewBindings.findChildViewById(rootView, id);
      if (stepperMarginBottom == null) {
        break missingId;
      }

      id = R.id.stepper_number;
      MaterialTextView stepperNumber = ViewBindings.findChildViewById(rootView, id);
      if (stepperNumber == null) {
        break missingId;
      }

      id = R.id.stepper_point_background;
      View stepperPointBackground = ViewBindings.findChildViewById(rootView, id);
      if (stepperPointBackground == null) {
        break missingId;
      }

      id = R.id.stepper_point_frame;
      ClipOvalFrameLayout stepperPointFrame = ViewBindings.findChildViewById(rootView, id);
      if (stepperPointFrame == null) {
        break missingId;
      }

      id = R.id.stepper_right_layout;
      ConstraintLayout stepperRightLayout = ViewBindings.findChildViewById(rootView, id);
      if (stepperRightLayout == null) {
        break missingId;
      }

      id = R.id.stepper_title;
      MaterialTextView stepperTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepperTitle == null) {
        break missingId;
      }

      id = R.id.stepper_title_icon;
      ImageView stepperTitleIcon = ViewBindings.findChildViewById(rootView, id);
      if (stepperTitleIcon == null) {
        break missingId;
      }

      // findChildViewById searches the root's children rather than the root, so the root is taken
      // by a cast. It can therefore never trigger the missing-id error, only a cast error if it is
      // not a LinearLayout.
      LinearLayout verticalStepperItemViewLayout = (LinearLayout) rootView;

      // rootView and verticalStepperItemViewLayout receive the same object, so code may use either
      // field interchangeably.
      return new UiVerticalStepperItemViewLayoutBinding((LinearLayout) rootView, stepperCustomView,
          stepperDoneIcon, stepperLine, stepperMarginBottom, stepperNumber, stepperPointBackground,
          stepperPointFrame, stepperRightLayout, stepperTitle, stepperTitleIcon,
          verticalStepperItemViewLayout);
    }
    // If all earlier views exist but stepper_title_icon does not, this names
    // R.id.stepper_title_icon. Views after the failing one are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
