/*
 * Binds the bottom sheet header layout. inflate builds the view tree from
 * R.layout.ui_view_bottom_sheet_header and hands its root to bind. bind looks up five required
 * children by ID and stores them, with the ConstraintLayout root, in final fields. Callers either
 * use the one-argument inflate, which leaves the view detached, or pass a parent and choose
 * whether to attach. If any child is absent, bind throws rather than returning a partial binding.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewBottomSheetHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier uiBottomSheetHeaderBarrierIcon;

  @NonNull
  public final ImageButton uiBottomSheetHeaderCloseIcon;

  @NonNull
  public final View uiBottomSheetHeaderSeparator;

  @NonNull
  public final MaterialTextView uiBottomSheetHeaderSubtitle;

  @NonNull
  public final MaterialTextView uiBottomSheetHeaderTitle;

  private UiViewBottomSheetHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier uiBottomSheetHeaderBarrierIcon,
      @NonNull ImageButton uiBottomSheetHeaderCloseIcon,
      @NonNull View uiBottomSheetHeaderSeparator,
      @NonNull MaterialTextView uiBottomSheetHeaderSubtitle,
      @NonNull MaterialTextView uiBottomSheetHeaderTitle) {
    this.rootView = rootView;
    this.uiBottomSheetHeaderBarrierIcon = uiBottomSheetHeaderBarrierIcon;
    this.uiBottomSheetHeaderCloseIcon = uiBottomSheetHeaderCloseIcon;
    this.uiBottomSheetHeaderSeparator = uiBottomSheetHeaderSeparator;
    this.uiBottomSheetHeaderSubtitle = uiBottomSheetHeaderSubtitle;
    this.uiBottomSheetHeaderTitle = uiBottomSheetHeaderTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewBottomSheetHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is not
    // attached; the caller must add getRoot() somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiViewBottomSheetHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when parent is given, so inflate returns the layout's own root
    // and parent only supplies layout params. Attaching happens through the addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.ui_view_bottom_sheet_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiViewBottomSheetHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the first
    // missing view in lookup order. All five lookups must succeed to reach the return.
    missingId: {
      id = R.id.ui_bottom_sheet_header_barrier_icon;
      Barrier uiBottomSheetHeaderBarrierIcon = ViewBindings.findChildViewById(rootView, id);
      if (uiBottomSheetHeaderBarrierIcon == null) {
        break missingId;
      }

      id = R.id.ui_bottom_sheet_header_close_icon;
      ImageButton uiBottomSheetHeaderCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (uiBottomSheetHeaderCloseIcon == null) {
        break missingId;
      }

      id = R.id.ui_bottom_sheet_header_separator;
      View uiBottomSheetHeaderSeparator = ViewBindings.findChildViewById(rootView, id);
      if (uiBottomSheetHeaderSeparator == null) {
        break missingId;
      }

      id = R.id.ui_bottom_sheet_header_subtitle;
      MaterialTextView uiBottomSheetHeaderSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (uiBottomSheetHeaderSubtitle == null) {
        break missingId;
      }

      id = R.id.ui_bottom_sheet_header_title;
      MaterialTextView uiBottomSheetHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiBottomSheetHeaderTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, for example when
      // bind is given the root of a different layout.
      return new UiViewBottomSheetHeaderBinding((ConstraintLayout) rootView,
          uiBottomSheetHeaderBarrierIcon, uiBottomSheetHeaderCloseIcon,
          uiBottomSheetHeaderSeparator, uiBottomSheetHeaderSubtitle, uiBottomSheetHeaderTitle);
    }
    // Turns the numeric ID into its package:type/name form for the message. A missing close icon,
    // for example, yields "Missing required view with ID: " followed by the package and
    // ":id/ui_bottom_sheet_header_close_icon".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
