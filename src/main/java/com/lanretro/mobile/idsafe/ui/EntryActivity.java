/*
 * Splash entry screen that decides where the app starts and collects onboarding data on the way
 * in. onCreate does one of three things: it hands off to the upgrade screen, shows a not-supported
 * alert, or runs first-launch setup. In the last case it also reads the Play install referrer and
 * the launching intent's deep link, storing partner ids in PartnerInfoManager and a
 * seamless-onboarding public key and entity id in DataHolder. Each onResume schedules
 * routeRunnable 1.5 s later. It waits until ReactWrapperManager is ready, then forwards the
 * original intent to the phone or tablet start activity for the stored device type and finishes.
 * onPause cancels a pending route, so it fires only while this screen is in front.
 */
package com.lanretro.mobile.idsafe.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.common.base.Strings;
import com.pritario.telemetry.ServiceType;
import com.pritario.telemetry.Telemetry;
import com.lanretro.mobile.idsafe.AppVaultBridge;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.desktopseamlessflow.messages.SeamlessOnboarding;
import com.lanretro.mobile.idsafe.desktopseamlessflow.messages.SeamlessOnboardingKeys;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsafe.ui.phone.PhoneInitlActivity;
import com.lanretro.mobile.idsafe.ui.seamlesssignin.SeamlessLoginUtils;
import com.lanretro.mobile.idsafe.ui.tablet.TabletInitActivity;
import com.lanretro.mobile.idsafe.util.APPVerifier;
import com.lanretro.mobile.idsafe.util.AsyncHandler;
import com.lanretro.mobile.idsafe.util.DataHolder;
import com.lanretro.mobile.idsafe.vaultsdk.VaultSDKWrapper;
import com.lanretro.mobile.idsafe.wrapper.ReactWrapperManager;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.UiUtil;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.idsafe.SafeBrowserApp;
import com.lanretro.mobile.safebrowser.bookmark.Bookmarks;
import com.lanretro.mobile.safebrowser.db.BrowserQuery;
import com.lanretro.mobile.safebrowser.liveupdate.BrowserSetting;
import com.lanretro.mobile.safebrowser.util.DefaultBookmarks;
import com.lanretro.sso.partner.PartnerInfoManager;
import com.lanretro.vault.VaultManager;

import io.sentry.android.core.SentryLogcatAdapter;

public class EntryActivity extends AppCompatActivity {
    public static final String PID_PUID_SEPARATOR = "-";

    private final static String TAG = "EntryActivity";
    public static final String APP_NAME_CHANGE_TOUR_UNSUPPORTED_LANGUAGE = "ja";
    public static int cntr = 1;


    private boolean firstRun = false;

    /**
     * Created during field initialisation on the main thread, so it posts to the main looper.
     * postRouteDelayed and onPause share it so the same runnable can be cancelled.
     */
    final Handler handler = new Handler();

    private VaultSDKWrapper vaultSdkWrapper = null;

    // Device supported or not
    private boolean deviceSupported = true;

    /**
     * Each call adds one more pending run of routeRunnable 1500 ms later. onPause removes all
     * pending runs, so a pause followed by a resume restarts the full delay.
     */
    private void postRouteDelayed() {
        handler.postDelayed(routeRunnable, 1500);
   }

    // route to phone/tablet layout once React is ready
    final Runnable routeRunnable = new Runnable() {
        // A static helper, so the ready-listener lambda calls routeToLayout on the activity it
        // captured.
        private static void routeWhenReady(EntryActivity activity) {
            activity.routeToLayout();
        }

        @Override
        public void run() {
            // When React is not ready, routing waits for a ready listener instead. removeCallbacks
            // in onPause cancels only the delayed post, not a listener already registered here.
            if (ReactWrapperManager.isReady()) {
                routeToLayout();
            } else {
                ReactWrapperManager.addReactReadyListeners(()-> routeWhenReady(EntryActivity.this));
            }
        }
    };

