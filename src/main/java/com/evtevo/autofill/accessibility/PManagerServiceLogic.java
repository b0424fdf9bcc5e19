/*
 * Drives accessibility-based autofill. Each accessibility event is filtered by timing and by its
 * source node; the window root is then found, a login form is parsed from it, and a floating badge
 * is attached to the form. Clicking the badge either fills the form from the vault or opens an
 * authentication activity. State carries over between events (package, root node, URL bar node,
 * parsed form, timestamps), and hasUIChanged compares each new tree against it to decide when to
 * reparse. A single shared instance is created by init and read by getInstance, and form checks
 * run on the main looper through mainHandler.
 */
package com.evtevo.autofill.accessibility;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtevo.autofill.AutofillSDK;
import com.evtevo.autofill.accessibility.forms.AuthForm;
import com.evtevo.autofill.accessibility.forms.Form;
import com.evtevo.autofill.accessibility.forms.StructureParser;
import com.evtevo.autofill.accessibility.utils.AccessibilityFillManager;
import com.evtevo.autofill.accessibility.utils.NodeUtils;
import com.evtevo.autofill.accessibility.utils.TopLevelDomainOrHostIP;
import com.evtevo.autofill.accessibility.utils.UrlsMapping;
import com.evtevo.autofill.autofillservice.PackageVerifier;
import com.evtevo.autofill.autofillservice.auth.AutofillVaultInterface;
import com.evtevo.autofill.data.datarepos.DomainMappingRepo;
import com.evtevo.autofill.model.VaultStatus;
import com.evtevo.autofill.ping.PingManager;
import com.evtevo.autofill.room.PWMRoomDatabase;
import com.evtevo.autofill.room.doa.DomainMappingDao;
import com.evtevo.autofill.utils.FormFillingUtils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class PManagerServiceLogic {
    private static final String TAG = PManagerServiceLogic.class.getSimpleName();
    /**
     * Set once by init; getInstance throws until then.
     */
    private static PManagerServiceLogic instance; // declare instance as static

    /**
     * Recomputed from the event package on every accepted editable event; makes processForms look
     * for a WebView and checkFormsAndShowDialog retry URL detection.
     */
    private boolean isBrowser;
    /**
     * Time of the last accepted editable event; any event within 1000 ms of it is dropped.
     */
    private long lastEventTime;
    /**
     * Set by dialogClosed when a fill happens; events in the following 3000 ms are dropped so the
     * fill's own changes don't retrigger form handling.
     */
    private long lastFillTime;
    private final Context context;
    @Nullable
    private String currentPackageName;
    private String url;
    private String domainName;
    private AccessibilityNodeInfo rootNodeInfo;
    /**
     * Browser URL bar node from detectUrl, null for apps without a known bar; an editable event on
     * this view hides the badge.
     */
    private AccessibilityNodeInfo urlBarNodeInfo;
    private Form currentForm;
    /**
     * Non-null only while processForms runs, so isPasswordFieldMissing can read the triggering
     * event.
     */
    private AccessibilityEvent currentEvent;
    private AccessibilityFillManager fillManager;
    private AccessibilityInterface accessibilityInterface;
    /**
     * Set when the user dismisses the badge; processForms then won't show it again until
     * resetState clears the flag on a UI change.
     */
    private final AtomicBoolean dialogDismissed = new AtomicBoolean(false);
    private final FloatingBadgeIcon floatingIcon;
    /**
     * Form checks are posted here, so closeAllDialogs can cancel any still pending.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True when the stored root is a WebView found inside a browser; such a root losing its parent
     * counts as a UI change.
     */
    private boolean webViewFound;
    private final DomainMappingRepo domainMappingRepo;
    /**
     * One stored listener, so the badge is always given the same callback object.
     */
    private final FloatingBadgeIcon.IconClickCallback clickListener = this::handleIconClick;

    /**
     * Builds the domain mapping repository on the app's Room database, the badge from the
     * configured icon, and the fill manager from the configured vault interface.
     */
    public PManagerServiceLogic(Context context, AccessibilityInterface accessibilityInterface) {
        this.context = context;
        PWMRoomDatabase database = PWMRoomDatabase.Companion.getDatabase(context);
        DomainMappingDao domainMappingDao = database.domainMappingDao();
        domainMappingRepo = new DomainMappingRepo(domainMappingDao);
        this.accessibilityInterface = accessibilityInterface;
        AutofillVaultInterface vaultInterface = accessibilityInterface.getAutofillConfig().getVaultInterface();
        floatingIcon = new FloatingBadgeIcon(context, accessibilityInterface.getAutofillConfig().getFormFloatingIcon());
        fillManager = new AccessibilityFillManager(vaultInterface);
    }

    public static PManagerServiceLogic getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new RuntimeException("Call init() first");
    }


    private void detectUrl(AccessibilityNodeInfo rootNode) {
        Log.d(TAG, "==== detectUrl ==== ");
        domainName = null;
        url = null;
        urlBarNodeInfo = null;

        if (rootNode == null) {
            return;
        }

        urlBarNodeInfo = findUrlBarNode(rootNode);

        if (urlBarNodeInfo != null) {
            CharSequence urlBarText = urlBarNodeInfo.getText();
            if (!TextUtils.isEmpty(urlBarText)) {
                String webUrl = urlBarText.toString();
                // Without a scheme URI.create would see no host, so one is prefixed; text already
                // beginning with "http", such as https URLs, is kept as is.
                if (webUrl.indexOf("http") != 0) {
                    webUrl = "http://" + webUrl;
                }

                if (webUrl.length() > 0) {
                    try {
                        url = webUrl;
                        Log.i(TAG, "mUrl: " + url);
                        // URI.create throws IllegalArgumentException on malformed text such as
                        // embedded spaces; the catch below then leaves url set and domainName
                        // null.
                        URI url2 = URI.create(webUrl.replaceAll("[\\?#].+", ""));
                        if (url2.getHost() != null) {
                            domainName = url2.getHost().toLowerCase();
                            Log.i(TAG, "mDomainName = " + domainName);
                        }

                    } catch (IllegalArgumentException e) {
                        SentryLogcatAdapter.e(TAG, "Error getting domain, ", e);
                    }
                }
            }
        }
    }

    /**
     * Only the first call creates the instance, using AutofillSDK.appInstance as context; later
     * calls ignore their argument.
     */
    public static void init(AccessibilityInterface accessibilityInterface) {
        if (instance == null) {
            // create the instance
            Context context = AutofillSDK.appInstance;
            instance = new PManagerServiceLogic(context, accessibilityInterface);
        }
    }

    /**
     * Skips when there is no form or the badge is already showing; otherwise looks up domains, and
     * handleDomains attaches the badge.
     */
    private synchronized void showDialog() {
        Log.d(TAG, "showDialog");
        if ((currentForm == null) || floatingIcon.isBadgeVisible()) {
            Log.d(TAG, "a dialog is already opened");
            return;
        }
        fetchDomains(this::handleDomains);
    }

    /**
     * Climbs parent links at most 100 steps, recycling each intermediate parent but not the
     * source, which the caller still owns. Trace for source→p1→top: p1 becomes current, then p1 is
     * recycled and top is returned. A deeper chain returns null.
     */
    private AccessibilityNodeInfo findRootNode(AccessibilityNodeInfo source) {
        if (source == null) {
            return null;
        }

        AccessibilityNodeInfo parent;
        AccessibilityNodeInfo root = source;
        boolean first = true;
        int count = 100;
        while (root != null && root.getParent() != null) {
            parent = root.getParent();
            if (!first) {
                root.recycle();
            } else {
                first = false;
            }
            root = parent;
            if (--count <= 0) {
                SentryLogcatAdapter.e(TAG, "Some problem getting ROOT node, bailing out.");
                return null;
            }
        }
        return root;
    }

    /**
     * The URL bar view id comes from a per-package table of browsers; an unknown package has no
     * entry and yields null, and with several matches the first is used.
     */
    private AccessibilityNodeInfo findUrlBarNode(AccessibilityNodeInfo rootNode) {
        String packageName = "";
        if (rootNode.getPackageName() != null) {
            packageName = (String) rootNode.getPackageName();
        }

        String urlBarAddress = FormFillingUtils.INSTANCE.getBrowsersUrlBars().get(packageName);

        if (TextUtils.isEmpty(urlBarAddress)) {
            return null;
        }

        List<AccessibilityNodeInfo> list = rootNode.findAccessibilityNodeInfosByViewId(urlBarAddress);

        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    /**
     * Depth-first search for the first node whose class is android.webkit.WebView, checking depths
     * 0 to 20. Subtrees without a match are recycled, while the matching node is returned
     * unrecycled for the caller to keep.
     */
    private AccessibilityNodeInfo findWebViewNode(AccessibilityNodeInfo rootNode, int depth) {
        if (depth > 20) {
            return null;
        }
        String ClassName = NodeUtils.getProperty(rootNode.getClassName());
        if (ClassName.equals("android.webkit.WebView")) {
            return rootNode;
        }
        for (int x = 0; x < rootNode.getChildCount(); x++) {
            AccessibilityNodeInfo nd = rootNode.getChild(x);
            if (nd != null) {
                AccessibilityNodeInfo result = findWebViewNode(nd, depth + 1);
                if (result != null) {
                    return result;
                } else {
                    nd.recycle();
                }
            }
        }
        return null;
    }

    /**
     * Reports a change when the package differs, when no root is stored, when a stored WebView
     * root has lost its parent, or when the hash codes of old and new roots differ; otherwise only
     * a missing form counts. A null new root never counts as a change.
     */
    private boolean hasUIChanged(String packageName, AccessibilityNodeInfo rootNode) {
        Log.d(TAG, "hasUIChanged - packageName = " + packageName);
        if (rootNode == null) {
            return false;
        }
        if (!packageName.equals(this.currentPackageName)) {
            Log.d(TAG, "Package changed " + this.currentPackageName + " -> " + packageName);
            return true;
        }
        if(rootNodeInfo == null || (webViewFound && rootNodeInfo.getParent() == null) || rootNodeInfo.hashCode() != rootNode.hashCode()) {
            Log.d(TAG, "Previous root is not same as new root node ");
            return true;
        }

        return currentForm == null;
    }

    /**
     * Posting rather than calling directly lets closeAllDialogs cancel a check that has not run
     * yet.
     */
    private void postFormCheck() {
        mainHandler.post(this::checkFormsAndShowDialog);
    }

    private boolean isVaultAuthenticated() {
        return accessibilityInterface.isAuthenticated() == VaultStatus.VAULT_AUTH_OK;
    }

    /**
     * Forces a reparse when a password field gains focus but the cached form has no password
     * field. currentForm is non-null here because processForms calls this only after hasUIChanged
     * returned false, which needs a form.
     */
    private boolean isPasswordFieldMissing() {
        return currentEvent.isPassword() && currentEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED &&
            currentForm.getPasswordField() == null;
    }

    /**
     * An empty list shows nothing, and the badge is attached only to an AuthForm, using the first
     * domain.
     */
    private void handleDomains(List<String> domains) {
        if (domains.size() == 0) {
            return;
        }

        if (currentForm instanceof AuthForm) {
            Log.d(TAG, "currentForm instanceof AuthForm");
            fillWithDomain(domains);
        }
    }

    private void checkFormsAndShowDialog() {
        // A browser whose URL bar was not found during parsing gets one more attempt from the
        // stored root before the badge is shown.
        if (isBrowser && urlBarNodeInfo == null && rootNodeInfo != null) {
            AccessibilityNodeInfo rootNode = findRootNode(rootNodeInfo);
            detectUrl(rootNode);
        }
        showDialog();
    }

    /**
     * The url parameter comes from the badge and is passed to the fill manager along with the page
     * URL held in this.url.
     */
    private void handleIconClick(String url) {
        Map<String, String> data = new HashMap<>();
        data.put("autofill_event", "tpa_accessibilty_click_norton_icon");
        PingManager.getInstance().sendPing(data, FormFillingUtils.INSTANCE.isBrowserPackage(currentPackageName));
        // When the vault is open the form is filled at once; otherwise an authentication activity
        // is started and the badge is hidden.
        if (isVaultAuthenticated()) {
            fillManager.setCurrentFillingPackage(currentPackageName);
            fillManager.startFillProcess(currentForm, this.url, url);
            // Ping vault open count
            Map<String, String> datas = new HashMap<>();
            datas.put("autofill_event", "accessibility_chrome_vault_open_count");
            PingManager.getInstance().sendPing(datas, FormFillingUtils.INSTANCE.isBrowserPackage(currentPackageName));
        } else {
            // Ping vault closed count and ask for authentication
            Map<String, String> datas = new HashMap<>();
            datas.put("autofill_event", "accessibility_chrome_vault_closed_count");
            PingManager.getInstance().sendPing(datas, FormFillingUtils.INSTANCE.isBrowserPackage(currentPackageName));
            Intent intent = new Intent(getContext(), accessibilityInterface.getAutofillConfig().getAuthActivity());
            intent.putExtra("data_auth_type", "auth_type_vault");
            intent.putExtra("data_url", url);
            intent.putExtra("data_call_from", "from_accessibility");
            // NEW_TASK is needed because the activity is started from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            closeAllDialogs();
        }
    }

    // Handles domain results
    interface DomainsCallback {
        void onDomainsResult(@NonNull List<String> domains);
    }

    /**
     * Passes the repository's list when it is non-null, and otherwise the empty list the caller
     * started with.
     */
    private static Unit resolveDomains(DomainsCallback callback, List<String> domains, List<String> old, Boolean successful) {
        if (old == null) {
            callback.onDomainsResult(domains);
        } else {
            callback.onDomainsResult(old);
        }
        return null;
    }

    /**
     * Runs for each accepted editable event: the form is reparsed only when the UI has changed,
     * then a badge check is posted unless there is no form or the user has dismissed the badge.
     */
    private void processForms(String currentPackage, AccessibilityNodeInfo rootNode) {
        Log.d(TAG, "***** processForms ******");
        //in case the event occurs inside the <webview>, find the real root node(rootNode is the accessibility tree)
        AccessibilityNodeInfo rootNodeNew = rootNode;
        AccessibilityNodeInfo tmpRootNode;
        // For browsers the WebView subtree becomes the form root, so browser controls outside the
        // page are not parsed as form fields.
        if (isBrowser && (tmpRootNode = findWebViewNode(rootNode, 0)) != null) {
            webViewFound = true;
            rootNodeNew = tmpRootNode;
        }

        // hasUIChanged is evaluated first, so isPasswordFieldMissing runs only once a form exists.
        if (hasUIChanged(currentPackage, rootNodeNew) || isPasswordFieldMissing()) {
            Log.d(TAG, "######### UI Changed.  recheck for forms. #########");
            // resetState clears the package, URL and form and hides the badge, so the new values
            // must be stored after it, not before.
            this.resetState();
            this.rootNodeInfo = rootNodeNew;
            currentPackageName = currentPackage;
            // URL detection uses the full window root, since the URL bar lies outside the WebView.
            this.detectUrl(rootNode);
            StructureParser parser = new StructureParser(rootNodeNew);
            currentForm = parser.getForm();

            Log.d(TAG, "----- forms are loaded now and detected! -------");
        } else if(urlBarNodeInfo == null) {
            Log.d(TAG, "mUrlBarNodeInfo is NULL - need to detect url");
            this.detectUrl(rootNode);
        }

        //recycle before returning.
        if (rootNode != rootNodeNew) {
            // The window root is recycled only when the WebView node replaced it; otherwise it is
            // the node just stored.
            rootNode.recycle();
        }

        if (currentForm == null) {
            Log.d(TAG, "No forms found");
            return;
        }

        if (dialogDismissed.get()) {
            Log.d(TAG, "Dialog closed, so do not show till page changes");
            return;
        }

        postFormCheck();
    }

    /**
     * For a page with a URL, the list holds one entry, the top-level domain of its host. For an
     * app it comes from the local mapping keyed by package name and signing certificate hash. A
     * missing package, an empty hash or any exception yields an empty list, which handleDomains
     * ignores.
     */
    private void fetchDomains(DomainsCallback callback) {
        List<String> domains = new ArrayList<>();
        if (url != null) {
            String domain = TopLevelDomainOrHostIP.getTopLevelDomain(UrlsMapping.getHost(url));
            domains.add(domain);
            callback.onDomainsResult(domains);
        } else {
            if (TextUtils.isEmpty(currentPackageName)) {
                callback.onDomainsResult(domains);
                return;
            }
            try {
                String packageSignature = PackageVerifier.INSTANCE.getCertificateHash(getContext(), currentPackageName);
                if (TextUtils.isEmpty(packageSignature)) {
                    callback.onDomainsResult(domains);
                    return;
                }
                domainMappingRepo.findDomainMappingsInLocalDb(currentPackageName, packageSignature,
                    (old, success) -> resolveDomains(callback, domains, old, success));
            } catch (Exception e) {
                callback.onDomainsResult(domains);
            }
        }
    }

    /**
     * domains is non-empty here because handleDomains returns early on an empty list.
     */
    private void fillWithDomain(List<String> domains) {
        floatingIcon.setCallback(clickListener);
        floatingIcon.attachToForm(currentForm, domains.get(0));
    }

    /**
     * Clears all per-page state, including the dismissed flag, so the badge may show again on the
     * new page; then recycles the form nodes and hides the badge.
     */
    private void resetState() {
        Log.d(TAG, "windowChanged - make null all vars");

        currentPackageName = null;
        url = null;
        domainName = null;
        urlBarNodeInfo = null;
        dialogDismissed.set(false);

        webViewFound = false;

        if (currentForm != null) {
            currentForm.recycleAll();
        }

        if(urlBarNodeInfo != null) {
            urlBarNodeInfo.recycle();
        }

        urlBarNodeInfo = null;
        currentForm = null;
        closeAllDialogs();
    }

    public void closeAllDialogs() {
        // Drops every pending post on mainHandler, including queued form checks.
        mainHandler.removeCallbacksAndMessages(null);

        Log.i(TAG, "closeAllDialogs");
        floatingIcon.setCallback(null);
        floatingIcon.hideBadgeIcon();
    }

    public Form getCurrentForm() {
        return currentForm;
    }

    /**
     * Keeps the badge hidden until the UI changes. With fill true it also starts the 3000 ms quiet
     * period and resets state, which clears the dismissed flag again.
     */
    public void dialogClosed(boolean fill) {
        this.closeAllDialogs();
        dialogDismissed.set(true);

        if (currentForm != null) {
            currentForm.recycleAll();
        }

        if (fill) {
        	lastFillTime = System.currentTimeMillis();
            this.resetState();
        }
    }

    /**
     * A one-shot Timer thread fires after 1000 ms and hops to the main looper. The fill uses
     * currentForm and currentPackageName as they are when it runs, not when this is called. The
     * post uses its own Handler, so closeAllDialogs does not cancel it.
     */
    public void fillForms(String originalUrl) {
        // Fill after a one-second delay on the main thread
        final String finalUrl = originalUrl;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(() -> fillFromTimer(finalUrl));
            }

            private void fillFromTimer(String url) {
                fillManager.setCurrentFillingPackage(currentPackageName);
                fillManager.startFillProcess(currentForm, PManagerServiceLogic.this.url, url);
            }
        }, 1000L);
    }

    public Context getContext() {
        return context;
    }

    @Nullable
    public String getPackageName() {
        return currentPackageName;
    }

    public String getText(int resourceId) {
        return String.valueOf(context.getText(resourceId));
    }

    public String getUrl() {
        return url;
    }

    /**
     * Filters run in order: no source, too soon after the last accepted event, too soon after a
     * fill, content-change events, non-editable sources, and the URL bar itself. Only events that
     * pass all of them reach processForms.
     */
    void onAccessibilityEvent(@NonNull AccessibilityEvent event) {
        String currentPackage = "";
        if (event.getPackageName() != null) {
            currentPackage = String.valueOf(event.getPackageName());
        }
        AccessibilityNodeInfo source = null;
        // getSource can throw on a stale event, which is treated the same as having no source.
        try {
            source = event.getSource();
            if (source == null)
                return;
        } catch (NullPointerException | IllegalStateException ex) {
            return;
        }

        long currentTime = System.currentTimeMillis();
		    // Example: with lastEventTime at 10000, an event at 10800 is dropped and one at 11001
		    // passes.
		    if (currentTime - lastEventTime <= 1000) {
            SentryLogcatAdapter.e(TAG, "Ignore fast event");
            return;
        }

		    if( currentTime - lastFillTime <= 3000 ) {
            SentryLogcatAdapter.e(TAG, "Ignore event immediately after filling");
            return;
        }

        int eventType = event.getEventType();
        String desc, text;
        // Content-change events never reach form parsing; they only hide the badge when the node's
        // text or description equals the auto-fill-done marker.
        if (eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            desc = NodeUtils.getProperty(source.getContentDescription());
            text = NodeUtils.getProperty(source.getText());
            if (desc.equals("Blur: auto-fill done") ||
                text.equals("Blur: auto-fill done")) {
                this.closeAllDialogs();
            }
            return;
        }

        // A changed window hides the badge before any further checks, even when the source turns
        // out to be non-editable.
        if (hasUIChanged(currentPackage, findRootNode(source))) {
            this.closeAllDialogs();
        }

        // Non-editable sources stop here and do not update lastEventTime, so they never delay the
        // next editable event.
        if (!NodeUtils.isEditableField(source)) {
            if ( eventType == AccessibilityEvent.TYPE_VIEW_CLICKED && hasUIChanged(currentPackage, findRootNode(source))) {
				        this.closeAllDialogs();
			      }

			      Log.d(TAG, "Ignore because of non-editable event source");
			      return;
		    }

        // Only events that reach this point restart the 1000 ms throttle.
        lastEventTime = currentTime;
        // Focus on the browser's own URL bar hides the badge rather than treating the bar as a
        // form field.
        if (this.urlBarNodeInfo != null && this.urlBarNodeInfo.getViewIdResourceName() != null &&
            this.urlBarNodeInfo.getViewIdResourceName().equals(source.getViewIdResourceName())) {
            this.closeAllDialogs();
            return;
        }
        isBrowser = FormFillingUtils.INSTANCE.isBrowserPackage(currentPackage);
        AccessibilityNodeInfo rootNode = findRootNode(source);
        if (rootNode == null) {
            Log.d(TAG, "Could not get root node");
            return;
        }
        // Set only for the duration of processForms, then cleared so no event stays referenced.
        currentEvent = event;
        processForms(currentPackage, rootNode);
        currentEvent = null;
    }
}
