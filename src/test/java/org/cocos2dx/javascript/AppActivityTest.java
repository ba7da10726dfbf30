/*
 * Starts the app once and checks the first-start sequence. A PrivacyPolicyDialog shows and the
 * SDK's channel initialisation is logged. Within 6 s the engine's nativeGotoLaunchScene call
 * follows, then HTProtect initialisation with the manifest's app ID and game key, and
 * AppActivity.yiDunInitSuccess ends set.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.valnonor.sdk.ui.PrivacyPolicyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void firstStartShowsPrivacyThenLaunchSceneAndInitialisesHtProtect() {
        TestApp.start();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyPolicyDialog);
        assertTrue(dialog.isShowing());
        assertTrue(TestApp.logged("SDK initialized with channel: 10001"));

        assertTrue(TestApp.await("nativeGotoLaunchScene", 6000));
        assertTrue(TestApp.logged("init appId=YOUR_HTPROTECT_APP_ID"));
        assertTrue(TestApp.logged("game_key is set : true"));
        assertTrue(AppActivity.yiDunInitSuccess);
    }
}
