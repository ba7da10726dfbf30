/*
 * Static helpers that read and write string settings, launch the SDK service and a WebActivity
 * through intents, shape or download images for ImageViews, classify the network and assemble a
 * DeviceMsg. Each image helper works on a fresh thread per call and hands its result back through
 * View.post wrapped in SetImageTask, so the view is touched only on its own thread. getDeviceInfo
 * ties several helpers together: it resolves and persists a device ID, then fills the message with
 * the user agent from getUserAgent and the label from getNetworkType. Each deprecated method
 * forwards to a current one with the same arguments, except noOp, which does nothing, and
 * putConfigString, which repeats savePreference inline.
 */
package com.valnonor.sdk.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.DeviceMsg;
import com.valnonor.sdk.ui.WebActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * All config helpers share the "valnonor_config" preferences file, while the device ID is kept in a
 * separate "device" file.
 */
public class DeviceUtils {

    /**
     * Builds a throwaway WebView only to read its default user-agent string. Because a WebView is
     * created here, this method and getDeviceInfo, which calls it, belong on the UI thread. The
     * view is laid out at zero size and never attached, so nothing is shown.
     */
    public static String getUserAgent(Context context) {
        String userAgent = "";
        WebView webView = new WebView(context);
        webView.layout(0, 0, 0, 0);
        WebSettings settings = webView.getSettings();
        userAgent = settings.getUserAgentString();
        return userAgent;
    }

