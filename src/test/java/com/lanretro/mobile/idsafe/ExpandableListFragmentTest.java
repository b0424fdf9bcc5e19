/*
 * This test attaches the expandable list fragment with its default layout to an activity's
 * content. It then checks that the fragment's root view is GONE after setListShown(false) and
 * visible again once an adapter with one group is set.
 */
package com.lanretro.mobile.idsafe;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.SimpleExpandableListAdapter;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The expandable list fragment with its default layout, in an activity: the list is hidden while its data is awaited
 * and shown when the adapter comes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandableListFragmentTest {

    @Test
    public void defaultLayoutIsHiddenUntilTheAdapterComes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExpandableListFragment fragment = new ExpandableListFragment();
        // commitNow creates the fragment's view at once, so getView() is not null on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.setListShown(false);
        assertEquals(View.GONE, fragment.getView().getVisibility());

        List<Map<String, String>> groups = Collections.singletonList(Collections.singletonMap("name", "Logins"));
        // The group list itself is used as the only child list, so the one group "Logins" has one
        // child.
        List<List<Map<String, String>>> children = Collections.singletonList(groups);
        // Setting the adapter shows the list again without a call to setListShown(true).
        fragment.setListAdapter(new SimpleExpandableListAdapter(activity, groups, android.R.layout.simple_expandable_list_item_1,
                new String[] {"name"}, new int[] {android.R.id.text1}, children, android.R.layout.simple_expandable_list_item_1,
                new String[] {"name"}, new int[] {android.R.id.text1}));
        assertEquals(View.VISIBLE, fragment.getView().getVisibility());
        assertEquals(1, fragment.getExpandableListView().getExpandableListAdapter().getGroupCount());
    }
}
