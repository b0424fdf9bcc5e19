package com.lanretro.netutil.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanretro.localserver.DnsAnswerer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The DNS resolver asks a local answerer on 127.0.0.1 (never the public servers it names). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResolverTest {
    private DnsAnswerer answerer;
    private Resolver resolver;

    @Before
    public void setUp() throws Exception {
        answerer = new DnsAnswerer(0);
        answerer.add("vault.example", "10.1.2.3");
        resolver = new Resolver(Collections.singletonList("127.0.0.1"));
        // The resolver is given the answerer's port from getPort rather than a fixed port.
        resolver.setDnsPort(answerer.getPort());
        resolver.setTimeoutMs(2000);
    }

    @After
    public void tearDown() {
        answerer.close();
    }

    @Test
    public void resolvesANameFromAUrlAndLeavesAddressesAlone() {
        Resource result = resolver.lookup("https://vault.example/login");
        assertEquals(1, result.getAnswers().size());
        assertEquals("10.1.2.3", result.getAnswers().get(0).getData());

        // An address literal is not sent as a query: the result names it as the question and
        // carries no answers.
        Resource literal = resolver.lookup("192.168.0.9");
        assertEquals("192.168.0.9", literal.question.name);
        assertNull(literal.getAnswers());
    }

    @Test
    public void unknownNameGivesNoAnswer() {
        Resource result = resolver.lookup("nowhere.example");
        // Any empty outcome passes: no result, null answers or an empty answer list.
        assertTrue(result == null || result.getAnswers() == null || result.getAnswers().isEmpty());
    }
}
