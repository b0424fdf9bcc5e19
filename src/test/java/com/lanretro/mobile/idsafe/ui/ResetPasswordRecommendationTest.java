/*
 * This test opens the learn-more screen through the host's slider event, taps the details link and
 * reads the URL loaded by the web view of the fragment tagged ResetPasswordRecommendationKB.
 */
package com.lanretro.mobile.idsafe.ui;

import static com.lanretro.mobile.idsafe.StartBehindEulaTest.agreeToEula;
import static com.lanretro.mobile.idsafe.StartBehindEulaTest.startFromLauncher;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.lanretro.mobile.idsafe.AppRunner;
import com.lanretro.mobile.idsafe.LocaleUtil;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ui.phone.HostActivity;
import com.lanretro.mobile.idsafe.wrapper.JsSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The reset password recommendation's screens on the host: the learn-more screen's details link opens the knowledge
 * base page in the app's web view.
 */
@RunWith(AppRunner.class)
public class ResetPasswordRecommendationTest {

    @Test
    public void detailsLinkOpensTheKnowledgeBasePage() throws Exception {
        JsSide.online();
        HostActivity host = (HostActivity) startFromLauncher(RuntimeEnvironment.getApplication());
        // The EULA must be accepted first; the helper reports "success" when that happened.
        assertEquals("success", agreeToEula());

        // The event carries no data. The screen change is posted, so the looper is idled before
        // the link is looked up.
        host.onEvent(SliderbarManager.SliderPanelEventListener.RESET_PASSWORD_RECOMMENDATION_LEARN_MORE, null);
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.reset_recommendation_learn_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment kb = host.getSupportFragmentManager().findFragmentByTag("ResetPasswordRecommendationKB");
        WebView page = kb.requireView().findViewById(R.id.custom_webview);
        // The URL must be the one LocaleUtil builds for the current locale.
        assertEquals(LocaleUtil.getResetPasswordRecommendationLearnMoreURL(), shadowOf(page).getLastLoadedUrl());
    }
}
