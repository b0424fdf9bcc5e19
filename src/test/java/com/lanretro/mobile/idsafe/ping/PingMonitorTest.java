package com.lanretro.mobile.idsafe.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Looper;

import com.lanretro.localserver.LocalServers;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.wrapper.JsSide;
import com.lanretro.propertymanager.PropertyManager;
import com.pritario.telemetry.ServiceType;
import com.pritario.telemetry.Telemetry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The daily ping alarm: PingMonitor builds the due pings from the counted events, the ping engine
 * queues them (WorkManager) and posts them to the local ping collector; the alarm is set again a day on.
 * The alarm fires in the started app, as on a device; after an update, the package-replaced broadcast sends the
 * upgrade ping.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PingMonitorTest {

    @Test
    public void alarmSendsTheCountedEventsToTheCollectorAndRearms() throws Exception {
        LocalServers servers = collector();
        Application app = RuntimeEnvironment.getApplication();
        PingImplement.getInstance().incrementByOne(app, "remote_unlock_request_approve_click_count");
        PingImplement.getInstance().incrementByOne(app, "remote_unlock_request_approve_click_count");
        int before = servers.pingsReceived().size();
        long start = System.currentTimeMillis();

        new PingMonitor().onReceive(app, new Intent(app, PingMonitor.class));

        Map<String, String> remoteUnlock = awaitPing(servers, before, "T", "18");
        assertNotNull("no remote-unlock ping reached the collector", remoteUnlock);
        assertEquals("2", remoteUnlock.get("F"));
        assertNotNull(remoteUnlock.get("MID"));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        boolean rearmed = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent next = shadowOf(alarm.operation).getSavedIntent();
            rearmed |= next.getComponent() != null && PingMonitor.class.getName().equals(next.getComponent().getClassName())
                    && alarm.triggerAtTime >= start + 86400000L;
        }
        assertTrue(rearmed);
    }

    @Test
    public void miscPingKeepsThePasswordPromptsApartFromTheCopiedWalletItems() throws Exception {
        LocalServers servers = collector();
        Application app = RuntimeEnvironment.getApplication();
        PingImplement.getInstance().passwordPromptsShown(app);
        PingImplement.getInstance().passwordPromptsShown(app);
        PingImplement.getInstance().incrementByOne(app, "wallet_item_copied");
        int before = servers.pingsReceived().size();

        new PingMonitor().onReceive(app, new Intent(app, PingMonitor.class));

        Map<String, String> misc = awaitPing(servers, before, "T", "11");
        assertNotNull("no misc ping reached the collector", misc);
        assertEquals("2", misc.get("X"));
        assertEquals("1", misc.get("Z"));
    }

    @Test
    public void packageReplacedSendsTheUpgradePing() throws Exception {
        LocalServers servers = collector();
        Application app = RuntimeEnvironment.getApplication();
        int before = servers.pingsReceived().size();

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));

        Map<String, String> upgrade = awaitPing(servers, before, "upgrade", "true");
        assertNotNull("no upgrade ping reached the collector", upgrade);
        assertEquals("1", upgrade.get("T"));
    }

    /** A PingDB event of an install that came through a partner carries the partner's code (AA) from the app's delegate. */
    @Test
    public void pingDbEventCarriesThePartnerOfTheInstall() throws Exception {
        Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.lanretro.mobile.idsafe-dataDir");
        Files.createDirectories(data.resolve("shared_prefs"));
        Files.writeString(data.resolve("shared_prefs/partner.pref.xml"), "<map><string name=\"prefPartnerInfo\">BT</string></map>");
        LocalServers servers = collector();
        int before = servers.pingsReceived().size();

        Telemetry.INSTANCE.track(ServiceType.PingDB, "Vault", new HashMap<>(Map.of("Open", "1")), false);

        Map<String, String> vault = awaitPing(servers, before, "T", "Vault");
        assertNotNull("no PingDB event reached the collector", vault);
        assertEquals("1", vault.get("Open"));
        assertEquals("BT", vault.get("AA"));
    }

    /**
     * The local ping collector, as a device reaches it: the network is connected and validated, and the battery
     * state is at hand (a ping upload waits for a network and a battery that is not low). The device's configuration
     * names the servers before the app starts; the app's ping setting names the collector.
     */
    private static LocalServers collector() throws Exception {
        LocalServers servers = JsSide.device();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        new PropertyManager().getProperties().setProperty("ping.ServerAddress", servers.getBaseUrl() + "/ping");
        return servers;
    }

    /**
     * Waits up to two minutes of the device's time for a ping, received after the first ones, whose key has the value
     * (the queue uploads the newest ping first).
     */
    private static Map<String, String> awaitPing(LocalServers servers, int before, String key, String value)
            throws InterruptedException {
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
            for (Map<String, String> ping : servers.pingsReceived().subList(before, servers.pingsReceived().size())) {
                if (value.equals(ping.get(key))) {
                    return ping;
                }
            }
        }
        return null;
    }
}