    /**
     * Reads from the shared config file and returns an empty string, not null, when the key is
     * absent, so callers cannot tell a missing key from a stored empty value.
     */
    public static String getSharedPreferenceString(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("valnonor_config", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Uses an explicit intent for ValnonorSDKAppService; startAntiAddictionService starts the same
     * service, so calling both just delivers a second start request to it.
     */
    public static void startSDKService(Context context) {
        Intent intent = new Intent(context, ValnonorSDKAppService.class);
        context.startService(intent);
    }

    /**
     * commit() writes synchronously on the calling thread and returns only after the value is
     * stored, so a getSharedPreferenceString call right afterwards sees the new value.
     */
    public static void savePreference(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("valnonor_config", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Maps tags 1 to 6 to fixed URL and title pairs under the WEB_URL and WEB_TITLE keys that
     * openWebView also uses. Any other tag leaves the bundle empty, but the activity is still
     * started.
     */
    public static void startWebActivity(Context context, int tag) {
        Intent intent = new Intent(context, WebActivity.class);
        Bundle bundle = new Bundle();
        if (tag == 1) {
            bundle.putString("WEB_URL", "https://www.wandoujia.com/");
            bundle.putString("WEB_TITLE", "豌豆荚");
        } else if (tag == 2) {
            bundle.putString("WEB_URL", "https://www.baidu.com/");
            bundle.putString("WEB_TITLE", "百度");
        } else if (tag == 3) {
            bundle.putString("WEB_URL", "https://www.qq.com/");
            bundle.putString("WEB_TITLE", "腾讯");
        }else if (tag == 4) {
            bundle.putString("WEB_URL", "https://www.taobao.com/");
            bundle.putString("WEB_TITLE", "淘宝");
        }else if (tag == 5) {
            bundle.putString("WEB_URL", "https://www.tmall.com/");
            bundle.putString("WEB_TITLE", "天猫");
        }else if (tag == 6) {
            bundle.putString("WEB_URL", "https://www.jd.com/");
            bundle.putString("WEB_TITLE", "京东");
        }
        // FLAG_ACTIVITY_NEW_TASK is added next so the activity can be started from a non-Activity
        // context, such as an application or service context.
        intent.putExtras(bundle);
        // 跳转
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Unlike startWebActivity, it returns without doing anything when context is null or url is
     * null or empty; title is not checked and may be null.
     */
    public static void openWebView(Context context, String title, String url) {
        if (context == null || url == null || url.isEmpty()) {
            return;
        }

        Intent intent = new Intent(context, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("WEB_URL", url); // 使用传入的 URL
        bundle.putString("WEB_TITLE", title); // 使用传入的标题

        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Always stores under the fixed key config_value, overwriting the previous message; read it
     * back with getSharedPreferenceString(context, "config_value").
     */
    public static void saveStringToPreferences(Context context, String message) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("valnonor_config", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("config_value", message);  // 将字符串保存到 SharedPreferences
        editor.commit();
    }

    /**
     * Crops to a circle off the UI thread: each call spawns a new thread, builds a new ARGB_8888
     * bitmap there and posts a SetImageTask to img, so setImageBitmap runs on the view's thread.
     */
    public static void setCircleImage(final Bitmap bitmap, final ImageView img) {
        new Thread (new Runnable() {
            @Override
            public void run() {
                Bitmap circleBitmap = createCircleBitmap(bitmap);
                img.post(new SetImageTask(img, circleBitmap));
            }
            private Bitmap createCircleBitmap(Bitmap bitmap) {
                Paint paint = new Paint();
                Canvas canvas = new Canvas();
                // The result's side is the shorter source side, taken from the top-left corner
                // rather than the center: a 200x100 source yields a 100x100 circle covering source
                // pixels x 0..99 and y 0..99.
                int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Rect rect = new Rect(0, 0, min, min);
                //设置抗锯齿
                paint.setAntiAlias(true);
                //创建作为绘制目标的Bitmap
                Bitmap circleBitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
                //将创建的Bitmap作为画布的绘制目标
                canvas.setBitmap(circleBitmap);
                // The circle is drawn before the xfermode is set, so it becomes the destination
                // mask; SRC_IN then keeps the image only where the circle has alpha, which leaves
                // the corners transparent.
                canvas.drawCircle(min / 2.0F, min / 2.0F, min / 2.0F, paint);
                //设置图像的交叉模式，绘制图像时仅绘制被源图像和目标图像覆盖部分
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                //绘制图片
                canvas.drawBitmap(bitmap, rect, rect, paint);
                return circleBitmap;
            }
        }).start();
    }

    /**
     * Same thread-and-post flow as setCircleImage, but it keeps the full source size and clips
     * only the corners.
     */
    public static void setRoundCornerImage(final Bitmap bitmap, final ImageView img) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap roundCornerBitmap = createRoundCornerBitmap(bitmap);
                img.post(new SetImageTask(img, roundCornerBitmap));
            }

            private Bitmap createRoundCornerBitmap(Bitmap bitmap) {
                Paint paint = new Paint();
                Canvas canvas = new Canvas();
                // Source and destination rects both span the whole bitmap, so the image is copied
                // 1:1. The 20-pixel radius does not scale with size, so a 40x40 image comes out as
                // a full circle while a large one barely changes.
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                // 设置抗锯齿
                paint.setAntiAlias(true);

                // 创建作为绘制目标的Bitmap
                Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                // 将创建的Bitmap作为画布的绘制目标
                canvas.setBitmap(roundCornerBitmap);

                // 定义圆角参数
                float radius = 20; // 自定义圆角半径

                // 绘制圆角矩形
                canvas.drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, radius, radius, paint);

                // 设置图像的交叉模式，绘制图像时仅绘制被源图像和目标图像覆盖部分
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                // 绘制图片
                canvas.drawBitmap(bitmap, rect, rect, paint);

                return roundCornerBitmap;
            }
        }).start();
    }

    /**
     * 图片控件来自网络
     * @param context
     * @param urlpath
     * @param img
     */
    public static void loadImageFromUrl(Context context, String urlpath, ImageView img) {
        // Starts one new thread per call and does no caching; if the download fails, the view
        // keeps whatever it showed before.
        new Thread(new NetworkImageTask(urlpath, img, 0)).start();
    }

    /**
     * Starts the same ValnonorSDKAppService as startSDKService and only adds a log line.
     */
    public static void startAntiAddictionService(Context context) {
        Intent intent = new Intent(context, ValnonorSDKAppService.class);
        context.startService(intent);  // 启动防沉迷服务
        Logger.msg("防沉迷服务已启动");
    }

    /**
     * Downloads one image over HttpURLConnection on the thread that runs it and posts the decoded
     * bitmap to the view through SetImageTask. It does blocking network I/O, which is why
     * loadImageFromUrl gives it its own thread.
     */
    static class NetworkImageTask implements Runnable {
        private String imageUrl;
        private ImageView imageView;
        private int defaultResId;

        public NetworkImageTask(String imageUrl, ImageView imageView, int defaultResId) {
            this.imageUrl = imageUrl;
            this.imageView = imageView;
            this.defaultResId = defaultResId;
        }
        @Override
        public void run() {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream(); // 获取输入流
                Bitmap bitmap = BitmapFactory.decodeStream(input); // 将输入流转换为bitmap
                // decodeStream returns null when the response is not a decodable image; then
                // nothing is posted and the view keeps its current image, while the stream and
                // connection are still closed below.
                if (bitmap != null) {
                    imageView.post(new SetImageTask(imageView, bitmap)); // 在UI线程中设置图片
                }
                input.close();
                connection.disconnect();
            } catch (MalformedURLException e) {
                Log.e("NetworkImageTask", "MalformedURLException", e);
            } catch (IOException e) {
                Log.e("NetworkImageTask", "IOException", e);
            }
        }
    }

    /**
     * 通过Runnable接口在UI线程中设置Image控件的属性
     */
    static  class SetImageTask implements Runnable {
        private ImageView imageView;
        private Bitmap bitmap;
        public SetImageTask(ImageView imageView, Bitmap bitmap) {
            this.imageView = imageView;
            this.bitmap = bitmap;
        }
        @Override
        public void run() {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 根据当前网络状态返回网络类型
     * @param context
     * @return
     */
    public static String getNetworkType (Context context) {
        // Returns "wifi", "2G", "3G", "4G" or null. Wi-Fi is checked first and wins when both
        // links are up, and a link still CONNECTING counts as up.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // An active, available network is required before either link is inspected; with no active
        // network the method falls through to null.
        if (networkInfo != null && networkInfo.isAvailable()) {
            android.net.NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo != null) {
                android.net.NetworkInfo.State networkstate = wifiNetworkInfo.getState();
                if (networkstate != null && (networkstate == NetworkInfo.State.CONNECTED || networkstate == NetworkInfo.State.CONNECTING)) {
                    return "wifi";
                }
            }
            android.net.NetworkInfo mobileNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetworkInfo != null) {
                android.net.NetworkInfo.State networkstate = mobileNetworkInfo.getState();
                if (networkstate != null && (networkstate == NetworkInfo.State.CONNECTED || networkstate == NetworkInfo.State.CONNECTING)) {
                    // The generation is read from the active network, not from mobileNetworkInfo:
                    // subtype LTE gives "4G", HSPA gives "3G" and EDGE gives "2G".
                    int networkType = networkInfo.getSubtype();
                    String subType = networkInfo.getSubtypeName();
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4G";
                        // Any subtype not listed above gives null unless its name matches one of
                        // the three names below, compared case-insensitively.
                        default:
                            // 中国移动 联通 电信 三种3G制式
                            if (subType.equalsIgnoreCase("TD-SCDMA")
                                    || subType.equalsIgnoreCase("WCDMA")
                                    || subType.equalsIgnoreCase("CDMA2000")) {
                                return "3G";
                            } else {
                                return null;
                            }
                    }
                }
            }
        }
        // Reached when there is no available active network, or when neither Wi-Fi nor mobile is
        // connected or connecting.
        return null;
    }