    private void checkInstallReferrer() {
        // The referrer is read once per install: after the first attempt, this flag returns early
        // on every later launch.
        if(ConfigurationManager.getInstance().isDeepLinkHonoured()){
            Log.i(TAG, "Deep linking is already done for one time");
            return;
        }

        Log.i(TAG, "Starting connection to play store");
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override public void onInstallReferrerSetupFinished(int responseCode)
            {
                switch (responseCode) {
                    // Only the OK branch parses the referrer; every other response code just sends
                    // the install ping.
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            Log.i(TAG, "Connection to play store is established");
                            //Requesting for the Install referrer data
                            ReferrerDetails response;
                            try {
                                response = referrerClient.getInstallReferrer();
                            } catch (Exception e) {
                                Log.i(TAG, "Failed to process the referrer response");
                                response = null;
                            }
                            // A missing or empty referrer returns without sending the install
                            // ping, unlike the non-OK responses.
                            if(response == null){
                                return;
                            }
                            String referrerUrl = response.getInstallReferrer();
                            Log.i(TAG, "referrerUrl" + referrerUrl);
                            if(referrerUrl == null || referrerUrl.isEmpty()) {
                                return;
                            }

                            // A referrer without a scheme is only a query string; wrap it in a URL to read its parameters.
                            Uri uri;
                            // Example: the referrer partnerid=7&puid=42 becomes the fixed base URL
                            // plus ?partnerid=7&puid=42, so getQueryParameter returns 7 and 42. A
                            // full http or https URL is parsed as given.
                            if (referrerUrl.startsWith("http://") || referrerUrl.startsWith("https://")) {
                                uri = Uri.parse(referrerUrl);
                            } else {
                                uri = Uri.parse("https://app.example?" + referrerUrl);
                            }

                            String partnerid = uri.getQueryParameter("partnerid");
                            String puid = uri.getQueryParameter("puid");
                            String payload = uri.getQueryParameter("payload");

                            // Partner info is saved only when both ids are present;
                            // savePartnerInfo also rejects empty strings.
                            if (partnerid != null && puid != null) {
                                savePartnerInfo(partnerid, puid);
                            }

                            if (payload != null) {
                                processSeamlessPayload(payload);
                            }
                        } catch (Exception ex) {
                            // Any failure here also skips the install ping and the remaining
                            // steps.
                            SentryLogcatAdapter.e(TAG,  "Exception: " + ex.getMessage());
                            return;
                        }

                        sendInstallPing();

                        break;

                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.i(TAG, "Connection to play store is not supported");
                        sendInstallPing();
                        break;

                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.i(TAG, "Connection to play store is service unavailable");
                        sendInstallPing();
                        break;

                    default:
                        sendInstallPing();
                }
            }

