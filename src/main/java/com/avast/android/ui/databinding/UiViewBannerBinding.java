/*
 * Gives typed access to the eleven required views of a banner: an icon, text and its container, a
 * separator, and default and urgent button pairs with their Flow containers. inflate adds the
 * banner layout's content to a caller's parent and binds from that parent. bind finds every id
 * under the root in a fixed order and builds the binding only when all are present. Otherwise it
 * throws with the resource name of the first id it could not find.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewBannerBinding implements ViewBinding {
  /**
   * Returned by getRoot; after inflate this is the caller's parent rather than a view made here.
   */
  @NonNull
  private final View rootView;

  /**
   * A ConstraintLayout Flow helper that positions the buttons it references; it is a separate view
   * from the buttons themselves.
   */
  @NonNull
  public final Flow bannerActionDefaultButtonContainer;

  @NonNull
  public final Flow bannerActionUrgentButtonContainer;

  @NonNull
  public final MaterialButton bannerDefaultActionButton1;

  @NonNull
  public final MaterialButton bannerDefaultActionButton2;

  @NonNull
  public final ImageView bannerIcon;

  /**
   * Found by id among the root's descendants, so it is a child of rootView and never rootView
   * itself.
   */
  @NonNull
  public final LinearLayout bannerRootContainer;

  @NonNull
  public final View bannerSeparator;

  @NonNull
  public final MaterialTextView bannerText;

  @NonNull
  public final LinearLayout bannerTextContainer;

  @NonNull
  public final MaterialButton bannerUrgentActionButton1;

  @NonNull
  public final MaterialButton bannerUrgentActionButton2;

  /**
   * Private, so instances come only from bind, with every field already null-checked.
   */
  private UiViewBannerBinding(@NonNull View rootView,
      @NonNull Flow bannerActionDefaultButtonContainer,
      @NonNull Flow bannerActionUrgentButtonContainer,
      @NonNull MaterialButton bannerDefaultActionButton1,
      @NonNull MaterialButton bannerDefaultActionButton2, @NonNull ImageView bannerIcon,
      @NonNull LinearLayout bannerRootContainer, @NonNull View bannerSeparator,
      @NonNull MaterialTextView bannerText, @NonNull LinearLayout bannerTextContainer,
      @NonNull MaterialButton bannerUrgentActionButton1,
      @NonNull MaterialButton bannerUrgentActionButton2) {
    this.rootView = rootView;
    this.bannerActionDefaultButtonContainer = bannerActionDefaultButtonContainer;
    this.bannerActionUrgentButtonContainer = bannerActionUrgentButtonContainer;
    this.bannerDefaultActionButton1 = bannerDefaultActionButton1;
    this.bannerDefaultActionButton2 = bannerDefaultActionButton2;
    this.bannerIcon = bannerIcon;
    this.bannerRootContainer = bannerRootContainer;
    this.bannerSeparator = bannerSeparator;
    this.bannerText = bannerText;
    this.bannerTextContainer = bannerTextContainer;
    this.bannerUrgentActionButton1 = bannerUrgentActionButton1;
    this.bannerUrgentActionButton2 = bannerUrgentActionButton2;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Lookups use ViewBindings.findChildViewById, which skips rootView itself, so every id must
   * belong to a descendant. A view of the wrong type under a matching id fails with
   * ClassCastException at its assignment.
   */
  @NonNull
  public static UiViewBannerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is updated before each lookup, so a break leaves it naming the failing view. If only
      // banner_icon were missing, the first four checks would pass and the block would be left
      // with id equal to R.id.banner_icon.
      id = R.id.banner_action_default_button_container;
      Flow bannerActionDefaultButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerActionDefaultButtonContainer == null) {
        break missingId;
      }

      id = R.id.banner_action_urgent_button_container;
      Flow bannerActionUrgentButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerActionUrgentButtonContainer == null) {
        break missingId;
      }

      id = R.id.banner_default_action_button_1;
      MaterialButton bannerDefaultActionButton1 = ViewBindings.findChildViewById(rootView, id);
      if (bannerDefaultActionButton1 == null) {
        break missingId;
      }

      id = R.id.banner_default_action_button_2;
      MaterialButton bannerDefaultActionButton2 = ViewBindings.findChildViewById(rootView, id);
      if (bannerDefaultActionButton2 == null) {
        break missingId;
      }

      id = R.id.banner_icon;
      ImageView bannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (bannerIcon == null) {
        break missingId;
      }

      id = R.id.banner_root_container;
      LinearLayout bannerRootContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerRootContainer == null) {
        break missingId;
      }

      id = R.id.banner_separator;
      View bannerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bannerSeparator == null) {
        break missingId;
      }

      id = R.id.banner_text;
      MaterialTextView bannerText = ViewBindings.findChildViewById(rootView, id);
      if (bannerText == null) {
        break missingId;
      }

      id = R.id.banner_text_container;
      LinearLayout bannerTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerTextContainer == null) {
        break missingId;
      }

      id = R.id.banner_urgent_action_button_1;
      MaterialButton bannerUrgentActionButton1 = ViewBindings.findChildViewById(rootView, id);
      if (bannerUrgentActionButton1 == null) {
        break missingId;
      }

      id = R.id.banner_urgent_action_button_2;
      MaterialButton bannerUrgentActionButton2 = ViewBindings.findChildViewById(rootView, id);
      if (bannerUrgentActionButton2 == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed.
      return new UiViewBannerBinding(rootView, bannerActionDefaultButtonContainer,
          bannerActionUrgentButtonContainer, bannerDefaultActionButton1, bannerDefaultActionButton2,
          bannerIcon, bannerRootContainer, bannerSeparator, bannerText, bannerTextContainer,
          bannerUrgentActionButton1, bannerUrgentActionButton2);
    }
    // Resolves the numeric id to its resource name so the exception message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static UiViewBannerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The non-null annotation is not enforced at run time, so a null parent is caught here before
    // inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }

    // With a non-null root, the inflated content is added to parent, and the returned view is not
    // needed because binding starts from parent.
    inflater.inflate(R.layout.ui_view_banner, parent);
    // A missing id therefore fails only after the banner content is already in parent.
    return bind(parent);
  }
}
