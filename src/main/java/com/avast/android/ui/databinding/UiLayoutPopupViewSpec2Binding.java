/*
 * Wraps an inflated popup dialog layout and exposes its root LinearLayout and twenty-three child
 * views as public final fields, so callers reach them without their own findViewById calls. Either
 * inflate overload builds the view tree from R.layout.ui_layout_popup_view_spec2 and hands it to
 * bind. bind looks up every child by id in a fixed order and only then calls the private
 * constructor. The binding keeps only these references and never queries the tree again. If any
 * child is absent, bind throws rather than return a partly filled binding.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;

/**
 * Each field's declared type must match the view class used for its id in the layout.
 * findChildViewById is generic, so a mismatch surfaces as a ClassCastException when bind assigns
 * the result.
 */
public final class UiLayoutPopupViewSpec2Binding implements ViewBinding {
  /**
   * The top-level view handed to bind, returned by getRoot; bind casts it to LinearLayout, so a
   * root of another type fails there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView DialogDescription;

  @NonNull
  public final RelativeLayout appDetailsPlaceholder;

  @NonNull
  public final AppCompatImageView appIcon;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final LinearLayout appTitleHeader;

  @NonNull
  public final ImageView cardAppImage;

  @NonNull
  public final TextView cardAppSubtitle;

  @NonNull
  public final TextView cardAppTitle;

  @NonNull
  public final LinearLayout dialogHeader;

  @NonNull
  public final TextView dialogSubtitle;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final LinearLayout dialogTitleContainer;

  @NonNull
  public final Button horizontalButton1;

  @NonNull
  public final Button horizontalButton2;

  @NonNull
  public final LinearLayout horizontalButtons;

  @NonNull
  public final TextView paginationTextView;

  @NonNull
  public final ConstraintLayout popUpDialog;

  @NonNull
  public final CheckBox popupSpec2CheckBox;

  @NonNull
  public final ImageView titleIcon;

  @NonNull
  public final Button verticalButton1;

  @NonNull
  public final Button verticalButton2;

  @NonNull
  public final Button verticalButton3;

  @NonNull
  public final LinearLayout verticalButtons;

  private UiLayoutPopupViewSpec2Binding(@NonNull LinearLayout rootView,
      @NonNull TextView DialogDescription, @NonNull RelativeLayout appDetailsPlaceholder,
      @NonNull AppCompatImageView appIcon, @NonNull TextView appTitle,
      @NonNull LinearLayout appTitleHeader, @NonNull ImageView cardAppImage,
      @NonNull TextView cardAppSubtitle, @NonNull TextView cardAppTitle,
      @NonNull LinearLayout dialogHeader, @NonNull TextView dialogSubtitle,
      @NonNull TextView dialogTitle, @NonNull LinearLayout dialogTitleContainer,
      @NonNull Button horizontalButton1, @NonNull Button horizontalButton2,
      @NonNull LinearLayout horizontalButtons, @NonNull TextView paginationTextView,
      @NonNull ConstraintLayout popUpDialog, @NonNull CheckBox popupSpec2CheckBox,
      @NonNull ImageView titleIcon, @NonNull Button verticalButton1, @NonNull Button verticalButton2,
      @NonNull Button verticalButton3, @NonNull LinearLayout verticalButtons) {
    this.rootView = rootView;
    this.DialogDescription = DialogDescription;
    this.appDetailsPlaceholder = appDetailsPlaceholder;
    this.appIcon = appIcon;
    this.appTitle = appTitle;
    this.appTitleHeader = appTitleHeader;
    this.cardAppImage = cardAppImage;
    this.cardAppSubtitle = cardAppSubtitle;
    this.cardAppTitle = cardAppTitle;
    this.dialogHeader = dialogHeader;
    this.dialogSubtitle = dialogSubtitle;
    this.dialogTitle = dialogTitle;
    this.dialogTitleContainer = dialogTitleContainer;
    this.horizontalButton1 = horizontalButton1;
    this.horizontalButton2 = horizontalButton2;
    this.horizontalButtons = horizontalButtons;
    this.paginationTextView = paginationTextView;
    this.popUpDialog = popUpDialog;
    this.popupSpec2CheckBox = popupSpec2CheckBox;
    this.titleIcon = titleIcon;
    this.verticalButton1 = verticalButton1;
    this.verticalButton2 = verticalButton2;
    this.verticalButton3 = verticalButton3;
    this.verticalButtons = verticalButtons;
  }

  /**
   * Returns the same view passed to bind, typed as LinearLayout, so callers can use LinearLayout
   * methods without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Gives the inflater no parent, so the root gets no container layout params and the caller must
   * add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static UiLayoutPopupViewSpec2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because parent.addView
   * is called on it directly.
   */
  @NonNull
  public static UiLayoutPopupViewSpec2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to
    // parent while still returning the layout's own root, which bind needs, rather than parent.
    View root = inflater.inflate(R.layout.ui_layout_popup_view_spec2, parent, false);
    // Attaching after inflation adds root as parent's last child, carrying the layout params
    // generated above.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment, so if a view is missing the exception comes after root
    // has already been added to parent.
    return bind(root);
  }

  /**
   * Builds the binding only if all twenty-three children are found. The first missing id stops the
   * search and becomes the exception message.
   */
  @NonNull
  public static UiLayoutPopupViewSpec2Binding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Each null lookup breaks out of this labeled block, skipping the return and falling through
    // to the error path with id still holding the id that failed.
    missingId: {
      // Example: if Dialog_description is found but appDetails_placeholder is not, the second
      // check breaks with id equal to R.id.appDetails_placeholder, so the message names that entry
      // and no later ids are searched.
      id = R.id.Dialog_description;
      TextView DialogDescription = ViewBindings.findChildViewById(rootView, id);
      if (DialogDescription == null) {
        break missingId;
      }

      id = R.id.appDetails_placeholder;
      RelativeLayout appDetailsPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (appDetailsPlaceholder == null) {
        break missingId;
      }

      id = R.id.app_icon;
      AppCompatImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.app_title;
      TextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.app_title_header;
      LinearLayout appTitleHeader = ViewBindings.findChildViewById(rootView, id);
      if (appTitleHeader == null) {
        break missingId;
      }

      id = R.id.card_app_image;
      ImageView cardAppImage = ViewBindings.findChildViewById(rootView, id);
      if (cardAppImage == null) {
        break missingId;
      }

      id = R.id.card_app_subtitle;
      TextView cardAppSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (cardAppSubtitle == null) {
        break missingId;
      }

      id = R.id.card_app_title;
      TextView cardAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardAppTitle == null) {
        break missingId;
      }

      id = R.id.dialog_header;
      LinearLayout dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      id = R.id.dialog_subtitle;
      TextView dialogSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogSubtitle == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.dialog_title_container;
      LinearLayout dialogTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitleContainer == null) {
        break missingId;
      }

      id = R.id.horizontal_button_1;
      Button horizontalButton1 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalButton1 == null) {
        break missingId;
      }

      id = R.id.horizontal_button_2;
      Button horizontalButton2 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalButton2 == null) {
        break missingId;
      }

      id = R.id.horizontal_buttons;
      LinearLayout horizontalButtons = ViewBindings.findChildViewById(rootView, id);
      if (horizontalButtons == null) {
        break missingId;
      }

      id = R.id.pagination_textView;
      TextView paginationTextView = ViewBindings.findChildViewById(rootView, id);
      if (paginationTextView == null) {
        break missingId;
      }

      id = R.id.popUpDialog;
      ConstraintLayout popUpDialog = ViewBindings.findChildViewById(rootView, id);
      if (popUpDialog == null) {
        break missingId;
      }

      id = R.id.popup_spec_2_checkBox;
      CheckBox popupSpec2CheckBox = ViewBindings.findChildViewById(rootView, id);
      if (popupSpec2CheckBox == null) {
        break missingId;
      }

      id = R.id.title_icon;
      ImageView titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.vertical_button_1;
      Button verticalButton1 = ViewBindings.findChildViewById(rootView, id);
      if (verticalButton1 == null) {
        break missingId;
      }

      id = R.id.vertical_button_2;
      Button verticalButton2 = ViewBindings.findChildViewById(rootView, id);
      if (verticalButton2 == null) {
        break missingId;
      }

      id = R.id.vertical_button_3;
      Button verticalButton3 = ViewBindings.findChildViewById(rootView, id);
      if (verticalButton3 == null) {
        break missingId;
      }

      id = R.id.vertical_buttons;
      LinearLayout verticalButtons = ViewBindings.findChildViewById(rootView, id);
      if (verticalButtons == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast can still throw ClassCastException if
      // rootView is not a LinearLayout.
      return new UiLayoutPopupViewSpec2Binding((LinearLayout) rootView, DialogDescription,
          appDetailsPlaceholder, appIcon, appTitle, appTitleHeader, cardAppImage, cardAppSubtitle,
          cardAppTitle, dialogHeader, dialogSubtitle, dialogTitle, dialogTitleContainer,
          horizontalButton1, horizontalButton2, horizontalButtons, paginationTextView, popUpDialog,
          popupSpec2CheckBox, titleIcon, verticalButton1, verticalButton2, verticalButton3,
          verticalButtons);
    }
    // getResourceName gives the full package:type/entry name, so the message identifies the
    // missing view by name rather than by its integer id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps every field non-null, and a layout lacking a view
    // fails at bind time rather than at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
