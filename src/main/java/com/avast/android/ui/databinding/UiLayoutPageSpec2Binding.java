/*
 * Binds the views of the ui_layout_page_spec2 layout, including a StepProgressBar and primary and
 * secondary buttons, to typed fields. The inflate overloads build the tree from the layout
 * resource, optionally attach it to a parent, and give the new root to bind. bind resolves nine
 * required children by ID and returns the binding or throws naming the first missing ID. The root
 * is kept as a ConstraintLayout and exposed through getRoot.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.StepProgressBar;

public final class UiLayoutPageSpec2Binding implements ViewBinding {
  /**
   * Not exposed as a field; callers reach it through getRoot, and bind casts the passed view to
   * ConstraintLayout when constructing the binding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView actionBarTitleTv;

  @NonNull
  public final ImageView circleIv;

  @NonNull
  public final ImageButton modalCloseBtn;

  @NonNull
  public final Button primaryBtn;

  @NonNull
  public final StepProgressBar progressBar;

  @NonNull
  public final Button secondaryBtn;

  @NonNull
  public final TextView subTitle2Tv;

  @NonNull
  public final TextView subTitleTv;

  @NonNull
  public final TextView titleTv;

  private UiLayoutPageSpec2Binding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionBarTitleTv, @NonNull ImageView circleIv,
      @NonNull ImageButton modalCloseBtn, @NonNull Button primaryBtn,
      @NonNull StepProgressBar progressBar, @NonNull Button secondaryBtn,
      @NonNull TextView subTitle2Tv, @NonNull TextView subTitleTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.actionBarTitleTv = actionBarTitleTv;
    this.circleIv = circleIv;
    this.modalCloseBtn = modalCloseBtn;
    this.primaryBtn = primaryBtn;
    this.progressBar = progressBar;
    this.secondaryBtn = secondaryBtn;
    this.subTitle2Tv = subTitle2Tv;
    this.subTitleTv = subTitleTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiLayoutPageSpec2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root is not attached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiLayoutPageSpec2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater create the root's layout params for
    // that container without adding it. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.ui_layout_page_spec2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiLayoutPageSpec2Binding bind(@NonNull View rootView) {
    int id;
    // Each lookup that returns null breaks out of this block with id holding the requested ID. For
    // example, if circle_iv is absent, only action_bar_title_tv has been checked, and the message
    // names circle_iv.
    missingId: {
      id = R.id.action_bar_title_tv;
      TextView actionBarTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (actionBarTitleTv == null) {
        break missingId;
      }

      id = R.id.circle_iv;
      ImageView circleIv = ViewBindings.findChildViewById(rootView, id);
      if (circleIv == null) {
        break missingId;
      }

      id = R.id.modal_close_btn;
      ImageButton modalCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (modalCloseBtn == null) {
        break missingId;
      }

      id = R.id.primary_btn;
      Button primaryBtn = ViewBindings.findChildViewById(rootView, id);
      if (primaryBtn == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      StepProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.secondary_btn;
      Button secondaryBtn = ViewBindings.findChildViewById(rootView, id);
      if (secondaryBtn == null) {
        break missingId;
      }

      id = R.id.sub_title_2_tv;
      TextView subTitle2Tv = ViewBindings.findChildViewById(rootView, id);
      if (subTitle2Tv == null) {
        break missingId;
      }

      id = R.id.sub_title_tv;
      TextView subTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subTitleTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The root cast happens only after all nine lookups succeed, so a missing ID is reported
      // before a root of the wrong type raises ClassCastException.
      return new UiLayoutPageSpec2Binding((ConstraintLayout) rootView, actionBarTitleTv, circleIv,
          modalCloseBtn, primaryBtn, progressBar, secondaryBtn, subTitle2Tv, subTitleTv, titleTv);
    }
    // Reached only by break; getResourceName turns the leftover id into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