    /**
     * 获取设备信息
     * 使用 SharedPreferences 保存设备 ID，避免重复生成
     */
    public static DeviceMsg getDeviceInfo(Context context) {
        // Resolves the ID in a fixed order, and a value already saved under identifiers wins. When
        // none is saved, the feature flag is on, the OS is at most API 28 and READ_PHONE_STATE is
        // granted, it tries the telephony device ID, then ANDROID_ID, then a generated one. If any
        // of those conditions is false, it generates an ID only when none is saved.
        DeviceMsg deviceMsg = new DeviceMsg();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        SharedPreferences sharedPreferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String imei = sharedPreferences.getString("identifiers", "");

        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;

        // A saved ID makes TextUtils.isEmpty(imei) false, so control goes to the else branch,
        // which leaves the saved value untouched.
        if (UConstants.ENABLE_DEVICE_INFO && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && hasPermission && TextUtils.isEmpty(imei)) {
            Logger.msg("获取的deviceId");
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                Logger.msg("获取的androidId");
            }
            // Empty, "0" and one fixed literal are all treated as unusable IDs and replaced by a
            // generated one.
            if (TextUtils.isEmpty(imei) || "0".equals(imei) || "9774d56d682e549c".equals(imei)) {
                long currentTime = System.currentTimeMillis();
                int rand = (int) (Math.random() * 100);
                // The generated ID is the millisecond time followed by an unpadded random number
                // from 0 to 99: time 1234567890123 with rand 7 gives "12345678901237", and with
                // rand 42 gives "123456789012342".
                imei = currentTime + String.valueOf(rand);
                Logger.msg("自己生成的Id1");
            }
        } else {
            // 无法读取设备 ID 时，若尚无已保存的 ID 则自行生成
            if (TextUtils.isEmpty(imei)) {
                long currentTime = System.currentTimeMillis();
                int rand = (int) (Math.random() * 100);
                imei = currentTime + String.valueOf(rand);
                Logger.msg("自己生成的Id2");
            }
        }

