/*
 * Builds vault objects (profiles, notes, identities and addresses) from a pair of keys and checks
 * that encrypted fields decrypt back as set. It also checks that copies made with addObject keep
 * every field. key(1) and key(2) form the matching pair throughout, and key(3) serves as a wrong
 * first key. Some fields decrypt with the first key alone, and others need both keys.
 */
package com.lanretro.vault.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.vault.exception.VaultException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The vault's objects (the Java twin of the native library): what a builder encrypts reads back, a copy that fails says so. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VaultObjectsTest {
    /**
     * Returns 32 bytes all set to the fill value, so key(1) is 32 bytes of 0x01. Each distinct
     * fill gives a distinct key.
     */
    private static SecureBinary key(int fill) {
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) fill);
        return new SecureBinary(key);
    }

    @Test
    public void profileFlagsReadBackAsBuilt() throws Exception {
        // Both flags are read back with the first key only. The builder method is spelled
        // seAutoFillSitesWithThreats.
        Profile profile = new Profile.ProfileBuilder(key(1), key(2)).seAutoFillSitesWithThreats(true).setSyncFavorites(false).build();
        assertEquals(Boolean.TRUE, profile.decryptAutoFillSitesWithThreats(key(1)));
        assertEquals(Boolean.FALSE, profile.decryptSyncFavorites(key(1)));
    }

    @Test
    public void aNoteCopiedWithTheWrongKeyFailsWithAVaultException() throws Exception {
        Note note = new Note.NoteBuilder(key(1), key(2)).setTitle(new SecureString("Door")).setSecure(true).build();
        // A copy made with the same pair of keys reads back the original title.
        assertEquals("Door", note.addObject(key(1), key(2)).decryptTitle(key(1), key(2)).toString());
        // A copy made with a different first key throws a VaultException instead of yielding
        // unreadable data.
        assertThrows(VaultException.class, () -> note.addObject(key(3), key(2)));
    }

    @Test
    public void anIdentityCopyKeepsItsCardNameGenderSecureFlagSecondLastNameFaxAndHomePage() throws Exception {
        // The object is built and then copied in one chain, so every check below reads the copy,
        // never the built original.
        Identity identity = new Identity.IdentityBuilder(key(1), key(2)).setCardNickName(new SecureString("Home")).setCountryRegion(new SecureString("US"))
                .setAddressGUID(new SecureString("{1}")).setGender(true).setSecure(true).setLastname2(new SecureString("Ruiz"))
                .setPhoneFax(new SecureString("555 0100")).setHomePage(new SecureString("example.org")).build().addObject(key(1), key(2));
        // The card name, gender and secure flag need only the first key. The second last name, fax
        // and home page need both keys.
        assertEquals("Home", identity.decryptCardName(key(1)).toString());
        assertEquals(Boolean.TRUE, identity.decryptGender(key(1)));
        assertEquals(Boolean.TRUE, identity.decryptSecure(key(1)));
        assertEquals("Ruiz", identity.decryptLastName2(key(1), key(2)).toString());
        assertEquals("555 0100", identity.decryptPhoneFax(key(1), key(2)).toString());
        assertEquals("example.org", identity.decryptHomePage(key(1), key(2)).toString());
    }

    @Test
    public void anAddressCopyKeepsEveryField() throws Exception {
        Address address = new Address.AddressBuilder(key(1), key(2)).setAddress3(new SecureString("Flat 2")).setAddrDistrict(new SecureString("Soho"))
                .setAddrBuilding(new SecureString("Tower")).setFavirote(true).build();
        // The name, secure flag and country are changed after build, so the copy must carry
        // changes made after building too.
        address.encryptAddressName(key(1), new SecureString("Home"));
        address.encryptSecure(key(1), true);
        address.setCountryRegion("GB");
        Address copy = address.addObject(key(1), key(2));
        // The value set through setAddress3 is read back through decryptStreet3.
        assertEquals("Flat 2", copy.decryptStreet3(key(1), key(2)).toString());
        assertEquals("Soho", copy.decryptAddrDistrict(key(1), key(2)).toString());
        assertEquals("Tower", copy.decryptAddrBuilding(key(1), key(2)).toString());
        assertEquals("Home", copy.decryptAddressName(key(1)).toString());
        assertEquals(Boolean.TRUE, copy.decryptSecure(key(1)));
        assertEquals("GB", copy.getCountryRegion());
        // The favorite flag set by the builder's setFavirote reads back through a plain getter,
        // with no key.
        assertEquals(Boolean.TRUE, copy.getFavorite());
    }
}
