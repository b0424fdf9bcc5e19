/*
 * Bootstraps the app process: onCreate loads configuration, stops early on unsupported devices,
 * then sets up logging, a lowest-priority worker thread and the license, vault, browser, ping,
 * telemetry, autofill, React Native and SDK singletons in a fixed order. Ping and backup setup is
 * posted to the worker thread one second later through postInitRunable. initLock and the
 * initRunnableStarted flag let that work be posted once per process, unless the runnable finds the
 * EULA not yet accepted and clears the flag so a later call can post again. Process-wide resume
 * and pause events update inBackground and are forwarded to React Native.
 */
package com.lanretro.mobile.idsafe;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.gendigital.reactnative.font.FontInitializer;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.pritario.firebase.SpocFirebaseSDK;
import com.pritario.firebase.spoc.SPOC;
import com.pritario.mfw.MfwPackage;
import com.evtevo.autofill.AutofillSDK;
import com.evtevo.autofill.data.datarepos.DomainMappingRepo;
import com.evtevo.autofill.room.PWMRoomDatabase;
import com.lanretro.VaultSDK;
import com.lanretro.android.mid.FingerprintManager;
import com.lanretro.helper.IDSCManager;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.mobile.idsafe.backup.BackupImplement;
import com.lanretro.mobile.idsafe.cloudconnect.SSOAccountInfo;
import com.lanretro.mobile.idsafe.fcm.SpocFCMRegisterManager;
import com.lanretro.mobile.idsafe.ping.RemovePingDatabase;
import com.lanretro.mobile.idsafe.ping.TelemetryManager;
import com.lanretro.mobile.idsafe.util.APPVerifier;
import com.lanretro.mobile.idsafe.util.AutoLogoutManager;
import com.lanretro.mobile.idsafe.util.NotificationPermissionUtils;
import com.lanretro.mobile.idsafe.util.PartnerInfoProxyUtils;
import com.lanretro.mobile.idsafe.util.SSOAccountInfoProxyUtils;
import com.lanretro.mobile.idsafe.vaultunlock.RemoteUnlockVaultClient;
import com.lanretro.mobile.idsafe.wrapper.AppStateWrapper;
import com.lanretro.mobile.idsafe.wrapper.ReactWrapperManager;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.config.UrlMap;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;
import com.lanretro.mobile.idsc.shared.network.NetworkChangeReceiver;
import com.lanretro.mobile.idsc.shared.util.CrashDump;
import com.lanretro.mobile.idsc.shared.util.RootDetectUtil;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.mobile.safebrowser.db.BrowserQuery;
import com.lanretro.mobile.safebrowser.license.LicenseManager;
import com.lanretro.mobile.safebrowser.ping.PingImplement;
import com.lanretro.mobile.safebrowser.ui.VaultDataReceiver;
import com.lanretro.mobile.safebrowser.ui.phone.WelcomePage;
import com.lanretro.mobile.safebrowser.util.DefaultBookmarks;
import com.lanretro.mobile.safebrowser.util.PerfProfiler;
import com.lanretro.mobile.safebrowser.util.pages.BaseHTMLBuilder;
import com.lanretro.propertymanager.PropertyManager;
import com.lanretro.sso.partner.PartnerInfoManager;
import com.lanretro.util.ErrorDatabase;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.VaultManager;

import io.sentry.android.core.performance.AppStartMetrics;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;



/**
 * This is the application class for safe browser, <br>
 * We use this as the entrance point for the application because some initialization needs to be done right at startup time.
 * */
public class SafeBrowserApp extends Application implements ReactApplication, LifecycleObserver {
	/**
	 * Set from getApplicationContext at the start of onCreate, so it is null before onCreate runs;
	 * the worker runnable and several init calls read it.
	 */
	private static Context appContext;
	public static final String TAG = "SafeBrowserApp";
	/**
	 * Guards initRunnableStarted in both postInitRunable and the EULA check of initRunnable.
	 */
	private static final Object initLock = new Object(){};
	/**
	 * True from the moment the init runnable is posted, not only once it runs, so a second
	 * postInitRunable in that window is ignored.
	 */
	private static boolean initRunnableStarted = false;
	public static boolean sFeedbackShowed = false;

	public static final boolean SHOW_FEEDBACK = true;
	public static boolean sIsShowEulaOrLoginDlg = false;

	/**
	 * Created and started in onCreate only after the device check passes; postDelayedOnWorker
	 * needs it to exist.
	 */
	private static HandlerThread workerThread;

	/**
	 * Starts true and becomes false only on the first process-wide ON_RESUME, so code asking
	 * before any UI is shown sees the app as backgrounded.
	 */
	private static boolean inBackground = true;

