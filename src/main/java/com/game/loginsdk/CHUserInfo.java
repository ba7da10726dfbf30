/*
 * Holds the user's uid, token, platform uid and profile fields, and mirrors them into a private
 * SharedPreferences file. getInstance loads that file once, and a uid of -1 means no user, which
 * is what CHSDK.login checks. The constructor and every update method rewrite all six keys, so the
 * file matches whichever object wrote last.
 */
package com.game.loginsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.security.SecureRandom;

public class CHUserInfo {
	private static final String KEY_TOKEN = "token";
    private static final String SHARED_PREFS_NAME = "user_info_prefs_1";
    private static final String KEY_UID = "uid";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_SEX = "sex";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_PLATFORM_UID = "platformUID";

    private static CHUserInfo instance;
    private static String TAG="CHUserInfo";
    private static final SecureRandom RANDOM = new SecureRandom();

    private int uid;
    private String mobile;
    private String sex;
    private String nickname;
    private String token;
	private String platformUID;
	public static String gameToken = "";

    private Context context;

    /**
     * Builds "1", then one digit from 3 to 9, then nine random digits, giving 11 characters in
     * all; for example 1, 5 and 123456789 give "15123456789". It is also used for passwords.
     */
    public static String generateRandomMobile() {
        StringBuilder mobile = new StringBuilder("1");
        int[] prefixNumbers = {3, 4, 5, 6, 7, 8, 9};
        int randomPrefixIndex = RANDOM.nextInt(prefixNumbers.length);
        mobile.append(prefixNumbers[randomPrefixIndex]);
        for (int i = 0; i < 9; i++) {
            int randomDigit = RANDOM.nextInt(10);
            mobile.append(randomDigit);
        }  
        return mobile.toString();
    }



    /**
     * Persists straight away, overwriting any stored mobile, sex and nickname with a new random
     * mobile and the fixed defaults.
     */
    public CHUserInfo(Context context,int uid , String token, String platformUID) {
        this.context = context.getApplicationContext();
        this.uid = uid;
        this.mobile = generateRandomMobile();
        this.sex = "男";
        this.nickname = "op";
        this.token = token;
		Log.i(TAG , "CHUserInfo uid:" + uid);
        this.platformUID = platformUID;
        saveToSharedPreferences();
    }
    // Singleton pattern to ensure only one instance is created
    public static synchronized CHUserInfo getInstance(Context context) {
        if (instance == null) {
            instance = loadFromSharedPreferences(context);
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    // Load user info from SharedPreferences
    private static CHUserInfo loadFromSharedPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        int uid = prefs.getInt(KEY_UID, -1);
        String mobile = prefs.getString(KEY_MOBILE, "");
        String sex = prefs.getString(KEY_SEX, "");
        String nickname = prefs.getString(KEY_NICKNAME, "");
        String token = prefs.getString(KEY_TOKEN, "");
        String platformUID = prefs.getString(KEY_PLATFORM_UID, "");
		Log.i(TAG , "loadFromSharedPreferences uid:" + uid + "sp:" + SHARED_PREFS_NAME+ " mobile:" + mobile + " platformUID:" + platformUID);

        // Checked before the constructor runs, because the constructor writes KEY_MOBILE, after
        // which contains would always be true.
        boolean stored = prefs.contains(KEY_MOBILE);
        CHUserInfo info = new CHUserInfo(context ,uid ,token , platformUID);
        // The constructor saves a new random mobile and the default sex and nickname; a stored user keeps its own.
        if (stored) {
            // Restores the saved profile over the constructor's defaults and writes it back.
            info.updateUserInfo(uid, mobile, sex, nickname);
        }
        return info;
    }

    
    // Save user info to SharedPreferences
    private void saveToSharedPreferences() {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_UID, uid);
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_SEX, sex);
        editor.putString(KEY_NICKNAME, nickname);
        editor.putString(KEY_TOKEN, token);
        editor.putString(KEY_PLATFORM_UID, platformUID);
        editor.apply();
    }

    /**
     * Empties the whole file and sets uid to -1 so that login opens the dialog again. The
     * singleton itself is kept, and mobile, sex and nickname stay in memory until the next write.
     */
    public void ClearUserInfo(){
        this.uid = -1;
        this.token = "  ";
        this.platformUID = "";

        Log.i(TAG , "ClearUserInfo ");
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    // Getters
    public int getUid() {
        return uid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSex() {
        return sex;
    }

    public String getNickname() {
        return nickname;
    }
    public String getToken() {
        return token;
    }

    public String getPlatformUID() {
        return platformUID;
    }

    // Setters
    public void updateUid(int uid) {
        this.uid = uid;
        saveToSharedPreferences();
    }

    public void updateMobile(String mobile) {
        this.mobile = mobile;
        saveToSharedPreferences();
    }

    public void updateSex(String sex) {
        this.sex = sex;
        saveToSharedPreferences();
    }

    public void updateNickname(String nickname) {
        this.nickname = nickname;
        saveToSharedPreferences();
    }

    // Bulk update method
    public void updateUserInfo(int uid, String mobile, String sex, String nickname) {
        this.uid = uid;
        this.mobile = mobile;
        this.sex = sex;
        this.nickname = nickname;
        saveToSharedPreferences();
    }

    // Method to convert user info to JSON string
    public String getUserInfoAsJson() {
        return "{"
                + "\"uid\":" + uid + ","
                + "\"mobile\":" + JSONObject.quote(mobile) + ","
                + "\"sex\":" + JSONObject.quote(sex) + ","
                + "\"nickname\":" + JSONObject.quote(nickname) + ","
                + "\"token\":" + JSONObject.quote(token) + ","
                + "\"platformUID\":" + JSONObject.quote(platformUID)
                + "}";
    }
}
