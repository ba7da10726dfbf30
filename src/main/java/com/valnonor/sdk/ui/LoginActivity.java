/*
 * Login screen. The component collects the credentials and calls onLogin. On success, onLogin
 * saves the account locally, records the user name, reports the login log, shows the float icon,
 * closes and tells the game.
 */
package com.valnonor.sdk.ui;

import android.widget.FrameLayout;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.db.LoginUserDao;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.LoginCallback;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.OnLogin;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkManager;
import com.valnonor.sdk.util.UConstants;

/**
 * Hosts UserLoginComponent and is its OnLogin: sends the password login and, on code 1, hands
 * the user to the game through the manager's login listener.
 */
public class LoginActivity extends BaseActivity implements OnLogin {

	public UserLoginComponent loginComponent;

	@Override
	public String getLayoutId() {
		return "valnonor_activity_login";
	}

	@Override
	public void init() {
		// This activity is passed twice: as the context, and as the OnLogin the component calls on
		// submit.
		loginComponent = new UserLoginComponent(this, this);
		// The generic findViewById infers FrameLayout from the assignment.
		FrameLayout body = findViewById("body");
		body.addView(loginComponent.getView());
	}

	@Override
	public void onLogin(final String username, final String password) {
		NetworkManager.getInstance().performLogin(this, false, username, password, new HttpCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				// Any code other than 1 shows the server message and leaves the screen open for
				// another try.
				if (result.getCode() != 1) {
					loginComponent.showToast(result.getMsg());
					return;
				}
				new LoginUserDao(LoginActivity.this).saveOrUpdateUser(username, password);
				// Set before the login log report, so UConstants already holds the new user by
				// then.
				UConstants.USERNAME = username;
				// The log report's result is only logged and never changes the login outcome.
				NetworkManager.getInstance().reportLoginLog(new HttpCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult data) {
						Logger.msg("登录日志上报: " + data.getMessage());
					}

					@Override
					public void onError(Exception e) {
						Logger.error("登录日志上报失败", e);
					}
				});
				ValnonorSDKManager.getInstance().showFloatView();
				finish();
				// The game is told after finish, using the username from the answer rather than
				// the one typed.
				ValnonorSDKManager.getInstance().getLoginListener().loginSuccess(
						new LoginCallback(result.getUsername(), result.getLoginTime(), result.getRz()));
			}

			@Override
			public void onError(Exception e) {
				loginComponent.showToast("Connection error, please try again later");
			}
		});
	}
}