	/**
	 * Runs on workerThread. If the EULA is not accepted it clears initRunnableStarted under the
	 * lock and stops, so a later postInitRunable can post it again. The ping alarms, daily-user
	 * and launch recording and backup init then run outside the lock.
	 */
	private static Runnable initRunnable = new Runnable() {
		@Override
		public void run() {//this method should be run in a worker thread
			synchronized(initLock) {
				if(!LicenseManager.isEulaAccepted()) {
					initRunnableStarted = false;
					Log.d(TAG, "eula is not accepted!");
					return;
				}
			}
			Log.i(TAG, "init runnable started!");
			PingImplement.getInstance().setAlarm(appContext);
			com.lanretro.mobile.idsafe.ping.PingImplement.getInstance().setAlarm(appContext);
			com.lanretro.mobile.idsafe.ping.PingImplement.getInstance().initDailyActiveUser(appContext);
			com.lanretro.mobile.idsafe.ping.PingImplement.getInstance().LaunchTimes(appContext);
			BackupImplement.INSTANCE.init(appContext);
		}
	};

	/**
	 * One host instance serves every getReactNativeHost call: developer support and the new
	 * architecture are off, Hermes is on, the JS entry module is "index", and MfwPackage is
	 * appended to the autolinked package list.
	 */
	private final ReactNativeHost reactNativeHost =
			new DefaultReactNativeHost(this) {
				@Override
				public boolean getUseDeveloperSupport() {
					return false;
				}

				@Override
				protected List<ReactPackage> getPackages() {
					@SuppressWarnings("UnnecessaryLocalVariable")
					List<ReactPackage> packages = new PackageList(this).getPackages();
					// Packages that cannot be autolinked are added manually here
					packages.add(new MfwPackage());
					return packages;
				}

				@Override
				protected String getJSMainModuleName() {
					return "index";
				}

				@Override
				protected boolean isNewArchEnabled() {
					return false;
				}

				@Override
				protected Boolean isHermesEnabled() {
					return Boolean.TRUE;
				}
			};

	/**
	 * Kept as a field after being handed to VaultManager.init in onCreate.
	 */
	private NAManager naManager;

	static Object getInitLock() {
		return initLock;
	}

	static Context getAppContext() {
		return appContext;
	}

	/**
	 * Lets other code in this package change the flag that postInitRunable checks under initLock.
	 */
	static void setInitRunnableStarted(boolean value) {
		initRunnableStarted = value;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext because MultiDex needs the attached base context
		// before any secondary-dex class is loaded.
		MultiDex.install(this);
	}

	@Override
	public ReactNativeHost getReactNativeHost() {
		return reactNativeHost;
	}