        // 保存设备 ID
        sharedPreferences.edit().putString("identifiers", imei).commit();
        // The ID was written back just above on every call, even when unchanged, so later calls
        // find it under identifiers and return the same value.
        deviceMsg.imeil = imei;
        Logger.msg("imei: " + deviceMsg.imeil);

        // deviceinfo is the literal "android" followed by the release string, e.g. "android13"
        // when RELEASE is "13".
        deviceMsg.deviceinfo = "android" + Build.VERSION.RELEASE;
        deviceMsg.devicename = Build.MODEL;
        // net_type may be null, since getNetworkType returns null when there is no network or the
        // subtype is not recognised.
        deviceMsg.userua = getUserAgent(context);
        deviceMsg.net_type = getNetworkType(context);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // dpi puts the vertical density first: ydpi 420.0 and xdpi 418.5 give "420.0*418.5".
        deviceMsg.dpi = displayMetrics.ydpi + "*" + displayMetrics.xdpi;

        return deviceMsg;
    }


    /**
     * Only touches the shared config file; the device ID kept in the device file is unaffected.
     */
    public static void removeStoredValue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("valnonor_config", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.remove(key);  // 删除键对应的值
        editor.commit();  // 使用commit()让更改立即生效
    }

    /**
     * 判断软件包是否安装
     * @param context
     * @param packageName 软件包名
     * @return true :已安装，false：未安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Returns true only when getApplicationInfo finds the package; NameNotFoundException is
        // the only path to false, and any other exception propagates to the caller.
        try {
            PackageManager packageManager = context.getPackageManager();
            // 查询该包的应用信息，未安装时抛出异常
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Logger.msg(packageName + "已安装");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.msg(packageName + "未安装");
            return false;
        }
    }

    /**
     * Passes all three arguments straight to installApp.
     */
    @Deprecated
    public static void installApkCompat(Context context, String apkPath, String s) {
        installApp(context, apkPath, s);
    }

    public static void installApp(Context context, String apkPath, String s) {
        // 利用Intent打开APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // 在Intent中设置APK文件的路径和类型
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");

        // 添加一个标志以便在新的任务中启动Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns this app's own version code as a decimal string, or "0" when the package lookup
     * throws, so "0" also signals failure.
     */
    public static String getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return String.valueOf(versionCode);
    }

    /**
     * 删除文件
     * @param dir
     * @return
     */
    public static boolean deleteFile(File dir) {
        // Deletes depth-first, removing children before their directory, since File.delete removes
        // only empty directories. The first failing child stops the walk and returns false, and
        // whatever was already deleted stays deleted. A plain file skips the loop, and a missing
        // path makes delete() return false.
        if (dir.isDirectory()) {
            // list() gives null on an I/O error; the children are then skipped, and the final
            // delete() fails for a non-empty directory.
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteFile(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * 判断程序是否在栈顶运行
     * @param context
     * @return true:运行栈顶
     */
    public static boolean isTopActivity(Context context) {
        // Compares the package of the top activity in the first running task with this app's
        // package. It returns false when the service, the task list or its top activity is
        // unavailable.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false; // 服务不可用，返回false
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            return topActivity != null && context.getPackageName().equals(topActivity.getPackageName());
        }
        return false; // 无正在运行的任务，返回false
    }

    /**
     * Only logs and sets no state, so neither this nor initializeDevice has to be called before
     * any other helper here.
     */
    public static void initialize(Context ctx) {
        Logger.msg("DeviceUtils initialized");
    }
    /**
     * 读取数据
     * @param context
     * @param key
     * @return
     */
    @Deprecated
    public static String readConfigValue(Context context, String key) {
        // Same lookup as getSharedPreferenceString, so a missing key also yields an empty string.
        return getSharedPreferenceString(context, key);
    }

    /**
     * Forwards to initialize, which only logs.
     */
    @Deprecated
    public static void initializeDevice(Context ctx) {
        initialize(ctx);
    }

    /**
     * Forwards to startWebActivity with the same tag mapping, including starting the activity with
     * an empty bundle for unknown tags.
     */
    @Deprecated
    public static void openWebPage(Context context, int tag) {
        startWebActivity(context, tag);
    }

    /**
     * Empty body: calling it stores nothing, whatever key and value are passed.
     */
    @Deprecated
    public static void noOp(Context context, String key, String value) { }

    /**
     * Forwards to setRoundCornerImage, so it also spawns a thread per call.
     */
    @Deprecated
    public static void applyRoundCorners(final Bitmap bitmap, final ImageView img) {
        setRoundCornerImage(bitmap, img);
    }

    /**
     * Forwards to deleteFile with the same recursive, stop-on-first-failure behaviour.
     */
    @Deprecated
    public static boolean removeFile(File dir) {

        return deleteFile(dir);
    }

    /**
     * Forwards to getVersionCode, so "0" again means the lookup failed.
     */
    @Deprecated
    public static String fetchVersionCode(Context ctx) {
        return getVersionCode(ctx);
    }

    /**
     * Inline copy of savePreference: same config file and same synchronous commit.
     */
    @Deprecated
    public static void putConfigString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("valnonor_config", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key,value).commit();
    }


    /**
     * Forwards to setCircleImage, cropping from the top-left square.
     */
    @Deprecated
    public static void applyCircleImage(final Bitmap bitmap, final ImageView img) {
        setCircleImage(bitmap, img);
    }

    /**
     * Forwards to isAppInstalled.
     */
    @Deprecated
    public static boolean checkAppInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /**
     * Forwards to getDeviceInfo, so it also creates and persists a device ID when none is saved.
     */
    @Deprecated
    public static DeviceMsg fetchDeviceInfo(Context context) {
        return getDeviceInfo(context);
    }

    /**
     * Forwards to saveStringToPreferences, storing under config_value.
     */
    @Deprecated
    public static void storeConfigValue(Context context, String message) {
        saveStringToPreferences(context, message);
    }

    /**
     * Forwards to getNetworkType and may return null.
     */
    @Deprecated
    public static String fetchNetworkType(Context context) {
        return getNetworkType(context);
    }

    /**
     * Forwards to getUserAgent, which creates a WebView.
     */
    @Deprecated
    public static String fetchUserAgent(Context context) {
        return getUserAgent(context);
    }

    /**
     * Forwards to isTopActivity.
     */
    @Deprecated
    public static boolean checkTopActivity(Context context) {
        return isTopActivity(context);
    }

    /**
     * Forwards to startSDKService.
     */
    @Deprecated
    public static void launchSdkService(Context context) {
        startSDKService(context);
    }
}
