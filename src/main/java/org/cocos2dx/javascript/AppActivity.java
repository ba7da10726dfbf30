/*
 * Connects the Cocos2d-x JavaScript game to Android and to the login, payment, protection and
 * notification libraries it uses. It does this mostly through public static methods that the
 * engine calls, and these reach the running activity through mAppActivity, which onCreate sets.
 * onCreate shows the splash and schedules a timer that, after splash_delay, moves the engine to
 * its launch scene and starts the HTProtect setup. It then starts the ValnonorSDKManager login,
 * whose listeners hand the user to CHSDK and back through sdkListener into native code. Login and
 * payment pages run in full-screen WebViews added to the window's decor view and torn down on the
 * UI thread, while manifest meta-data and static fields supply the environment, channel, user,
 * zone and balance values the getters return.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.op.qicheng.util.ResourceManager;

import com.denachina.lcm.localnotification.LocalNotification;
import com.denachina.lcm.localnotification.LocalNotificationManager;
import com.game.loginsdk.CHSDK;
import com.game.loginsdk.CHSdkLoginDataCall;
import com.game.loginsdk.CHUserInfo;
import com.netease.htprotect.HTPCallback;
import com.netease.htprotect.HTProtect;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginCallback;
import com.valnonor.sdk.domain.OnInitListener;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPayListener;
import com.valnonor.sdk.domain.PayCallback;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEngineDataManager;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.fmod.FMOD;
import org.json.JSONException;
import org.json.JSONObject;

public class
AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    /**
     * Set to the running instance in onCreate, right after super.onCreate. Every static bridge
     * method reaches the activity, its views and its package through this field, so a call that
     * arrives earlier finds null. Only closeLoginWebView, closePayWebView, openLoginWebView,
     * openPayWebView and exitApp check for that.
     */
    public static AppActivity mAppActivity = null;

    /**
     * Fires once, splash_delay milliseconds after onCreate; its own task cancels it on the UI
     * thread.
     */
    private static Timer splashTimer;
    /**
     * Starts as "1" in onCreate and is replaced by the zoneId that setLExtraData receives for the
     * StartPlay, CreateRole and LevelUp save types.
     */
    public static String mZoneID;
    /**
     * Text form of the CHSDK uid, set in sdkListener.onLoginSuccess and passed to reportRole by
     * setLExtraData; it is null until the first login succeeds.
     */
    private static String mUserId;
    private ImageView mSplashIv;
    private ResourceManager resourceManager;
    private static String mAccessToken;
    private static boolean isInitFilterSDK = false;
    private static boolean isInitNeteaseSDK = false;
    /**
     * Becomes true only when the HTProtect init callback reports code 200; no code in this class
     * sets it back to false.
     */
    public static boolean yiDunInitSuccess = false;
    /**
     * Shared by CopyToClipKeyboard and GetFromClipKeyboard. The copy path stores the text to write
     * and the read path stores what it read, so a read of an empty clipboard returns whatever was
     * stored last.
     */
    private static String clipText;
    /**
     * Splash time in milliseconds; onCreate overwrites this 2000 with 3000 before scheduling the
     * timer.
     */
    private long splash_delay = 2000;
    /**
     * At most one of each WebView exists at a time; they are created, replaced and destroyed only
     * inside runnables posted to the UI thread.
     */
    private WebView mLoginWebView;
    private WebView mPayWebView;
    private String lastOnRemoteMessage;
    /**
     * True between onResume and onPause; it is set before super.onResume and cleared before
     * super.onPause.
     */
    private static boolean isAppResumed = false;

    //CHSDK的用户信息
    private static CHUserInfo chUserInfo;
    /**
     * The balance fields start at zero; getLTotalBalance, getLFreeBalance and getLPaidBalance
     * return the wallet ones as decimal strings.
     */
    private static int walletTotalBalance = 0;
    private static int walletFreeBalance = 0;
    private static int walletPaidBalance = 0;
    private static boolean mIsShowBalance = false;
    private static int userTotalBalance = 0;
    private static int userFreeBalance = 0;
    private static int userPaidBalance = 0;
    private static String mStoreType;
    //DMP event static and private vars
    private static Map<String,String> dmpEvent = new HashMap();
    static {
        // Runs once when the class is initialised, before onCreate and any native call. The two
        // libraries load in this order, and a missing one throws UnsatisfiedLinkError, so the
        // class cannot be initialised.
        System.loadLibrary("fmodL");
        System.loadLibrary("cocos2djs");
    }

    /**
     * Callable from any thread: the text is stored in clipText and the clipboard write is posted
     * to the UI thread, so the method returns before the clip is actually set.
     */
    public static void CopyToClipKeyboard(String copy_text)
    {
        clipText = copy_text;
        mAppActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ClipboardManager cbm = (ClipboardManager) mAppActivity.getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
                // The clip carries a null label; only the plain text is written.
                cbm.setPrimaryClip(ClipData.newPlainText(null, clipText));
            }
        });
    }
    // 获取粘贴板内容
    public static String GetFromClipKeyboard() {
        // The engine calls this off the UI thread: wait for the read so the clipboard's text is returned.
        final CountDownLatch read = new CountDownLatch(1);
        mAppActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ClipboardManager clipboard = (ClipboardManager) mAppActivity.getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
                // With no primary clip, clipText is left as it was, so the previously copied or
                // read text comes back, or null if neither has happened yet.
                if (clipboard.hasPrimaryClip()) {
                    // 检查剪切板是否有内容
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    // String.valueOf on a null item text gives the four-letter string "null", for
                    // example when the first item carries only a URI or an intent.
                    clipText = String.valueOf(item.getText());
                }
                // Counted down on both branches so the waiting caller is released whether or not a
                // clip was found.
                read.countDown();
            }
        });
        try {
            read.await();
        } catch (InterruptedException e) {
            // On interruption the interrupt flag is restored and the method returns without
            // waiting further. clipText is returned as it stands, possibly before the UI thread
            // has read the clipboard.
            Thread.currentThread().interrupt();
        }
       return clipText;
    }

    /**
     * Only sets the flag that getLIsShowBalance reads; no code in this class sets it back to
     * false.
     */
    private static void LIsShowBalance() {
        mIsShowBalance = true;
    }
    // ***接入 设置dmp任务相关**//
    public static void dmpEventStart() {
        // Begins a new event by dropping parameters left from an earlier one, so they do not carry
        // into the next dmpEventEnded.
        dmpEvent.clear();
    }
    /**
     * Builds an event object with the collected parameters under a_tar and an empty object under
     * a_rst. The id "client_splash_start" or "client_splash_finish" adds a splash_name entry, and
     * "client_movie_start" or "client_movie_play" adds a movie_name entry. Any other id, such as
     * "client_game_start" from onCreate, adds nothing. A JSONException is swallowed, and the
     * parameter map is not cleared here, so the next event sees the same keys unless dmpEventStart
     * runs first.
     */
    public static void dmpEventEnded(String eventId) {
        JSONObject event = new JSONObject();
        JSONObject tar = new JSONObject();
        JSONObject rst = new JSONObject();
        try{
            // 将之前收集到的参数装载在tar参数中
            Iterator iter = dmpEvent.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry<String,String> entry =(Map.Entry<String,String>)iter.next();
                // Copies entries in map iteration order; a collected key named splash_name or
                // movie_name is overwritten by the branch below when the event id matches.
                tar.put(entry.getKey(), entry.getValue());
            }
            if (eventId.equals("client_splash_start")) {
                tar.put("splash_name", "dena图标闪屏");
            }
            else if (eventId.equals("client_splash_finish")) {
                tar.put("splash_name", "dena图标闪屏");
            }
            if (eventId.equals("client_movie_start")) {
                tar.put("movie_name", "片头动画");
            }
            else if (eventId.equals("client_movie_play")) {
                tar.put("movie_name", "片头动画");
            }
            //当收集参数完毕，设置rst为结束任务返回参数
            event.put("a_tar", tar);
            event.put("a_rst", rst);
        } catch (JSONException e) {

        }
    }

    public static void dmpEventParam(String key, String value) {
        dmpEvent.put(key, value);
    }
    // ***设置dmp任务相关 ends**//

    public static boolean doDeleteDir(File dir) {
        // Deletes depth-first, removing children before their directory, because File.delete fails
        // on a non-empty directory. The first child that fails stops the walk and returns false,
        // leaving later siblings and the directory in place. A plain file goes straight to delete.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                boolean success = doDeleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * The success flag from doDeleteDir is dropped, so the caller cannot tell whether everything
     * was removed.
     */
    public static void deleteDir(String dir) {
        doDeleteDir(new File(dir));
    }

    /**
     * Any non-empty id opens the same screen, the system details page for this app's package. An
     * empty id does nothing, and a null id throws NullPointerException on length().
     */
    public static void gotoSettings(String id) {
        if (id.length() <= 0) return;

        //跳转系统设置
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mAppActivity.getPackageName(), null));
        mAppActivity.startActivity(intent);
    }

    public static boolean isSupportShare() {
        return false;
    }

    public static boolean isWXAppInstalled() {
        return false;
    }

    public static boolean openWXApp() {
        return false;
    }

    public static void weixinShareText(int scene, String text) {

    }

    public static void weixinShareImage(int scene, byte[] image) {

    }

    public static void weixinShareLink(int scene, String title, String description, String url, byte[] image) {
    }

    /**
     * Returns the manifest versionName, or an empty string when the package lookup fails; a
     * package declared without a versionName gives null.
     */
    public static String getAppVersion() {
        String version = "";
        try {
            version = mAppActivity.getPackageManager().getPackageInfo(mAppActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getAppBuild() {
        String version = "";
        try {
            // The int versionCode is concatenated with "" to give its decimal text; for example,
            // 42 becomes "42". A failed lookup returns "".
            version = mAppActivity.getPackageManager().getPackageInfo(mAppActivity.getPackageName(), 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Encodes the bitmap as PNG in memory; PNG is lossless, so the quality value of 100 does not
     * change the output. Recycling after compress is harmless because the pixels are already in
     * the stream, and closing a ByteArrayOutputStream has no effect.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the same value as isAppInResumedState but also logs each call.
     */
    public static boolean getAppResumedState() {
        Log.i(TAG, "getAppResumedState called, current state: " + isAppResumed);
        return isAppResumed;
    }

    /**
     * Leaves the filter gate closed, so filterShieldWordsForFilterSDK and
     * setGameUserIdForFilterSDK return at once while isInitFilterSDK is false.
     */
    public static void initFilterSDK() {
        isInitFilterSDK = false;
    }

    public static void filterShieldWordsForFilterSDK(String words) {
        if (!isInitFilterSDK) {
            return;
        }


    }

    /**
     * Runs HTProtect.init at most once per process: the flag is set just before the call, so a
     * second call returns early even if the callback never reports success. A missing app id or
     * game key in the manifest returns before the flag is set, so a later call tries again. The
     * caller shown here is the splash task in onCreate.
     */
    public static void initNeteaseSDK() {
        if (isInitNeteaseSDK) {
            return;
        }
        String appId = getNeteaseSDKAppId();
        if (appId.length() <= 0) {
            return;
        }
        String gameKey = getNeteaseSDKGameKey();
        if (gameKey.length() <= 0){
            return;
        }
        HTPCallback callback = new HTPCallback() {
            @Override
            public void onReceive(int code, String message) {
                // Only code 200 sets yiDunInitSuccess; any other code is just logged and leaves it
                // as it was.
                Log.d("Test", "code is:" + code + " String is:" + message);
                // 200 表示初始化成功
                if (code == 200) {
                    yiDunInitSuccess = true;
                }
            }
        };
        isInitNeteaseSDK = true;
        HTProtect.init(mAppActivity, appId, gameKey, 1, callback);
    }

    /**
     * Can be called from any thread, and when no login page is open. The teardown is posted to the
     * UI thread, where a null mLoginWebView means there is nothing to do.
     */
    public static void closeLoginWebView() {
        AppActivity activity = mAppActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mAppActivity.mLoginWebView != null) {
                    mAppActivity.mLoginWebView.stopLoading();
                    // The clients are replaced first, so navigation during teardown no longer
                    // reaches the custom handlers. The view leaves its parent before destroy, and
                    // the field is cleared so the next open builds a fresh WebView.
                    mAppActivity.mLoginWebView.setWebViewClient(null);
                    mAppActivity.mLoginWebView.setWebChromeClient(null);
                    final ViewGroup parent = (ViewGroup) mAppActivity.mLoginWebView.getParent();
                    if (parent != null) {
                        parent.removeView(mAppActivity.mLoginWebView);
                    }
                    mAppActivity.mLoginWebView.destroy();
                    mAppActivity.mLoginWebView = null;
                }
            }
        });
    }

    /**
     * Same teardown as closeLoginWebView but for the payment page; a call with no activity is
     * logged and ignored.
     */
    public static void closePayWebView() {
        AppActivity activity = mAppActivity;
        if (activity == null) {
            Log.e(TAG, "closePayWebView: Activity is null");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mAppActivity.mPayWebView != null) {
                    mAppActivity.mPayWebView.stopLoading();
                    mAppActivity.mPayWebView.setWebViewClient(null);
                    mAppActivity.mPayWebView.setWebChromeClient(null);
                    final ViewGroup parent = (ViewGroup) mAppActivity.mPayWebView.getParent();
                    if (parent != null) {
                        parent.removeView(mAppActivity.mPayWebView);
                    }
                    mAppActivity.mPayWebView.destroy();
                    mAppActivity.mPayWebView = null;
                }
            }
        });
    }

    /**
     * Posts to the UI thread, where any existing login page is removed and destroyed. A new
     * full-screen WebView with JavaScript and DOM storage is then added on top of the decor view
     * and loads url. Two quick calls leave only the second page attached.
     */
    public static void openLoginWebView(final String url) {
        if (mAppActivity == null) {
            Log.e(TAG, "openLoginWebView: Activity is null");
            return;
        }
        Log.d(TAG, "openLoginWebView: " + url);
        mAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                // 清理旧的WebView
                if (mAppActivity.mLoginWebView != null) {
                    // The old page is detached and destroyed without first detaching its clients,
                    // unlike in closeLoginWebView.
                    final ViewGroup parent = (ViewGroup) mAppActivity.mLoginWebView.getParent();
                    if (parent != null) {
                        parent.removeView(mAppActivity.mLoginWebView);
                    }
                    mAppActivity.mLoginWebView.destroy();
                    mAppActivity.mLoginWebView = null;
                }
                
                // 创建新的WebView
                mAppActivity.mLoginWebView = new WebView(mAppActivity);
                
                // 设置WebView全屏
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                );
                mAppActivity.mLoginWebView.setLayoutParams(params);
                
                // 设置WebView属性
                mAppActivity.mLoginWebView.getSettings().setJavaScriptEnabled(true);
                mAppActivity.mLoginWebView.getSettings().setDomStorageEnabled(true);
                mAppActivity.mLoginWebView.getSettings().setAllowFileAccess(true);
                mAppActivity.mLoginWebView.getSettings().setAllowContentAccess(true);
                // file协议页面不可跨源访问其他文件或网络内容
                mAppActivity.mLoginWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                mAppActivity.mLoginWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                
                // 设置WebViewClient处理回调
                mAppActivity.mLoginWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String callbackUrl) {
                        Log.d(TAG, "shouldOverrideUrlLoading: " + callbackUrl);
                        // 检查是否是登录成功回调
                        if (callbackUrl.contains("gamelogin") && 
                            callbackUrl.contains("userid") && 
                            callbackUrl.contains("token")) {
                            // 处理回调
                            Log.d(TAG, "Login callback URL: " + callbackUrl);
                            // 关闭WebView并传递token给JS
                            closeLoginWebView();
                            // Takes two hops: runOnGLThread queues the outer runnable, which
                            // queues the inner one again through Cocos2dxHelper before evalString
                            // runs on the GL thread. JSONObject.quote turns the URL into a quoted,
                            // escaped JavaScript string literal, so quotes or backslashes in it
                            // cannot break the generated call.
                            mAppActivity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    String jsCode = String.format("require('h5sdk/H5SDK').handleLoginCallback(%s)", JSONObject.quote(callbackUrl));
                                    org.cocos2dx.lib.Cocos2dxHelper.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                                        }
                                    });
                                }
                            });
                            return true;
                        }
                        // 继续加载URL
                        view.loadUrl(callbackUrl);
                        return true;
                    }
                });
                
                // 设置WebChromeClient支持JS
                mAppActivity.mLoginWebView.setWebChromeClient(new WebChromeClient());
                
                // 将WebView添加到Activity的根布局
                final FrameLayout decorView = (FrameLayout) mAppActivity.getWindow().getDecorView();
                decorView.addView(mAppActivity.mLoginWebView);
                
                // 加载URL
                mAppActivity.mLoginWebView.loadUrl(url);
            }
        });
    }

    /**
     * Mirrors openLoginWebView for payment, with a different callback test and no result passed to
     * the game.
     */
    public static void openPayWebView(final String url) {
        AppActivity activity = mAppActivity;
        if (activity == null) {
            Log.e(TAG, "openPayWebView: Activity is null");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // 清理旧的WebView
                if (mAppActivity.mPayWebView != null) {
                    final ViewGroup parent = (ViewGroup) mAppActivity.mPayWebView.getParent();
                    if (parent != null) {
                        parent.removeView(mAppActivity.mPayWebView);
                    }
                    mAppActivity.mPayWebView.destroy();
                    mAppActivity.mPayWebView = null;
                }

                // 创建新的WebView
                mAppActivity.mPayWebView = new WebView(mAppActivity);

                // 设置WebView全屏
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );
                mAppActivity.mPayWebView.setLayoutParams(params);

                // 设置WebView属性
                mAppActivity.mPayWebView.getSettings().setJavaScriptEnabled(true);
                mAppActivity.mPayWebView.getSettings().setDomStorageEnabled(true);
                mAppActivity.mPayWebView.getSettings().setAllowFileAccess(true);
                mAppActivity.mPayWebView.getSettings().setAllowContentAccess(true);
                mAppActivity.mPayWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                mAppActivity.mPayWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

                // 设置WebViewClient处理回调
                mAppActivity.mPayWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String callbackUrl) {
                        Log.d(TAG, "Pay shouldOverrideUrlLoading: " + callbackUrl);

                        // 检查是否是支付结果回调
                        if (callbackUrl.contains("paymentSuccess") || callbackUrl.contains("paymentFailed")) {
                            // 关闭WebView
                            closePayWebView();
                            return true;
                        }

                        // 继续加载URL
                        view.loadUrl(callbackUrl);
                        return true;
                    }
                });

                // 设置WebChromeClient支持JS
                mAppActivity.mPayWebView.setWebChromeClient(new WebChromeClient());

                // 将WebView添加到Activity的根布局
                final FrameLayout decorView = (FrameLayout) mAppActivity.getWindow().getDecorView();
                decorView.addView(mAppActivity.mPayWebView);

                // 加载URL
                mAppActivity.mPayWebView.loadUrl(url);
            }
        });
    }

    /**
     * Dropped unless initNeteaseSDK has reached HTProtect.init, so role data sent before the
     * splash task runs is lost, not queued.
     */
    public static void setGameUserInfoForNeteaseSDK(String roleid, String rolename, String rolelevel, String serverId, String serverName) {
        if (!isInitNeteaseSDK) {
            return;
        }
        HTProtect.setRoleInfo(roleid, rolename, rolelevel, serverId, 0,  serverName);
    }

    public static void setGameUserIdForFilterSDK(String userId) {
        if (!isInitFilterSDK) {
            return;
        }

    }

    public static void setGameTrackConfig(String jsonStr) {

    }

    public static void trackGameEvent(String jsonlabel, String json) {

    }

    public static boolean isAppInResumedState() {
        return isAppResumed;
    }

    /**
     * Returns the CHSDK user info as serialised by getUserInfoAsJson, or an empty string before
     * any login; the same JSON is also written to the debug log.
     */
    public static String getLAccessToken() {
        if (chUserInfo == null) {
            return "";
        }
        Log.d(TAG, "getLUserInfo: ！！！！:" + chUserInfo.getUserInfoAsJson());
        return  chUserInfo.getUserInfoAsJson();
    }
    /**
     * Requires a logged-in user: chUserInfo is dereferenced without a check, so a call before
     * onLoginSuccess throws NullPointerException. The uid is turned into text; for example, 7
     * becomes "7".
     */
    public static String getLIdFromUser() {
        return  chUserInfo.getUid()+"";
    }
    public static String getLTotalBalance() {
        return String.valueOf(walletTotalBalance);
    }

    public static String getLFreeBalance() {
        return String.valueOf(walletFreeBalance);
    }

    public static String getLPaidBalance() {
        return String.valueOf(walletPaidBalance);
    }

    public static boolean getLIsShowBalance() {
        return  mIsShowBalance;
    }
    /**
     * Returns the fixed code from getAffcode, not mStoreType.
     */
    public static String getLStoreType() {
        return getAffcode();
    }

    /**
     * Only the StartPlay, CreateRole and LevelUp save types report anything; any other type is
     * logged and ignored. data must be a JSON object with roleName, roleLevel, zoneId and
     * zoneName. A missing key or invalid JSON throws JSONException to the caller before mZoneID
     * changes. Example: {"roleName":"A","roleLevel":"5","zoneId":"3","zoneName":"S3"} sets mZoneID
     * to "3" and reports role A at level 5 in zone 3.
     */
    public static void setLExtraData(String saveType, String data) throws JSONException
    {
        Log.d(TAG, "setLExtraData: " + saveType);
        if(saveType.equals("StartPlay") || saveType.equals("CreateRole") || saveType.equals("LevelUp"))
        {
            JSONObject extraData = new JSONObject(data);
            String userId = mUserId;
            String roleName = extraData.getString("roleName");
            String roleLevel = extraData.getString("roleLevel");
            String zoneId = extraData.getString("zoneId");
            String zoneName = extraData.getString("zoneName");
            mZoneID = zoneId;
            // The user id comes from the last successful CHSDK login and is null before one; the
            // extra data argument is always an empty JSON object.
            ValnonorSDKManager.getInstance().reportRole(userId,roleName,roleLevel,zoneId,zoneName,new JSONObject());
            Log.d(TAG, "reportRole: " + userId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
        }
    }

    /**
     * Reads the env entry from the application's manifest meta-data. A missing entry, missing
     * meta-data or failed lookup all give an empty string, never null.
     */
    public static String getEnv() {
        String env = "";
        try {
            // 获取应用信息，并读取AndroidManifest.xml中<application>标签里的<meta-data>标签，128意味着包括metaData标签信息,PackageManager.GET_META_DATA
            ApplicationInfo  applicationInfo = mAppActivity.getPackageManager().getApplicationInfo(mAppActivity.getPackageName(), PackageManager.GET_META_DATA);
            // 读取<meta-data>标签里的数据值
            if (applicationInfo != null && applicationInfo.metaData != null) {
                env = applicationInfo.metaData.getString("env");
            } else {
                Log.e("LCMLog", "no meta-data 'env' set, please check your AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LCMLog", "no env");
        }
        if (env == null) {
            env = "";
        }
        Log.d(TAG, "env is : " + env);
        return env;
    }

    /**
     * Chooses the meta-data key from getEnv: exactly "SANDBOX", case-sensitive, picks
     * sandboxConsumerSecret, and any other value, including empty, picks productionConsumerSecret.
     * Only whether the secret is non-empty is logged, and a missing entry gives "".
     */
    public static String getConsumerSecret() {
        String env = getEnv();
        String key = "";
        if (env.equals("SANDBOX")) {
            key = "sandboxConsumerSecret";
        } else {
            key = "productionConsumerSecret";
        }
        String consumerSecret = "";
        try {
            // 获取应用信息，并读取AndroidManifest.xml中<application>标签里的<meta-data>标签，128意味着包括metaData标签信息,PackageManager.GET_META_DATA
            ApplicationInfo  applicationInfo = mAppActivity.getPackageManager().getApplicationInfo(mAppActivity.getPackageName(), PackageManager.GET_META_DATA);
            // 读取<meta-data>标签里的数据值
            if (applicationInfo != null && applicationInfo.metaData != null) {
                consumerSecret = applicationInfo.metaData.getString(key);
            } else {
                Log.e("LCMLog", "no meta-data 'consumerSecret' set, please check your AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LCMLog", "no consumerSecret");
        }
        if (consumerSecret == null) {
            consumerSecret = "";
        }
        Log.d(TAG, "consumerSecret is set : " + (consumerSecret.length() > 0));
        return consumerSecret;
    }

    /**
     * Uses the same manifest lookup for netease.htprotect.app_id and logs the value in full; an
     * empty result makes initNeteaseSDK stop.
     */
    public static String getNeteaseSDKAppId() {
        String appId = "";
        try {
            // 获取应用信息，并读取AndroidManifest.xml中<application>标签里的<meta-data>标签，128意味着包括metaData标签信息,PackageManager.GET_META_DATA
            ApplicationInfo  applicationInfo = mAppActivity.getPackageManager().getApplicationInfo(mAppActivity.getPackageName(), PackageManager.GET_META_DATA);
            // 读取<meta-data>标签里的数据值
            if (applicationInfo != null && applicationInfo.metaData != null) {
                appId = applicationInfo.metaData.getString("netease.htprotect.app_id");
            } else {
                Log.e("LCMLog", "no meta-data 'netease.htprotect.app_id' set, please check your AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LCMLog", "no netease.htprotect.app_id");
        }
        if (appId == null) {
            appId = "";
        }
        Log.d(TAG, "netease.htprotect.app_id is : " + appId);
        return appId;
    }

    /**
     * Uses the same lookup for netease.htprotect.game_key, logging only whether it is present; an
     * empty result also makes initNeteaseSDK stop.
     */
    public static String getNeteaseSDKGameKey() {
        String gameKey = "";
        try {
            // 获取应用信息，并读取AndroidManifest.xml中<application>标签里的<meta-data>标签，128意味着包括metaData标签信息,PackageManager.GET_META_DATA
            ApplicationInfo  applicationInfo = mAppActivity.getPackageManager().getApplicationInfo(mAppActivity.getPackageName(), PackageManager.GET_META_DATA);
            // 读取<meta-data>标签里的数据值
            if (applicationInfo != null && applicationInfo.metaData != null) {
                gameKey = applicationInfo.metaData.getString("netease.htprotect.game_key");
            } else {
                Log.e("LCMLog", "no meta-data 'netease.htprotect.game_key' set, please check your AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LCMLog", "no netease.htprotect.game_key");
        }
        if (gameKey == null) {
            gameKey = "";
        }
        Log.d(TAG, "netease.htprotect.game_key is set : " + (gameKey.length() > 0));
        return gameKey;
    }

    /**
     * Uses the same manifest lookup for channel_name, returning "" when it is absent.
     */
    public static String getChannelName() {
        String channelName = "";
        try {
            // 获取应用信息，并读取AndroidManifest.xml中<application>标签里的<meta-data>标签，128意味着包括metaData标签信息,PackageManager.GET_META_DATA
            ApplicationInfo  applicationInfo = mAppActivity.getPackageManager().getApplicationInfo(mAppActivity.getPackageName(), PackageManager.GET_META_DATA);
            // 读取<meta-data>标签里的数据值
            if (applicationInfo != null && applicationInfo.metaData != null) {
                channelName = applicationInfo.metaData.getString("channel_name");
            } else {
                Log.e("LCMLog", "no meta-data 'channel_name' set, please check your AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LCMLog", "no channel_name");
        }
        if (channelName == null) {
            channelName = "";
        }
        Log.d(TAG, "channel_name is : " + channelName);
        return channelName;
    }


    public static String getAffcode() {
        return "OpSF";
    }

    public static void purchaseForSku(String productId,String transid) {

    }

    /**
     * Appends the current time in milliseconds to marketplaceId, so a prefix "M" gives "M"
     * followed by that count, and null gives the count alone. Two calls in the same millisecond
     * with the same prefix produce the same value.
     */
    private static String buildTransaction(final String marketplaceId) {
        return marketplaceId == null ? String.valueOf(System.currentTimeMillis())
                : marketplaceId + System.currentTimeMillis();
    }

    /**
     * Passes the product and transaction ids to CHSDK.doPay. sdkListener, registered in onCreate,
     * turns onPaymentSuccess and onPaymentFail into nativeLCMPurchaseSuccess and
     * nativeLCMPurchaseError.
     */
    public static void checkBalanceEnoughForPay(String productId, String transid) {

        Log.i(TAG, "checkBalanceEnoughForPay:" + productId + " transid: " + transid);
        CHSDK.getInstance(null).doPay(productId,transid);
    }


    public static void setLMenuBarVisible(boolean visible,int code) {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Builds a notification for hour:minute with the given title and text, then registers it with
     * LocalNotificationManager as a daily repeat under id, passing delaySec through.
     */
    public static void lcmNotifyEverydayDelay(int hour, int minute, String title, String text, String action, int id, int delaySec) {
        Log.d(TAG, "lcm notify everyday");
        LocalNotification localNotification = new LocalNotification(mAppActivity, hour, minute, title, text, 0);
        LocalNotificationManager.setRepeatingEveryDay(mAppActivity, id, localNotification, delaySec);
    }

    /**
     * Same as lcmNotifyEverydayDelay but without the delay argument.
     */
    public static void lcmNotifyEveryday(int hour, int minute, String title, String text, String action, int id) {
        Log.d(TAG, "lcm notify everyday");

        LocalNotification localNotification = new LocalNotification(mAppActivity, hour, minute, title, text, 0);
        LocalNotificationManager.setRepeatingEveryDay(mAppActivity, id, localNotification);
    }

    /**
     * Registers the notification to repeat on dayOfWeek under id.
     */
    public static void lcmNotifyDayOfWeek(int hour, int minute, String title, String text, String action, int dayOfWeek, int id) {
        Log.d(TAG, "lcmNotifyDayOfWeek");
        LocalNotification localNotification = new LocalNotification(mAppActivity, hour, minute, title, text, 0);
        LocalNotificationManager.setRepeatingDayOfWeek(mAppActivity, dayOfWeek, id, localNotification);
    }

    /**
     * Registers a one-time notification for hours:minute under id.
     */
    public static void lcmNotifyOnce(int hours, int minute, String title, String text, String action, int id) {
        Log.d(TAG, "lcm notify everyday");
        LocalNotification localNotification = new LocalNotification(mAppActivity, hours, minute, title, text, 0);
        LocalNotificationManager.setOnce(mAppActivity, id, localNotification);
    }

    public static void lcmNotifyCleanWithReqCode(int reqCode) {
        Log.d(TAG, "lcmNotifyCleanWithReqCode");
        LocalNotificationManager.removeLocalNotification(mAppActivity, reqCode);
    }

    public static void lcmNotifyClean() {
        Log.d(TAG, "lcm notify clean");
        LocalNotificationManager.removeAllNotification(mAppActivity);
    }

    /**
     * Requires a logged-in user: chUserInfo is null until onLoginSuccess. Native logout runs
     * first, then both user infos are cleared, then the Valnonor logout.
     */
    public static void lcmLogout() {
        Log.d(TAG, "lcm logout");
        Cocos2dxHelper.nativeMobageLogout();
        CHUserInfo userInfo  = CHSDK.getInstance(mAppActivity).getUserInfo();
        chUserInfo.ClearUserInfo();
        userInfo.ClearUserInfo();
        ValnonorSDKManager.getInstance().logout();
    }

    /**
     * Maps checkType 1, 2 and 3 to INTERNET, WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE, and
     * any other value to an empty name. The result is true for every checkType.
     */
    public static boolean lcmCheckPermission(int checkType) {
        String type = "";
        switch(checkType) {
            case 1:
                type = Manifest.permission.INTERNET;
                break;
            case 2:
                type = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case 3:
                type = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
        }
        String[] permissions = new String[]{type};
        return true;
    }

    /**
     * An empty url returns early; otherwise an ACTION_VIEW intent is started, and startActivity
     * throws ActivityNotFoundException when no app can handle the URI.
     */
    public static void openUrl(String url) {
        if (url.length() <= 0) return;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mAppActivity.startActivity(intent);
    }

    /**
     * Replaces each "channel=" followed by one or more non-& characters; for example,
     * a=1&channel=old&b=2 with "new" gives a=1&channel=new&b=2. A "channel=" with an empty value
     * is left alone, and a longer name such as subchannel=x also matches. channel is a replaceAll
     * replacement string, so $ and \ in it are treated specially. A null url or channel returns
     * url unchanged.
     */
    public static String replaceChannelInUrl(String url, String channel) {
        if (url != null && channel != null) {
            return url.replaceAll("channel=[^&]+", "channel=" + channel);
        } else {
            return url;
        }
    }

    /**
     * finish only asks the activity to close; System.exit(0) then ends the process at once, so
     * onDestroy may not run. Does nothing when no activity exists.
     */
    public static void exitApp(){
        Log.d(TAG, "exitApp !!!!!!!!!!!!!!!!!");
        if(mAppActivity != null)
        {
            mAppActivity.finish();
            System.exit(0);
        }
    }
    /**
     * Reads only the first line of /proc/meminfo, the MemTotal line in kB, splits it on whitespace
     * and takes the second token. For "MemTotal:   3869540 kB" that is 3869540, and integer
     * division by 1024 returns 3778. An IOException returns 0, and each token is logged with the
     * whole line as the tag.
     */
    public static int getAndroidMemory()
    {
        int mem = 0;
        try
        {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String memstr = br.readLine();

            String[] meminfo = memstr.split("\\s+");
            for (String str : meminfo)
            {
                Log.i(memstr, str + "\t");
            }
            mem = Integer.valueOf(meminfo[1]);

            br.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return mem / 1024;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: engine data, bars, delay and zone are set before super.onCreate, which
        // builds the GL view through onCreateView, and mAppActivity is assigned only after it
        // returns.
        Cocos2dxEngineDataManager.disable();
        //禁止导航栏
        hideNavigationBar();
        // Replaces the field's 2000 ms default, so the splash task fires 3 seconds after onCreate.
        splash_delay = 3000;
        //  string zoneId
        mZoneID = "1";
        super.onCreate(savedInstanceState);
        mAppActivity = this;
        resourceManager = ResourceManager.getInstance(this);
        // Lets this thread do disk and network work without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Log.i(TAG, "#### on create");

        mAppActivity.initNotchParams();

        //dena dmp **//
        AppActivity.dmpEventStart();
        //事件标识 100010
        AppActivity.dmpEventParam("event_id", "100010");
        //行为标识（1）进入，（2）完成
        AppActivity.dmpEventParam("action_id", "1");
        //子节点名称
        AppActivity.dmpEventParam("action_name", "客户端初始化");
        //客户端启动任务结束
        AppActivity.dmpEventEnded("client_game_start");



        // Runs before the timer is scheduled; the task removes mSplashIv only if one was added and
        // is showing.
        showSplashView(mAppActivity);

        splashTimer = new Timer();
        TimerTask splashTask = new TimerTask() {
            @Override
            public void run() {
                mAppActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The splash is removed only when it is attached and shown. The timer is
                        // then cancelled, and the engine is sent to its launch scene before the
                        // filter gate is reset and initNeteaseSDK runs.
                        if (mAppActivity.mSplashIv != null && mAppActivity.mSplashIv.getParent() != null && mAppActivity.mSplashIv.isShown()) {
                            ((ViewGroup)mAppActivity.mSplashIv.getParent()).removeView(mAppActivity.mSplashIv);
                            mAppActivity.mSplashIv = null;
                        }

                        if(splashTimer != null) {
                            splashTimer.cancel();
                        }
                        Cocos2dxHelper.nativeGotoLaunchScene();

                        mAccessToken = "12sad12ed";
                        initFilterSDK();
                        initNeteaseSDK();
                    }
                });
            }
        };
        splashTimer.schedule(splashTask, splash_delay);
        String gameID="10001";//游戏ID
        // CHSDK is initialised with the parsed game id, and its listener is set before
        // ValnonorSDKManager.init starts the login chain.
        CHSDK.getInstance(this).init(Integer.parseInt(gameID));
        CHSDK.SDKListener sdkListener = new CHSDK.SDKListener() {
            @Override
            public void onLoginSuccess(CHUserInfo userInfo) {
                // Stores the user for later static calls such as getLAccessToken, getLIdFromUser
                // and lcmLogout, and keeps its uid as text in mUserId before telling native code
                // the login is complete.
                chUserInfo = userInfo;
                mUserId = chUserInfo.getUid() + "";
                Log.d(TAG, "onLoginSuccess  11111 : ！！！！:" + mUserId);
                Cocos2dxHelper.nativeMobageLoginComplete();

            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onLoginFail(String message) {

            }

            @Override
            public void onPaymentSuccess(String message) {
                Cocos2dxHelper.nativeLCMPurchaseSuccess();
            }

            @Override
            public void onPaymentFail(String message) {
                Cocos2dxHelper.nativeLCMPurchaseError();
            }
        };
        CHSDK.getInstance(this).setListener(sdkListener);

        // Login chain: Valnonor init succeeds, then Valnonor login runs, then loginListener calls
        // CHSDK.getSDKData, then CHSDK onLoginSuccess, then sdkListener.onLoginSuccess. The
        // listener fields are set by field initialisers, which run before onCreate, so they are
        // never null here.
        ValnonorSDKManager.init(this,initListener).setLoginListener(loginListener).setLogoutListener(logoutListener);

        Map<String,Boolean> map = new HashMap<String, Boolean>();
        map.put(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        map.put(Manifest.permission.READ_PHONE_STATE, false);
        map.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);

        // FMOD gets this activity here; onDestroy calls FMOD.close before super.onDestroy.
        FMOD.init(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The layout flags let content draw behind the system bars, so hiding or showing them does not
     * resize the game view. The method is called again from onResume and on regaining focus,
     * because the system can bring the bars back, for example after a swipe.
     */
    public void hideNavigationBar(){
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // KitKat and later add IMMERSIVE_STICKY. Older releases get LOW_PROFILE instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions  |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
    /**
     * Applies only on Android 9 (API 28) and later, where the window goes full screen and may
     * extend into the short-edge cutout area. Insets exist only once the decor view is attached,
     * so reading them is posted to run after that.
     */
    public void initNotchParams(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//刘海屏全屏显示FLAG
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if (windowInsets == null) {
                        Log.e("OP2_Error", "rootWindowInsets为空了");
                        return;
                    }
                    Log.e("Build.VERSION.SDK_INT", ">>>>>>>>>>>>>>>>>>>>>>>>>" + Build.VERSION.SDK_INT);
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();

                    if (displayCutout != null) {
                        if (displayCutout.getBoundingRects().size() > 0) {
                            // Only cutouts with at least one bounding rect are reported; a screen
                            // without a cutout sends nothing to native code.
                            float safeInsetTop = displayCutout.getSafeInsetTop();
                            float safeInsetLeft = displayCutout.getSafeInsetLeft();
                            float safeInsetRight = displayCutout.getSafeInsetRight();
                            float safeInsetBottom = displayCutout.getSafeInsetBottom();

                            // 左右两侧统一使用较大的安全边距
                            if (safeInsetLeft>safeInsetRight)
                                safeInsetRight = safeInsetLeft;

                                // The larger of the left and right insets is passed as both the
                                // second and third arguments, with top and bottom unchanged. Left
                                // 90 and right 0 give 90 for both; left 0 and right 80 give 80 for
                                // both.
                                Cocos2dxHelper.nativeSetViewSafeAreaInsets(safeInsetTop, safeInsetRight, safeInsetRight, safeInsetBottom);
                        }
                    }
                }
            });
        }
    }
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Requests red 5, green 6, blue 5, alpha 0, depth 16 and stencil 8 bits, an RGB565 surface
        // with no alpha.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        glSurfaceView.setMultipleTouchEnabled(true);
        return glSurfaceView;
    }


    @Override
    public void onStart() {
        Log.e(TAG, "onStart called");
        super.onStart();
        // Calls the focus handler directly so the bars are hidden again whenever the activity
        // becomes visible, even without a real focus change.
        onWindowFocusChanged(true);
    }

    @Override
    public void onStop() {
        Log.e(TAG, "onStop called");
        super.onStop();
        // With false, the handler only calls super, leaving the bars as they are.
        onWindowFocusChanged(false);
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume called");
        hideNavigationBar();
        // Set before super.onResume, so the flag is already true while the superclass resumes.
        isAppResumed = true;
        super.onResume();
        onWindowFocusChanged(true);
    }

    @Override
    public void onPause() {
        Log.e(TAG,"onPause called");
        // Cleared before super.onPause, in the opposite order to onResume.
        isAppResumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy(){
        // Both closes only post work to the UI thread, so the WebViews are torn down after this
        // method returns; mAppActivity still points here then.
        closeLoginWebView();
        closePayWebView();
        Log.e(TAG,"onDestroy called");

        // The native engine and FMOD are shut down before super.onDestroy.
        Cocos2dxHelper.end();
        FMOD.close();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Check if the window got focus
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    /**
     * Returns true without changes when a splash view already exists. Otherwise it builds a
     * full-screen black ImageView only when a splash drawable is available, and returns false when
     * none is.
     */
    public boolean showSplashView(final Activity activity) {
        boolean ret = true;
        if (mSplashIv != null) {
            return ret;
        }
        Drawable dwSplash = null;
        if (dwSplash != null) {
            mSplashIv = new ImageView(activity);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mSplashIv.setLayoutParams(param);
            mSplashIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mSplashIv.setImageDrawable(null);
            mSplashIv.setBackgroundColor(Color.parseColor("#000000"));
            mSplashIv.invalidate();
            activity.addContentView(mSplashIv, param);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * createBitmap with a null matrix and the full source bounds gives a bitmap of the same size,
     * not a scaled one; a drawable that yields no bitmap gives null.
     */
    private Drawable zoomSplash(Activity activity, Drawable drawable) {
        Log.d(TAG, "lcm zoomSplash");
        Bitmap oldbmp = drawableToBitmap(drawable);
        if (oldbmp == null) {
            return null;
        }
        Bitmap bm = Bitmap.createBitmap(oldbmp, 0, 0, oldbmp.getWidth(), oldbmp.getHeight(), null, true);
        return new BitmapDrawable(activity.getResources(), bm);
    }

    /**
     * Only a BitmapDrawable has a backing bitmap to return; any other drawable, and null, gives
     * null.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            return null;
        }
    }

    /**
     * Asks for confirmation first. "是" runs nativeMobageUpdateExtraData, finishes the activity and
     * ends the process, while "否" only closes the dialog.
     */
    public void doBackPressed() {
        new AlertDialog.Builder(mAppActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        .setMessage("确定要退出游戏吗？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Cocos2dxHelper.nativeMobageUpdateExtraData();
                        mAppActivity.finish();
                        System.exit(0);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * super.onBackPressed is never called, so back never closes the activity without the dialog.
     */
    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed called");
        doBackPressed();
    }

    /**
     * Performs the same hand-off as the login WebView's callback branch: it closes the login page,
     * then runs handleLoginCallback on the GL thread with the URL as a quoted JavaScript string.
     */
    public void loginCallback(final String callbackUrl) {
        Log.d(TAG, "loginCallback: " + callbackUrl);
        closeLoginWebView();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String jsCode = String.format("require('h5sdk/H5SDK').handleLoginCallback(%s)", JSONObject.quote(callbackUrl));
                org.cocos2dx.lib.Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                    }
                });
            }
        });

    }

    //VALNONOR SDK Init
    private OnInitListener initListener = new OnInitListener() {

        // Login starts only after the SDK reports that init succeeded, with this activity as
        // context.
        @Override
        public void initSuccess() {//初始化成功回调，
            //待服务初始化完成调用登录接口
            ValnonorSDKManager.getInstance().login(AppActivity.this);
        }
    };
//登录回调，CP接入时必须重写此接口，以便获取用户的基础信息

    private OnLoginListener loginListener = new OnLoginListener() {
        // Looks up the username with CHSDK.getSDKData; the chain reaches CHSDK onLoginSuccess only
        // for a uid above zero.
        @Override

        public void loginSuccess(LoginCallback loginCallback) {
            Toast.makeText(AppActivity.this,"登录成功", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "loginSuccess: " + loginCallback.username);
            Log.e(TAG, "loginSuccess: " + loginCallback.loginTime);
            Log.e(TAG, "loginSuccess: " + loginCallback.authType);
            CHSDK.getInstance(mAppActivity).getSDKData(loginCallback.username, new CHSdkLoginDataCall() {
                @Override
                public void onError(String message) {
                    // onError only logs, so the login goes no further and is not retried.
                    Log.d(TAG, "getSDKData onError: " + message);
                }

                @Override
                public void onFail() {
                    Log.d(TAG, "getSDKData onFail");
                    // When no SDK data is found, the username goes to postLogin with an empty
                    // second argument.
                    CHSDK.getInstance(mAppActivity).postLogin(loginCallback.username, "");
                }

                @Override
                public void onSuccess(JSONObject result) {
                    Log.d(TAG, "getSDKData onSuccess: " + result);
                    // optInt returns -1 when uid is absent or not numeric, so that case and any
                    // uid of zero or below fall back to postLogin. A uid of 7 instead builds a
                    // CHUserInfo with 7, an empty string and the username.
                    int uid = result.optInt("uid", -1);
                    if(uid <= 0) {
                        CHSDK.getInstance(mAppActivity).postLogin(loginCallback.username, "");
                    } else {
                        CHSDK.getInstance(mAppActivity).onLoginSuccess(new CHUserInfo(mAppActivity,uid,"",loginCallback.username));
                    }

                }
            });

        }
    };



//注销回调，注销后重启游戏
    private OnLogoutListener logoutListener = new OnLogoutListener() {

        // Sends extra data to native code and clears the stored chUserInfo, when present, as well
        // as CHSDK's current user info. It then shows a dialog that cannot be cancelled, whose
        // only button finishes the activity and ends the process, so the game must be started
        // again.
        @Override
        public void logout() {
            Log.d(TAG, "退出游戏");
            Cocos2dxHelper.nativeMobageUpdateExtraData();
            CHUserInfo userInfo  = CHSDK.getInstance(mAppActivity).getUserInfo();
            if (chUserInfo != null) {
                chUserInfo.ClearUserInfo();
            }
            userInfo.ClearUserInfo();
            new AlertDialog.Builder(mAppActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setMessage("切换账号成功，请重启游戏").setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mAppActivity.finish();
                            System.exit(0);
                        }
                    }).create().show();

        }

        @Override
        public void logoutSuccess() {
            Log.d(TAG, "登出成功");
            // Handled exactly like logout.
            logout();
        }
    };

    //支付回调，CP接入时必须重写此接口，以便获取支付的相关结果
    private OnPayListener payListener = new OnPayListener() {

        // Each payment callback logs the message and amount and does nothing else.
        @Override
        public void onPayFail(PayCallback payCallback) {

            Log.e(TAG,"\n支付失败：" + payCallback.msg + "\t充值金额：" + payCallback.amount);
        }

        @Override
        public void onPaySuccess(PayCallback payCallback) {
            Log.e(TAG,"\n支付成功：" + payCallback.msg + "\n充值金额：" + payCallback.amount);

        }
        @Override
        public void paySuccess(PayCallback payCallback) {
            Log.e(TAG,"\n支付成功：" + payCallback.msg + "\n充值金额：" + payCallback.amount);
        }
    };
}
