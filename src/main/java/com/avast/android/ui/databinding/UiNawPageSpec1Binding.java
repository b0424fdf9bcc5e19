/*
 * Binds a page layout that is inflated straight into a caller-supplied container. It exposes a
 * title, a footer, two logo images with their group and two RecyclerViews as non-null fields.
 * Unlike the other bindings here, inflate attaches the layout's views to parent and then binds
 * parent itself, so parent becomes the binding's root. bind looks up seven ids in order beneath
 * the given view and throws on the first one missing.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;

public final class UiNawPageSpec1Binding implements ViewBinding {
  /**
   * Typed as plain View because bind accepts any view; when built through inflate it is the
   * caller's parent container, not a view created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView nawAboutPageFooter;

  @NonNull
  public final RecyclerView nawAboutPageLinkList;

  @NonNull
  public final ImageView nawAboutPageLogo1;

  @NonNull
  public final ImageView nawAboutPageLogo2;

  @NonNull
  public final LinearLayout nawAboutPageLogoGroup;

  @NonNull
  public final RecyclerView nawAboutPageSubtitleList;

  @NonNull
  public final TextView nawAboutPageTitle;

  private UiNawPageSpec1Binding(@NonNull View rootView, @NonNull TextView nawAboutPageFooter,
      @NonNull RecyclerView nawAboutPageLinkList, @NonNull ImageView nawAboutPageLogo1,
      @NonNull ImageView nawAboutPageLogo2, @NonNull LinearLayout nawAboutPageLogoGroup,
      @NonNull RecyclerView nawAboutPageSubtitleList, @NonNull TextView nawAboutPageTitle) {
    this.rootView = rootView;
    this.nawAboutPageFooter = nawAboutPageFooter;
    this.nawAboutPageLinkList = nawAboutPageLinkList;
    this.nawAboutPageLogo1 = nawAboutPageLogo1;
    this.nawAboutPageLogo2 = nawAboutPageLogo2;
    this.nawAboutPageLogoGroup = nawAboutPageLogoGroup;
    this.nawAboutPageSubtitleList = nawAboutPageSubtitleList;
    this.nawAboutPageTitle = nawAboutPageTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The only inflate overload; parent is required because it receives the inflated views and then
   * serves as the binding root.
   */
  @NonNull
  public static UiNawPageSpec1Binding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with a message naming the argument, before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent; its return value, which is
    // parent itself, is not needed.
    inflater.inflate(R.layout.ui_naw_page_spec1, parent);
    // Binding parent means the lookups search all of parent's children, including any it held
    // before this inflation.
    return bind(parent);
  }

  /**
   * Example: a view holding every id except naw_about_page_logo2 passes the footer, link list and
   * logo1 checks, then breaks with id set to R.id.naw_about_page_logo2.
   */
  @NonNull
  public static UiNawPageSpec1Binding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.naw_about_page_footer;
      TextView nawAboutPageFooter = ViewBindings.findChildViewById(rootView, id);
      if (nawAboutPageFooter == null) {
        break missingId;
      }

      id = R.id.naw_about_page_link_list;
      RecyclerView nawAboutPageLinkList = ViewBindings.findChildViewById(rootView, id);
      if (nawAboutPageLinkList == null) {
        break missingId;
      }

      id = R.id.naw_about_page_logo1;
      ImageView nawAboutPageLogo1 = ViewBindings.findChildViewById(rootView, id);
      if (nawAboutPageLogo1 == null) {
        break missingId;
      }

      id = R.id.naw_about_page_logo2;
      ImageView nawAboutPageLogo2 = ViewBindings.findChildViewById(rootView, id);
      if (nawAboutPageLogo2 == null) {
        break missingId;
      }

      id = R.id.naw_about_page_logo_group;
      LinearLayout nawAboutPageLogoGroup = ViewBindings.findChildViewById(rootView, id);
      if (nawAboutPageLogoGroup == null) {
        break missingId;
      }

      id = R.id.naw_about_page_subtitle_list;
      RecyclerView nawAboutPageSubtitleList = ViewBindings.findChildViewById(rootView, id);
      if (nawAboutPageSubtitleList == null) {
        break missingId;
      }

      id = R.id.naw_about_page_title;
      TextView nawAboutPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (nawAboutPageTitle == null) {
        break missingId;
      }

      // No cast is applied because the root stays a View, so any view type is accepted as long as
      // all seven children are found.
      return new UiNawPageSpec1Binding(rootView, nawAboutPageFooter, nawAboutPageLinkList,
          nawAboutPageLogo1, nawAboutPageLogo2, nawAboutPageLogoGroup, nawAboutPageSubtitleList,
          nawAboutPageTitle);
    }
    // getResourceName turns the failed id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
