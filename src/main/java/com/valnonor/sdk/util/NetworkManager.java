/*
 * Builds request parameter maps for the SDK's account, payment, coupon, gift, message, strategy
 * and reporting endpoints and hands each to the shared HttpUtils singleton as a GET or POST
 * together with a callback. Most methods read the current user, game, agent and app identifiers
 * from UConstants statics at the moment of the call, so those must be populated before a request
 * is made. Results come back only through callbacks; no request method returns data or keeps
 * request state. Two nested callbacks serve the requests whose callers pass none, and they only
 * log the outcome.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.valnonor.sdk.domain.AbcResult;
import com.valnonor.sdk.domain.AnnouncementResult;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.CalculateResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.InfoResult;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.MessageResult;
import com.valnonor.sdk.domain.MyCouponResult;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.PayWayResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.RoleInfo;
import com.valnonor.sdk.domain.ScheduleResult;
import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.domain.SupListResult;
import com.valnonor.sdk.domain.TradeResult;
import com.valnonor.sdk.domain.WindowResult;
import com.valnonor.sdk.domain.WxPayResult;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that builds the SDK's request parameters and sends them through {@link HttpUtils}.
 */
public class NetworkManager {

    /**
     * Single shared instance, created lazily by getInstance and assigned nowhere else.
     */
    private static NetworkManager instance;

