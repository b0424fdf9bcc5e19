package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.textview.MaterialTextView;

/**
 * This class contains a view binding for the View in {@code ui_rich_dialog.xml}.
 * <p>
 * Inflate the view binding by calling one of the {@code inflate} methods included in this class.
 */
public final class UiRichDialogBinding implements ViewBinding {
  /**
   * The root {@link android.widget.RelativeLayout} of this binding.
   * Inflate this binding by calling one of the {@code inflate} methods included
   * in this class.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The 'banner_container' child View of this binding.
   */
  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * The 'btn_close' child View of this binding.
   */
  @NonNull
  public final ImageView btnClose;

  /**
   * The 'checkbox' child View of this binding.
   */
  @NonNull
  public final AppCompatCheckBox checkbox;

  /**
   * The 'content_container' child View of this binding.
   */
  @NonNull
  public final ConstraintLayout contentContainer;

  /**
   * The 'description_container' child View of this binding.
   */
  @NonNull
  public final LinearLayout descriptionContainer;

  /**
   * The 'image' child View of this binding.
   */
  @NonNull
  public final ImageView image;

  /**
   * The 'message' child View of this binding.
   */
  @NonNull
  public final MaterialTextView message;

  /**
   * The 'title' child View of this binding.
   */
  @NonNull
  public final MaterialTextView title;

  /**
   * The 'viewstub_buttons_horizontal' child View of this binding.
   */
  @NonNull
  public final ViewStub viewstubButtonsHorizontal;

  /**
   * The 'viewstub_buttons_vertical' child View of this binding.
   */
  @NonNull
  public final ViewStub viewstubButtonsVertical;

  private UiRichDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull ImageView btnClose,
      @NonNull AppCompatCheckBox checkbox, @NonNull ConstraintLayout contentContainer,
      @NonNull LinearLayout descriptionContainer, @NonNull ImageView image,
      @NonNull MaterialTextView message, @NonNull MaterialTextView title,
      @NonNull ViewStub viewstubButtonsHorizontal, @NonNull ViewStub viewstubButtonsVertical) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnClose = btnClose;
    this.checkbox = checkbox;
    this.contentContainer = contentContainer;
    this.descriptionContainer = descriptionContainer;
    this.image = image;
    this.message = message;
    this.title = title;
    this.viewstubButtonsHorizontal = viewstubButtonsHorizontal;
    this.viewstubButtonsVertical = viewstubButtonsVertical;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiRichDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached binding; its root must be added to a window or container by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiRichDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the dialog's root and not the parent.
    View root = inflater.inflate(R.layout.ui_rich_dialog, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiRichDialogBinding bind(@NonNull View rootView) {
    int id;
    // The ten lookups run in field order; the first one that returns null breaks out with id still
    // holding that child's ID, so later children are never looked up.
    missingId: {
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.checkbox;
      AppCompatCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.content_container;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.description_container;
      LinearLayout descriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (descriptionContainer == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.message;
      MaterialTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Both button ViewStubs must exist in the layout even though only one is expected to be
      // inflated; the binding keeps the stubs, not the views they inflate into.
      id = R.id.viewstub_buttons_horizontal;
      ViewStub viewstubButtonsHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (viewstubButtonsHorizontal == null) {
        break missingId;
      }

      id = R.id.viewstub_buttons_vertical;
      ViewStub viewstubButtonsVertical = ViewBindings.findChildViewById(rootView, id);
      if (viewstubButtonsVertical == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or the cast throws ClassCastException.
      return new UiRichDialogBinding((RelativeLayout) rootView, bannerContainer, btnClose,
          checkbox, contentContainer, descriptionContainer, image, message, title,
          viewstubButtonsHorizontal, viewstubButtonsVertical);
    }
    // Reached only through a break, so id always refers to a real resource and getResourceName can
    // resolve it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
