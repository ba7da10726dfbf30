/*
 * Shows a non-cancellable login/register dialog at half the screen width and talks to the game
 * backend over HTTP. Login reads the two login fields, and getSDKData fetches the account on a
 * worker thread. It reports back on the UI thread through this dialog's own CHSdkLoginDataCall
 * methods, where onSuccess stores the user in CHUserInfo and notifies the listener. Registration
 * validates the form and stores phone, nickname, password and sex in static fields. postLogin then
 * posts a signed form, and on code 200 postUserData sends those same static fields plus the
 * returned uid to a second endpoint. Every network call runs on a new Thread and needs the context
 * to be an Activity.
 */
package com.game.loginsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.op.qicheng.R;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CHDialog extends Dialog implements CHSdkLoginDataCall {

    private EditText phoneEditText;
    private EditText passwordEditText;
    private EditText registerPhoneEditText;
    private EditText registerPasswordEditText;
    private EditText confirmPasswordEditText;

    private int channel;
    private EditText registerNicknameEditText;
    private RadioGroup genderRadioGroup;
    private Button submitButton;
    private Context context;
    /**
     * These are static, so every CHDialog instance shares them; validateRegistration writes them,
     * and postLogin and postUserData read them later inside network callbacks, so a second
     * registration in flight would overwrite the first one's values.
     */
    private static String phone, nickname, registerPassword, sexIndex;
    /**
     * Written by postUserData, but the lambdas there read the method parameter uid, which shadows
     * this field.
     */
    private static int uid;
    private CHSDK.SDKListener listener;
    private String TAG = "CHDialog";
    public CHDialog(Context context, int channel, CHSDK.SDKListener listener) {
        super(context);
        this.channel = 0;
        this.context = context;
        // Only read by postUserData, where it is sent as channel_id.
        this.channel=channel;
        this.listener = listener;
    }

    /**
     * Both arguments become extra path segments of the GET URL. The call runs on a new thread, and
     * exactly one of onSuccess, onFail or onError is then run on the UI thread through the context
     * cast to Activity, so context must be an Activity.
     */
    private void getSDKData(String username, String password, CHSdkLoginDataCall callback) {
        OkHttpClient client = new OkHttpClient();
        HttpUrl url = HttpUrl.get("http://api.gameserver.example/api/user/get/").newBuilder()
                .addPathSegment(username).addPathSegment(password).build();

        Request request = new Request.Builder()
                .url(url)
                .build();
        Log.d(TAG, "getSDKData user: " + username);

        new Thread(() -> {
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseBody);

                    // A 200 code with a missing or JSON-null data field, or any other code, goes
                    // to onFail, which shows the wrong-credentials toast; a non-2xx HTTP status
                    // goes to onError with the status message instead.
                    if (jsonObject.getInt("code") == 200 && !jsonObject.isNull("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        ((Activity) context).runOnUiThread(() -> callback.onSuccess(data));
                    } else {
                        ((Activity) context).runOnUiThread(() -> callback.onFail());
                    }
                } else {
                    ((Activity) context).runOnUiThread(() -> callback.onError(response.message()));
                }
            } catch (Exception e) {
                // Network failures, a non-JSON body or a missing code key all end here and reach
                // onError with the exception message.
                e.printStackTrace();
                ((Activity) context).runOnUiThread(() -> callback.onError(e.getMessage()));
            }
        }).start();
    }

    private void postLogin() {
        // Reads the static fields set by validateRegistration rather than parameters, so it must
        // only run after that method has stored them.
        String mob = phone;
        String password = registerPassword;

        // Build the form data
        OkHttpClient client = new OkHttpClient();
        // mob, password and nick are URL-encoded; sexIndex is not, and validateRegistration only
        // ever sets it to "0" or "1". For phone 123, password ab, sex 1 and nick x this gives
        // mob=123&password=ab&sex=1&nick=x.
        String formData = "mob=" + Uri.encode(mob) + "&password=" + Uri.encode(password)+"&sex=" + sexIndex+"&nick=" + Uri.encode(nickname);
        String key = "SIGN_KEY_PLACEHOLDER";
        // The check value comes from CHToolUtil.md5 over the unsigned form string followed by key,
        // so reordering the fields or changing their encoding changes the value the server must
        // match.
        String sign = CHToolUtil.md5(formData+key);
        String finalFormData = formData+"&check=" + sign;

        // Create request body with form data
        RequestBody body = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"),
                finalFormData
        );

        // Build the POST request
        Request request = new Request.Builder()
                .url("http://api.gameserver.example:8300/register/common/mobile")
                .post(body)
                .build();

        // Execute asynchronously
        new Thread(() -> {
            // HTTP failures and exceptions here only show a toast and never call the listener,
            // unlike a non-200 body code, which calls onLoginFail.
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();

                    // Run on UI thread
                    ((Activity) context).runOnUiThread(() -> {
                        // The body is parsed on the UI thread, so a malformed body is caught by
                        // this inner catch, shows a toast and also does not reach the listener.
                        try {

                            JSONObject jsonObject = new JSONObject(responseBody);
                            int code = jsonObject.getInt("code");

                            if (code == 200) {
                                // 登录成功
                                JSONObject data = jsonObject.getJSONObject("data");
                                // Registration continues in postUserData with the returned uid, or
                                // -1 when data has no uid.
                                postUserData(data.optInt("uid", -1));

                            } else {
                                // 登录失败

                                String errorMessage = jsonObject.getString("msg");

                                // Only this exact server message gets the account-exists toast,
                                // with the code appended directly; every other message gets the
                                // generic toast, and both paths then report onLoginFail with a
                                // fixed string.
                                if(errorMessage.equals("6请求数据错误"))
                                {
                                    Toast.makeText(context,
                                            "Account already exists"  + code,
                                            Toast.LENGTH_SHORT).show();

                                }
                                else
                                {
                                    Toast.makeText(context,
                                            "Login failed, error code: " + code,
                                            Toast.LENGTH_SHORT).show();
                                }
                                listener.onLoginFail("Test");



                            }
                        } catch (Exception e) {
                            Toast.makeText(context,
                                    "Parse error: " + e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    ((Activity) context).runOnUiThread(() ->
                            Toast.makeText(context,
                                    "Login request failed: " + response.message(),
                                    Toast.LENGTH_SHORT).show()
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
                ((Activity) context).runOnUiThread(() ->
                        Toast.makeText(context,
                                "Request error: " + e.getMessage(),
                                Toast.LENGTH_SHORT).show()
                );
            }
        }).start();
    }


    /**
     * Called at the end of onCreate, after setContentView; only the width changes, for example
     * 1080 pixels gives a 540-pixel-wide dialog, and the height keeps the window's setting.
     */
    private void resizeDialog() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Set the width to half of the screen width
        float widthRatio = 0.5f;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        lp.width = (int) (screenWidth * widthRatio);
        getWindow().setAttributes(lp);
    }

    /**
     * Trims both fields and stops with a toast at the first empty one. It passes this dialog as
     * the callback, so the result returns to onSuccess, onFail or onError below. The local phone
     * shadows the static field, so login leaves registration state alone.
     */
    private void validateLogin() {
        // Get text from USERNAME and PASSWORD fields
        String phone = phoneEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, "Please enter account", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, "Please enter password", Toast.LENGTH_SHORT).show();
            return;
        }
        getSDKData(phone, password, this);
    }

    /**
     * Checks run in a fixed order (phone, password, confirmation, match, nickname, gender) and the
     * first failure shows one toast and returns; passwords are compared after trimming.
     */
    private void validateRegistration() {
        // Get text from registration fields
        String phone = registerPhoneEditText.getText().toString().trim();
        String password = registerPasswordEditText.getText().toString().trim();
        String confirmPassword = confirmPasswordEditText.getText().toString().trim();
        String nickname = registerNicknameEditText.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, "Please enter account", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, "Please enter password", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(context, "Please confirm password", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!password.equals(confirmPassword)) {
            Toast.makeText(context, "Passwords do not match", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(context, "Please enter nickname", Toast.LENGTH_SHORT).show();
            return;
        }

        // Check if gender is selected
        int selectedId = genderRadioGroup.getCheckedRadioButtonId();
        if (selectedId == View.NO_ID) {
            Toast.makeText(context, "Please select gender", Toast.LENGTH_SHORT).show();
            return;
        }

        // These assignments go to the shared static fields and must happen before postLogin, which
        // reads them.
        this.phone=phone;
        this.nickname=nickname;

        int genderSelected = genderRadioGroup.getCheckedRadioButtonId();
        RadioButton selectedRadioButton = findViewById(genderSelected);

        sexIndex = "1";
        registerPassword = confirmPassword;
        // sexIndex defaults to "1" and becomes "0" only when the checked button's label equals
        // this literal, so the value sent depends on the label text in the layout.
        if(selectedRadioButton.getText()!=null && "女".equals(selectedRadioButton.getText().toString()))
        {
            sexIndex = "0";
        }

        postLogin();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature before setContentView, and every findViewById
        // below relies on ids from R.layout.login.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // Remove the title bar
        setContentView(R.layout.login);

        Button switchButton = findViewById(R.id.switchButton);
        TextView titleTextView = findViewById(R.id.titleTextView);
        LinearLayout loginLayout = findViewById(R.id.loginLayout);
        LinearLayout registerLayout = findViewById(R.id.registerLayout);

        switchButton.setOnClickListener(v -> {
            // The login layout's visibility decides the direction; title and button swap so the
            // button always names the form that is currently hidden.
            if (loginLayout.getVisibility() == View.VISIBLE) {
                loginLayout.setVisibility(View.GONE);
                registerLayout.setVisibility(View.VISIBLE);
                titleTextView.setText(R.string.register);
                switchButton.setText(R.string.login);
            } else {
                registerLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                titleTextView.setText(R.string.login);
                switchButton.setText(R.string.register);
            }
        });



        // 初始化登录表单视图
        phoneEditText = findViewById(R.id.phoneEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        Button loginButton = findViewById(R.id.loginButton);

        // 初始化注册表单视图（注意布局默认是隐藏的）
        registerPhoneEditText = findViewById(R.id.registerPhoneEditText);
        registerPasswordEditText = findViewById(R.id.registerPasswordEditText);
        confirmPasswordEditText = findViewById(R.id.confirmPasswordEditText);
        registerNicknameEditText = findViewById(R.id.registerNicknameEditText);
        genderRadioGroup = findViewById(R.id.genderRadioGroup);
        // Kept as a field, though it is bound to the layout's registerButton id.
        submitButton = findViewById(R.id.registerButton);

    // 设置登录按钮的点击监听器
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateLogin();
            }
        });

    // 设置提交（注册）按钮的点击监听器
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateRegistration();
            }
        });


        Window window = getWindow();

        // With setCancelable(false), back presses and outside touches do not close the dialog; in
        // this class, dismiss is only called after a successful login or registration.
        window.setBackgroundDrawableResource(R.drawable.dialog_background);
        // Prevent the dialog from being dismissed when touching outside
        setCancelable(false);
        // Resize dialog after the content view is set
        resizeDialog();
    }

    @Override
    public void onError(String message) {
        // Reached on the UI thread from getSDKData for HTTP failures and exceptions.
        Toast.makeText(context, "Account fetch error: "+message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFail() {
        Toast.makeText(context, "Wrong account or password", Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs uid, iphone, sex and username; any missing key jumps to the catch before
     * updateUserInfo, so no partial user is stored and the dialog stays open. On success the user
     * is stored, the listener notified, then the dialog dismissed.
     */
    @Override
    public void onSuccess(JSONObject jsonData) {
        try {
             int uid = jsonData.getInt("uid");
             String mob = jsonData.getString("iphone");
             String sex = jsonData.getString("sex");
            String name = jsonData.getString("username");
            CHUserInfo.getInstance(context).updateUserInfo(uid, mob, sex, name);
            listener.onLoginSuccess(CHUserInfo.getInstance(context));
            Toast.makeText(context, "Login successful!", Toast.LENGTH_SHORT).show();
            dismiss();
        } catch (JSONException e) {
            Toast.makeText(context, "Parse error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from postLogin's UI-thread callback with the server uid. The body is built from the
     * static registration fields, with uid sent as a string and channel as a number. A failed put
     * is only printed and the request is still sent. Success or failure depends only on the HTTP
     * status, not on the response body.
     */
    public void postUserData(int uid) {
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        this.uid = uid;

        // Create JSON object
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", nickname);
            jsonObject.put("iphone", phone);
            jsonObject.put("password", registerPassword);
            jsonObject.put("uid", uid+"");
            jsonObject.put("code", registerPassword);
            jsonObject.put("sex", sexIndex);
            jsonObject.put("channel_id", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG,"reg houtai uid:"+uid);
        RequestBody body = RequestBody.create(jsonObject.toString(), JSON);
        Request request = new Request.Builder()
                .url("http://api.gameserver.example/api/user/reg")
                .post(body)
                .build();

        new Thread(() -> {
            try (Response response = client.newCall(request).execute()) {
                // The body is read before the status check so it can be logged on success; a
                // failing read lands in the catch below.
                String responseBody = response.body().string();
                if (response.isSuccessful()) {
                    System.out.println("SDK register success: " + responseBody);
                    ((Activity) context).runOnUiThread(() -> {
                        // Stored user info comes from the static fields and the uid argument, not
                        // from the response body.
                        CHUserInfo.getInstance(context).updateUserInfo(uid, phone, sexIndex, nickname);
                        listener.onLoginSuccess(CHUserInfo.getInstance(context));
                        Toast.makeText(context, "Registration successful!", Toast.LENGTH_SHORT).show();
                        dismiss();
                    });
                } else {
                    ((Activity) context).runOnUiThread(() -> {
                        Toast.makeText(context, "Registration failed!", Toast.LENGTH_SHORT).show();
                        System.out.println("SDK register failed: " + response.message());
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                ((Activity) context).runOnUiThread(() -> {
                    Toast.makeText(context, "Registration error!", Toast.LENGTH_SHORT).show();
                    System.out.println("SDK register error: " + e.getMessage());
                });
            }
        }).start();
    }
}
