/*
 * Connects the game's activity to a login backend, an SDK user backend and two payment paths, and
 * reports every outcome through one shared SDKListener. login either reports the user stored by
 * CHUserInfo or opens a CHDialog. Registration takes two steps: postLogin creates a guest account
 * with random credentials, and on success chains into postUserData, which registers the same
 * values with the SDK backend and hands a new CHUserInfo to the listener. Each network call runs
 * on its own Thread and posts its result back with runOnUiThread, so the context must be an
 * Activity. Call getInstance, init and setListener, in that order, before login or pay.
 */
package com.game.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.OnPayListener;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.PayCallback;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class CHSDK {

    /**
     * _getSDKUrl gets a username path segment appended in getSDKData, _regSDKUrl receives
     * postUserData's JSON body, and _loginUrl is only a base that postLogin extends with a path.
     */
    public static final String _getSDKUrl = "http://sdk-host.example/api/user/get";
    public static final String _regSDKUrl = "http://sdk-host.example/api/user/reg";
	public static final String _getOrderStatusUrl = "http://sdk-host.example/api/payment/check/";
    public static final String _loginUrl = "http://sdk-host.example:8300";

	/**
	 * Only read through getPayUrl; no request to it is made in this class.
	 */
	private final String _getPayUrl  = "http://sdk-host.example/api/rechargeurl/get";;

    /**
     * Created by the first getInstance call and never replaced, so the first activity passed stays
     * bound for the life of the process.
     */
    private static CHSDK instance;
    private Context context;
    private SDKListener listener;
	/**
	 * Stays 99 until init overwrites it; showLoginDialog passes it to CHDialog.
	 */
	private int _channel = 99;
	private AppActivity _appActivty;

    /**
     * The same activity is kept twice: as a Context for toasts and UI-thread posts, and as an
     * AppActivity for the payment calls.
     */
    private CHSDK(AppActivity context) {
        this.context = context;
		this._appActivty = context;
    }

    /**
     * Synchronized so that concurrent first calls can't build two instances; the argument is
     * ignored once an instance exists.
     */
    public static synchronized CHSDK getInstance(AppActivity _context) {
        if (instance == null) {
            instance = new CHSDK(_context);
        }
        return instance;
    }

    /**
     * Besides storing the channel, this warms both preference singletons so that later
     * getInstance(context) calls return objects that are already loaded; call it before login.
     */
    public void init(int channel) {
        // 这里可以进行一些初始化操作
		Log.d("CHSDK", "SDK initialized with channel: " + channel);
        this._channel = channel;
        CHToolUtil.getInstance(context); // init sharedPreferences
        CHUserInfo.getInstance(context); // init userinfo sharedPreferences
    }

    /**
     * The only listener: login, the network callbacks and both pay paths call it directly, so set
     * it before using any of them.
     */
    public void setListener(SDKListener listener) {
        this.listener = listener;
    }

    /**
     * A uid of -1 is the no-user marker that CHUserInfo loads when nothing is stored. For a stored
     * user the listener runs at once on the caller's thread and only the toast is posted to the UI
     * thread. Without a stored user the dialog opens, or onError fires if the context can't host
     * it.
     */
    public void login() {
        // 处理登录逻辑
        if (CHUserInfo.getInstance(this.context).getUid() != -1) {
            listener.onLoginSuccess(CHUserInfo.getInstance(this.context));
			// Posting the toast keeps it on the UI thread whichever thread called login.
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(() -> {
					Toast.makeText(context, "Already logged in", Toast.LENGTH_SHORT).show();
				});
			}
        } else if (context instanceof Activity) {
            showLoginDialog();
        } else {
            Log.e("CHSDK", "Context is not an instance of FragmentActivity");
            if (listener != null) {
                listener.onError("Invalid context for login dialog");
            }
        }
    }

    /**
     * Forwards to the listener on the UI thread; the cast throws ClassCastException if the context
     * isn't an Activity.
     */
    public void onLoginSuccess(CHUserInfo userInfo) {
        Log.d("CHSDK", "onLoginSuccess: " + userInfo);
        // 处理登录成功的逻辑
        // 切换到主线程
        ((Activity) context).runOnUiThread(() -> {
            // 这里可以调用 listener 的回调方法
            listener.onLoginSuccess(userInfo);
        });
    }


    /**
     * Step one of registration, run on a worker thread. With code 200 the uid from data (or -1 if
     * absent) is passed with the same mobile, password, token and mobileUID into postUserData. Any
     * other code shows a toast and calls onLoginFail. HTTP failures, parse errors and exceptions
     * only show a toast, so the listener hears nothing in those cases.
     */
    public void postLogin(String mobileUID , String token) {
        Log.d("CHSDK", "postLogin: " + mobileUID);
		// 手机号和密码都使用随机生成的号码
		String mobile = CHUserInfo.generateRandomMobile();
		// The two calls are independent draws, so mobile and password differ; both are sent again
		// in step two so that the two registrations match.
		String password = CHUserInfo.generateRandomMobile();
		// Read here, on the calling thread, and carried into postUserData.
		String channel_id = AppActivity.getChannelName();

        OkHttpClient client = new OkHttpClient();

        String fullUrl = _loginUrl + "/register/common/mobile";
        // Only mobileUID and token are encoded, because the random digits and fixed fields hold no
        // reserved characters. The check signature is computed over this exact string, so any
        // change to field order or encoding changes the signature value.
        String postData = "mob=" + mobile + "&password=" + password + "&sex=1&nick=op&platformUID=" + Uri.encode(mobileUID) + "&token=" + Uri.encode(token);

        // check 为参数串加盐后的 MD5 签名
        postData = postData + "&check=" + CHToolUtil.md5(postData + "YOUR_CHECK_SALT");

        Log.d("CHSDK", "postLogin mob: " + mobile);

        // This overload takes the media type first; postUserData uses the overload that takes the
        // content first.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), postData);

        // 构造请求
        Request request = new Request.Builder()
                .url(fullUrl)
                .post(body)
                .build();

        // 异步调用请求
        new Thread(() -> {
            // Blocking execute is allowed here because it runs off the main thread, where Android
            // would throw NetworkOnMainThreadException. Try-with-resources closes the response
            // once the block ends.
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    // The body is read on the worker thread, but the JSON is parsed inside the
                    // UI-thread task.
                    String responseData = response.body().string();
                    ((Activity) context).runOnUiThread(() -> {
                        try {
                            JSONObject jsonResponse = new JSONObject(responseData);
                            int code = jsonResponse.getInt("code");

							if (code == 200) {
								// 提取 uid
								JSONObject data = jsonResponse.getJSONObject("data");
                                int _uid = data.optInt("uid", -1);
                                Log.d("CHSDK", "_loginUrl: " + _uid);

								postUserData(mobile, password,_uid, channel_id , token ,mobileUID);

							} else {
                                // 登录失败处理
                                String msg = jsonResponse.getString("msg");
                                // Matches one exact server message to show a separate toast. Both
                                // branches then call onLoginFail with a fixed string rather than
                                // msg.
                                if(msg.equals("6请求数据错误")) {
                                    Toast.makeText(context, "Account already exists" + code, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "Login failed, error code: " + code, Toast.LENGTH_SHORT).show();
                                }
                                listener.onLoginFail("Test");
                            }
                        } catch (Exception e) {
                            // Missing code, data or msg fields land here and only show a toast.
                            Toast.makeText(context, "Parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    ((Activity) context).runOnUiThread(() -> {
                        Toast.makeText(context, "Login request failed: " + response.message(), Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                ((Activity) context).runOnUiThread(() -> {
                    Toast.makeText(context, "Request error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * Step two of registration. Every value is sent as a JSON string, and the password is sent
     * under both password and code. The response body is logged but never parsed: success depends
     * only on the HTTP status.
     */
    public void postUserData(String mob, String password,int uid, String channel_id , String token ,String thirdUid) {
        Log.d("CHSDK", "postUserData: " + mob + " " + uid + " " + channel_id + " " + thirdUid);

        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // 构造 POST 请求的请求体
        JSONObject postData = new JSONObject();
        // Caught only because put declares JSONException.
        try {
            postData.put("name", "op");
            postData.put("iphone", mob);
            postData.put("password", password);
            // Concatenation turns the int into a string, so uid 1234 is sent as "1234" and -1 as
            // "-1".
            postData.put("uid", "" +uid);
            postData.put("code", password);
            postData.put("sex", "1");
            postData.put("channel_id", channel_id);
            postData.put("token", token);
            postData.put("thirdparty_uid", thirdUid );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("CHSDK", "reg houtai:" +  postData.toString());
        Log.i("CHSDK", "reg _regSDKUrl:" +  CHSDK._regSDKUrl);

        RequestBody body = RequestBody.create(postData.toString(), JSON);

        Request request = new Request.Builder()
                .url(CHSDK._regSDKUrl)
                .post(body)
                .build();

        new Thread(() -> {
            try (Response response = client.newCall(request).execute()) {
                // The body is read before the status check and is only logged on success.
                String responseData = response.body().string();
                if (response.isSuccessful()) {
                    System.out.println("SDK register success: " + responseData);
                    // 在主线程中执行 UI 操作
                    ((Activity) context).runOnUiThread(() -> {
                        // The constructor writes uid, token and thirdUid to the preferences file
                        // with a new random mobile. This object is not stored as the getInstance
                        // singleton; only its preferences write is shared.
                        listener.onLoginSuccess(new CHUserInfo(context ,uid, token ,thirdUid));
                        Toast.makeText(context, "Registration successful!", Toast.LENGTH_SHORT).show();
                    });
                } else {
                    // 在主线程中执行 UI 操作
                    ((Activity) context).runOnUiThread(() -> {
                        Toast.makeText(context, "Registration failed!", Toast.LENGTH_SHORT).show();
                        System.out.println("SDK register failed: " + response.message());
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 在主线程中执行 UI 操作
                ((Activity) context).runOnUiThread(() -> {
                    Toast.makeText(context, "Registration error!", Toast.LENGTH_SHORT).show();
                    System.out.println("SDK register error: " + e.getMessage());
                });
            }
        }).start();



    }

	/**
	 * Fetches a user record by username on a worker thread and delivers exactly one callback on
	 * the UI thread. onSuccess gets data when code is 200 and data is present, onFail covers every
	 * other parsed reply, and onError carries the HTTP message or an exception message, including
	 * JSON parse failures.
	 */
	public void getSDKData(String username,  CHSdkLoginDataCall call) {
        OkHttpClient client = new OkHttpClient();

        // addPathSegment percent-encodes the username, so "a/b" stays one segment. This line runs
        // on the caller's thread, before the worker starts.
        HttpUrl getUrl = HttpUrl.get(CHSDK._getSDKUrl).newBuilder().addPathSegment(username).build();

        Request request = new Request.Builder()
                .url(getUrl)
                .build();

		Log.d("CHSDK", "getSDKData url: " + getUrl);

        new Thread(() -> {
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
					JSONObject jsonObject = new JSONObject(responseData);
					int code = jsonObject.getInt("code");
					Log.d("CHSDK", "getSDKData response: " + responseData);
					// isNull is true both for a missing key and for an explicit null, so
					// "data":null leads to onFail.
					if (code == 200 && !jsonObject.isNull("data")) {
						JSONObject data = jsonObject.getJSONObject("data");
						((Activity) context).runOnUiThread(() -> {
							call.onSuccess(data);
						});
					} else {
						((Activity) context).runOnUiThread(() -> {
							call.onFail();
						});
					}
                } else {
                    ((Activity) context).runOnUiThread(() -> {
                        call.onError(response.message());
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                ((Activity) context).runOnUiThread(() -> {
                    call.onError(e.getMessage());
                });
            }
        }).start();
    }

	/**
	 * A new CHPayment is made for each call, capturing the listener that is current at call time.
	 */
	public void doPay(final String order ,String gamejson) {
		CHPayment helper = new CHPayment(gamejson, _appActivty , this.listener);
		helper.doPay(order);
	}

	/**
	 * descname, price and uid must be present in the order JSON; getString throws for a missing
	 * key, and the catch reports that as onPaymentFail. attach is passed through unchanged.
	 */
	public void doPaySF(String order,String attach) {
		try {
			Log.i("CHSDK","doPaySF: " + order);
			JSONObject json = new JSONObject(order);
			ValnonorSDKManager manager = ValnonorSDKManager.getInstance();
			OrderInfo orderInfo = new OrderInfo();
			// descname fills both the product name and the description.
			orderInfo.setProductName(json.getString("descname"));//物品名
			orderInfo.setProductDesc(json.getString("descname"));//物品名
			orderInfo.setPrice(json.getString("price"));//支付钱
			// The server id comes from the static AppActivity.mZoneID and not from the order JSON.
			orderInfo.setServerId(AppActivity.mZoneID);//服务器id
			orderInfo.setRoleId(json.getString("uid"));//角色id
			orderInfo.setAttach(attach);//透传参数

			// onPaySuccess and paySuccess are handled the same way, so success reaches the
			// listener through either callback.
			manager.pay(_appActivty ,orderInfo, new OnPayListener() {
				@Override
				public void onPaySuccess(PayCallback payCallback) {
					Log.e("CHSDK","\nPayment success: " + payCallback.msg + "\nTop-up amount: " + payCallback.amount);
					// The library's message text is passed in the parameter that SDKListener names
					// orderId.
					listener.onPaymentSuccess(payCallback.msg);
				}

				@Override
				public void paySuccess(PayCallback payCallback) {
					Log.e("CHSDK","\nPayment success: " + payCallback.msg + "\nTop-up amount: " + payCallback.amount);
					listener.onPaymentSuccess(payCallback.msg);
				}

				@Override
				public void onPayFail(PayCallback payCallback) {
					Log.e("CHSDK","\nPayment failed: " + payCallback.msg + "\tTop-up amount: " + payCallback.amount);
					listener.onPaymentFail(payCallback.msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			listener.onPaymentFail("Payment error: " + e.getMessage());
		}

	}

	public String getPayUrl() {
		return _getPayUrl;
	}

    /**
     * Returns the cached singleton, whose context getInstance refreshes on every call.
     */
    public CHUserInfo getUserInfo() {
        return CHUserInfo.getInstance(context);
    }

    /**
     * Only login calls this, after checking that the context is an Activity; each call builds a
     * new dialog.
     */
    private void showLoginDialog() {
        CHDialog dialog = new CHDialog(context ,_channel ,listener );
        dialog.show();
    }

    /**
     * Callbacks from the network paths arrive on the UI thread. onLoginSuccess for an already
     * stored user runs on login's caller thread, and onError comes only from login.
     */
    public interface SDKListener {
        void onLoginSuccess(CHUserInfo userInfo);

        void onLoginFail(String error);

        void onPaymentSuccess(String orderId);

        void onPaymentFail(String error);

        void onError(String s);
    }
}