	@Override
	public void onCreate() {
		// Recorded before super.onCreate so startup timing covers the whole method; every return
		// path also calls onApplicationPostCreate.
		AppStartMetrics.onApplicationCreate(this);
		super.onCreate();
		//init the application context
		appContext = getApplicationContext();
		// Configuration is loaded first because later steps such as incrementAppLaunchCount,
		// removeLegacyPingDatabase, detectDeviceType, startAppCenter and
		// checkAutofillIntentAvailable read ConfigurationManager.getInstance().
		ConfigurationManager.init(this);
		ConfigurationManager.getInstance().loadDefaultProperties();


		// On an unsupported device nothing after this is set up: no worker thread, singletons,
		// React host start or lifecycle observer.
		if(!APPVerifier.INSTANCE.isDeviceSupported(this)) {// immediately return for unsupported devices.
			AppStartMetrics.onApplicationPostCreate(this);
			return;
		}
		
		new CrashDump().register(appContext, "crashdump", "oops");
		// A failed secure-log setup is only logged, and startup continues.
		try {
			SecureLogger2.setup(this, ConfigurationManager.DIAGNOSTICS_LOG_FILE_NAME, ConfigurationManager.DIAGNOSTICS_LOG_FILE_SIZE_LIMIT, ConfigurationManager.DIAGNOSTICS_LOG_CIPHER_SEED);
		} catch (IOException e) {
			Log.e(TAG, "secure log setup failed", e);
		}

		workerThread = new HandlerThread("NSB Worker Thread", Process.THREAD_PRIORITY_LOWEST);
		workerThread.start();
		PartnerInfoManager.INSTANCE.setContext(this);
		PartnerInfoProxyUtils.INSTANCE.init(this);

		SSOAccountInfo.INSTANCE.setContext(this);

		AutofillSDK.Companion.setAppInstance(this);
		LicenseManager.init(this);

		naManager = new NAManager(appContext);
		VaultManager.init(this, naManager, null);
		BrowserQuery.init(this);
		TimeBasedEventManager.INSTANCE.init(this);
		AppVaultBridge.INSTANCE.init(this);
		IDSCManager.setContext(this);
		PerfProfiler.setContext(this);
		BaseHTMLBuilder.setContext(this);
		Utils. setContext( this );
		IdscUtils.init(this);
		DefaultBookmarks.setContext(this);
		SSOAccountInfoProxyUtils.INSTANCE.init(this);
		ErrorDatabase.init(this);

		FingerprintManager.getInstance().initialize(this);

		UrlMap.setContext(this);

		//delete WelcomePage cache and rebuild it
		cleanWelcomeContent();

		//count the number of app launches
		incrementAppLaunchCount();
		// Runs after ConfigurationManager is ready because the one-time removal is driven by a
		// stored flag.
		removeLegacyPingDatabase(appContext);

		PropertyManager.init(this);
		com.lanretro.mobile.idsafe.ping.PingImplement.getInstance().init(appContext);
		PingImplement.getInstance().init(appContext);
		com.lanretro.ping.PingImplement.getInstance().init(appContext);
		TelemetryManager. INSTANCE.initialize(appContext);
		// Runs after the idsafe PingImplement.init above because it may call recordUiType on that
		// instance.
		detectDeviceType();

		// The worker thread started above must exist before this posts to it.
		postInitRunable();

		ResourceManager.Companion.init(appContext);

        checkAutofillIntentAvailable();

		// listen for vault login broadcasts
		registerVaultDataReceiver();

		SpocFCMRegisterManager.INSTANCE.init(this);

		if (Utils.isMarshMallowAndAbove()) {
			RemoteUnlockVaultClient remoteUnlockVaultClient = new RemoteUnlockVaultClient(appContext);
			remoteUnlockVaultClient.clearCognitoCredentials();
		}

		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

		NetworkChangeReceiver.registerConnectivityAction(this);
		startAppCenter();

		// SoLoader must be initialized before the React instance manager is used; the React
		// context is then created in the background, so its modules may not be ready when the
		// first lifecycle event arrives.
		SoLoader.init(this, false);
		ReactWrapperManager.init( getReactNativeHost().getReactInstanceManager());
		getReactNativeHost().getReactInstanceManager().createReactContextInBackground();

		RootDetectUtil.INSTANCE.init(this);
		loadDomainMappings();

		VaultSDK.INSTANCE.init();

		SpocFirebaseSDK.INSTANCE.init(this, buildSpocConfig());

		FontInitializer.INSTANCE.init(this);

		WebView.setWebContentsDebuggingEnabled(false);

		AppStartMetrics.onApplicationPostCreate(this);

	}

	private SPOC.Config buildSpocConfig() {
		return new SPOC.Config(IdscProperties.getSpocFcmURL(),
				ConfigurationManager.getInstance().getTraceIdPrefix(),
				Arrays.asList(36, 2));
	}

	/**
	 * Negative stored counts are reset before incrementing, so a stored -1 becomes 1. Only one
	 * autofill counter changes per launch, chosen by OS version, and it cycles 0 to 10: a stored 9
	 * becomes 10, and a stored 10 goes back to 0.
	 */
	private void incrementAppLaunchCount() {
		int appLaunchCount = ConfigurationManager.getInstance().getAppLaunchCount();
		if(appLaunchCount < 0) {
			appLaunchCount = 0;
		}
		ConfigurationManager.getInstance().setAppLaunchCount(++appLaunchCount);
		if (com.lanretro.mobile.idsafe.util.Utils.isOreoAndAbove()) {
			int appLaunchCountAutoFillService = ConfigurationManager.getInstance().getAppLaunchCountAutoFillService();
			if (appLaunchCountAutoFillService == 10) {
				ConfigurationManager.getInstance().setAppLaunchCountAutoFillService(0);
			} else {
				ConfigurationManager.getInstance().setAppLaunchCountAutoFillService(++appLaunchCountAutoFillService);
			}
		} else {
			int appLaunchCountAppAutoFill = ConfigurationManager.getInstance().getAppLaunchCountAppAutoFill();
			if (appLaunchCountAppAutoFill == 10) {
				ConfigurationManager.getInstance().setAppLaunchCountAppAutoFill(0);
			} else {
				ConfigurationManager.getInstance().setAppLaunchCountAppAutoFill(++appLaunchCountAppAutoFill);
			}
		}
		Log.d(TAG, "app launch count: " + appLaunchCount);
	}

	private void startAppCenter() {
		// Falls back to the given default string when no "app_center_id" value is configured.
		String secret = ConfigurationManager.getInstance().getConfigValue("app_center_id", "YOUR_APP_CENTER_ID");
		AppCenter.start(this, secret, Analytics.class, Crashes.class);
	}
	private void loadDomainMappings() {
		final PWMRoomDatabase database = PWMRoomDatabase.Companion.getDatabase(this);
		DomainMappingRepo domainMappingRepo = new DomainMappingRepo(database.domainMappingDao());
		domainMappingRepo.loadDomainMappingDB();
	}

