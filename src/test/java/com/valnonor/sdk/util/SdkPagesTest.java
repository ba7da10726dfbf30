/*
 * Opens each of the SDK's web pages from a started AppActivity and checks what each page shows,
 * then starts the SDK service. The pages are opened through the six numbered tags of
 * DeviceUtils.startWebActivity and through the operation types of OperationUtils.executeOperation.
 * checkPage takes the next started activity off Robolectric's queue, so each call must follow
 * exactly one start, in the same order. The service is built from its captured intent and runs one
 * start command; the test then waits for the service's log line and its user/fcm request at
 * StandInServer.
 */
package com.valnonor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ui.WebActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testsupport.TestApp;

/** The SDK's web pages (WebActivity) and its service, opened from a started AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class SdkPagesTest {

    @Test
    public void pagesOpenWebActivityWithTitleAndUrlAndTheServiceReportsFcm() {
        AppActivity app = TestApp.start().get();
        // Row tag - 1 holds the title and URL expected for tag, so tag 1 reads row 0.
        String[][] tagged = {{"豌豆荚", "https://www.wandoujia.com/"}, {"百度", "https://www.baidu.com/"},
                {"腾讯", "https://www.qq.com/"}, {"淘宝", "https://www.taobao.com/"},
                {"天猫", "https://www.tmall.com/"}, {"京东", "https://www.jd.com/"}};
        for (int tag = 1; tag <= 6; tag++) {
            DeviceUtils.startWebActivity(app, tag);
            checkPage(app, tagged[tag - 1][0], tagged[tag - 1][1]);
        }
        // types and operated are parallel arrays, so index i pairs an operation type with its
        // page: type 6 sits at index 2, for example, and expects the Gifts page.
        int[] types = {1, 2, 6, 7, 10};
        String[][] operated = {{"User Agreement", UConstants.URL_AGREEMENT}, {"Privacy Policy", UConstants.URL_POLICY},
                {"Gifts", UConstants.URL_GIFT}, {"Notice", UConstants.URL_ANNOUNCEMENT},
                {"Trade Details", UConstants.URL_TRADE_DETAIL}};
        for (int i = 0; i < types.length; i++) {
            OperationUtils.executeOperation(app, types[i]);
            checkPage(app, operated[i][0], operated[i][1]);
        }
        // Types 3 and 0 must start no activity. The assertNull below only holds because checkPage
        // has already taken every earlier start off the queue.
        OperationUtils.executeOperation(app, 3);
        OperationUtils.executeOperation(app, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        DeviceUtils.startSDKService(app);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ValnonorSDKAppService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ValnonorSDKAppService.class, service).create().startCommand(0, 1);
        // No user is logged in here, so the report carries an empty username, which the body
        // prefix check below relies on.
        assertTrue(TestApp.await("防沉迷上报: 0 Not logged in", 5000));
        StandInServer.Received fcm = StandInServer.last("user/fcm");
        assertNotNull(fcm);
        assertTrue(fcm.body, fcm.body.startsWith("username=&gid=1"));
    }

    /**
     * Asserts that the oldest unconsumed start targets WebActivity, then creates that activity
     * from the intent to read its title text and the URL its WebView last loaded.
     */
    private static void checkPage(AppActivity app, String title, String url) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) page.findViewById("tv_title")).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById("web")).getLastLoadedUrl());
    }
}
