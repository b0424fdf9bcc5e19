/*
 * Checks the domain mapping repository against the app's bundled Room database. The suspend
 * queries are run with runBlocking on a separate thread through Wait.offMain, because Room refuses
 * queries on the main thread. The callback query is instead awaited with Wait.until, which keeps
 * the main looper running until the callback fires. A package gets domains only when its
 * certificate hash matches the one listed for it.
 */
package com.evtevo.autofill.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evtevo.autofill.autofillservice.PackageVerifier;
import com.evtevo.autofill.data.datarepos.DomainMappingRepo;
import com.evtevo.autofill.data.datarepos.DomainMappingRepoKt;
import com.evtevo.autofill.room.PWMRoomDatabase;
import com.evtevo.autofill.testing.Wait;
import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.autofillservice.AutofillTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The Room database loaded from raw/domain_db and raw/shared_login_domain_db. */
@RunWith(AppRunner.class)
public class DomainMappingRepoTest extends AutofillTestBase {

    @Before
    public void start() {
        // Starts the app from the base class; the database below is opened from that app.
        startApp();
    }

    private DomainMappingRepo repo() {
        return new DomainMappingRepo(PWMRoomDatabase.Companion.getDatabase(app).domainMappingDao());
    }

    @Test
    public void packageSignedAsListedMapsToItsDomainsThenRelatedOnes() throws Exception {
        // Uses the hash of the package as installed in the test, so it matches the listing.
        String hash = PackageVerifier.INSTANCE.getCertificateHash(app, "com.twitter.android");
        // getDomains turns the mappings into a plain list. The assertion fixes the order: the
        // package's own domains come first, then the related one.
        List<String> domains = Wait.offMain(() -> DomainMappingRepoKt.getDomains(
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, continuation) -> repo().getMappingDomains("com.twitter.android", hash, continuation))));

        assertEquals(Arrays.asList("twitter.com", "mobile.twitter.com", "x.com"), domains);
    }

    @Test
    public void domainGivesTheOtherDomainsOfItsSharedLogin() throws Exception {
        // A single domain is expanded to every domain of the shared login it belongs to, itself
        // included.
        List<String> domains = Wait.offMain(() -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> repo().getSubDomains("youtube.com", continuation)));

        assertEquals(Arrays.asList("google.com", "youtube.com", "gmail.com"), domains);
    }

    @Test
    public void packageListedWithAnotherSignatureGetsNoDomain() {
        // One-element arrays let the callback hand its values back to the test thread.
        List<?>[] answer = new List<?>[1];
        boolean[] answered = new boolean[1];
        repo().findDomainMappingsInLocalDb("com.twitter.android", "00:11", (domains, fromDb) -> {
            answer[0] = domains;
            answered[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        // Polls until the callback has run, draining the main looper in case it is delivered
        // there. A null answer means the mismatched hash matched no mapping.
        Wait.until(() -> answered[0]);

        assertNull(answer[0]);
    }
}
