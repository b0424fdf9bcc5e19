/*
 * Keeps browser tabs as fragments of one class inside a FragmentActivity container, with an
 * optional strip of indicator views and an access queue that picks which tab to reuse once
 * getMaxPageCount is reached. A Builder collects a tab's arguments and calls createTab. For a
 * fresh tab that runs addTab and then prepareTab, which creates the fragment. For a reused oldest
 * tab it runs addTab, updateTabViews and onReuseExistingTab, which shows the tab and loads the new
 * url. Switching goes through activeTab and onTabChanged, which hide the previously active
 * fragment and attach, add or show the new one in one transaction. All bookkeeping lives in the
 * nested TabState (tag map, display order, access queue, active tab), which can be written to and
 * rebuilt from a Parcel; each tab's tag is also its fragment tag in the FragmentManager.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretro.mobile.idsc.shared.util.UiUtil;
import com.lanretro.mobile.safebrowser.ping.PingImplement;
import com.lanretro.mobile.safebrowser.ui.phone.WebFragment;
import com.lanretro.mobile.safebrowser.ui.tablet.SafeBrowser;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Subclasses supply getMaxPageCount; everything else about creating, switching, reusing and
 * removing tabs is done here against the shared TabState.
 */
public abstract class BaseTabManager {
    /**
     * Returned by getInstance and reset to null by destroyInstance.
     */
    protected static BaseTabManager sInstance = null;

    private final FragmentActivity activity;
    /**
     * Holds one indicator view per tab; null with the three-argument constructor, which makes
     * updateTabViews return at once.
     */
    private final LinearLayout tabContainer;
    /**
     * Id of the view that onTabChanged adds tab fragments into.
     */
    private final int containerId;

    private TabState tabState = new TabState();
    private PostActionListener listener;
    /**
     * Source of new tab tags; it only increases, so this manager never hands out the same tag
     * twice, even after tabs are removed or cleared.
     */
    private int tabCounter;
    /**
     * Used only by Builder.createTab to post the delayed scroll of scrollView.
     */
    private Handler handler;
    private HorizontalScrollView scrollView;
    /**
     * Fragment class used for every tab made through newBuilder.
     */
    private Class<?> tabClass;

    public static class TabInfo {
        private final String tag;
        private final Class<?> tabClass;
        /**
         * Null until onTabCreation or onTabChanged instantiates the fragment for this tab.
         */
        private BaseBrowser browser;
        /**
         * Replaced by addTab when the tab is reused, so the getTitle and getUrl fallbacks reflect
         * the newest builder values.
         */
        private Bundle arguments;
        /**
         * Indicator view built by the listener; stays null when no listener is set.
         */
        private View containerView;

        TabInfo(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
            this.tabClass = clazz;
            this.arguments = args;
        }

        static Bundle getArguments(TabInfo info) {
            return info.arguments;
        }

        static Class<?> getTabClass(TabInfo info) {
            return info.tabClass;
        }

        static BaseBrowser getBrowser(TabInfo info) {
            return info.browser;
        }

        static View getContainerView(TabInfo info) {
            return info.containerView;
        }

        static String getTagOf(TabInfo info) {
            return info.tag;
        }

        static void setArguments(TabInfo info, Bundle args) {
            info.arguments = args;
        }

        static void setBrowser(TabInfo info, BaseBrowser browser) {
            info.browser = browser;
        }

        static void setContainerView(TabInfo info, View view) {
            info.containerView = view;
        }

        public String getTag() {
            return tag;
        }

        public Fragment getFragment() {
            return browser;
        }

        public String getTitle() {
            String tab_title = null;
            if (browser != null) {
                tab_title = browser.getTabTitle();
            }
            // Uses the fragment's title when there is a fragment and its title is non-empty,
            // otherwise the title the builder stored under arg_tab_title.
            return TextUtils.isEmpty(tab_title) ? arguments.getString("arg_tab_title") : tab_title;
        }


        public String getUrl() {
            String url = null;
            if (browser != null) {
                // Only SafeBrowser is read through its web view; every other tab class is cast to
                // WebFragment.
                if (tabClass.equals(SafeBrowser.class)) {
                    url = ((SafeBrowser)browser).getUrlFromWebView();
                } else {
                    url = ((WebFragment)browser).getUrl();
                }
            }

            // With no fragment or an empty url, falls back to the url last stored in the tab's
            // arguments.
            return TextUtils.isEmpty(url) ? arguments.getString("url") : url;
        }
    }

    public static class Builder {
        private BaseTabManager manager;
        private Bundle arguments;
        private Class<?> tabClass;
        /**
         * Whether addTab makes the tab the active one; true unless setActive(false) is called.
         */
        boolean active;
        private Handler handler;
        private HorizontalScrollView scrollView;

