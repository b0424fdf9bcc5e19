package com.lanretro.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanretro.vault.VaultTestSupport.s;

import com.google.firebase.messaging.RemoteMessage;
import com.lanretro.VaultSDK;
import com.lanretro.idsc.IdscClient;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;
import com.pritario.firebase.fcm.FCMServiceManager;
import com.pritario.firebase.spoc.SpocManager;
import com.lanretro.idsc.IdscClientFactory;
import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.idsc.exception.AccountNotExistException;
import com.lanretro.idsc.exception.PINInCorrectException;
import com.lanretro.helper.VaultsLoader.VaultDataType;
import com.lanretro.localserver.LocalServers;
import com.lanretro.vault.data.VaultDataObject;
import com.lanretro.vault.data.VaultRecoveryKit;
import com.lanretro.vault.exception.InvalidVaultPasswordException;

import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import android.content.Context;
import android.net.ConnectivityManager;
import org.robolectric.annotation.Config;

/** The vault's jobs through VaultManager as the app calls it, against the local servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VaultManagerTest {
    private LocalServers servers;

    @Before
    public void setUp() throws Exception {
        servers = VaultTestSupport.servers();
    }

    @After
    public void lockVault() {
        // stops the vault's background sync, which would otherwise run on into the next test
        VaultManager.Companion.getInstance().closeVault();
    }

    private static String newEmail(String name) {
        return name + System.nanoTime() + "@example.com";
    }

    @Test
    public void createsVaultForSignedInUserOnce() throws Exception {
        VaultTestSupport.SignedIn user = VaultTestSupport.signIn(servers, newEmail("vera"), "sign-in-pw");
        VaultManager vault = VaultTestSupport.startVault(user);
        SecureString password = new SecureString("Vault-pw-1");

        Result<Boolean> created = VaultTestSupport.await(c -> vault.createVault(password, "first pet", c));
        assertNull(created.getException());
        assertTrue(created.getResult());
        // the vault is on the server now: a second create writes nothing
        Result<Boolean> again = VaultTestSupport.await(c -> vault.createVault(password, "first pet", c));
        assertEquals(Boolean.FALSE, again.getResult());
    }

    @Test
    public void unlocksWithPasswordRefusesWrongOneAndUnlocksAgainAfterClose() throws Exception {
        VaultTestSupport.SignedIn user = VaultTestSupport.signIn(servers, newEmail("uma"), "sign-in-pw");
        VaultManager vault = VaultTestSupport.startVault(user);
        SecureString password = new SecureString("Vault-pw-2");
        VaultTestSupport.await(c -> vault.createVault(password, "hint", c));
        assertTrue(vault.extendSession());

        Result<Boolean> wrong = VaultTestSupport.await(c -> vault.openVaultUsingPassword("not-it", c));
        assertTrue(wrong.getException() instanceof InvalidVaultPasswordException);
        assertFalse(vault.isVaultOpen());

        Result<Boolean> right = VaultTestSupport.await(c -> vault.openVaultUsingPassword("Vault-pw-2", c));
        assertNull(right.getException());
        assertTrue(right.getResult());
        assertTrue(vault.isVaultOpen());

        vault.closeVault();
        assertFalse(vault.isVaultOpen());
        Result<Boolean> again = VaultTestSupport.await(c -> vault.openVaultUsingPassword("Vault-pw-2", c));
        assertTrue(again.getResult());
    }

    @Test
    public void keepsItemsOfEveryKindAndTagsThem() throws Exception {
        VaultTestSupport.SignedIn user = VaultTestSupport.signIn(servers, newEmail("ivy"), "sign-in-pw");
        VaultTestSupport.openNewVault(user, "Vault-pw-4").closeVault();
        // on a device without network the vault opens from its local copy and keeps the changes
        // to itself: no background sync runs alongside the item calls
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VaultManager vault = VaultManager.Companion.getInstance();
        assertTrue(VaultTestSupport.<Result<Boolean>>await(c -> vault.openVaultUsingPassword("Vault-pw-4", c)).getResult());
        String login = vault.addLoginWithResponse(s("Mail"), s("https://mail.example.com"), s("ivy"), s("pw-1"),
                false, true, false, false, null, s("work mail")).getId();
        String note = vault.addNoteWithResponse(s("Door"), s("code 1234"), false, false).getId();
        String card = vault.addCreditCardWithResponse(s("Visa"), s("visa"), s("4111111111111111"), s("Ivy Lee"),
                s("123"), s("12"), s("2030"), null, s("123"), s("0000"), null, false, false).getId();
        String bank = vault.addBankAccountWithResponse(s("12345678"), s("First Bank"), s("Pay"), s("Ivy Lee"),
                s("021000021"), null, null, false, false).getId();
        String identity = vault.addIdentityWithResponse(s("Home"), s("US"), null, s("Ivy"), null, s("Lee"), null, null,
                null, null, null, null, null, null, null, false, s("ivy@example.com"), null, null, null, null,
                s("1 Main St"), null, null, null, s("Springfield"), s("IL"), s("62701"), null, null, null, false,
                null, null).getId();
        assertEquals(5, vault.getLoginCount() + vault.getNoteCount() + vault.getCreditCardCount()
                + vault.getBankAccountCount() + vault.getIdentityCount());
        assertEquals("Mail", vault.getAllVaultItems().getLogins().get(0).getLabel());
        assertEquals("First Bank", ((VaultDataObject.BankAccount) vault.getVaultDataObjectById(VaultDataType.WALLET_BANK, bank)).getBankName());
        assertEquals("Ivy", vault.getAllVaultItems().getIdentity().get(0).getFirstName());

        // edit and favourite
        assertTrue(vault.updateLogin(login, s("Webmail"), s("https://mail.example.com"), s("ivy"), s("pw-2"),
                true, true, false, false, null, s("work mail")));
        assertTrue(vault.updateNote(note, s("Door"), s("code 4321"), true, false));
        vault.forceRefresh(); // an update reloads the lists in the background; the app's refresh does it now
        VaultDataObject.Login edited = (VaultDataObject.Login) vault.getVaultDataObjectById(VaultDataType.LOGINS, login);
        assertEquals("Webmail", edited.getLabel());
        assertTrue(edited.isFavorite());
        assertEquals(2, vault.getFavoriteCount());
        assertEquals("code 4321", vault.getVaultItemByGuid(VaultDataType.NOTES, note).get("description"));

        // tags: add one to the login, find the login by it, take it off again
        assertTrue(vault.getIdscManager().addTagWithItem(s("work"), login, VaultDataType.LOGINS));
        String tag = vault.getIdscManager().getTagGuidByName("work");
        assertEquals(java.util.Collections.singleton("work"), vault.getTagNamesForVaultItem(login));
        assertEquals(1, vault.searchTags("wor").getResult().size());
        assertTrue(vault.deleteTagItem(tag, login));
        vault.forceRefresh();
        assertNull(vault.getTagNamesForVaultItem(login)); // an item with no tag has no entry

        String address = vault.getVaultDataByGuid(identity, 16, VaultDataType.ADDRESSES);
        assertTrue(vault.deleteLogin(login) && vault.deleteNote(note) && vault.deleteCreditCard(card)
                && vault.deleteBankAccount(bank) && vault.deleteIdentity(address, identity));
        vault.forceRefresh();
        assertEquals(0, vault.getLoginCount() + vault.getNoteCount() + vault.getCreditCardCount()
                + vault.getBankAccountCount() + vault.getIdentityCount());
        assertNull(vault.getVaultDataObjectById(VaultDataType.LOGINS, login));
    }

    @Test
    public void pinOpensTheVaultUntilDeleted() throws Exception {
        VaultManager vault = VaultTestSupport.openNewVault(
                VaultTestSupport.signIn(servers, newEmail("pia"), "sign-in-pw"), "Vault-pw-3");
        assertTrue(vault.createPin(s("2468")));
        vault.closeVault();

        Result<Boolean> wrong = VaultTestSupport.await(c -> vault.openVaultUsingPin("1111", c));
        assertTrue(wrong.getException() instanceof PINInCorrectException);
        Result<Boolean> right = VaultTestSupport.await(c -> vault.openVaultUsingPin("2468", c));
        assertNull(right.getException());
        assertTrue(right.getResult() && vault.isVaultOpen());

        vault.deletePIN();
        vault.closeVault();
        Result<Boolean> afterDelete = VaultTestSupport.await(c -> vault.openVaultUsingPin("2468", c));
        assertTrue(afterDelete.getException() instanceof AccountNotExistException); // no PIN set up
        assertFalse(vault.isVaultOpen());
    }

    @Test
    public void itemsWrittenByOneClientReachTheOtherWhenThePushArrives() throws Exception {
        VaultTestSupport.SignedIn user = VaultTestSupport.signIn(servers, newEmail("sam"), "sign-in-pw");
        VaultManager second = VaultTestSupport.openNewVault(user, "Vault-pw-5");
        VaultTestSupport.Device secondDevice = VaultTestSupport.Device.current();
        VaultManager first = VaultTestSupport.openVault(user, "Vault-pw-5");
        assertTrue(first.addNote(s("Wifi"), s("pass 9"), false, false));
        VaultTestSupport.awaitUploaded(); // the vault's background sync sends it to the data store
        first.closeVault(); // its background sync stops here

        secondDevice.use();
        assertEquals(0, second.getNoteCount());
        // the app's start joins the vault to push; the data store's bump comes as FCM delivers it
        VaultSDK.INSTANCE.init();
        SpocManager.INSTANCE.init(IdscProperties.getSpocURL(), "test", java.util.Arrays.asList(2));
        String payload = Base64.getEncoder().encodeToString(DataStoreV2.DataStoreSpocPayloadV2.newBuilder()
                .setOrigin("first-device").build().toByteArray());
        java.util.Map<String, String> push = new java.util.HashMap<>();
        push.put("entity", String.valueOf(IdscPreference.getUserId()));
        push.put("channel", "2");
        push.put("revision", "9");
        push.put("payload", payload);
        try {
            FCMServiceManager.INSTANCE.onMessageReceived(new RemoteMessage.Builder("spoc").setData(push).build());
        } finally {
            VaultTestSupport.leavePush();
        }
        second.forceRefresh();
        assertEquals(1, second.getNoteCount());
        assertEquals("Wifi", second.getAllVaultItems().getNotes().get(0).getTitle());
    }

    @Test
    public void logoutPurgesTheLocalVaultData() throws Exception {
        VaultManager vault = VaultTestSupport.openNewVault(
                VaultTestSupport.signIn(servers, newEmail("lou"), "sign-in-pw"), "Vault-pw-8");
        vault.addNote(s("Bike"), s("lock 42"), false, false);
        java.io.File files = RuntimeEnvironment.getApplication().getFilesDir();
        String guid = IdscPreference.getNaGuid();
        assertTrue(vault.hasCache() && new java.io.File(files, guid + ".dat").exists());

        vault.logout("test", "user", null, true);
        assertFalse(vault.isVaultOpen() || vault.hasCache());
        assertTrue(vault.isLocalVaultEmpty());
        assertFalse(new java.io.File(files, guid + ".dat").exists());
    }

    @Test
    public void changedPasswordOpensTheSameItemsAndTheOldOneNoLonger() throws Exception {
        VaultManager vault = VaultTestSupport.openNewVault(
                VaultTestSupport.signIn(servers, newEmail("cam"), "sign-in-pw"), "Vault-pw-6");
        vault.addNote(s("Locker"), s("code 77"), false, false);
        resetPassword(vault, "New-pw-6");
        vault.closeVault();

        Result<Boolean> old = VaultTestSupport.await(c -> vault.openVaultUsingPassword("Vault-pw-6", c));
        assertTrue(old.getException() instanceof InvalidVaultPasswordException);
        Result<Boolean> changed = VaultTestSupport.await(c -> vault.openVaultUsingPassword("New-pw-6", c));
        assertTrue(changed.getResult());
        assertEquals("Locker", vault.getAllVaultItems().getNotes().get(0).getTitle());
    }

    @Test
    public void recoveryKitResetsALostPassword() throws Exception {
        VaultManager vault = VaultTestSupport.openNewVault(
                VaultTestSupport.signIn(servers, newEmail("rex"), "sign-in-pw"), "Vault-pw-7");
        vault.addNote(s("Safe"), s("combo 1-2-3"), false, false);
        assertTrue(vault.createVaultRecoveryKitV2("Pixel 9", s("recover-me-7")));
        VaultRecoveryKit kit = vault.getRecoveryKitV2(true);
        assertEquals("Pixel 9", kit.getSourceIdentifier());
        vault.closeVault();

        // the password is lost: the kit gives the keys back, and a new password is set with them
        assertTrue(vault.downloadRecoveryKit("recover-me-7"));
        resetPassword(vault, "New-pw-7");
        vault.closeVault();
        Result<Boolean> opened = VaultTestSupport.await(c -> vault.openVaultUsingPassword("New-pw-7", c));
        assertTrue(opened.getResult());
        assertEquals("Safe", vault.getAllVaultItems().getNotes().get(0).getTitle());
    }

    /** What the app's VaultPasswordHelper does: the keys of the open vault, then the reset. */
    private static void resetPassword(VaultManager vault, String newPassword) throws Exception {
        IdscClient client = IdscClientFactory.getIdscClient(RuntimeEnvironment.getApplication());
        SecureBinary key = client.getKey();
        assertTrue(vault.resetVaultPassword(s(newPassword), "new hint", new SecureString(key.access()),
                new SecureString(client.getObfuscationKey(key).access()), client.getChallengeDerivedKey().access()));
    }
}
