package com.lanretro.mobile.idsafe;

import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A fragment that hosts an {@link ExpandableListView}.
 */
public class ExpandableListFragment extends Fragment implements OnChildClickListener,
        OnGroupCollapseListener, OnGroupExpandListener {

    /**
     * View id given to the empty-text TextView built in onCreateView. ensureList finds that view
     * by this id, so the two must stay the same.
     */
    static final int INTERNAL_EMPTY_ID = 0x00ff0001;

    final private Handler handler = new Handler();

    /**
     * Posted from ensureList so that focus is offered only after the current layout pass.
     * onDestroyView removes it before listView is cleared, so it never runs against a null list.
     */
    final private Runnable focusRunnable = new Runnable() {
        public void run() {
            listView.focusableViewAvailable(listView);
        }
    };

    /**
     * Passes the list's item clicks on to the overridable onListItemClick.
     */
    final private AdapterView.OnItemClickListener itemClickListener =
        new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onListItemClick((ListView)parent, v, position, id);
        }
    };

    /**
     * State is kept across view recreation. The adapter survives onDestroyView and is put back on
     * the new list by ensureList.
     */
    ExpandableListAdapter adapter;
    ExpandableListView listView;
    View emptyView;
    TextView emptyText;
    View progressContainer;
    boolean listShown;
    boolean listContentSet = false;
    boolean emptyTextSet;

    /**
     * Attach to list view once the view hierarchy has been created.
     */
    private void ensureList() {
        // Safe to call repeatedly: it returns at once once a list is attached, and onDestroyView
        // resets listView to null.
        if (listView != null) {
            return;
        }
        View root = getView();
        // Only valid between onCreateView and onDestroyView. Before that there is no view to
        // search.
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        // setListShown hides and shows the whole content view, the list with its empty view.
        progressContainer = root;
        if (root instanceof ExpandableListView) {
            listView = (ExpandableListView)root;
        } else {
            emptyText = (TextView) root.findViewById(INTERNAL_EMPTY_ID);
            // android.R.id.empty is only used when the internal empty TextView is absent, so a
            // layout that has both keeps the internal one.
            if (emptyText == null) {
                emptyView = root.findViewById(android.R.id.empty);
            }
            View rawListView = root.findViewById(android.R.id.list);
            // A missing list and a list of the wrong type fail with different messages, so a
            // layout error can be told apart.
            if (!(rawListView instanceof ExpandableListView)) {
                if (rawListView == null) {
                    throw new RuntimeException(
                            "Your content must have a ExpandableListView whose id attribute is " +
                            "'android.R.id.list'");
                }
                throw new RuntimeException(
                        "Content has view with id attribute 'android.R.id.list' "
                        + "that is not a ExpandableListView class");
            }
            listView = (ExpandableListView)rawListView;
            if (emptyView != null) {
                listView.setEmptyView(emptyView);
            }
        }
        // The list counts as shown from the start. setListAdapter therefore won't trigger the show
        // transition right after attaching.
        listShown = true;
        listView.setOnItemClickListener(itemClickListener);
        // An adapter set before the view existed is only stored. Here it is applied to the new
        // list.
        if (adapter != null) {
            setListAdapter(adapter);
        }
        handler.post(focusRunnable);
    }

    private void setListShownInternal(boolean shown, boolean animate) {
        ensureList();

        // Repeated calls with the same value do nothing, so the fade animation never replays.
        if (listShown == shown)
        {
            return;
        }

        listShown = shown;

        if (shown)
        {
            if (animate)
            {
                progressContainer.startAnimation(AnimationUtils.loadAnimation
                        (getActivity(), android.R.anim.fade_in));
            }

            progressContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            if (animate)
            {
                progressContainer.startAnimation(AnimationUtils.loadAnimation
                        (getActivity(), android.R.anim.fade_out));
            }
            progressContainer.setVisibility(View.GONE);
        }
    }

    public ExpandableListAdapter getExpandableListAdapter() {
        return adapter;
    }

    /**
     * Gets the list view.
     *
     * @return the ExpandableListView for this {@link Fragment}.
     */
    public ExpandableListView getExpandableListView() {
        // Every accessor goes through ensureList, so it throws IllegalStateException if the view
        // is not yet created.
        ensureList();
        return listView;
    }

    /**
     * Gets the selected item.
     *
     * @return the selected item.
     *
     * @see android.widget.ExpandableListView#getSelectedId()
     */
    public long getSelectedId() {
        ensureList();
        return listView.getSelectedId();
    }

    /**
     * Gets the selected item position.
     *
     * @return the selected item position.
     *
     * @see android.widget.ExpandableListView#getSelectedPosition()
     */
    public long getSelectedPosition() {
        ensureList();
        return listView.getSelectedPosition();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureList();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        return false;
    }

    /**
     * Looks up the list view again and attaches the click and group listeners to it.
     */
    public void onContentChanged() {
        // Looks the views up again each time, so a changed layout is picked up. getView() must be
        // non-null here.
        View emptyView = getView().findViewById(android.R.id.empty);
        listView = (ExpandableListView) getView().findViewById(android.R.id.list);
        if (listView == null) {
            throw new RuntimeException("Your content must have a ExpandableListView whose id attribute is " +
                    "'android.R.id.list'");
        }
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        listView.setOnChildClickListener(this);
        listView.setOnGroupExpandListener(this);
        listView.setOnGroupCollapseListener(this);
        // The first call only marks the content as set. Later calls reattach the stored adapter to
        // the freshly found list.
        if (listContentSet) {
            setListAdapter(adapter);
        }
        listContentSet = true;
    }

    /**
     * Default no-op implementation.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Nothing.
    }

    /**
     * Create the list view.
     *
     * @param inflater An inflater on how to inflate the view.
     * @param container The container for the constructed view.
     * @param savedInstanceState The saved instance state.
     * @return the view which has been created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        // Builds the default layout: a full-size centered empty-text view, with a list stacked
        // over it in a FrameLayout.
        FrameLayout root = new FrameLayout(getActivity());

        TextView tv = new TextView(getActivity());
        tv.setId(INTERNAL_EMPTY_ID);
        tv.setGravity(Gravity.CENTER);
        root.addView(tv, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ListView lv = new ExpandableListView(getActivity());
        lv.setId(android.R.id.list);
        lv.setDrawSelectorOnTop(false);
        root.addView(lv, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        root.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return root;
    }

    /**
     * Remove callback to attach to list view.
     */
    @Override
    public void onDestroyView() {
        // The pending focus callback is dropped before the view reference is cleared, so the
        // runnable never sees a stale or null list.
        handler.removeCallbacks(focusRunnable);
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onGroupCollapse(int groupPosition) {

    }

    @Override
    public void onGroupExpand(int groupPosition) {

    }

    /**
     * Default no-op implementation.
     *
     * @param listView The list view which was clicked.
     * @param v The view of the list.
     * @param position The position of the item in the list.
     * @param id The id of the item in the list.
     */
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // Nothing.
    }

    public void setEmptyText(CharSequence text) {
        ensureList();
        // Only works with the default layout from onCreateView. Custom layouts have no view with
        // INTERNAL_EMPTY_ID.
        if (emptyText == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        emptyText.setText(text);
        // The empty view is attached only once. Later calls just change the text.
        if (!emptyTextSet) {
            listView.setEmptyView(emptyText);
            emptyTextSet = true;
        }

    }

    /**
     * Assign the adapter to the list view.
     *
     * @param listAdapter The {@link ExpandableListAdapter} which is responsible for filling the
     *                    data for the {@link View}.
     */
    public void setListAdapter(ExpandableListAdapter listAdapter) {
        // The show transition runs only when the first adapter is set, not when an adapter is
        // replaced.
        boolean hadAdapter = adapter != null;
        adapter = listAdapter;
        if (listView != null) {
            listView.setAdapter(listAdapter);
            if (!listShown && hadAdapter == false) {
                // Animates only when the view is attached to a window. Before that, the state
                // changes without a fade.
                setListShownInternal(true,
                        getView().getWindowToken() != null);
            }
        }
    }

    /**
     * Control whether the list is being displayed.  You can make it not
     * displayed if you are waiting for the initial data to show in it.  During
     * this time an indeterminant progress indicator will be shown instead.
     *
     * @param shown    <code>true</code> to show list otherwise progress indicator
     *                 is displayed.
     * @see #setListShownNoAnimation(boolean)
     */
    public void setListShown(boolean shown) {
        setListShownInternal(shown, true /* animate */);
    }

    /**
     * Like {@link #setListShown(boolean)}, but no animation is used when transitioning from the
     * previous state.
     *
     * @param shown    <code>true</code> to show list otherwise progress indicator
     *                 is displayed.
     * @see #setListShown(boolean)
     */
    public void setListShownNoAnimation(boolean shown) {
        setListShownInternal(shown, false /* animate */);
    }

    /**
     * Selects the item at the given position in the list view.
     *
     * @param position The position to be selected.
     */
    public void setSelection(int position) {
        ensureList();
        listView.setSelection(position);
    }
}
