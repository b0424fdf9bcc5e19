/*
 * Each test builds a browser window's accessibility node tree with showPage, then drives the
 * service with focus, tap, drag and confirm as a user would. It reads what the service wrote into
 * the fields from the typed map, which each field's action listener fills. connectService signs in
 * with the vault from AutofillTestBase and creates a new service before every test. The badge is
 * found among the views that the WindowManager shadow holds. The tests cover a single login, a
 * choice between two, a drag, and a locked vault.
 */
package com.lanretro.mobile.idsafe.autofillservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.evtevo.autofill.testing.ShadowWindowNode;
import com.evtevo.autofill.testing.Wait;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.ui.AppsAccessibilityService;
import com.lanretro.vault.VaultManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Chrome shows a login page; the manifest's AppsAccessibilityService gets the events Android sends and fills the
 * page's fields from the signed-in user's vault.
 */
@RunWith(AppRunner.class)
@Config(shadows = ShadowWindowNode.class)
public class AppsAccessibilityServiceTest extends AutofillTestBase {
    /**
     * The browser package that the window reports; the last test uses a package that is not a
     * browser, for contrast.
     */
    private static final String CHROME = "com.android.chrome";

    /** What each field of the page received through ACTION_SET_TEXT, by its hint. */
    private final Map<String, CharSequence> typed = new HashMap<>();
    private AppsAccessibilityService service;
    /**
     * The username field of the page shown last; showPage must run before focus(username).
     */
    private AccessibilityNodeInfo username;

    @Before
    public void connectService() throws Exception {
        signInWithVault();
        // The service lays its badge over other apps, so the overlay permission is granted before
        // the service is created.
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(AppsAccessibilityService.class).create().get();
    }

    /** Chrome's window as the device delivers it: the address bar, and the page's fields in the WebView. */
    private AccessibilityNodeInfo showPage(String packageName, String address) {
        // The tree is a FrameLayout root that holds the URL bar and a WebView; the WebView holds
        // the username field, the password field and a "Log in" button.
        AccessibilityNodeInfo root = node(null, packageName, "android.widget.FrameLayout");
        AccessibilityNodeInfo urlBar = node(root, packageName, "android.widget.EditText");
        urlBar.setViewIdResourceName(packageName + ":id/url_bar");
        // The address reaches the service only as this node's text. In the locked test,
        // "mobile.twitter.com/login" is expected to become the data_url "twitter.com".
        urlBar.setText(address);
        AccessibilityNodeInfo page = node(root, packageName, "android.webkit.WebView");
        username = field(page, "Phone, email or username", InputType.TYPE_CLASS_TEXT);
        field(page, "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD).setPassword(true);
        node(page, packageName, "android.widget.Button").setText("Log in");
        // Each call replaces the active window's root, so a second showPage replaces the first
        // page.
        shadowOf(service).setRootInActiveWindow(root);
        return root;
    }

    private AccessibilityNodeInfo node(AccessibilityNodeInfo parent, String packageName, String className) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName(packageName);
        node.setClassName(className);
        node.setVisibleToUser(true);
        // Every node gets the same 640 by 60 pixel bounds at (40, 400).
        node.setBoundsInScreen(new Rect(40, 400, 680, 460));
        if (parent != null) {
            ((ShadowWindowNode) Shadow.extract(parent)).addChild(node);
        }
        return node;
    }