            @Override public void onInstallReferrerServiceDisconnected() {
                Log.i(TAG, "Connection to play store is disconnected");
            }
        });

        // This runs as soon as the connection is requested, before the listener reports anything,
        // so the referrer is attempted only once whatever the outcome.
        ConfigurationManager.getInstance().setDeepLinkHonoured(true);
    }

    // Start the layout for phone devices
    private void forwardToPhoneLayout() {
        // The incoming action, data and extras are copied, so the phone start screen sees the same
        // deep link and extras as this launch.
        Intent intent  = new Intent(EntryActivity.this, PhoneInitlActivity.class);
        intent.setAction(getIntent().getAction());
        intent.setData(getIntent().getData());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }

        // When the EULA or login dialog is pending, setFlags replaces every flag, so the start
        // screen opens in a fresh task with the old task cleared.
        if (SafeBrowserApp.sIsShowEulaOrLoginDlg){
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.d(TAG, "set clean flag");
        } else {
            Log.d(TAG, "forward intent");
            // FLAG_FROM_BACKGROUND is carried over only when the launching intent had it. NEW_TASK
            // is set in every branch.
            if ((getIntent().getFlags()&Intent.FLAG_FROM_BACKGROUND)
                    == Intent.FLAG_FROM_BACKGROUND) {
                intent.setFlags(Intent.FLAG_FROM_BACKGROUND |Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.d(TAG, "from background and new task");
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        startActivity(intent);
        // Finishing takes the splash off the back stack, and the overridden finish plays the fade
        // transition.
        finish();
    }

    /**
     * Same as forwardToPhoneLayout but with TabletInitActivity as the target; the intent copying
     * and flag rules are identical.
     */
    private void forwardToTabletLayout() {
        Log.d(TAG, "forwardToTabletLayout");
        final Intent intent = new Intent(EntryActivity.this, TabletInitActivity.class);
        intent.setAction(getIntent().getAction());
        intent.setData(getIntent().getData());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }

        if (SafeBrowserApp.sIsShowEulaOrLoginDlg){
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.d(TAG, "set clean flag");
        } else {
            Log.d(TAG, "forward intent");
            if ((getIntent().getFlags()&Intent.FLAG_FROM_BACKGROUND)
                    == Intent.FLAG_FROM_BACKGROUND) {
                intent.setFlags(Intent.FLAG_FROM_BACKGROUND |Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.d(TAG, "from background and new task");
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        startActivity(intent);
        finish();
    }

    // Routes to the phone or tablet layout
    private void routeToLayout() {
        forwardByDeviceType();
    }

    // Initialize first-run data and record the device type when it is not yet known
    private void setupOnLaunch() {
        // First-run setup seeds the browser white list and creates DefaultBookmarks once; the
        // DefaultBookmarks instance is not kept.
        if (Utils.isFirstRun(this)){
            firstRun = true;
            BrowserQuery.getInstance().initWhiteList();
            new DefaultBookmarks();
        }
        // Bookmark cleanup is posted to AsyncHandler on every launch, not just the first.
        AsyncHandler.post(()-> deleteRemovedBookmarks());
        // The device type is decided once and then kept in ConfigurationManager. A
        // Utils.getDeviceType result of 2 stores 1 and records tablet; any other value stores 0
        // and records phone.
        if (ConfigurationManager.getInstance().isDeviceTypeUnknown()) {
            int deviceType = Utils.getDeviceType(this);
            if (deviceType == 2) {
                ConfigurationManager.getInstance().setDeviceType(1);
                PingImplement.getInstance().recordUiType(this, "tablet");
            } else {
                ConfigurationManager.getInstance().setDeviceType(0);
                PingImplement.getInstance().recordUiType(this, "phone");
            }
        }
    }

    /**
     * delete bookmark removed in newer version but still existing in old version
     */
    private void deleteRemovedBookmarks(){
        try {
            // Each URL in removed_bookmark_url is deleted only if it is currently a bookmark. An
            // exception stops the loop and is only logged.
            String[] bookmarks = getResources().getStringArray(R.array.removed_bookmark_url);
            for (String bookmark : bookmarks) {
                if (Bookmarks.isBookmarkURL(bookmark)) {
                    Bookmarks.deleteBookmark(bookmark);
                }
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Error in deleting removed bookmarks", e);
        }
    }

    // route to phone/tablet layout by device type
    private void forwardByDeviceType() {
        // Reads the stored device type, which setupOnLaunch sets in onCreate. Any value for which
        // isDeviceTypePhone is false goes to the tablet screen.
        if (ConfigurationManager.getInstance().isDeviceTypePhone()) {
            forwardToPhoneLayout();
        } else {
            forwardToTabletLayout();

        }
    }

    /**
     * Handles an already-installed app opened by a link. The payload query parameter is
     * Base64-decoded into a request, whose inner payload is a keys message holding a Base64 public
     * key.
     */
    private void handleSeamlessIntent() {
        Intent i = getIntent();
        if(i ==null) {
            return;
        }
        Uri data = i.getData();
        if(data != null) {
            try {
                boolean isHierarchical = data.isHierarchical();
                // getQueryParameter throws on opaque URIs, so only hierarchical ones are read.
                if(isHierarchical) {
                    data.getQueryParameter("partnerid");
                    data.getQueryParameter("puid");

                    //Seamless onboarding request
                    String payload = data.getQueryParameter("payload");
                    if(payload == null || payload.isEmpty()) {
                        return;
                    }

                    // Bad Base64 or a malformed message throws and lands in the catch, which sends
                    // the error ping instead.
                    SeamlessOnboarding.seamlessOnboardingRequest seamlessOnboardingRequest = SeamlessOnboarding.seamlessOnboardingRequest.parseFrom(Base64.decode(payload, Base64.NO_WRAP));
                    // The request payload holds the serialized keys message
                    SeamlessOnboardingKeys.seamlessOnboardingRequestKeys messageKeys =
                            SeamlessOnboardingKeys.seamlessOnboardingRequestKeys.parseFrom(seamlessOnboardingRequest.getPayload());

                    byte[] publicKey = Base64.decode(messageKeys.getPublicKey(), Base64.NO_WRAP);
                    String entityID = seamlessOnboardingRequest.getEntityId();

                    if (publicKey == null || entityID == null || entityID.isEmpty()) {
                        SentryLogcatAdapter.e(TAG, "Failed to start seamless on boarding as some params were invalid");
                        return;
                    }

                    // The A ping marks this installed-app path; processSeamlessPayload sends B.
                    PingImplement.getInstance().sendSeamlessPing(this, "32", "A", "qr_scanned_while_app_is_already_installed");
                    // These are the same DataHolder keys processSeamlessPayload writes, so
                    // whichever of the two runs last wins.
                    DataHolder.getInstance().save("public_key_from_onboarding_request",publicKey);
                    DataHolder.getInstance().save("entityid_from_onboarding_request",entityID);
                    Telemetry.INSTANCE.track(ServiceType.MixPanel, "Seamless Vault Setup Initiated", null, true);

                    VaultManager.Companion.getInstance().isVaultOpen();

                }
            } catch (Exception e) {
                PingImplement.getInstance().sendSeamlessErrorPing(this, "33", "L", "failure_on_extracting_payload_for_seamless", e.getMessage());
                SentryLogcatAdapter.e(TAG, "Failed to start seamless on boarding as some params were invalid");
                return;
            }
        }
    }

    private void sendInstallPing() {
        PingImplement.getInstance().installPingSafe(EntryActivity.this,false);
    }

    /*
    Store partner info in the partner info manager.
     */
    private void savePartnerInfo(String partnerId, String puid) {
        // Both ids must be non-empty; otherwise nothing is written and any earlier partner info
        // remains.
        if (!Strings.isNullOrEmpty(partnerId) && !Strings.isNullOrEmpty(puid)) {
            PartnerInfoManager.INSTANCE.setPartnerId(partnerId);
            PartnerInfoManager.INSTANCE.setPartnerUnitId(puid);
        }
    }

    /*
    Seamless payload which came from deep linking. It is Base64 encoded and
    contains the public key and entity id, which are kept in the DataHolder.
     */
    private void processSeamlessPayload(String payload) {
        // Serves the install-referrer path. Parsing matches handleSeamlessIntent, but here
        // failures are only logged and no error ping is sent.
        if (android.text.TextUtils.isEmpty(payload)) {
            return;
        }
        Log.i(TAG, "Payload from deep linking:" + payload);
        try {
            SeamlessOnboarding.seamlessOnboardingRequest seamlessOnboardingRequest = SeamlessOnboarding.seamlessOnboardingRequest.parseFrom(android.util.Base64.decode(payload, android.util.Base64.NO_WRAP));
            // The request payload holds the serialized keys message
            SeamlessOnboardingKeys.seamlessOnboardingRequestKeys messageKeys = SeamlessOnboardingKeys.seamlessOnboardingRequestKeys.parseFrom(seamlessOnboardingRequest.getPayload());

            byte[] publicKey = android.util.Base64.decode(messageKeys.getPublicKey(), android.util.Base64.NO_WRAP);
            String entityId = seamlessOnboardingRequest.getEntityId();
            if (publicKey == null || entityId == null || entityId.isEmpty()) {
                SentryLogcatAdapter.e(TAG, "Failed to start seamless on boarding as some params were invalid");
                return;
            }
            Log.i(TAG, "public key and entity id is available");

            PingImplement.getInstance().sendSeamlessPing(this, "32", "B", "qr_scanned_while_app_is_not_installed");
            DataHolder.getInstance().save("public_key_from_onboarding_request", publicKey);
            DataHolder.getInstance().save("entityid_from_onboarding_request", entityId);
            Telemetry.INSTANCE.track(ServiceType.MixPanel, "Seamless Vault Setup Initiated", null, true);

        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Exception on processing seamless proto: " + e.getMessage());
        }
    }

    @Override
    public void finish() {
        // super.finish comes first, and the fade then replaces the default exit animation on every
        // finish, including the one after routing.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 9 routes at once, without the 1.5 s delay.
        if (requestCode == 9) {
                routeToLayout();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The force-upgrade check comes before everything else; returning here skips the layout,
        // setup and referrer steps.
        if (BrowserSetting.isForceToUpgrade(this)) {
            com.lanretro.mobile.safebrowser.ui.ForceToUpgradeActivity.show(this);
            finish();
            return;
        }
        // The UI mode is applied before setContentView so the splash inflates in that mode.
        com.lanretro.mobile.idsafe.util.Utils.applyUiMode();
        setContentView(R.layout.activity_splash);

        // On an unsupported device only the alert is shown. deviceSupported being false also makes
        // onResume skip routing, so the app stays on this screen.
        if (!APPVerifier.INSTANCE.isDeviceSupported(this)) {
            deviceSupported = false;
            UiUtil.showDeviceNotSupportedForAppAlert(this);
        } else {
            setupOnLaunch();
            // Phones are locked to portrait. The stored type is current here because setupOnLaunch
            // has just run.
            if (ConfigurationManager.getInstance().isDeviceTypePhone()) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Referrer reading, deep-link parsing and the reset-password timestamp happen once per
            // creation, not on each resume.
            checkInstallReferrer();
            handleSeamlessIntent();
            SeamlessLoginUtils.setCurrentTimeToShowResetPasswordRecommendationUI();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending route so it does not fire while another screen is in front; onResume
        // posts it again.
        handler.removeCallbacks(routeRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!deviceSupported){
            return;
        }

        // A signin extra equal to signin, ignoring case, logs the vault out as Manual with the
        // given cause before routing is scheduled.
        String signin = getIntent().getStringExtra("signin");
        if ("signin".equalsIgnoreCase(signin)) {
            String signinCause = getIntent().getStringExtra("signinCause");
            AppVaultBridge.INSTANCE.logout("Manual",signinCause,null);
        }
        postRouteDelayed();
        ConfigurationManager.getInstance().setIsFromVault(Boolean.FALSE, "isFromVaultView");
        boolean isFromInAppAlert  = getIntent().getBooleanExtra("inappAlert", false);
        // For a launch from an in-app alert, the intent's payload extra is rebroadcast in-process
        // through LocalBroadcastManager as a remote unlock request.
        if (isFromInAppAlert){
            Intent intent = new Intent("com.lanretro.idsafe.vault.remote.unlock.request");
            intent.putExtra("payload",getIntent().getStringExtra("payload"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