    public static NetworkManager getInstance() {
        // The outer null check skips the lock once the instance exists; the inner check, made
        // while holding the class lock, stops two threads that both saw null from each creating an
        // instance.
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    // --- Request Methods ---

    public void addSubAccount(String subAccount, HttpCallback<SupListResult> callback) {
        // The main account, game, agent and app identifiers go under the single-letter keys z, c,
        // e and f, the same four that getSubAccountList sends, and the new sub-account name goes
        // as x.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("z", UConstants.USERNAME);
        params.put("c", UConstants.GAME_ID);
        params.put("e", UConstants.AGENT_ID);
        params.put("f", UConstants.APP_ID);
        params.put("x", subAccount);
        HttpUtils.getInstance().performPostRequest("login/addxiaohao", params, callback);
    }

    public void addSubAccount(String subAccount, String extra, HttpCallback<SupListResult> callback) {
        addSubAccount(subAccount, callback);
    }

    /**
     * The base amount stays a String and is forwarded unparsed, so any format check belongs to the
     * caller; the int coupon id is autoboxed and sent as djqid.
     */
    public void calculatePaymentAmount(String paymentMethod, String baseAmount, int couponId, HttpCallback<CalculateResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("gid", UConstants.GAME_ID);
        params.put("zftype", paymentMethod);
        params.put("money", baseAmount);
        params.put("djqid", couponId);
        HttpUtils.getInstance().performPostRequest("Pay/jisuan", params, callback);
    }

    /**
     * Unlike resetPassword, which posts the same phone, password and yzm fields to
     * Sdkhome/forgetpassword with no username, this form also sends the current
     * UConstants.USERNAME.
     */
    public void changePassword(String phoneNumber, String newPassword, String verificationCode, HttpCallback<BaseResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("phone", phoneNumber);
        params.put("password", newPassword);
        params.put("yzm", verificationCode);
        HttpUtils.getInstance().performPostRequest("user/changePassword", params, callback);
    }

    /**
     * Keys an int coupon id as qid, whereas useCoupon keys a String coupon id as cid.
     */
    public void claimCoupon(int couponId, HttpCallback<BaseResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("qid", couponId);
        HttpUtils.getInstance().performPostRequest("home/getyouhuiquan", params, callback);
    }

    /**
     * The gift id is a String sent as lid; as in the other home/ endpoints, the agent id travels
     * under the key channel.
     */
    public void claimGift(String giftId, HttpCallback<AbcResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("channel", UConstants.AGENT_ID);
        params.put("gid", UConstants.GAME_ID);
        params.put("lid", giftId);
        HttpUtils.getInstance().performPostRequest("home/getlibao", params, callback);
    }

    /**
     * orderInfo and UConstants.DEVICE_INFO are dereferenced while the map is built, so either
     * being null throws NullPointerException before any request starts. Keys are single letters
     * whose meaning differs from other methods: here f carries the username, while in
     * addSubAccount f carries APP_ID.
     */
    public void createPaymentOrder(String paymentMethod, OrderInfo orderInfo, String orderId, String subAccount, int couponId, HttpCallback<WxPayResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("z", paymentMethod);
        params.put("b", orderId);
        params.put("f", UConstants.USERNAME);
        params.put("x", orderInfo.getRoleId());
        params.put("h", orderInfo.getServerId());
        params.put("j", UConstants.GAME_ID);
        params.put("os", "an");
        params.put("tr", UConstants.SUB_USERNAME);
        // tr takes the sub-username held in UConstants and xx takes the subAccount argument, so
        // the two values can differ.
        params.put("xx", subAccount);
        params.put("c", UConstants.DEVICE_INFO.imeil);
        params.put("d", UConstants.APP_ID);
        params.put("e", UConstants.AGENT_ID);
        params.put("k", orderInfo.getProductName());
        params.put("l", orderInfo.getProductDesc());
        params.put("y", orderInfo.getAttach());
        // The price is sent exactly as getPrice returns it, with no conversion.
        params.put("p", orderInfo.getPrice());

        Map<String, Object> couponMap = new LinkedHashMap<>();
        couponMap.put("cid", couponId);

        HttpUtils.getInstance().performPostRequest("Unipay/pay", params, callback);
    }

    /**
     * Shares the user/zhuxiao endpoint with submitCancellationRequest; this variant sends a
     * free-text reason where the other sends a password, and it is typed to Result rather than
     * BaseResult.
     */
    public void deleteAccount(String reason, HttpCallback<Result> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("gid", UConstants.GAME_ID);
        params.put("reason", reason);
        HttpUtils.getInstance().performPostRequest("user/zhuxiao", params, callback);
    }

    /**
     * Agent and app ids go as cpsId and appid and the sub-account id as subAccount, not under the
     * single-letter keys used by addSubAccount and getSubAccountList.
     */
    public void editSubAccountNickname(String newNickname, String accountId, HttpCallback<BaseResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("gid", UConstants.GAME_ID);
        params.put("cpsId", UConstants.AGENT_ID);
        params.put("appid", UConstants.APP_ID);
        params.put("nickname", newNickname);
        params.put("subAccount", accountId);
        HttpUtils.getInstance().performPostRequest("login/editSubAccount", params, callback);
    }

    /**
     * One of the few GET requests in this class; the int activity id is sent as id next to the
     * username.
     */
    public void getAbcActivityInfo(int activityId, HttpCallback<AbcResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("id", activityId);
        HttpUtils.getInstance().performGetRequest("home/abc", params, callback);
    }

    public void getAnnouncement(HttpCallback<AnnouncementResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("gid", UConstants.GAME_ID);
        HttpUtils.getInstance().performGetRequest("home/gonggao", params, callback);
    }

    /**
     * Reads both imeil and deviceinfo from UConstants.DEVICE_INFO, so that object must be set
     * first. The version value is the fixed double 1.1, not the app version code that performLogin
     * sends as vs. k1 and k2 pass the caller's login device and signature strings through
     * unchanged.
     */
    public void getChannelConfig(String loginDevice, String signature, HttpCallback<Result> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("gid", UConstants.GAME_ID);
        params.put("ag", UConstants.AGENT_ID);
        params.put("appid", UConstants.APP_ID);
        params.put("imei", UConstants.DEVICE_INFO.imeil);
        params.put("version", 1.1);
        params.put("k1", loginDevice);
        params.put("k2", signature);
        params.put("k3", UConstants.DEVICE_INFO.deviceinfo);
        HttpUtils.getInstance().performPostRequest("index/qudao", params, callback);
    }

    public void getCouponList(HttpCallback<CouponListResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("channel", UConstants.AGENT_ID);
        params.put("gid", UConstants.GAME_ID);
        HttpUtils.getInstance().performPostRequest("home/youhuiquan", params, callback);
    }

    /**
     * The page number is forwarded as given, with no check for zero or negative values.
     */
    public void getGiftInfo(int pageNumber, HttpCallback<GiftResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("channel", UConstants.AGENT_ID);
        params.put("gid", UConstants.GAME_ID);
        params.put("page", pageNumber);
        HttpUtils.getInstance().performPostRequest("home/libao", params, callback);
    }

    /**
     * Same keys as getGiftInfo and also unchecked on page, but sent as a GET instead of a POST.
     */
    public void getMessageList(int page, HttpCallback<MessageResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("channel", UConstants.AGENT_ID);
        params.put("gid", UConstants.GAME_ID);
        params.put("page", page);
        HttpUtils.getInstance().performGetRequest("home/message", params, callback);
    }

    /**
     * lx carries the caller's coupon type number as is, without validation.
     */
    public void getMyCoupons(int couponType, HttpCallback<MyCouponResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("channel", UConstants.AGENT_ID);
        params.put("gid", UConstants.GAME_ID);
        params.put("lx", couponType);
        HttpUtils.getInstance().performPostRequest("home/myyouhuiquan", params, callback);
    }

    /**
     * Its callback is typed to String rather than a domain result class, and the price is
     * forwarded as text.
     */
    public void getPaymentCoupons(String price, HttpCallback<String> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("channel", UConstants.AGENT_ID);
        params.put("gid", UConstants.GAME_ID);
        params.put("money", price);
        HttpUtils.getInstance().performPostRequest("Pay/youhuiquan", params, callback);
    }

    public void getPaymentMethods(String price, HttpCallback<PayWayResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("gid", UConstants.GAME_ID);
        params.put("money", price);
        HttpUtils.getInstance().performPostRequest("Pay/payway", params, callback);
    }

    /**
     * Posts to the same Sdkhome/info path that initializeSdk reaches by GET with no parameters;
     * this form sends the game and agent ids as game_id and cps_id plus the caller's device
     * string.
     */
    public void getSdkInfo(String deviceInfo, HttpCallback<String> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("game_id", UConstants.GAME_ID);
        params.put("cps_id", UConstants.AGENT_ID);
        params.put("deviceinfo", deviceInfo);
        HttpUtils.getInstance().performPostRequest("Sdkhome/info", params, callback);
    }

    /**
     * The type argument is sent under the key time and the page under d.
     */
    public void getSignInInfo(int type, int page, HttpCallback<ScheduleResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("channel", UConstants.AGENT_ID);
        params.put("gid", UConstants.GAME_ID);
        params.put("time", type);
        params.put("d", page);
        HttpUtils.getInstance().performPostRequest("home/qd", params, callback);
    }

    /**
     * Equivalent to getStrategyList(0, 1): the same endpoint and keys, with leixing fixed at 0 and
     * page fixed at 1.
     */
    public void getStrategyData(HttpCallback<StrategyResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("channel", UConstants.AGENT_ID);
        params.put("gid", UConstants.GAME_ID);
        params.put("leixing", 0);
        params.put("page", 1);
        HttpUtils.getInstance().performPostRequest("home/gl", params, callback);
    }

    public void getStrategyList(int strategyType, int pageNumber, HttpCallback<StrategyResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("channel", UConstants.AGENT_ID);
        params.put("gid", UConstants.GAME_ID);
        params.put("leixing", strategyType);
        params.put("page", pageNumber);
        HttpUtils.getInstance().performPostRequest("home/gl", params, callback);
    }

    public void getSubAccountList(HttpCallback<SupListResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("z", UConstants.USERNAME);
        params.put("c", UConstants.GAME_ID);
        params.put("e", UConstants.AGENT_ID);
        params.put("f", UConstants.APP_ID);
        HttpUtils.getInstance().performPostRequest("login/xiaohao", params, callback);
    }

    /**
     * Alias reached through NetworkManagerCompat.getSubAccounts; it sends exactly what
     * getSubAccountList sends.
     */
    public void getSubAccounts(HttpCallback<SupListResult> callback) {
        getSubAccountList(callback);
    }

    public void getTradeHistory(int page, HttpCallback<TradeResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("channel", UConstants.AGENT_ID);
        params.put("gid", UConstants.GAME_ID);
        params.put("page", page);
        HttpUtils.getInstance().performPostRequest("home/jy", params, callback);
    }

    /**
     * Builds the same GET as getWindowInfo, including the fixed login_device string "2"; changing
     * one does not change the other.
     */
    public void getUserWindowData(HttpCallback<WindowResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("cpsId", UConstants.AGENT_ID);
        params.put("gid", UConstants.GAME_ID);
        params.put("login_device", "2");
        HttpUtils.getInstance().performGetRequest("home/index", params, callback);
    }

    /**
     * Identical to sendVerificationCode: both GET Sdkhome/yzm with the fixed values type 5 and c 6
     * and the phone number as sj.
     */
    public void getVerificationCode(String phoneNumber, HttpCallback<BaseResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("type", 5);
        params.put("sj", phoneNumber);
        params.put("c", 6);
        HttpUtils.getInstance().performGetRequest("Sdkhome/yzm", params, callback);
    }

    public void getWindowInfo(HttpCallback<WindowResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("cpsId", UConstants.AGENT_ID);
        params.put("gid", UConstants.GAME_ID);
        params.put("login_device", "2");
        HttpUtils.getInstance().performGetRequest("home/index", params, callback);
    }

    /**
     * Passes null in place of a parameter map and uses its own SdkInfoCallback, so no caller
     * receives the result; success or failure only reaches the log.
     */
    public void initializeSdk() {
        HttpUtils.getInstance().performGetRequest("Sdkhome/info", null, new SdkInfoCallback(this));
    }

    /**
     * The context supplies the app version code and the stored logout record. isVerified chooses
     * both the endpoint (login/dologin_yzm or login/dologin) and the i field, which repeats the
     * username when true and is an empty string otherwise; for example, isVerified=false sends
     * i="" to login/dologin.
     */
    public void performLogin(android.content.Context context, boolean isVerified, String username, String password, HttpCallback<LoginResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("z", username);
        params.put("b", password);
        params.put("c", 2);
        params.put("d", UConstants.GAME_ID);
        params.put("e", UConstants.DEVICE_INFO.imeil);
        params.put("f", UConstants.AGENT_ID);
        params.put("x", UConstants.APP_ID);
        params.put("h", UConstants.DEVICE_INFO.deviceinfo);
        params.put("i", isVerified ? username : "");
        params.put("vs", DeviceUtils.getVersionCode(context));
        params.put("sid", UConstants.SERVER_ID);
        params.put("o", UConstants.DEVICE_INFO.dpi);
        params.put("p", UConstants.DEVICE_INFO.devicename);
        params.put("q", UConstants.DEVICE_INFO.net_type);
        params.put("r", UConstants.DEVICE_INFO.ProvidersName);
        // h and s both carry DEVICE_INFO.deviceinfo.
        params.put("s", UConstants.DEVICE_INFO.deviceinfo);
        // si is the string "1" when EmulatorDetector reports an emulator, otherwise "0".
        params.put("si", EmulatorDetector.isEmulator() ? "1" : "0");

        // A stored logout record, if present, is parsed and its username and time are sent as t
        // and u, then it is removed so that only this login reports it. org.json's get throws
        // JSONException for a missing key, so a record such as {"username":"a"} adds t, fails on
        // time, skips the removal and is logged, while the login still goes ahead.
        try {
            String storedJson = DeviceUtils.getSharedPreferenceString(context, "logout_time");
            if (!TextUtils.isEmpty(storedJson)) {
                JSONObject json = new JSONObject(storedJson);
                params.put("t", json.get("username"));
                params.put("u", json.get("time"));
            }
            // Runs both when the record is empty and after a successful parse, but not after a
            // parse failure, which jumps straight to the catch.
            DeviceUtils.removeStoredValue(context, "logout_time");
        } catch (JSONException e) {
            Logger.error("处理登出时间信息失败", e);
        }

        String endpoint = isVerified ? "login/dologin_yzm" : "login/dologin";
        HttpUtils.getInstance().performPostRequest(endpoint, params, callback);
    }

    /**
     * Only the order id is sent; no user or game identifier is added.
     */
    public void processOrderPayment(String orderId, HttpCallback<BaseResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("oid", orderId);
        HttpUtils.getInstance().performPostRequest("game/order", params, callback);
    }

    /**
     * Takes a raw HttpCallback, so the compiler checks no result type; payType and amount go under
     * the generic keys param1 and param2.
     */
    public void processRecharge(String payType, String amount, HttpCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("param1", payType);
        params.put("param2", amount);
        HttpUtils.getInstance().performPostRequest("payment/recharge", params, callback);
    }

    public void reportAntiAddictionStatus(HttpCallback<Result> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("gid", UConstants.GAME_ID);
        HttpUtils.getInstance().performPostRequest("user/fcm", params, callback);
    }

    /**
     * xh carries UConstants.SUB_USERNAME, the same key that reportRoleInfo uses for it; this
     * report is sent as a GET.
     */
    public void reportLoginLog(HttpCallback<BaseResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("cpsId", UConstants.AGENT_ID);
        params.put("gid", UConstants.GAME_ID);
        params.put("xh", UConstants.SUB_USERNAME);
        params.put("login_device", "2");
        HttpUtils.getInstance().performGetRequest("index/adddllog", params, callback);
    }

    /**
     * The caller gets no callback; the response only reaches RoleReportCallback, which logs it.
     * roleInfo must be non-null because its getters are called directly.
     */
    public void reportRoleInfo(RoleInfo roleInfo) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("z", UConstants.USERNAME);
        params.put("b", UConstants.GAME_ID);
        params.put("i", UConstants.APP_ID);
        params.put("xh", UConstants.SUB_USERNAME);
        params.put("c", roleInfo.getId());
        params.put("d", roleInfo.getName());
        params.put("e", roleInfo.getLevel());
        params.put("f", roleInfo.getServerId());
        params.put("x", roleInfo.getServerName());
        // A null ext becomes an empty string; otherwise the result of its toString() is sent as h.
        params.put("h", roleInfo.getExt() != null ? roleInfo.getExt().toString() : "");

        HttpUtils.getInstance().performPostRequest("user/setRole", params, new RoleReportCallback(this));
    }