    private AccessibilityNodeInfo field(AccessibilityNodeInfo page, String hint, int inputType) {
        // The field takes the page's package, so it reports the same app as its window.
        AccessibilityNodeInfo field = node(page, page.getPackageName().toString(), "android.widget.EditText");
        field.setHintText(hint);
        field.setInputType(inputType);
        field.setEditable(true);
        ((ShadowWindowNode) Shadow.extract(field)).setOnPerformActionListener((action, arguments) -> {
            if (action == AccessibilityNodeInfo.ACTION_SET_TEXT) {
                typed.put(hint, arguments.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE));
            }
            return true;
        });
        return field;
    }

    /** The user taps the field: Android sends the focus event from it. */
    private void focus(AccessibilityNodeInfo field) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        event.setPackageName(field.getPackageName());
        event.setClassName(field.getClassName());
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(field);
        service.onAccessibilityEvent(event);
        // Work the service posted in response to the focus event, such as showing the badge, runs
        // before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The badge the service lays over other apps, if it shows. */
    private ImageView badge() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Returns the first visible ImageView among the added views, or null when none shows, as
        // the locked test expects after its tap.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof ImageView && view.getVisibility() == View.VISIBLE) {
                return (ImageView) view;
            }
        }
        return null;
    }

    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events are at (5, 5) within the view, 50 ms apart and with no move between them, so
        // the view sees a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The user drags the badge: the window follows the finger, so the touch stays where it was in the view while its
     * screen position moves.
     */
    private void drag(View view, int dx, int dy) {
        long now = SystemClock.uptimeMillis();
        // The start point is the window's position plus 5, in screen coordinates, matching the (5,
        // 5) touch inside the view.
        float startX = ((WindowManager.LayoutParams) view.getLayoutParams()).x + 5;
        float startY = ((WindowManager.LayoutParams) view.getLayoutParams()).y + 5;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The fractions are 0, 0.5, 1 and 1 for down, move, move and up; with dx 200, x goes
            // from the start to +100, then +200, and stays at +200.
            float moved = Math.min(i, 2) / 2f;
            MotionEvent event = MotionEvent.obtain(now, now + 50 * i, actions[i], startX + dx * moved, startY + dy * moved, 0);
            event.setLocation(5, 5);
            view.dispatchTouchEvent(event);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The user answers yes to filling, as the confirm dialog over the page asks. */
    private void confirm() {
        // Waits until a dialog is showing; only the most recent dialog is checked and answered.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Without biometrics on the device the chosen login is filled half a second later. */
    private void awaitFill() {
        // Moving the clock one second lets the half-second delayed fill run; the wait then holds
        // until both the username and the password have been set.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Wait.until(() -> typed.size() == 2);
    }

    @Test
    public void fillsTheBrowserPageWithTheOneLoginOfItsSite() {
        showPage(CHROME, "m.facebook.com/login?lang=en");
        focus(username);
        tap(badge());
        confirm();
        awaitFill();
        // Both expected values come from the vault opened by signInWithVault for the page's site.
        assertEquals("ann.fb", typed.get("Phone, email or username").toString());
        assertEquals("fb-pw-1", typed.get("Password").toString());
    }

    @Test
    public void draggingTheBadgeMovesItAndFillsNothing() throws Exception {
        showPage(CHROME, "m.facebook.com/login?lang=en");
        focus(username);
        ImageView badge = badge();
        // The badge's x and the current dialog are kept, so the drag's effect on them can be
        // compared afterwards.
        int x = ((WindowManager.LayoutParams) badge.getLayoutParams()).x;
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        drag(badge, 200, 150);
        // The window moved by exactly the 200 pixels the finger moved.
        assertEquals(x + 200, ((WindowManager.LayoutParams) badge.getLayoutParams()).x);
        // a tap would have brought the confirm dialog by now
        long end = System.currentTimeMillis() + 3000;
        // For 3 seconds of real time, each pass moves the looper clock 100 ms ahead and sleeps 10
        // ms, so any delayed reaction to the touch has had time to run.
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The same dialog object as before the drag means no new dialog appeared.
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertTrue(typed.isEmpty());
    }

    @Test
    public void severalLoginsOfTheSiteLetTheUserPickOne() {
        showPage(CHROME, "mobile.twitter.com/login");
        focus(username);
        tap(badge());
        confirm();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = picker.getListView();
        // The site has two logins, so confirming shows a list to pick from instead of filling at
        // once.
        assertEquals(2, list.getAdapter().getCount());
        // The name is read from the row at position 1, so the test does not depend on the order of
        // the logins; the expected password follows the picked name: "ann" gives tw-pw-1, any
        // other name tw-pw-2.
        android.widget.TextView row = list.getAdapter().getView(1, null, list).findViewById(com.evtevo.autofill.R.id.list_title);
        String picked = row.getText().toString();
        list.performItemClick(null, 1, 1);
        awaitFill();
        assertEquals(picked, typed.get("Phone, email or username").toString());
        assertEquals(picked.equals("ann") ? "tw-pw-1" : "tw-pw-2", typed.get("Password").toString());
    }

    @Test
    public void lockedVaultOpensTheAuthActivityAndOnlyBrowsersAreWatched() {
        // With the vault closed before the page shows, the badge tap starts the auth activity
        // instead of filling.
        VaultManager.Companion.getInstance().closeVault();
        showPage(CHROME, "mobile.twitter.com/login");
        focus(username);
        tap(badge());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VaultAuthActivity.class.getName(), started.getComponent().getClassName());
        // The URL bar's "mobile.twitter.com/login" arrives as "twitter.com", without the mobile
        // prefix or the path.
        assertEquals("twitter.com", started.getStringExtra("data_url"));
        assertEquals("from_accessibility", started.getStringExtra("data_call_from"));
        // After the auth activity starts, the badge no longer shows and no field was filled.
        assertNull(badge());
        assertTrue(typed.isEmpty());

        // A page from a package that is not a browser: focusing its field must not bring up a
        // badge.
        showPage("com.example.shop", "shop.example.com");
        focus(username);
        assertNull(badge());
    }
}
