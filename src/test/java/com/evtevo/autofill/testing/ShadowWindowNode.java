/*
 * Replaces AccessibilityNodeInfo's lookup by view id for Robolectric, whose nodes have no window
 * connection to query. The lookup walks the node's own subtree depth-first and collects the nodes
 * whose resource name equals the id. Results come in pre-order, with the node itself first if it
 * matches.
 */
package com.evtevo.autofill.testing;

import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers a node's query by view id as the system does over a window's nodes (Robolectric's node
 * has no connection to ask): the nodes of its subtree that carry that id.
 */
@Implements(AccessibilityNodeInfo.class)
public class ShadowWindowNode extends ShadowAccessibilityNodeInfo {
    @RealObject
    private AccessibilityNodeInfo node;

    @Implementation
    protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
        List<AccessibilityNodeInfo> found = new ArrayList<>();
        collect(node, viewId, found);
        return found;
    }

    private static void collect(AccessibilityNodeInfo node, String viewId, List<AccessibilityNodeInfo> found) {
        if (viewId.equals(node.getViewIdResourceName())) {
            // Adds a copy made with obtain rather than the tree's own node object.
            found.add(AccessibilityNodeInfo.obtain(node));
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            // Visits children in index order, so the recursion goes as deep as the tree.
            collect(node.getChild(i), viewId, found);
        }
    }
}