    public void resetPassword(String phoneNumber, String newPassword, String verificationCode, HttpCallback<BaseResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("yzm", verificationCode);
        params.put("phone", phoneNumber);
        params.put("password", newPassword);
        HttpUtils.getInstance().performPostRequest("Sdkhome/forgetpassword", params, callback);
    }

    public void sendVerificationCode(String phoneNumber, HttpCallback<BaseResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("type", 5);
        params.put("sj", phoneNumber);
        params.put("c", 6);
        HttpUtils.getInstance().performGetRequest("Sdkhome/yzm", params, callback);
    }

    /**
     * The caller's name and ID number go as i and r and partnerId as id; the game id is the only
     * value taken from UConstants.
     */
    public void submitAuthentication(String realName, String idCard, String partnerId, HttpCallback<Result> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("i", realName);
        params.put("r", idCard);
        params.put("id", partnerId);
        params.put("g", UConstants.GAME_ID);
        HttpUtils.getInstance().performPostRequest("Login/idcheck", params, callback);
    }

    public void submitCancellationRequest(String password, HttpCallback<BaseResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("gid", UConstants.GAME_ID);
        params.put("password", password);
        HttpUtils.getInstance().performPostRequest("user/zhuxiao", params, callback);
    }

    public void useCoupon(String couponId, HttpCallback<BaseResult> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UConstants.USERNAME);
        params.put("channel", UConstants.AGENT_ID);
        params.put("gid", UConstants.GAME_ID);
        params.put("cid", couponId);
        HttpUtils.getInstance().performPostRequest("home/useyouhuiquan", params, callback);
    }

    /**
     * Callback for initializeSdk that only logs, so the parsed InfoResult is not kept anywhere.
     */
    private static class SdkInfoCallback extends HttpCallback<InfoResult> {
        private final NetworkManager networkManager;

        public SdkInfoCallback(NetworkManager networkManager) {
            this.networkManager = networkManager;
        }

        @Override
        public void onSuccess(InfoResult result) {
            Logger.info("SDK info loaded");
        }

        @Override
        public void onError(Exception exception) {
            Logger.error("Failed to get SDK info", exception);
        }
    }

    /**
     * Callback for reportRoleInfo; it logs the raw response string on success and the exception on
     * failure.
     */
    private static class RoleReportCallback extends HttpCallback<String> {
        private final NetworkManager networkManager;

        public RoleReportCallback(NetworkManager networkManager) {
            this.networkManager = networkManager;
        }

        @Override
        public void onSuccess(String result) {
            Logger.info("角色信息上报成功: " + result);
        }

        @Override
        public void onError(Exception exception) {
            Logger.error("角色信息上报失败", exception);
        }
    }
}
