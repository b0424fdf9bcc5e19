/*
 * Shows one thumbnail per open tab of the shared BaseTabManager and lets the user switch to a tab,
 * close a tab or open a new page. onCreateView runs bindViews, which sets pageContainer and
 * inflater, before loadPages, which needs them. Each thumbnail's tag is its index in
 * pageContainer, and this must match the tab's position, so the views are retagged after every
 * removal. Leaving goes through exitPages, which pops this view and any "OpenTabMgr" entry beneath
 * it, then activates the chosen tab and re-shows its fragment. The scroll view type and the
 * margins follow the current orientation.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.UiUtil;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;

public class PagesActivity extends Fragment {
    private LayoutInflater inflater;
    private LinearLayout addPageLayout;
    private ImageView newTabIcon;
    private TextView addPagesText;
    private TextView pagesCountText;
    private LinearLayout pageContainer;
    /**
     * Stays -1 until the active tab's thumbnail is built or a thumbnail is tapped.
     */
    private int activePosition = -1;
    /**
     * Captured in onAttach when the context is a FragmentActivity, and used to reach the host's
     * fragment manager in exitPages and refreshActiveTab.
     */
    private FragmentActivity hostActivity;
    private ScrollablePageView.PageRemoveLisener pageRemoveListener = new ScrollablePageView.PageRemoveLisener() {

        @Override
        public boolean canRemoved(View v) {
            // The last tab can never be removed. Refusing vibrates for 30 ms and shows a toast,
            // but only while attached to an activity.
            boolean can = BaseTabManager.getInstance().getTabs().size() > 1;
            if (!can) {
                if (getActivity() != null) {
                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(30);
                    }
                    Toast.makeText(getActivity().getApplicationContext(), R.string.page_can_not_remove,
                            Toast.LENGTH_SHORT).show();
                }
            }
            return can;
        }

        @Override
        public void onRemove(View v) {
            // Reads the tag at removal time so that it reflects earlier renumbering. For example,
            // with three tabs, removing tag 1 leaves the views tagged 0 and 2, and updatePageTags
            // renumbers them 0 and 1 to match the tab positions.
            final int position = (Integer)v.getTag();
            BaseTabManager.TabInfo tab = BaseTabManager.getInstance().getTab(position);
            BaseTabManager.getInstance().removeTab(tab);
            pagesCountText.setText(String.valueOf(BaseTabManager.getInstance().size()));
            updateAddButtonState();
            pageContainer.removeView(v);
            updatePageTags();
        }
    };

    private void bindViews(View root) {
        LinearLayout addPagesLayout = (LinearLayout) root.findViewById(R.id.layout_pages_add);
        addPagesLayout.setOnClickListener(new View.OnClickListener() {

            // Starts the host with about:homepage and cmd_id 1. The argument -1 tells
            // switchToTabAt to leave the pages view without activating any tab.
            @Override
            public void onClick(View v) {
                // add a new tab and leave the pages view.
                Intent intent = new Intent(getActivity().getApplicationContext(), BaseHostActivity.getHostClass());
                intent.putExtra("key_url", "about:homepage");
                intent.putExtra("cmd_id", 1);
                startActivity(intent);
                switchToTabAt(-1);
            }
        });

        pagesCountText = (TextView) root.findViewById(R.id.tab_status_pages_text);
        pagesCountText.setText(String.valueOf(BaseTabManager.getInstance().size()));
        // Adds 7 dp of top padding, converted to pixels for this screen.
        int dip = UiUtil.inDPUnits(getActivity(), 7);
        pagesCountText.setPadding(0, dip, 0, 0);
        pagesCountText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // return to the currently active tab.
                String tag = BaseTabManager.getInstance().getActiveTabTag();
                // Returns to the tab that was active, with no change of selection.
                switchToTabByTag(tag);
            }
        });
        int orientation = getResources().getConfiguration().orientation;
        // The same view id resolves to a vertical scroller in portrait and a horizontal one in
        // landscape. In any other orientation no removal listener is attached.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ScrollablePageView scrollPageView = (ScrollablePageView) root
                    .findViewById(R.id.phone_page_scroll_layout);
            scrollPageView.setOnRemovePageListener(pageRemoveListener);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScrollableHorizontalPageView scrollHorizontalPageView = (ScrollableHorizontalPageView) root
                    .findViewById(R.id.phone_page_scroll_layout);
            scrollHorizontalPageView.setOnRemovePageListener(pageRemoveListener);
        }

        pageContainer = (LinearLayout) root.findViewById(R.id.page_container_layout);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.inflater = inflater;
    }

    private void loadPages(final View root) {
        Log.d("PagesActivity", "In PagesActivity.loadPages");
        
        BaseTabManager tm = BaseTabManager.getInstance();

        // Add Page button/text
        addPageLayout = (LinearLayout) root.findViewById(R.id.layout_pages_add);
        // The add-button views must be assigned before updateAddButtonState reads them.
        newTabIcon = (ImageView) root.findViewById(R.id.page_new_tab_icon);
        addPagesText = (TextView) root.findViewById(R.id.phone_pages_add);
        updateAddButtonState();

        // The container is cleared and then refilled in tab order, so the thumbnail at index i
        // carries tag i for tab i.
        pageContainer.removeAllViews();
        for (int i = 0; i < BaseTabManager.getInstance().size(); i++) {
            addPageThumbnail(i);
        }

        // scroll to the end.
        final int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            final ScrollablePageView scrollView = (ScrollablePageView) root
                    .findViewById(R.id.phone_page_scroll_layout);
            // Posting defers the scroll until after layout, when pageContainer's bottom edge has
            // its real value, so the newest pages come into view.
            scrollView.post(new Runnable() {

                @Override
                public void run() {
                    scrollView.scrollTo(0, pageContainer.getBottom());
                }
            });

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final ScrollableHorizontalPageView scrollView = (ScrollableHorizontalPageView) root
                    .findViewById(R.id.phone_page_scroll_layout);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.setHorizontalScrollBarEnabled(false);
                    scrollView.setVerticalScrollBarEnabled(false);
                    scrollView.scrollTo(pageContainer.getRight(), pageContainer.getBottom());
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            hostActivity = (FragmentActivity)context;
        }
    }

    /**
     * Restores the magic button that onResume hid in embedded mode. It then pops this fragment
     * and, if "OpenTabMgr" is now on top, pops that as well.
     */
    private void exitPages() {
        //Show the magic button again when leaving pages
        if (ConfigurationManager.getInstance().isBrowserEmbedded()) {
            ((BaseHostActivity)getActivity()).showMagicButton(View.VISIBLE);
        }
        getFragmentManager().popBackStackImmediate();
        int count = hostActivity.getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0 && "OpenTabMgr"
                .equals(hostActivity.getSupportFragmentManager().getBackStackEntryAt(count - 1).getName())) {
            hostActivity.getSupportFragmentManager().popBackStackImmediate();
        }

    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // The fragment is not retained across configuration changes, so its views and thumbnails
        // are rebuilt each time it is created.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle state) {
        View root = inflater.inflate(R.layout.phone_pages, container, false);
        bindViews(root);
        loadPages(root);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        //Disabling Magic button on resume of PagesActivity
        if (ConfigurationManager.getInstance().isBrowserEmbedded()) {
            ((BaseHostActivity)getActivity()).showMagicButton(View.GONE);
        }
    }

    /**
     * A position of -1 only leaves the pages view. Any other value activates that tab and then
     * re-shows its fragment.
     */
    private void switchToTabAt(int position) {
        exitPages();
        if (position != -1) {
            BaseTabManager.getInstance().activeTab(position, true);
            refreshActiveTab();
        }
    }

    private void switchToTabByTag(String tag) {
        exitPages();
        BaseTabManager.getInstance().activeTab(tag);
        refreshActiveTab();
    }

    /**
     * Re-shows the active tab's fragment if it was hidden, then refreshes its open-tab count once
     * it is added.
     */
    private void refreshActiveTab() {
        WebFragment currentFragment = (WebFragment) BaseTabManager.getInstance().getActiveTabFragment();
        if (currentFragment != null) {
            if (currentFragment.isHidden()) {
                hostActivity.getSupportFragmentManager().beginTransaction().show(currentFragment)
                        .commitAllowingStateLoss();
            }
            if (currentFragment.isAdded()) {
                currentFragment.updateOpenTabCount();
            }
        }
    }

    private void updateAddButtonState() {
        // The add button is disabled once the tab count reaches the maximum. For example, with a
        // maximum of 8 and 8 tabs it is disabled; after one removal, 7 < 8 enables it again.
        if (BaseTabManager.getInstance().getTabs().size() >= BaseTabManager.getInstance().getMaxPageCount()) {
            addPageLayout.setEnabled(false);
            addPagesText.setEnabled(false);
            newTabIcon.setEnabled(false);
        } else {
            addPageLayout.setEnabled(true);
            addPagesText.setEnabled(true);
            newTabIcon.setEnabled(true);
        }
    }

    /**
     * Resets each child's tag to its index so that tags keep pointing at the right tab positions
     * after a view is removed.
     */
    private void updatePageTags() {
        int count = pageContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            pageContainer.getChildAt(i).setTag(Integer.valueOf(i));
        }
    }

    private void addPageThumbnail(final int pos) {
        Log.d("PagesActivity", "In PagesActivity.addPage() for position " + pos);
        BaseTabManager.TabInfo tab = BaseTabManager.getInstance().getTab(pos);
        Fragment f = tab.getFragment();
        // inflate the thumbnail for this page
        final View thumbnailView = inflater.inflate(R.layout.phone_page_thumbnail, null);
        thumbnailView.setTag(Integer.valueOf(pos));
        ImageView pageThumbnail = (ImageView) thumbnailView.findViewById(R.id.page_thumbnail);
        // A tab with no thumbnail, or a thumbnail whose bitmap was recycled and can no longer be
        // drawn, gets the default image. A fragment other than WebFragment keeps the layout's own
        // image.
        if (f instanceof WebFragment) {
            WebFragment webFrag = (WebFragment) f;
            // if no thumbnail, show default image.
            if (webFrag.getThumbnail() == null) {
                pageThumbnail.setImageResource(R.drawable.bg_tab_thumbnail);
            } else {
                Bitmap bitmap = webFrag.getThumbnail();
                // if recycled, show default image.
                if (bitmap.isRecycled()) {
                    pageThumbnail.setImageResource(R.drawable.bg_tab_thumbnail);
                } else {
                    pageThumbnail.setImageBitmap(Bitmap.createBitmap(bitmap));
                }
            }
        }
        // The active tab's thumbnail is marked by hiding its shadow, and its position is recorded.
        if (BaseTabManager.getInstance().isActiveTab(tab)) {
            ImageView shadow = (ImageView) thumbnailView.findViewById(R.id.page_thumbnail_shadow);
            shadow.setVisibility(View.INVISIBLE);
            activePosition = pos;
        }
        ImageView pageClose = (ImageView) thumbnailView.findViewById(R.id.page_close);
        pageClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button goes through the same listener as swipe removal, so the
                // last-tab rule applies here too.
                if (pageRemoveListener.canRemoved(thumbnailView)) {
                    pageRemoveListener.onRemove(thumbnailView);
                }
            }
        });
        thumbnailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 // Reads the tag at click time, not the captured pos, so a thumbnail stays correct
                 // after earlier tabs are removed.
                 activePosition = ((Integer) v.getTag()).intValue();
                 switchToTabAt(activePosition);
            }
        });

        TextView tvTabUrl = (TextView) thumbnailView.findViewById(R.id.domain_text_view);
        String url = tab.getUrl();
        String title = tab.getTitle();
        String domainName = Utils.getDomainName(url);
        // Falls back to the full URL when no domain can be extracted.
        tvTabUrl.setText(domainName == null ? url : domainName);
        
        TextView tvDomainTitle = (TextView) thumbnailView.findViewById(R.id.domain_title_view);
        tvDomainTitle.setText(title);
        
        TextView tvDomainTitleForWelcome = (TextView) thumbnailView.findViewById(R.id.domain_title_view_new_tab);
        RelativeLayout tabPreviewDomain = (RelativeLayout) thumbnailView
                .findViewById(R.id.tab_preview_header_with_url);
        // Check if the tab is on Welcome page
        if ("about:welcome".equals(url)) {
            // remove domain text and title
            tvDomainTitleForWelcome.setVisibility(View.VISIBLE);
            tabPreviewDomain.setVisibility(View.GONE);
        } else {
            tvDomainTitleForWelcome.setVisibility(View.GONE);
            tabPreviewDomain.setVisibility(View.VISIBLE);
        }

        // put thumbnail inside parent
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // change the position of pageThumbnail layout according to orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.setMargins(0, Utils.dip2px(getActivity(), 15f), 0, 0);
        } else {
            params.setMargins(Utils.dip2px(getActivity(), 15f), 0, 0, 0);
        }
        pageContainer.addView(thumbnailView, params);
    }

    public static final String EXTRA_INT_VALUE_ACTIVE_POSITION = "extra_int_value_active_position";

    public static final String EXTRA_INT_ARRAYLIST_VALUE_REMOVED_TAB = "extra_int_arraylist_vaule_removed_tab";
}
