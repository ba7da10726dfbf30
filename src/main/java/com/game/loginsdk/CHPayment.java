/*
 * Starts a payment and then polls the backend for the order's status. doPay posts a signed form to
 * server_url, and on code 200 it adds item, price and server details to the returned data and
 * hands it to getPayUrl. getPayUrl posts that to CHSDK's pay URL and, on success, asks CHSDK to
 * run doPaySF and starts polling. Polling runs on a main-looper Handler every INTERVAL ms,
 * counting attempts only while the app reports resumed. Status 3 reports success, while
 * MAX_RETRIES counted attempts without it report failure. doPay resets retryCount and isStop, so
 * one instance can serve a later payment.
 */
package com.game.loginsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.OnPayListener;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.PayCallback;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class CHPayment {
    private final String transactionId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only checks made while the app is resumed are counted, so polling can run longer than 20 ×
     * 5000 ms = 100 s if the app is paused in between.
     */
    private static final int MAX_RETRIES = 20;  // 设置最大查询次数
    private static final int INTERVAL = 5000;   // 查询间隔时间（毫秒）
    private int retryCount = 0;
    private AppActivity _App;
    CHSDK.SDKListener listener;

    /**
     * Set by onOrderSuccess; run keeps rescheduling itself after a success, so this flag makes
     * later checks and the max-retries path return without calling the listener again.
     */
    private boolean isStop = false;

    public CHPayment(String transactionId, AppActivity app, CHSDK.SDKListener listener) {
        this.transactionId = transactionId;
        _App = app;
        this.listener = listener;
    }

    // 查询订单状态的逻辑
    private void checkOrderStatus() {
        if(isStop)return;

        int orderStatus = getOrderStatusFromBackend(transactionId);
        Log.i(TAG,"orderStatus:"+orderStatus);
        // Only status 3 ends polling early; -1 from a failed request, or any other value, just
        // waits for the next tick.
        if (orderStatus == 3) {
            // 支付成功
            onOrderSuccess();
        }

    }

    // 从后台获取订单状态
    private int getOrderStatusFromBackend(String orderId) {
        OkHttpClient client = new OkHttpClient();
        String url = "http://api.gameserver.example/api/payment/check/" + orderId;

        // Create the GET request
        Request request = new Request.Builder()
                .url(url)
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                // The body must be a bare integer; anything else throws in parseInt and is
                // reported as -1.
                return Integer.parseInt(response.body().string());
            } else {
                System.err.println("GET request failed. Response Code: " + response.code());
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    // 达到最大查询次数，停止查询并处理失败
    private void onMaxRetriesReached() {
        if(isStop)return;
        listener.onPaymentFail("fail");
        stopChecking();
        System.out.println("Max retries reached. Order failed.");
    }

    // 查询到订单成功时的处理
    private void onOrderSuccess() {
        isStop = true;
        listener.onPaymentSuccess("suc");
        stopChecking();
        System.out.println("Order is successful!");
    }

    // Runnable 用于每隔一段时间执行一次查询任务
    private final Runnable checkStatusRunnable = new Runnable() {
        @Override
        public void run() {

                // While the app is not resumed, the tick neither checks nor counts, but still
                // reschedules itself below.
                if(AppActivity.getAppResumedState() == true)
                {
                    checkOrderStatus();
                    retryCount++;
                }

            if (retryCount < MAX_RETRIES) {
                handler.postDelayed(this, INTERVAL);  // 每隔 INTERVAL 毫秒重复查询
            } else {
                onMaxRetriesReached(); // 达到最大查询次数，停止并处理失败
            }
        }
    };
    private String TAG = "CHPayment";

    /**
     * str must hold server_url, ptype and uid here, and also n and jb, which are read later inside
     * the worker thread, where a missing key is only printed.
     */
    public void doPay(String str) {
        try
        {
            retryCount = 0;
            isStop = false;
            Log.i(TAG,"doPay");
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            JSONObject jsonObject = new JSONObject(str);

            String server_url = jsonObject.getString("server_url");
            String ptype = jsonObject.getString("ptype");
            String uid = jsonObject.getString("uid");


            // server_url is joined directly, so it must end with its own separator: a base ending
            // in "/" gives base + "buy/event/monthly_buy/info".
            String url = server_url + "buy/event/monthly_buy/info";
            String formData = "uid=" + uid+"&transactionId=" + transactionId;
            String key = "SIGN_KEY_PLACEHOLDER";
            // Same signing scheme as CHDialog.postLogin: the check value is CHToolUtil.md5 over
            // the form string plus key, here uid then transactionId.
            String sign = CHToolUtil.md5(formData+key);
            String finalFormData = formData+"&check=" + sign;

            // Create request body with form data
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/x-www-form-urlencoded"),
                    finalFormData
            );

            Request request = new Request.Builder().url(url).post(body).build();
            OkHttpClient client = new OkHttpClient();

            Log.i(TAG, "server_url: " + url + " bodyStr: " + finalFormData);

            new Thread(() -> {
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        final String responseData = response.body().string();
                        Log.i(TAG, "responseData:" + responseData);
                        JSONObject jsonObject2 = new JSONObject(responseData);
                        // data is fetched before the code check, so a response without a data
                        // object throws and is only printed, whatever its code.
                        JSONObject data = jsonObject2.getJSONObject("data");

                        // Any code other than 200 ends the flow silently, with no listener call
                        // and no polling.
                        if(jsonObject2.getInt("code") == 200)
                        {
                            data.put("descname",  jsonObject.getString("n"));
                            data.put("price",  jsonObject.getInt("jb"));
                            data.put("uid", uid);
                            data.put("server_url",  server_url);
                            getPayUrl(data);
                        }
                    } else {
                        Log.i(TAG, "responseData Fail!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the order from n (name and description), jb, server_id and uid, and stores
     * transactionId as the attach value. Any missing key is caught and only printed, so no payment
     * is started.
     */
    public void doPaySF(String str, String transactionId)
    {
        try
        {
            Log.i(TAG,"doPay");
            JSONObject jsonObject = new JSONObject(str);
            String uid = jsonObject.getString("uid");
            ValnonorSDKManager manager = ValnonorSDKManager.getInstance();
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setProductName(jsonObject.getString("n"));//道具名字
            orderInfo.setProductDesc(jsonObject.getString("n"));//道具描述
            orderInfo.setPrice(jsonObject.getString("jb"));//价格
            orderInfo.setServerId(jsonObject.getString("server_id"));
            orderInfo.setRoleId(uid);
            orderInfo.setAttach(transactionId);//透传自定义字段
            manager.pay(AppActivity.mAppActivity, orderInfo, payListener);

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * These callbacks only log; the outcome reported to the listener comes from polling, not from
     * them.
     */
    private OnPayListener payListener = new OnPayListener() {
        @Override
        public void onPaySuccess(PayCallback payCallback) {
            Log.e(TAG, "\nPayment success: " + payCallback.msg + "\nTop-up amount: " + payCallback.amount);
        }

        @Override
        public void onPayFail(PayCallback payCallback) {
            Log.e(TAG, "\nPayment failed: " + payCallback.msg + "\tTop-up amount: " + payCallback.amount);
        }

        @Override
        public void paySuccess(PayCallback payCallback)
        {
            Log.e(TAG, "\nPayment success: " + payCallback.msg + "\nTop-up amount: " + payCallback.amount);
        }
    };


    /**
     * Posts the enriched data as JSON. Only an HTTP success whose body parses as JSON goes on to
     * CHSDK.doPaySF and startChecking, so a non-JSON body starts neither the payment nor the
     * polling.
     */
    public void getPayUrl(JSONObject jsonData)
    {
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(jsonData.toString(), JSON);

        Log.i(TAG,"getPayUrl:"+jsonData.toString());

        Request request = new Request.Builder()
                .url(CHSDK.getInstance(null).getPayUrl())
                .post(body)
                .build();

        new Thread(() -> {
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    final String responseData = response.body().string();
                    Log.i(TAG, "responseData:" + responseData);
                    JSONObject jsonData2 = new JSONObject(responseData);
                    CHSDK.getInstance(null).doPaySF(jsonData.toString(), transactionId);
                    startChecking();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }


    // 启动查询任务
    public void startChecking() {
        Log.i(TAG,"startChecking");
        // The Handler runs the first check right away on the main looper, even though getPayUrl
        // calls this from a worker thread, and later checks follow every INTERVAL ms.
        handler.post(checkStatusRunnable);
    }

    // 停止查询任务
    public void stopChecking() {
        Log.i(TAG,"stopChecking");
        // Removes only pending posts; a run already executing still finishes and may post itself
        // again, which isStop then turns into a no-op.
        handler.removeCallbacks(checkStatusRunnable);
    }
}