        Builder(BaseTabManager tabManager, Class<?> tabClass, Handler handler, HorizontalScrollView scrollView, boolean isPrivate) {
            this.tabClass = tabClass;
            this.manager = tabManager;
            this.active = true;
            this.handler = handler;
            this.scrollView = scrollView;
            arguments = new Bundle();
            // is_private is always in the bundle; the other keys appear only when their setter is
            // called.
            arguments.putBoolean("is_private", isPrivate);
        }

        public Builder setTitle(String title) {
            arguments.putString("arg_tab_title", title);
            return this;
        }

        public Builder setUrl(String url) {
            arguments.putString("url", url);
            return this;
        }

        public Builder setGuid(String guid) {
            arguments.putString("guid", guid);
            return this;
        }

        public Builder setActive(boolean active) {
            this.active = active;
            return this;
        }

        public Builder setWebViewTransport(Message message) {
            // The Message is stored as a Parcelable in the tab's arguments, so the fragment
            // created from them can read it.
            arguments.putParcelable("arg_webview_transport_message", message);

            return this;
        }

        public Builder hideFloatBar() {
            arguments.putBoolean("arg_hide_title_bar", true);
            return this;
        }

        /**
         * Always returns true: at the limit a tab is reused rather than the request being refused.
         */
        public boolean createTab() {
            boolean replace = false;
            boolean newTab = true;
            String tag;
            if (!manager.canAddTab()) {
                // When the tab limit is reached, the least recently used tab is reused
                tag = manager.getOldestTabTag();
                // Reached only when the access queue is empty, in which case a new tab is added
                // even though the limit is reached.
                if (tag == null) {
                    newTab = true;
                    tag = forwardNextTabTag(manager);
                } else {
                    newTab = false;
                    replace = true;
                }
            } else {
                tag = forwardNextTabTag(manager);
            }
            Log.d("NSB", "**** Is Active tab == " + tag + ", ? " + active);
            // For a reused tag this replaces the tab's arguments and moves it to the back of the
            // access queue; with active true it also becomes the active tab.
            forwardAddTab(manager, tag, tabClass, arguments, newTab, active);
            if (!replace) {
                // New tab: highlight the active indicator and instantiate the fragment.
                forwardShowTab(manager, tag);
            } else {
                // Reused tab: its indicator is highlighted, then onReuseExistingTab shows it and
                // loads the url; if it has a fragment it ends up active even when active is false.
                forwardUpdateTabViews(manager, tag);
                forwardReuseTab(manager, tag, arguments);
            }
            // Only when a handler was given; the scroll to the right end runs 100 ms later rather
            // than immediately.
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100);
            }
            // Reports the tab count after this tab was added or reused.
            PingImplement.getInstance().setMaxTab(getActivity(manager), manager.size());
            return true;

        }

    }

    public abstract int getMaxPageCount();

    /**
     * The head of the access queue is the tag used longest ago, because putTab and updateTabQueue
     * append at the tail; peek gives null when the queue is empty.
     */
    protected String getOldestTabTag() {
        if (getTabAccessOrder() != null) {
            return getTabAccessOrder().peek();
        } else {
            return null;
        }
    }

    /**
     * No indicator strip, listener or scroll handler: tabs are handled as fragments only.
     */
    protected BaseTabManager(FragmentActivity activity, int containerId, Class<?> tabClass) {
        this.activity = activity;
        tabContainer = null;
        this.containerId = containerId;
        listener = null;
        tabCounter = 0;
        this.handler = null;
        this.scrollView = null;
        this.tabClass = tabClass;

    }

    /**
     * Full setup: indicators are built by the listener and placed in container, and new tabs
     * scroll the strip.
     */
    protected BaseTabManager(PostActionListener listener, FragmentActivity activity, LinearLayout container, int containerId, Handler handler, HorizontalScrollView scrollView, Class<?> tabClass) {
        this.activity = activity;
        tabContainer = container;
        this.containerId = containerId;
        this.listener = listener;
        tabCounter = 0;
        this.handler = handler;
        this.scrollView = scrollView;
        this.tabClass = tabClass;
    }

    static FragmentActivity getActivity(BaseTabManager manager) {
        return manager.activity;
    }

    /**
     * These static forwarders let the nested Builder call the manager's private tab operations.
     */
    static void forwardAddTab(BaseTabManager manager, String tag, Class<?> clss, Bundle args, boolean createNewTab, boolean changeTab) {
        manager.addTab(tag, clss, args, createNewTab, changeTab);
    }

    static void forwardShowTab(BaseTabManager manager, String tag) {
        manager.prepareTab(tag);
    }

    static String forwardNextTabTag(BaseTabManager manager) {
        return manager.nextTabTag();
    }

    static void forwardReuseTab(BaseTabManager manager, String tag, Bundle args) {
        manager.onReuseExistingTab(tag, args);
    }

    static void forwardUpdateTabViews(BaseTabManager manager, String tag) {
        manager.updateTabViews(tag);
    }

    /**
     * Highlights the tag's indicator first, then switches fragments; changeTab is passed on as
     * isActionToOpen.
     */
    private void selectTab(String tag, boolean changeTab) {
        updateTabViews(tag);
        onTabChanged(tag, changeTab);
    }

    /**
     * Same as selectTab with isActionToOpen false; this is what the indicator click listener from
     * addTab calls.
     */
    public void activeTab(String tag) {
        updateTabViews(tag);
        onTabChanged(tag, false);
    }

    public void activeTab(int index, boolean changeTab) {
        int size = TabState.getTabMap(tabState).size();
        if (size > 0) {
            // An index past the end wraps to the first tab: with 3 tabs, index 3 or 7 selects
            // index 0.
            if (size <=index) {
                index = 0;
            }

            String tag = (String) TabState.getTabOrder(tabState).get(index);
            selectTab(tag, changeTab);
        }
    }

    public void activeTab(int index) {
        activeTab(index, false);
    }

    /**
     * Returns whatever is held in sInstance, which may be null.
     */
    public static synchronized BaseTabManager getInstance() {
        return sInstance;
    }

    public void destroyInstance() {
        sInstance = null;
    }


    /**
     * The index follows display order; one outside 0..size-1 makes ArrayList.get throw.
     */
    public TabInfo getTab(int index) {
        return TabState.getTabMap(tabState).get(TabState.getTabOrder(tabState).get(index));
    }

    /**
     * Host hooks: postCreateIndicator builds a tab's indicator view, postInitFragment receives
     * each newly instantiated fragment with that view, and updateIndicator restyles an indicator
     * on selection changes.
     */
    public interface PostActionListener {
        void postInitFragment(View view, Fragment fragment);

        View postCreateIndicator(String tag, Bundle args);

        void updateIndicator(boolean isSelectedTab, View view);
    }

    /**
     * Stores or updates the TabInfo for tag, builds its indicator if needed, and optionally makes
     * it active; it does not create, add or show the fragment.
     */
    private void addTab(String tag, Class<?> clss, Bundle args, boolean createNewTab, boolean changeTab) {
        Log.v("NSB", "**** enter addTab " + tag + " , thread == " + Thread.currentThread().getName());

        TabInfo info;
        if (createNewTab) {
            info = new TabInfo(tag, clss, args);
        } else {
            // Reuse path: the existing TabInfo keeps its fragment and indicator, only its
            // arguments change.
            info = TabState.getTabMap(tabState).get(tag);
            TabInfo.setArguments(info, args);
        }

        // Hides the tab's existing fragment first; a reused tab stays hidden until
        // onReuseExistingTab shows it, and a failed commit is only logged.
        if (TabInfo.getBrowser(info) != null && !TabInfo.getBrowser(info).isDetached()) {
            try {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.hide(TabInfo.getBrowser(info));
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException activity) {
                Log.v("NSB", "Error : " + activity.getMessage());
            }
        }

        if (listener != null) {
            // An indicator is built only for a tab without a fragment, so a reused tab keeps its
            // existing view.
            if (TabInfo.getBrowser(info) == null) {
                final View view = listener.postCreateIndicator(tag, TabInfo.getArguments(info));
                // The tag on the view is what the click listener reads to find the tab.
                view.setTag(tag);
                TabInfo.setContainerView(info, view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activeTab((String) view.getTag());
                    }
                });

                this.tabContainer.addView(view);
            }
        }
        // Removing now and re-offering in addTabInfo moves a reused tag to the back of the access
        // queue instead of leaving it there twice.
        if (!createNewTab) {
            TabState.getAccessQueue(tabState).remove(tag);
        }

        // A reused tag keeps its place in tabOrder; a new one is appended at the end.
        TabState.addTabInfo(tabState, info);
        if (changeTab) {

            // If hiding the current active fragment throws, the method returns before the active
            // tab changes, leaving the new TabInfo stored but not active.
            try {
                if (TabState.getActiveTabInfo(tabState) != null && TabInfo.getBrowser(TabState.getActiveTabInfo(tabState)) != null) {
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.hide(TabInfo.getBrowser(TabState.getActiveTabInfo(tabState)));
                    ft.commitAllowingStateLoss();
                }
            } catch (IllegalStateException activity) {
                SentryLogcatAdapter.e("NSB", "Error : " + activity.getMessage());
                return;
            }
            TabState.setActiveTabInfo(tabState, info);
        }

    }

    /**
     * Highlights the active tab (the new one if addTab made it active, the old one otherwise, or
     * this tag when none is active), then creates this tab's fragment.
     */
    private void prepareTab(String tag) {
        TabInfo activeInfo = TabState.getActiveTabInfo(tabState);
        updateTabViews(activeInfo != null ? TabInfo.getTagOf(activeInfo) : tag);
        onTabCreation(tag);
    }

    /**
     * Drops the transaction when there is no activity or it is finishing; commitAllowingStateLoss
     * lets a commit after state saving go through instead of throwing.
     */
    private void commitTransaction(FragmentTransaction ft) {
        if (activity == null) {
            return;
        }
        if (!activity.isFinishing()) {
            ft.commitAllowingStateLoss();
        }
    }


    private String nextTabTag() {
        // Post-increment, so the first tag is "0", then "1", and so on.
        String tag = String.valueOf(tabCounter++);
        return tag;
    }

    private BaseBrowser instantiateBrowser(TabInfo info) {
        // Builds the fragment by class name with the tab's arguments; the cast requires the tab
        // class to extend BaseBrowser, and the fragment is not yet added to the FragmentManager.
        BaseBrowser browser = (BaseBrowser) Fragment.instantiate(activity, TabInfo.getTabClass(info).getName(), TabInfo.getArguments(info));
        Log.d("NSB", "**** Instantiated new fragment ==" + browser);
        return browser;

    }

    /**
     * Shows a reused tab, makes it active and loads the url from args into its fragment; a tab
     * without a fragment is left unchanged.
     */
    private void onReuseExistingTab(String tag, Bundle args) {
        Log.v("NSB", "**** enter onReuseExistingTab " + tag);
        TabInfo curInfo = TabState.getTabMap(tabState).get(tag);
        if (curInfo == null) {
            SentryLogcatAdapter.e("NSB", "can not find the tab in mTabState, something wrong");
            return;
        }
        // Runs only when addTab did not already make this tab active (builder active false): hides
        // the current fragment, marks the reused tag most recently used and makes it active.
        if (TabInfo.getBrowser(curInfo) != null && TabState.getActiveTabInfo(tabState) != curInfo) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            if ((TabState.getActiveTabInfo(tabState) != null) &&
                    (TabInfo.getBrowser(TabState.getActiveTabInfo(tabState)) != null)) {
                ft.hide(TabInfo.getBrowser(TabState.getActiveTabInfo(tabState)));
            }
            this.updateTabQueue(TabInfo.getTagOf(curInfo));
            Log.v("NSB", "**** showing fragment " + TabInfo.getBrowser(curInfo));
            ft.show(TabInfo.getBrowser(curInfo));
            TabState.setActiveTabInfo(tabState, curInfo);
            this.commitTransaction(ft);
        }
        // A second transaction shows the fragment, and executePendingTransactions applies it at
        // once, so the fragment is shown before loadUrl is called.
        if (TabInfo.getBrowser(curInfo) != null) {
            FragmentTransaction newUrlft = activity.getSupportFragmentManager().beginTransaction();
            newUrlft.show(TabInfo.getBrowser(curInfo));
            newUrlft.commitAllowingStateLoss();
            activity.getSupportFragmentManager().executePendingTransactions();
            TabInfo.getBrowser(curInfo).loadUrl(args.getString("url"));
        }
        Log.v("NSB", "leave onReuseExistingTab");
    }


    /**
     * isActionToOpen true, used by removeActiveTab, keeps a hidden fragment from being shown by
     * the hidden branch and instead adds a not-yet-added fragment and pops the tab manager back
     * stack entries.
     */
    private void onTabChanged(String tag, boolean isActionToOpen) {
        Log.v("NSB", "enter onTabChanged " + tag);
        TabInfo newInfo = TabState.getTabMap(tabState).get(tag);
        if (newInfo == null) {
            SentryLogcatAdapter.e("NSB", "can not find the tab in mTabState, something wrong");
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        // Switching to a different tab: the old one is hidden only if it has an attached fragment.
        if (TabState.getActiveTabInfo(tabState) != newInfo) {

            if ((TabState.getActiveTabInfo(tabState) != null) &&
                    (TabInfo.getBrowser(TabState.getActiveTabInfo(tabState)) != null)
                    && !TabInfo.getBrowser(TabState.getActiveTabInfo(tabState)).isDetached()) {
                ft.hide(TabInfo.getBrowser(TabState.getActiveTabInfo(tabState)));
                Log.v("NSB", "**** onTabChanged: hiding fragment == " + TabInfo.getTagOf(TabState.getActiveTabInfo(tabState)));
            }

            // A tab without a fragment gets one here, but it is not put into this transaction; it
            // only goes to postInitFragment, and its tag keeps its place in the access queue.
            if (TabInfo.getBrowser(newInfo) == null) {
                TabInfo.setBrowser(newInfo, instantiateBrowser(newInfo));
                PostActionListener l = listener;
                if (l != null) {
                    l.postInitFragment(TabInfo.getContainerView(newInfo), TabInfo.getBrowser(newInfo));
                }
            } else {

                // An existing fragment marks its tab as most recently used before the three cases:
                // detached is attached, hidden (when not opening) is shown, otherwise it is added
                // if not yet added.
                this.updateTabQueue(TabInfo.getTagOf(newInfo));
                Log.d("NSB", "**** isDetached fragment ==" + TabInfo.getBrowser(newInfo).isDetached());
                Log.d("NSB", "**** isAdded fragment ==" + TabInfo.getBrowser(newInfo).isAdded());
                Log.d("NSB", "**** isHidden fragment ==" + TabInfo.getBrowser(newInfo).isHidden());
                Log.d("NSB", "**** isVisible fragment ==" + TabInfo.getBrowser(newInfo).isVisible());
                if (TabInfo.getBrowser(newInfo).isDetached()) {
                    Log.d("NSB", "**** attaching fragment ==" + TabInfo.getBrowser(newInfo));
                    ft.attach(TabInfo.getBrowser(newInfo));
                } else if (TabInfo.getBrowser(newInfo).isHidden() && !isActionToOpen) {
                    Log.d("NSB", "**** showing fragment ==" + TabInfo.getBrowser(newInfo));
                    if (!TabInfo.getBrowser(newInfo).isAdded()) {
                        Log.d("NSB", "**** and also  adding fragment ==" + TabInfo.getBrowser(newInfo));
                        // The tab tag doubles as the fragment tag, which removeActiveTab relies on
                        // in findFragmentByTag.
                        ft.add(this.containerId, TabInfo.getBrowser(newInfo), TabInfo.getTagOf(newInfo));
                    }
                    ft.show(TabInfo.getBrowser(newInfo));
                } else {
                    if (!TabInfo.getBrowser(newInfo).isAdded()) {
                        Log.d("NSB", "**** adding fragment ==" + TabInfo.getBrowser(newInfo));
                        ft.add(this.containerId, TabInfo.getBrowser(newInfo), TabInfo.getTagOf(newInfo));
                        if (isActionToOpen) {
                            // Pops the tab manager back stack entries immediately, before this
                            // transaction is committed.
                            popTabBackStack();
                            if (TabInfo.getBrowser(newInfo).isHidden()) {
                                Log.d("NSB", "**** adding & showing fragment ==" + TabInfo.getBrowser(newInfo));
                                ft.show(TabInfo.getBrowser(newInfo));
                            }
                        }
                    }
                }
            }

            // The new tab becomes active even if commitTransaction later drops the transaction.
            TabState.setActiveTabInfo(tabState, newInfo);
        } else {
            // Tab already active: the same attach, show and add rules apply, but the access queue
            // is not touched and a hidden fragment is shown without being added first.
            if (TabInfo.getBrowser(newInfo) != null) {
                if (TabInfo.getBrowser(newInfo).isDetached()) {
                    Log.d("NSB", "**** attaching fragment ==" + TabInfo.getBrowser(newInfo));
                    ft.attach(TabInfo.getBrowser(newInfo));
                } else if (TabInfo.getBrowser(newInfo).isHidden() && !isActionToOpen) {
                    Log.d("NSB", "**** showing fragment ==" + TabInfo.getBrowser(newInfo));
                    ft.show(TabInfo.getBrowser(newInfo));
                } else {
                    if (!TabInfo.getBrowser(newInfo).isAdded()) {
                        Log.d("NSB", "**** adding fragment ==" + TabInfo.getBrowser(newInfo));
                        ft.add(this.containerId, TabInfo.getBrowser(newInfo), TabInfo.getTagOf(newInfo));
                        if (isActionToOpen) {
                            popTabBackStack();
                            if (TabInfo.getBrowser(newInfo).isHidden()) {
                                Log.d("NSB", "**** adding & showing fragment ==" + TabInfo.getBrowser(newInfo));
                                ft.show(TabInfo.getBrowser(newInfo));
                            }
                        }
                    }
                }
            }

        }
        this.commitTransaction(ft);
        Log.v("NSB", "leave onTabChanged");
    }


    /**
     * Only instantiates the fragment and hands it to postInitFragment when the tab has none; it
     * neither adds nor shows it.
     */
    private void onTabCreation(String tag) {
        Log.v("NSB", "**** enter onTabCreation " + tag);
        TabInfo tabInfo = TabState.getTabMap(tabState).get(tag);
        if (tabInfo == null) {
            SentryLogcatAdapter.e("NSB", "can not find the tab in mTabState, something wrong");
            return;
        }


        if (TabInfo.getBrowser(tabInfo) == null) {
            Log.v("NSB", "**** creating a new fragment for " + tag);
            TabInfo.setBrowser(tabInfo, instantiateBrowser(tabInfo));
            PostActionListener l = listener;
            if(l != null) {
                l.postInitFragment(TabInfo.getContainerView(tabInfo), TabInfo.getBrowser(tabInfo));
            }

        }
        Log.v("NSB", "leave onTabCreation");
    }

    /**
     * Pops back to and including the newest OpenTabMgr entry; only when there is none does it try
     * TabMgr, and both pops complete before returning.
     */
    private void popTabBackStack() {
        if (activity == null) {
            return;
        }
        if (!activity.isFinishing()) {
            boolean isPop = activity.getSupportFragmentManager().popBackStackImmediate("OpenTabMgr",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (!isPop) {
                activity.getSupportFragmentManager().popBackStackImmediate("TabMgr",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Returns true only when a remove transaction was committed; a WebFragment's thumbnail is
     * cleared even when the activity is missing or finishing.
     */
    private boolean removeFragment(Fragment fragment) {
        if (fragment == null) {
            return false;
        }

        if (fragment instanceof WebFragment) {
            ((WebFragment)fragment).clearThumbnail();
        }

        if (activity == null) {
            return false;
        }
        if (!activity.isFinishing()) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    private void updateTabViews(String tag) {
        if (tabContainer == null) {
            return;
        }
        // Every indicator gets the same 200 x 40 dp size with an 8 dp left margin.
        int width = UiUtil.inDPUnits(activity.getApplicationContext(), 200);
        int height = UiUtil.inDPUnits(activity.getApplicationContext(), 40);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);

        lp.setMargins(UiUtil.inDPUnits(activity.getApplicationContext(), 8), 0, 0, 0);

        // Walks display order so i is where the selected view is put back: with order 0,2,5 and
        // tag 2, the view for 2 is removed and re-added at index 1.
        for (int i = 0; i < TabState.getTabOrder(tabState).size(); i++) {
            String tabTag = (String) TabState.getTabOrder(tabState).get(i);
            TabInfo tabInfo = TabState.getTabMap(tabState).get(tabTag);
            if (tabInfo != null) {
                if (tabTag.equals(tag)) {
                    tabContainer.removeView(TabInfo.getContainerView(tabInfo));
                    tabContainer.addView(TabInfo.getContainerView(tabInfo), i, lp);
                    TabInfo.getContainerView(tabInfo).setSelected(true);
                    // listener is called without a null check, so a manager with a tabContainer
                    // must also have a listener.
                    listener.updateIndicator(true, TabInfo.getContainerView(tabInfo));
                } else {
                    TabInfo.getContainerView(tabInfo).setLayoutParams(lp);
                    TabInfo.getContainerView(tabInfo).invalidate();
                    TabInfo.getContainerView(tabInfo).setSelected(false);
                    listener.updateIndicator(false, TabInfo.getContainerView(tabInfo));
                }
            }
        }
    }

    /**
     * With getMaxPageCount 8, seven tabs still allow one more; at eight Builder.createTab reuses
     * the oldest tab.
     */
    public boolean canAddTab() {
        return size() < getMaxPageCount();
    }

    /**
     * Removes the active tab's fragment and state, then switches to a neighbour; returns false and
     * keeps the tab when it is the only one.
     */
    public boolean removeActiveTab() {
        Log.v("NSB", "enter removeActiveTab");
        if (TabState.getTabMap(tabState).size() == 1) {
            return false;
        }
        String tag = TabInfo.getTagOf(TabState.getActiveTabInfo(tabState));
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Found by tag because onTabChanged adds fragments under the tab tag; a fragment that was
        // never added gives null and no remove is committed.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment instanceof WebFragment) {
            ((WebFragment)fragment).clearThumbnail();
        }

        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        // The next tab's index: the removed index, now holding the right neighbour, or one less if
        // it was last. With order 0,1,2, removing 1 gives index 1 (tab 2) and removing 2 gives
        // index 1 (tab 1).
        int reloadCurrent = TabState.removeTabByTag(tabState, tag);
        if (tabContainer != null) {
            // removeTabByTag does not change activeTabInfo, so it still points at the removed tab
            // and this drops that tab's indicator.
            tabContainer.removeView(TabInfo.getContainerView(TabState.getActiveTabInfo(tabState)));
        }
        String tabTag = (String) TabState.getTabOrder(tabState).get(reloadCurrent);
        final int count = activity.getSupportFragmentManager().getBackStackEntryCount();
        FragmentManager.BackStackEntry fragmentEntry = count > 0 ?
                activity.getSupportFragmentManager().getBackStackEntryAt(count - 1) : null;

        // With TabMgr on top of the back stack, the next tab is opened with isActionToOpen true,
        // without updating indicators; otherwise it is selected normally.
        if ((fragmentEntry != null) && ("TabMgr".equals(fragmentEntry.getName()))) {
            onTabChanged(tabTag, true);
        } else {
            activeTab(tabTag);
        }

        Log.v("NSB", "leave removeActiveTab");
        return true;
    }

    /**
     * Removes every attached fragment in one transaction, then clears the indicator strip and the
     * tag map, display order and access queue.
     */
    public void removeAllTab() {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        for (TabInfo info : TabState.getTabMap(tabState).values()) {
            if (TabInfo.getBrowser(info) != null && !TabInfo.getBrowser(info).isDetached()) {
                ft.remove(TabInfo.getBrowser(info));
            }
        }

        this.commitTransaction(ft);

        if (tabContainer != null) {
            tabContainer.removeAllViews();
        }
        TabState.clearAll(tabState);
    }

    /**
     * Returns true for any non-null tabInfo, also when removeActiveTab keeps the last tab and
     * removes nothing.
     */
    public boolean removeTab(TabInfo tabInfo) {
        if (tabInfo == null) {
            return false;
        }
        if (isActiveTab(tabInfo)) {
            removeActiveTab();
        } else {
            // A non-active tab is removed from state and its indicator view from tabContainer.
            removeFragment(tabInfo.getFragment());
            // The returned next index is not needed here, because the active tab stays the same.
            TabState.removeTabByTag(tabState, TabInfo.getTagOf(tabInfo));
            if (tabContainer != null) {
                tabContainer.removeView(TabInfo.getContainerView(tabInfo));
            }
        }
        return true;
    }

    public boolean isActiveTab(TabInfo tabInfo) {
        // Compares the two tag String references rather than their contents; a TabInfo taken from
        // getTab or getTabs carries the same reference as the stored one.
        return TabInfo.getTagOf(TabState.getActiveTabInfo(tabState)) == TabInfo.getTagOf(tabInfo);
    }

    /**
     * Returns the live queue, so changes made through it change which tab Builder.createTab
     * reuses.
     */
    public Queue<String> getTabAccessOrder() {
        if (TabState.getAccessQueue(tabState) != null) {
            return TabState.getAccessQueue(tabState);
        } else {
            return null;
        }
    }

    public synchronized void updateTabAccessOrder(Queue<String> queue) {
        // Entry i of the given queue is the access position of the i-th tab in tab order, as
        // saved by the host. Positions are filled from the first one, each with its tab's tag.
        ArrayList<String> positions = new ArrayList<>(queue);
        // The caller's queue is drained, so it is empty afterwards.
        queue.clear();
        // With saved queue 2,0,1 and tabs a,b,c the positions are b at 0, c at 1 and a at 2, so
        // the access queue a,b,c becomes b,c,a and b is reused first.
        for (int pos = 0; pos < positions.size(); pos++) {
            int i = positions.indexOf(String.valueOf(pos));
            // Positions that no entry names are skipped, as are entries whose index is past the
            // number of tabs.
            if (i < 0 || i >= TabState.getTabOrder(tabState).size()) {
                continue;
            }
            String tag = TabState.getTabOrder(tabState).get(i);
            // Each tag is removed and reinserted at its position, capped at the queue size; the
            // cast relies on the queue being the LinkedList created in TabState.
            TabState.getAccessQueue(tabState).remove(tag);
            ((LinkedList<String>) TabState.getAccessQueue(tabState)).add(
                    Math.min(pos, TabState.getAccessQueue(tabState).size()), tag);
        }
    }

    // Moves the tag to the end of the access queue (most recently used)
    public synchronized void updateTabQueue(String tag) {
        // A null tag is ignored; a tag not yet in the queue is simply appended.
        if (tag == null) {
            return;
        }
        TabState.getAccessQueue(tabState).remove(tag);
        TabState.getAccessQueue(tabState).offer(tag);
    }

    /**
     * Null when no tab is active.
     */
    public Fragment getActiveTabFragment() {
        return (TabState.getActiveTabInfo(tabState) != null) ? TabState.getActiveTabInfo(tabState).getFragment() : null;
    }

    /**
     * A new list in display order holding the live TabInfo objects.
     */
    public ArrayList<TabInfo> getTabs() {
        ArrayList<TabInfo> tabInfoList = new ArrayList<>();
        for (String tabTag : TabState.getTabOrder(tabState)) {
            tabInfoList.add(TabState.getTabMap(tabState).get(tabTag));
        }
        return tabInfoList;
    }

    public int size() {
        return TabState.getTabMap(tabState).size();
    }

    /**
     * Requires an active tab; with none this dereferences null.
     */
    public String getActiveTabTag() {
        return TabState.getActiveTabInfo(tabState).getTag();
    }

    /**
     * Only tabs whose fragment has been instantiated, in display order.
     */
    public ArrayList<Fragment> getTabFragmentList() {
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>(2);
        for (String tabTag : TabState.getTabOrder(tabState)) {
            TabInfo tabInfo = TabState.getTabMap(tabState).get(tabTag);
            if (TabInfo.getBrowser(tabInfo) != null) {
                fragmentList.add(TabInfo.getBrowser(tabInfo));
            }

        }
        return fragmentList;
    }

    /**
     * Each builder uses this manager's tab class, handler and scroll view.
     */
    public Builder newBuilder(boolean isPrivate) {
        return new Builder(this, this.tabClass, this.handler, this.scrollView, isPrivate);

    }

    /**
     * Single holder of tab bookkeeping; tabsByTag and tabOrder always change together, and a
     * Parcel round trip keeps tags, classes, arguments and the active tag.
     */
    private static class TabState implements Parcelable {
        private final HashMap<String, TabInfo> tabsByTag = new HashMap<>();
        /**
         * Display order of tags; it is also the order written to a Parcel and the index space of
         * activeTab(int) and getTab.
         */
        private final ArrayList<String> tabOrder = new ArrayList<>();
        /**
         * Head is the least recently used tag.
         */
        private Queue<String> accessQueue = new LinkedList<>();
        /**
         * Set by addTab, onReuseExistingTab and onTabChanged; tab removal leaves it unchanged.
         */
        private TabInfo activeTabInfo;

        static TabInfo getActiveTabInfo(TabState state) {
            return state.activeTabInfo;
        }

        static HashMap<String, TabInfo> getTabMap(TabState state) {
            return state.tabsByTag;
        }

        static ArrayList<String> getTabOrder(TabState state) {
            return state.tabOrder;
        }

        static Queue<String> getAccessQueue(TabState state) {
            return state.accessQueue;
        }

        static void setActiveTabInfo(TabState state, TabInfo info) {
            state.activeTabInfo = info;
        }

        static void addTabInfo(TabState state, TabInfo info) {
            state.putTab(info);
        }

        static void clearAll(TabState state) {
            state.clearTabs();
        }

        static int removeTabByTag(TabState state, String tag) {
            return state.removeTabReturningIndex(tag);
        }

        @Override
        public int describeContents() {
            return 0;
        }


        /**
         * Keeps an existing tag's place in tabOrder but always offers the tag to the access queue,
         * so a caller re-adding a tag removes it from the queue first, as addTab does.
         */
        private void putTab(TabInfo info) {
            this.tabsByTag.put(TabInfo.getTagOf(info), info);
            if (!this.tabOrder.contains(TabInfo.getTagOf(info))) {
                this.tabOrder.add(TabInfo.getTagOf(info));
            }

            this.accessQueue.offer(TabInfo.getTagOf(info));
        }

        private void clearTabs() {
            this.tabsByTag.clear();
            this.tabOrder.clear();
            this.accessQueue.clear();
        }

        // Returns the index of the tab to show next, or 0 if the tag is unknown
        private int removeTabReturningIndex(String tag) {
            // An unknown tag returns 0 without changing anything.
            int index = this.tabOrder.indexOf(tag);
            if (index < 0) {
                return 0;
            } else {
                // Last tab: step back so the index is still valid after removal; with 3 tabs,
                // index 2 becomes 1.
                if (index == this.tabOrder.size() - 1) {
                    --index;
                }

                this.tabsByTag.remove(tag);
                this.tabOrder.remove(tag);
                this.accessQueue.remove(tag);
                return index;
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Writes the count, then the tag, class name and arguments of each tab in display
            // order, then the active tag; fragments, indicator views and the access queue are not
            // written.
            out.writeInt(this.tabOrder.size());

            for (String tag : this.tabOrder) {
                TabInfo info = this.tabsByTag.get(tag);
                out.writeString(TabInfo.getTagOf(info));
                out.writeString(TabInfo.getTabClass(info).getName());
                out.writeBundle(TabInfo.getArguments(info));
            }

            out.writeString(TabInfo.getTagOf(this.activeTabInfo));
            Log.d("NSB", "save active tab tag : " + (TabInfo.getTagOf(this.activeTabInfo)));
        }

        /**
         * Reads back in the order writeToParcel wrote; putTab queues each tag as it is read, so
         * the rebuilt access queue follows display order.
         */
        private TabState(Parcel in) {
            int numTabs = in.readInt();

            for(int i = 0; i < numTabs; ++i) {
                try {
                    String tag = in.readString();
                    Class clss = Class.forName(in.readString());
                    Bundle args = in.readBundle();
                    this.putTab(new TabInfo(tag, clss, args));
                } catch (ClassNotFoundException e) {
                    SentryLogcatAdapter.e("NSB", "class not found: ", e);
                }
            }
            String tag = in.readString();
            // The active tab is null if the saved tag matches no restored tab.
            this.activeTabInfo = tabsByTag.get(tag);
            Log.d("NSB", "restore active tab tag : " + (tag));
        }

        /**
         * Used by the tabState field initializer to start with no tabs.
         */
        private TabState() {
        }

        /**
         * Parcelable needs this to rebuild a TabState through the Parcel constructor.
         */
        public static final Parcelable.Creator<TabState> CREATOR = new Parcelable.Creator<TabState>() {
            @Override
            public TabState createFromParcel(Parcel in) {
                return new TabState(in);
            }

            @Override
            public TabState[] newArray(int size) {
                return new TabState[size];
            }
        };
    }
}
