/*
 * Drives the account login screen: it fills username and password from the most recently stored
 * user, may start a timed auto-login, and hands entered credentials to the supplied OnLogin
 * callback. All clicks go through one onClick, which hides the keyboard and drops taps that come
 * less than a second apart. A drop-down of stored users reads from LoginUserDao and lets the user
 * pick or delete entries. A separate forgot-password dialog sends verification-code and reset
 * requests through NetworkManager. Small callback classes turn each response into a toast and, on
 * result code 1, a follow-up action.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valnonor.sdk.adapter.BaseListAdapter;
import com.valnonor.sdk.adapter.UserHistoryAdapter;
import com.valnonor.sdk.db.LoginUserDao;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.LoggedUser;
import com.valnonor.sdk.domain.OnLogin;
import com.valnonor.sdk.util.ButtonCountdownTimer;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetworkManager;
import com.valnonor.sdk.util.UConstants;

import java.util.List;

public class UserLoginComponent extends BaseUIComponent implements View.OnClickListener {
    /**
     * Time of the last accepted click in milliseconds. Starting at 0 means the first click always
     * passes the one-second check.
     */
    private long lastClickTimestamp = 0;
    public EditText usernameEditText;
    public EditText passwordEditText;
    public ImageView moreOptionsIcon;
    /**
     * userHistoryPopup and userHistoryAdapter are replaced each time the drop-down opens. The item
     * listener reads them through the component, so they refer to the latest popup.
     */
    public PopupWindow userHistoryPopup;
    public UserHistoryAdapter userHistoryAdapter;
    public LinearLayout usernameContainer;
    /**
     * Set only when auto-login starts. AutoLoginTask dismisses it when it runs, so the task
     * depends on this field being assigned.
     */
    public CustomDialog autoLoginDialog;
    public OnLogin loginCallback;
    /**
     * Created once so that the same Runnable instance is both posted and later removed; a
     * different instance would not match in removeCallbacks.
     */
    public Runnable autoLoginTask = new UserLoginComponent.AutoLoginTask(this);

    @Override
    public View getView() {
        return getRootView();
    }

    @Override
    public String getLayoutId() {
        return "valnonor_login_normal";
    }

    public UserLoginComponent(Activity activity,OnLogin loginCallback) {
        super(activity);

        this.loginCallback = loginCallback;
        // Views are looked up before loadLoginHistory runs, because that method writes into the
        // two edit texts and may start auto-login.
        usernameContainer = findViewById("ll_username");

        usernameEditText = findViewById("et_username");
        passwordEditText = findViewById("et_password");
        moreOptionsIcon = findViewById("iv_more");
        // 设置按钮点击监听
        setClickListeners(this, "btn", "iv_more", "tv_forget");
        // 加载登录历史
        loadLoginHistory();
    }

    @Override
    public void onClick(View v) {
        // 隐藏软键盘
        hideSoftKeyboard();
        // 防止快速连点
        if (isRecentlyClicked()) {
            return;
        }

        // The login button and the forget link are matched by identity against a fresh lookup,
        // while the icon is matched against the stored field.
        if (v == findViewById("btn")) {
            // 登录按钮
            handleLoginButtonClick();
        } else if (v == moreOptionsIcon) {
            // 更多选项图标
            showUserHistoryPopup();
        } else if (v == findViewById("tv_forget")) {
            // 忘记密码按钮
            showForgetPasswordDialog();
        }
    }
    private void handleLoginButtonClick() {
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // An empty field is reported using that field's own hint text as the toast. Username is
        // checked first, so only one message appears per click.
        if(TextUtils.isEmpty(username)){
            showToast(usernameEditText.getHint());
            return;
        }
        if(TextUtils.isEmpty(password)){
            showToast(passwordEditText.getHint());
            return;
        }
        loginCallback.onLogin(username, password);
    }

    /**
     * Returns true when less than 1000 ms have passed since the last accepted click, and updates
     * the timestamp only when it returns false. Example: clicks at 5000, 5600 and 6100 ms give
     * false, true (a 600 ms gap), then false (1100 ms after 5000). Ignored taps therefore do not
     * extend the lockout.
     */
    public boolean isRecentlyClicked() {
        long currentTimestamp = System.currentTimeMillis();
        if (currentTimestamp - lastClickTimestamp < 1000) {
            return true;
        }
        lastClickTimestamp = currentTimestamp;
        return false;
    }

    private void showForgetPasswordDialog() {
        ForgetPasswordDialogHandler dialogHandler = new ForgetPasswordDialogHandler(this);
        // The dialog shares one handler for its three buttons, and the handler tells them apart by
        // view id.
        new CustomDialog(parentActivity)
                .setLayoutId("valnonor_dialog_phone")
                .setClickListener("btn", dialogHandler)
                .setClickListener("iv_back", dialogHandler)
                .setClickListener("btn_code", dialogHandler)
                .show();
    }

    public final void loadLoginHistory() {
        LoginUserDao loginUserDao = new LoginUserDao(parentActivity);
        LoggedUser lastLoggedUser = loginUserDao.getLastLoggedUser();
        // The stored values are shown even when auto-login is off, so the user can just press the
        // login button.
        usernameEditText.setText(lastLoggedUser.username);
        passwordEditText.setText(lastLoggedUser.password);
        if (UConstants.AUTO_LOGIN) {
            if (!TextUtils.isEmpty(lastLoggedUser.username) && !TextUtils.isEmpty(lastLoggedUser.password)) {

                // The task is posted on the main looper with a 1.5 s delay, and the dialog is
                // shown at once. Dismissing the dialog in any way runs its dismiss listener, which
                // removes the pending task, so closing it within 1.5 s cancels auto-login.
                // autoLoginDialog is assigned right after posting, and the task relies on it when
                // it runs.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(autoLoginTask, 1500);

                AutoLoginDialogHandler dialogHandler = new AutoLoginDialogHandler(this);
                autoLoginDialog = new CustomDialog(parentActivity);
                autoLoginDialog.setLayoutId("valnonor_dialog_auto_login")
                        .setClickListener("btn", dialogHandler)
                        .setDismissListener(new AutoLoginDialogDismissListener(this, mainHandler))
                        .show();
            }
        }
    }

    /**
     * 显示用户登录历史
     */
    public final void showUserHistoryPopup() {
        LoginUserDao loginUserDao = new LoginUserDao(parentActivity);
        List<LoggedUser> history = loginUserDao.getLoginHistory();

        // An empty history shows a toast and opens nothing.
        if (history.isEmpty()) {
            showToast("No data");
            return;
        }

        View popupView = LayoutInflater.from(parentActivity).inflate(MResource.getLayoutId(parentActivity, "valnonor_pop_login"), null);
        ListView listViewUsers = popupView.findViewById(MResource.getViewId(parentActivity, "lv"));
        userHistoryAdapter = new UserHistoryAdapter(history);
        userHistoryAdapter.setButtonClickListener(new UserLoginComponent.UserHistoryDeleteListener(this));
        listViewUsers.setAdapter(userHistoryAdapter);
        listViewUsers.setOnItemClickListener(new UserLoginComponent.UserHistoryItemClickListener(this));
        // The popup takes the width of the username row and drops down directly under it.
        userHistoryPopup = new PopupWindow(popupView, usernameContainer.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        userHistoryPopup.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that a touch outside the
        // popup dismisses it. The dismiss listener then deselects the icon.
        userHistoryPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        userHistoryPopup.setOnDismissListener(new UserLoginComponent.UserHistoryPopupDismissListener(this));
        userHistoryPopup.showAsDropDown(usernameContainer);
        // The selected state marks the icon while the list is open;
        // UserHistoryPopupDismissListener clears it.
        moreOptionsIcon.setSelected(true);
    }

    /**
     * 忘记密码请求回调
     */
    class ForgetPasswordCallback extends HttpCallback<BaseResult> {
        private final UserLoginComponent component;
        private final CustomDialog dialog;

        public ForgetPasswordCallback(UserLoginComponent component, CustomDialog dialog) {
            this.component = component;
            this.dialog = dialog;
        }

        @Override
        public void onError(Exception error) {
            component.showToast("Connection error, please try again later");
        }

        @Override
        public void onSuccess(BaseResult response) {
            component.showToast(response.getMessage());
            int statusCode = response.getResultCode();
            // Result code 1 is the only success case here. Any other code leaves the dialog open
            // after the server's message is shown.
            if (statusCode == 1) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 发送验证码请求回调
     */
    class VerificationCodeCallback extends HttpCallback<BaseResult> {
        private final UserLoginComponent component;
        private final Button button;

        public VerificationCodeCallback(UserLoginComponent component, Button button) {
            this.component = component;
            this.button = button;
        }

        @Override
        public void onError(Exception error) {
            component.showToast("Connection error, please try again later");
        }

        @Override
        public void onSuccess(BaseResult response) {
            component.showToast(response.getMessage());
            int statusCode = response.getResultCode();
            // The send button enters its countdown only on result code 1; otherwise it stays
            // usable as it was.
            if (statusCode == 1) {
                new ButtonCountdownTimer(button).start();
            }
        }
    }

    /**
     * 发送忘记密码请求
     *
     * @param dialog 发起忘记密码的对话框
     */
    public final void handleForgetPasswordRequest(CustomDialog dialog) {
        // Fields are sent as entered, with no local check. Rejecting empty or wrong values is left
        // to the server's reply, which ForgetPasswordCallback shows as a toast.
        String phone = ((EditText) dialog.getViewById("et_phone")).getText().toString();
        String password = ((EditText) dialog.getViewById("et_password")).getText().toString();
        String code = ((EditText) dialog.getViewById("et_code")).getText().toString();

        ForgetPasswordCallback callback = new ForgetPasswordCallback(this, dialog);
        NetworkManager.getInstance().resetPassword(phone, password, code, callback);
    }

    /**
     * 请求验证码
     *
     * @param button 点击的按钮
     * @param phone  用户的电话号码
     */
    public final void requestVerificationCode(Button button, String phone) {
        showToast("Getting verification code");
        VerificationCodeCallback callback = new VerificationCodeCallback(this, button);
        NetworkManager.getInstance().sendVerificationCode(phone, callback);
    }

    class AutoLoginTask implements Runnable {
        private final UserLoginComponent component;

        public AutoLoginTask(UserLoginComponent component) {
            this.component = component;
        }

        @Override
        public void run() {
            Logger.msg("开始自动登录");
            // Reads the edit texts when the task runs, not when it was posted, so anything typed
            // during the delay is what gets submitted. Dismissing the dialog first triggers
            // removeCallbacks in the dismiss listener, which has nothing left to remove because
            // this run is already in progress.
            String username = component.usernameEditText.getText().toString();
            String password = component.passwordEditText.getText().toString();
            component.autoLoginDialog.dismiss();
            component.loginCallback.onLogin(username, password);
        }
    }

    class ForgetPasswordDialogHandler implements CustomDialog.DialogButtonClickListener {
        private final UserLoginComponent component;

        public ForgetPasswordDialogHandler(UserLoginComponent component) {
            this.component = component;
        }

        @Override
        public void onDialogButtonClick(CustomDialog dialog, View view) {
            // The phone text is read for every button, although only btn_code uses it.
            String phone = ((EditText) dialog.getViewById("et_phone")).getText().toString();

            // Buttons are matched by resource id, looked up through MResource at click time rather
            // than by view identity.
            if (view.getId() == MResource.getViewId(component.parentActivity, "btn")) {
                component.handleForgetPasswordRequest(dialog);
            } else if (view.getId() == MResource.getViewId(component.parentActivity, "iv_back")) {
                dialog.dismiss();
            } else if (view.getId() == MResource.getViewId(component.parentActivity, "btn_code")) {
                component.requestVerificationCode((Button) view, phone);
            }
        }
    }
    class AutoLoginDialogHandler implements CustomDialog.DialogButtonClickListener {
        private final UserLoginComponent component;

        public AutoLoginDialogHandler(UserLoginComponent component) {
            this.component = component;
        }

        @Override
        public void onDialogButtonClick(CustomDialog dialog, View view) {
            // Any button here only dismisses the dialog. Cancelling the pending auto-login happens
            // in AutoLoginDialogDismissListener, which that dismissal triggers.
            dialog.dismiss();
        }
    }
    class AutoLoginDialogDismissListener implements CustomDialog.DialogDismissListener {
        private final Handler handler;
        private final UserLoginComponent component;

        public AutoLoginDialogDismissListener(UserLoginComponent component, Handler handler) {
            this.component = component;
            this.handler = handler;
        }

        @Override
        public void onDismiss() {
            handler.removeCallbacks(component.autoLoginTask);
        }
    }
    class UserHistoryItemClickListener implements AdapterView.OnItemClickListener {
        private final UserLoginComponent component;

        public UserHistoryItemClickListener(UserLoginComponent component) {
            this.component = component;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads from the component's current adapter. Picking a user overwrites both fields
            // and closes the popup, which also deselects the icon.
            LoggedUser user = (LoggedUser) component.userHistoryAdapter.getItem(position);
            component.usernameEditText.setText(user.username);
            component.passwordEditText.setText(user.password);
            component.userHistoryPopup.dismiss();
        }
    }
    class UserHistoryDeleteListener implements BaseListAdapter.ButtonClickListener {
        private final UserLoginComponent component;

        public UserHistoryDeleteListener(UserLoginComponent component) {
            this.component = component;
        }

        @Override
        public void onButtonClick(BaseListAdapter adapter, View view, int position) {
            LoggedUser user = (LoggedUser) adapter.getItem(position);
            // The row is deleted from storage by username, then removed from the adapter's list at
            // the same position so the visible list matches. The popup stays open, and removing
            // the last row leaves it open with no rows.
            new LoginUserDao(component.parentActivity).deleteUser(user.username);
            adapter.dataList.remove(position);
            adapter.notifyDataSetChanged();
        }
    }
    class UserHistoryPopupDismissListener implements PopupWindow.OnDismissListener {
        private final UserLoginComponent component;

        public UserHistoryPopupDismissListener(UserLoginComponent component) {
            this.component = component;
        }

        @Override
        public void onDismiss() {
            component.moreOptionsIcon.setSelected(false);
        }
    }

}
