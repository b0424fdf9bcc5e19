/*
 * These tests drive the vault bridge the way the JavaScript side does. Each test signs a new
 * account in on local servers through JsSide. It then builds bridge messages as JSON strings with
 * the vault, add, address, note and login helpers, sends them, and reads the answer, the error or
 * the events they cause. Tests that wait for events, clipboard clearing or push handling call
 * startHost first. The sync test also acts as a second device, writing to the data store over HTTP
 * and handing an FCM message to the app's messaging service.
 */
package com.lanretro.mobile.idsafe.wrapper;

import com.evtevo.autofill.testing.Wait;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lanretro.localserver.LocalServers;
import com.lanretro.mobile.idsafe.AppRunner;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.os.SystemClock;

import com.lanretro.mobile.idsafe.util.ClearClipBoardReceiver;

import com.google.firebase.messaging.RemoteMessage;
import com.lanretro.mobile.idsafe.fcm.AppFirebaseMessagingService;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;
import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.util.VaultObjectsUtil;
import com.lanretro.vault.VaultClient;
import com.lanretro.vault.VaultClientFactory;
import com.lanretro.vault.data.CreditCard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VaultWrapperTest {
    /**
     * Used both as the eventType of every vault message and as the key under which vault events
     * carry their value.
     */
    static final String VAULT = "bec845ff-60d9-4508-8abc-af74ffbb3198";

    @Test
    public void accountAnswersAndLockedVaultRefusesItems() throws Exception {
        LocalServers servers = JsSide.signIn("vault.wrapper@example.com", "signin-secret");
        JsSide js = new JsSide();

        // This event's answer is a map whose email is the signed-in address.
        ReadableMap account = (ReadableMap) js.ask("eventType", VAULT, "vaultEventType", "d3183f87-1922-4bb8-a04c-148c11c5bd0f")[0];
        assertEquals("vault.wrapper@example.com", account.getString("email"));
        assertTrue(js.ask("eventType", VAULT, "vaultEventType", "0165111c-2249-4f54-a950-0fa504aa8e2a")[0] instanceof String);
        // The answer to getOID is the account id that the local account service holds, as a
        // string.
        assertArrayEquals(new Object[] {String.valueOf(servers.accounts().find("vault.wrapper@example.com").id)},
                js.ask("eventType", VAULT, "vaultEventType", "getOID"));
        // A vault that was never unlocked refuses to list its items with this error string.
        assertArrayEquals(new Object[] {"error: Vault is not AUTHETICATED"},
                js.ask("eventType", VAULT, "vaultEventType", "getAllVaultItems"));
        assertArrayEquals(new Object[] {"error: vaulteventNotFound"}, js.ask("eventType", VAULT, "vaultEventType", "noSuchEvent"));
    }

    @Test
    public void unlocksWithPasswordRefusesWrongOneAddsAndListsItems() throws Exception {
        JsSide.signIn("vault.items@example.com", "signin-secret");
        JsSide js = new JsSide();
        js.createVault("Vault-pw-55!");
        // Closing the new vault means the password messages below really have to unlock it.
        com.lanretro.vault.VaultManager.Companion.getInstance().closeVault();

        // the unlock screen's own message form: unlockEvent with unlockEventType, no vaultEventType
        WritableMap wrong = JsSide.map("eventType", "unlockEvent", "unlockEventType", "unlockWithPassword");
        wrong.putMap("data", JsSide.map("password", "not-the-password"));
        // A wrong password gets an error answer instead of false.
        assertArrayEquals(new Object[] {"error: InvalidVaultPassword"}, js.ask(wrong));
        WritableMap right = JsSide.map("eventType", VAULT, "vaultEventType", "unlockWithPassword");
        right.putMap("data", JsSide.map("password", "Vault-pw-55!"));
        assertArrayEquals(new Object[] {true}, js.ask(right));

        // Every field of a login is given. The guid is null because the item is new, and each flag
        // is explicitly false.
        WritableMap login = JsSide.map("siteName", "Example", "loginURL", "https://example.com", "username", "ann",
                "password", "site-pw-1", "loginNotes", "", "favIcon", "");
        login.putNull("guid");
        for (String flag : new String[] {"secure", "favorite", "autofillEnabled", "autoSubmitEnabled"}) {
            login.putBoolean(flag, false);
        }
        WritableMap add = JsSide.map("eventType", VAULT, "vaultEventType", "eec66dc2-84b6-11ec-a8a3-0242ac120002", "itemType", "login");
        add.putMap("data", login);
        // The answer is the stored item, including the guid it was given.
        ReadableMap added = (ReadableMap) js.ask(add)[0];
        assertEquals("ann", added.getString("username"));

        ReadableMap all = (ReadableMap) js.ask("eventType", VAULT, "vaultEventType", "getAllVaultItems")[0];
        assertEquals(1, all.getArray("login").size());
        assertTrue(all.getArray("login").toString().contains(added.getString("guid")));
    }

    /**
     * The add event. The same event adds every kind of item, chosen by itemType.
     */
    static final String ADD = "eec66dc2-84b6-11ec-a8a3-0242ac120002";

    @Test
    public void itemsOfEachKindAreAddedCountedUpdatedFavouredAndDeleted() throws Exception {
        JsSide.signIn("vault.kinds@example.com", "signin-secret");
        JsSide js = new JsSide();
        js.createVault("Vault-pw-66!");

        String login = js.send(add(ADD, "login", login(null, "ann"))).map().getString("guid");
        String note = js.send(add(ADD, "note", note("Door"))).map().getString("guid");
        // Every address field is present, most as empty strings. Only the name and city have
        // values.
        StringBuilder address = new StringBuilder("{\"guid\":null,\"favorite\":false,\"secure\":false,\"cardName\":\"Home\",\"city\":\"Springfield\"");
        for (String key : ("region title dobDay dobMonth dobYear street street2 street3 apartment addressGuid state postal firstName "
                + "middleName lastName email gender phoneHome mobile phoneWork lastName2 firstNameAlphabet lastNameAlphabet "
                + "firstNameRoman lastNameRoman cityAlphabet streetAlphabet street2Alphabet district building").split(" ")) {
            address.append(",\"").append(key).append("\":\"\"");
        }
        js.send(add(ADD, "address", address + "}")).value();
        js.send(add(ADD, "creditCard", "{\"guid\":null,\"cardName\":\"Visa\",\"cardType\":\"visa\",\"cardNumber\":\"4111111111111111\","
                + "\"nameOnCard\":\"Ann Lee\",\"issueNumber\":\"\",\"expMonth\":\"12\",\"expYear\":\"2030\",\"cardComments\":\"\","
                + "\"cardCVV\":\"123\",\"cardPIN\":\"\",\"identityCard\":null,\"favorite\":false,\"secure\":false}")).value();
        // There is one count per kind, and the card is counted under "wallet".
        ReadableMap counts = js.send(vault("467edb8e-059c-4bff-b554-6e0969c2b8ff", "")).map();
        for (String kind : new String[] {"login", "note", "address", "wallet"}) {
            assertEquals(kind, 1, counts.getInt(kind));
        }

        // This event with an existing guid replaces the item, so the username becomes ann.lee.
        assertEquals(true, js.send(add("868a66ce-841a-11ec-a8a3-0242ac120002", "login", login(login, "ann.lee"))).value());
        String one = js.send(vault("e50e6440-8404-11ec-a8a3-0242ac120002", ",\"itemType\":\"login\",\"guid\":\"" + login + "\"")).map().toString();
        assertTrue(one, one.contains("ann.lee"));
        assertEquals(true, js.send(vault("3a698d27-b035-4350-a481-601a4d59c27a",
                ",\"data\":{\"itemType\":\"login\",\"guid\":\"" + login + "\",\"isFavorite\":true}")).value());
        ReadableArray favourites = (ReadableArray) js.send(vault("c9993c8d-88fe-475d-a517-8c6ad9661ed9", ",\"itemType\":\"favourites\"")).value();
        assertTrue(favourites.toString().contains(login));

        // Cleared so that the event awaited next can only come from the delete.
        js.events.clear();
        assertEquals("vault item deleted succesfully",
                js.send(vault("e60cbe02-f109-4664-8bcf-e80b3c9c9f44", ",\"itemType\":\"note\",\"data\":\"" + note + "\"")).value());
        // The change event carries itemType note and the value vaultItemChanged under the VAULT
        // key.
        assertEquals("vaultItemChanged", js.event("itemType", "note").getString(VAULT));
        assertEquals(0, ((ReadableArray) js.send(vault("c9993c8d-88fe-475d-a517-8c6ad9661ed9", ",\"itemType\":\"note\"")).value()).size());
    }

    @Test
    public void aCardBuiltWithItsPinAndNoOtherKeepsThatPin() throws Exception {
        JsSide.signIn("vault.card@example.com", "signin-secret");
        new JsSide().createVault("Vault-pw-88!");

        // Only the name, number and PIN are given, with the other arguments null, false or 0, so
        // the PIN survives encryption with no other data present.
        CreditCard card = VaultObjectsUtil.Companion.constructCreditCardObject(new SecureString("Visa"), null,
                new SecureString("4111111111111111"), null, null, null, null, null, null, new SecureString("4321"), null,
                false, false, null, null, 0L, 0L, null, null, "");
        VaultClient client = VaultClientFactory.getVaultClient(RuntimeEnvironment.getApplication(), null,
                VaultClientFactory.VaultClientType.ONLINE_VAULT);
        SecureBinary key = client.getKey();
        assertEquals("4321", card.decryptCardPIN(key, client.getObfuscationKey(key)).toString());
    }

    @Test
    public void anUpdatedAddressKeepsItsAddressRecord() throws Exception {
        JsSide.signIn("vault.address@example.com", "signin-secret");
        JsSide js = new JsSide();
        js.createVault("Vault-pw-77!");

        // The address is added with no guid and an empty addressGuid. Both values are then read
        // back from the stored item.
        js.send(add(ADD, "address", address(null, "", "Springfield"))).value();
        String guid = (String) ((java.util.Map<?, ?>) ((ReadableArray) js.send(vault("c9993c8d-88fe-475d-a517-8c6ad9661ed9",
                ",\"itemType\":\"address\"")).value()).toArrayList().get(0)).get("guid");
        String one = ",\"itemType\":\"address\",\"guid\":\"" + guid + "\"";
        String addressGuid = js.send(vault("e50e6440-8404-11ec-a8a3-0242ac120002", one)).map().getString("addressGuid");

        // The update passes the addressGuid it read back, and the record must keep that id while
        // the city changes.
        assertEquals(true, js.send(add("868a66ce-841a-11ec-a8a3-0242ac120002", "address", address(guid, addressGuid, "Shelbyville"))).value());
        ReadableMap updated = js.send(vault("e50e6440-8404-11ec-a8a3-0242ac120002", one)).map();
        assertEquals(addressGuid, updated.getString("addressGuid"));
        assertEquals("Shelbyville", updated.getString("city"));
    }

    @Test
    public void tagsAreAddedListedAndRemovedAndACopiedPasswordIsCleared() throws Exception {
        JsSide.signIn("vault.tags@example.com", "signin-secret");
        JsSide js = new JsSide();
        js.startHost();
        js.createVault("Vault-pw-44!");
        String login = js.send(add(ADD, "login", login(null, "ann"))).map().getString("guid");

        // adding and removing tags answer only on failure; the item's list and the tags follow as events
        String tags = ",\"itemGUID\":\"" + login + "\",\"itemType\":\"login\",\"tags\":[\"work\"]";
        js.events.clear();
        // A successful tag change sends no answer. It is then confirmed by a tags event and a
        // login list event.
        assertFalse(js.send(vault("addTagsToVaultItem", tags)).settled());
        js.event("itemType", "tags");
        js.event("itemType", "login");
        // getAllTags maps each tag to its item kinds, and each kind to guids.
        assertEquals(login, js.send(vault("getAllTags", "")).map().getMap("work").getArray("login").getString(0));
        js.events.clear();
        assertFalse(js.send(vault("removeTagsFromVaultItem", tags)).settled());
        js.event("itemType", "tags");
        assertFalse(js.send(vault("getAllTags", "")).map().hasKey("work"));

        // The clear time is set to 30 seconds before the copy, so the clearing alarm is scheduled
        // 30000 ms ahead.
        js.send("{\"eventType\":\"settingsEvent\",\"settingsEvent\":\"settingsSetClearClipboardTime\",\"clearClipboardTimeInSeconds\":30}").value();
        assertEquals("password copied successfully", js.send(vault("0f56d613-bbc2-49a7-bede-f7d47a929037", ",\"guid\":\"" + login + "\"")).value());
        android.app.Application app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The copied text is the fixed password that the login helper stores.
        assertEquals("site-pw-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowAlarmManager.ScheduledAlarm clear = null;
        // The alarm whose saved intent targets ClearClipBoardReceiver is the clearing alarm. If
        // several match, the last one wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (ClearClipBoardReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                clear = alarm;
            }
        }
        // The trigger time must be 30000 ms after now, within 1000 ms.
        assertEquals(30000, clear.triggerAtTime - SystemClock.elapsedRealtime(), 1000);
        // Firing the alarm's intent by hand and idling lets the receiver clear the clipboard.
        clear.operation.send();
        JsSide.idle();
        // Passes whether the clip was removed or replaced with empty text.
        assertFalse(clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText().length() > 0);
    }

    @Test
    public void recoveryKitIsMadeAndItsKeyUnlocksForANewPassword() throws Exception {
        JsSide.signIn("vault.recovery@example.com", "signin-secret");
        JsSide js = new JsSide();
        js.createVault("Vault-pw-22!");
        // The same info request is sent before and after the kit exists. Before, its value is
        // null.
        String info = vault("getVaultRecoveryInfo", ",\"forceDownload\":true");
        assertNull(js.send(info).value());

        assertEquals(true, js.send(vault("createVaultRecoveryKey", ",\"recoveryPassword\":\"recover-me-2\"")).value());
        ReadableMap kit = js.send(info).map();
        assertTrue(kit.getBoolean("recoverySetUp"));

        // the vault password is forgotten: the recovery key opens the vault, and a new password is set
        com.lanretro.vault.VaultManager.Companion.getInstance().closeVault();
        // A template whose %s takes the recovery password.
        String recover = vault("unlockVaultWithRecoveryKey", ",\"recoveryPassword\":\"%s\"");
        // a wrong key can't answer the kit's challenge (its decryption fails: the code answers UnknownError)
        assertArrayEquals(new Object[] {"UnknownError"}, js.send(String.format(recover, "not-the-key")).error);
        assertEquals(true, js.send(String.format(recover, "recover-me-2")).value());
        // The new password is set through the message built by VaultPasswordWrapperTest. Closing
        // the vault and unlocking with that password then proves it was stored.
        assertArrayEquals(new Object[] {true},
                js.ask(VaultPasswordWrapperTest.vaultPasswordMessage("changeVaultPasswordFromData", "Reset-pw-9!", true)));
        com.lanretro.vault.VaultManager.Companion.getInstance().closeVault();
        assertEquals(true, js.send(VaultPasswordWrapperTest.unlock("Reset-pw-9!")).value());
    }

    @Test
    public void anotherDevicesWritesArriveByRefreshAndByPushAndSignOutPurgesTheVault() throws Exception {
        LocalServers servers = JsSide.signIn("vault.sync@example.com", "signin-secret");
        JsSide js = new JsSide();
        js.startHost();
        js.createVault("Vault-pw-11!");
        String userId = String.valueOf(servers.accounts().find("vault.sync@example.com").id);
        // Each note is waited on until the app has uploaded it, so the deletes below find it in
        // the data store.
        String door = addNoteSent(js, servers, userId, "Door");
        String bike = addNoteSent(js, servers, userId, "Bike");

        // the user's other device, signed in on its own, deletes one note in the data store; a refresh drops just that one
        HttpURLConnection signIn = (HttpURLConnection) new URL(servers.getBaseUrl() + "/sso/sso/oidc1/tokens").openConnection();
        signIn.setDoOutput(true);
        signIn.getOutputStream().write("grant_type=password&username=vault.sync%40example.com&password=signin-secret".getBytes());
        String token = new JSONObject(new String(signIn.getInputStream().readAllBytes())).getString("access_token");
        deleteInDataStore(servers, userId, token, door);
        // A forced refresh with a 10-second timeout pulls the deletion. Only bike remains
        // afterwards.
        assertEquals(true, js.send(vault("forceRefreshVaultItems", ",\"timeout\":10")).value());
        awaitNotes(js, bike);

        // the next delete comes with the data store's push, which FCM hands to the app's messaging service on a thread of its own
        String lamp = addNoteSent(js, servers, userId, "Lamp");
        deleteInDataStore(servers, userId, token, bike);
        // The push names the user, channel 2 and the data store's current revision. Its payload is
        // an encoded message with origin "other-device".
        RemoteMessage push = new RemoteMessage.Builder("app@fcm.googleapis.com").addData("entity", userId).addData("channel", "2")
                .addData("revision", String.valueOf(servers.pushRevision(userId, 2))).addData("payload", Base64.getEncoder()
                        .encodeToString(DataStoreV2.DataStoreSpocPayloadV2.newBuilder().setOrigin("other-device").build().toByteArray()))
                .build();
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        Thread fcm = new Thread(() -> service.onMessageReceived(push));
        fcm.start();
        // The join waits at most 20 seconds. Completion is then judged by the notes that remain.
        fcm.join(20000);
        awaitNotes(js, lamp);

        // sign out locks, forgets the session and removes the vault's local copy
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), servers.accounts().find("vault.sync@example.com").guid + ".dat");
        assertTrue(local.exists());
        js.send(vault("signOut", "")).value();
        assertArrayEquals(new Object[] {"Vault is not AUTHETICATED"}, js.send(vault("getAllVaultItems", "")).error);
        // After sign-out the account answer still comes, but with an empty email.
        assertEquals("", js.send(vault("d3183f87-1922-4bb8-a04c-148c11c5bd0f", "")).map().getString("email"));
        assertFalse(local.exists());
    }

    /** Adds a note through the bridge and waits until the app has sent it to the data store (its revision rose). */
    private static String addNoteSent(JsSide js, LocalServers servers, String userId, String title) throws Exception {
        // Reads the channel 2 revision before the add, waits until it changes, and then checks
        // that it rose.
        int revision = servers.pushRevision(userId, 2);
        String guid = js.send(add(ADD, "note", note(title))).map().getString("guid");
        Wait.until(() -> servers.pushRevision(userId, 2) != revision);
        assertTrue(servers.pushRevision(userId, 2) > revision);
        return guid;
    }

    /** As the JavaScript does: reads the notes again at each vaultItemChanged event, until the one left is the kept one (else no event comes). */
    private static void awaitNotes(JsSide js, String kept) throws Exception {
        String notes = vault("c9993c8d-88fe-475d-a517-8c6ad9661ed9", ",\"itemType\":\"note\"");
        ReadableArray list;
        // Events are cleared before each read, so an event seen during the wait always follows the
        // read that failed. Each failed read waits for the next vaultItemChanged event.
        for (js.events.clear(); (list = (ReadableArray) js.send(notes).value()).size() != 1 || !list.toString().contains(kept); js.events.clear()) {
            js.event(VAULT, "vaultItemChanged");
        }
    }

    private static void deleteInDataStore(LocalServers servers, String userId, String token, String note) throws Exception {
        // A PUT to the user's data store, authorized by the token sent as the RegistrationToken
        // cookie.
        HttpURLConnection write = (HttpURLConnection) new URL(servers.getBaseUrl() + "/datastore/v2/" + userId).openConnection();
        write.setRequestMethod("PUT");
        write.setRequestProperty("Cookie", "RegistrationToken=" + token);
        write.setDoOutput(true);
        // The body is one node at the note's path with deleted set.
        DataStoreV2.NodeList.newBuilder().addNodes(DataStoreV2.Node.newBuilder().setPath("/11/IDSC/6/" + note).setDeleted(true))
                .build().writeTo(write.getOutputStream());
        // The data store must accept the write, and the app sees it only through refresh or push.
        assertEquals(200, write.getResponseCode());
    }

    /**
     * more is placed verbatim before the closing brace, so it must be empty or begin with a comma.
     */
    static String vault(String event, String more) {
        return "{\"eventType\":\"" + VAULT + "\",\"vaultEventType\":\"" + event + "\"" + more + "}";
    }

    /**
     * data is inserted as raw JSON, such as an object string from the helpers below or a quoted
     * guid.
     */
    static String add(String event, String type, String data) {
        return vault(event, ",\"itemType\":\"" + type + "\",\"data\":" + data);
    }

    /**
     * A null guid becomes JSON null, which marks a new address, while any other guid is quoted.
     */
    static String address(String guid, String addressGuid, String city) {
        StringBuilder address = new StringBuilder("{\"guid\":" + (guid == null ? "null" : "\"" + guid + "\"")
                + ",\"favorite\":false,\"secure\":false,\"cardName\":\"Home\",\"city\":\"" + city + "\",\"addressGuid\":\"" + addressGuid + "\"");
        for (String key : ("region title dobDay dobMonth dobYear street street2 street3 apartment state postal firstName "
                + "middleName lastName email gender phoneHome mobile phoneWork lastName2 firstNameAlphabet lastNameAlphabet "
                + "firstNameRoman lastNameRoman cityAlphabet streetAlphabet street2Alphabet district building").split(" ")) {
            address.append(",\"").append(key).append("\":\"\"");
        }
        return address + "}";
    }

    /**
     * Every note has the same fixed description, and only the title varies.
     */
    static String note(String title) {
        return "{\"guid\":null,\"title\":\"" + title + "\",\"description\":\"code 1234\",\"favorite\":false,\"secure\":false}";
    }

    /**
     * Every login stores the password "site-pw-1", which the clipboard test expects to find after
     * a copy.
     */
    static String login(String guid, String username) {
        return "{\"guid\":" + (guid == null ? "null" : "\"" + guid + "\"") + ",\"siteName\":\"Example\",\"loginURL\":\"https://example.com\","
                + "\"username\":\"" + username + "\",\"password\":\"site-pw-1\",\"loginNotes\":\"\",\"favIcon\":\"\",\"secure\":false,"
                + "\"favorite\":false,\"autofillEnabled\":false,\"autoSubmitEnabled\":false}";
    }
}