	/**
	 * Makes a new Handler on the worker looper each call; if workerThread is null, as on the
	 * unsupported-device path, this throws.
	 */
	private static void postDelayedOnWorker(Runnable r, long delayedMillis) {
		Handler handler = new Handler(workerThread.getLooper());
		handler.postDelayed(r, delayedMillis);
	}

	public static boolean isAppInBackground(){
		return inBackground;
	}

	/**
	 * Records whether any activity can handle the request-autofill-service intent for this
	 * package.
	 */
	private void checkAutofillIntentAvailable() {
		Intent intent = new Intent(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE);
		intent.setData(Uri.parse("package:" + appContext.getPackageName()));
		ConfigurationManager.getInstance().setAutoFillIntentAvailable(Utils.isCallable(intent, appContext));
	}

	/**
	 * The cached welcome content is deleted before doTransformation rebuilds it, so each launch
	 * starts from a fresh build.
	 */
	private void cleanWelcomeContent(){		
		WelcomePage wp = new WelcomePage();
		wp.deleteCachedContent();		
		wp.doTransformation();
	}

	private void registerVaultDataReceiver() {
		VaultDataReceiver vaultDataReceiver = new VaultDataReceiver();
		IntentFilter intentFilter = new IntentFilter("com.lanretro.mobile.safebrowser.LOGIN");
		LocalBroadcastManager.getInstance(SafeBrowserApp.this).registerReceiver(vaultDataReceiver, intentFilter);
	}
	// remove existing Ping.db
	private void removeLegacyPingDatabase(Context context) {
		// The flag is cleared whether or not the deletion succeeded, so the removal is tried at
		// most once for each time the flag is set.
		if (ConfigurationManager.getInstance().getRemoveExistingPingDB()) {
			boolean success = new RemovePingDatabase(context).deleteDatabaseOnce();
			if (success) {
				Log.i(TAG, "Ping.db Removed Successfully");
			}
			ConfigurationManager.getInstance().setRemoveExistingPingDB(false);
		}
	}

	/**
	 * init heavy work, <br>
	 * start ping when the user accepted EULA
	 */
	public static void postInitRunable() {
		// The check and the set happen under one lock, so two concurrent callers cannot both post
		// the runnable.
		synchronized(initLock) {
			Log.d(TAG, "start init runnable!");
			if(initRunnableStarted) {
				Log.d(TAG, "init runnable already started!");
				return;
			}
			initRunnableStarted = true;

			// The 1000 ms delay keeps this work from running during the rest of startup.
			postDelayedOnWorker(initRunnable, 1000);
		}
	}

	/**
	 * Triggered through ProcessLifecycleOwner, so these events describe the whole app process, not
	 * one activity; SafeBrowserApp_LifecycleAdapter calls this method and onResume.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	public void onPause() {
		inBackground = true;
		sendAppState(AppStateWrapper.AppState.ON_APP_PAUSE);

	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)

	public void onResume() {
		// The vault logout timer is stopped when the app returns to the foreground.
		AutoLogoutManager.getInstance().stopVaultLogoutTimer();
		NotificationPermissionUtils.INSTANCE.onAppResume(this);
		inBackground = false;
		sendAppState(AppStateWrapper.AppState.ON_APP_RESUME);

	}

	/**
	 * ReactWrapperManager.getWrapper throws IllegalArgumentException while the React module is not
	 * ready, so an event sent that early is dropped.
	 */
	private void sendAppState(AppStateWrapper.AppState appState) {
		try {
			AppStateWrapper appStateWrapper = ReactWrapperManager.getWrapper(AppStateWrapper.class);
			appStateWrapper.sendAppStateEventToReactNative(appState);
		} catch (IllegalArgumentException e) {
			// The react module was not initialized.
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Runs only while the stored device type is unknown. A detected type of 2 is stored as 1 and
	 * recorded as "tablet"; any other value is stored as 0 and recorded as "phone".
	 */
	private void detectDeviceType() {
		ConfigurationManager cm = ConfigurationManager.getInstance();
		if(cm.isDeviceTypeUnknown()) {
			int deviceType = Utils.getDeviceType(this);
			if(deviceType == 2) {
				ConfigurationManager.getInstance().setDeviceType(1);
				com.lanretro.mobile.idsafe.ping.PingImplement.getInstance().recordUiType(this, "tablet");
			}else {
				ConfigurationManager.getInstance().setDeviceType(0);
				com.lanretro.mobile.idsafe.ping.PingImplement.getInstance().recordUiType(this, "phone");
			}
		}
	}
}
