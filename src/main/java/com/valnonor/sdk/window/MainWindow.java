/*
 * Account center window: it fills in the user's details, opens other SDK windows, dialogs and web
 * pages, and holds the auto-login and floating-button switches. initializeContent looks up views,
 * shows the cached username, version and avatar, and registers this window as click listener for
 * every function view. It then requests user data and strategy data, and hides the welfare button
 * when no box package name is configured. onClick routes each click by comparing the clicked view
 * with looked-up views after a fast-click guard. Asynchronous callbacks write back into shared
 * fields, and the selected state of authStatusText decides whether the verification dialog opens.
 */
package com.valnonor.sdk.window;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.domain.WindowResult;
import com.valnonor.sdk.ui.CustomDialog;
import com.valnonor.sdk.util.ButtonCountdownTimer;
import com.valnonor.sdk.util.DeviceUtils;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetworkManager;
import com.valnonor.sdk.util.OperationUtils;
import com.valnonor.sdk.util.UConstants;

import java.util.List;

/**
 * Serves as the single click handler for the switches, the avatar and every view named in
 * setupFunctionButtons.
 */
public class MainWindow extends BaseWindow implements View.OnClickListener {

    /**
     * 验证码获取回调
     */
    class VerificationCodeCallback extends HttpCallback<BaseResult> {

        private final MainWindow window;
        /**
         * Button handed to ButtonCountdownTimer once a code has been sent.
         */
        private final Button codeButton;

        public VerificationCodeCallback(MainWindow mainWindow, Button button) {
            window = mainWindow;
            codeButton = button;
        }

        /**
         * The message is always shown, but the countdown starts only on result code 1, so the
         * button stays usable after a failed request.
         */
        @Override
        public void onSuccess(BaseResult result) {
            window.showToast(result.getMessage());
            if (result.getResultCode() == 1) {
                new ButtonCountdownTimer(codeButton).start();
            }
        }

        @Override
        public void onError(Exception e) {
            window.showToast("Connection error, please try again later");
        }

    }

    /**
     * 密码修改回调
     */
    class PasswordChangeCallback extends HttpCallback<BaseResult> {

        private final MainWindow window;
        private final CustomDialog dialog;

        public PasswordChangeCallback(MainWindow mainWindow, CustomDialog dialog) {
            window = mainWindow;
            this.dialog = dialog;
        }

        /**
         * The dialog stays open unless the result code is 1, so the user can correct the input and
         * try again.
         */
        @Override
        public void onSuccess(BaseResult result) {
            window.showToast(result.getMessage());
            if (result.getResultCode() == 1) {
                dialog.dismiss();
            }
        }

        @Override
        public void onError(Exception e) {
            window.showToast("Connection error, please try again later");
        }

    }

    /**
     * 修改密码对话框按钮点击事件处理
     */
    class PasswordChangeDialogCallback implements CustomDialog.DialogButtonClickListener {
        private final MainWindow window;

        public PasswordChangeDialogCallback(MainWindow mainWindow) {
            window = mainWindow;
        }

        /**
         * One listener serves the confirm, back and code buttons of the password dialog. It tells
         * them apart by comparing the view id with ids looked up by resource name. The phone
         * number is read on every click but used only in the code button branch.
         */
        @Override
        public void onDialogButtonClick(CustomDialog dialog, View view) {
            String phone = ((EditText) dialog.getViewById("et_phone")).getText().toString();

            if (view.getId() == MResource.getViewId(window.context, "btn")) {
                // Reads the phone, password and code fields and sends the change request.
                window.handlePasswordChangeDialog(dialog);
            } else if (view.getId() == MResource.getViewId(window.context, "iv_back")) {
                dialog.dismiss();
            } else if (view.getId() == MResource.getViewId(window.context, "btn_code")) {
                // The clicked view is the code button itself, so that button can be counted down
                // after the code is sent.
                window.getVerificationCode((Button) view, phone);
            }
        }

    }

    /**
     * 实名认证对话框返回按钮回调
     */
    class AuthBackButtonClickCallback implements CustomDialog.DialogButtonClickListener {

        private final MainWindow window;

        public AuthBackButtonClickCallback(MainWindow mainWindow) {
            window = mainWindow;
        }

        @Override
        public void onDialogButtonClick(CustomDialog dialog, View view) {
            // Closes the verification dialog without sending anything.
            dialog.dismiss();
        }

    }

    /**
     * 关闭充值窗口后的回调
     */
    class PaymentCloseCallback implements BaseWindow.WindowCloseListener {

        private final MainWindow window;

        public PaymentCloseCallback(MainWindow mainWindow) {
            window = mainWindow;
        }

        @Override
        public void onWindowClosed() {
            // Reloads user data so the coin balance and other fields reflect the finished
            // recharge.
            window.loadUserData();
        }

    }

    /**
     * 点击实名认证后的回调
     */
    class AuthButtonClickCallback implements CustomDialog.DialogButtonClickListener {

        private final MainWindow window;

        public AuthButtonClickCallback(MainWindow mainWindow) {
            window = mainWindow;
        }

        /**
         * Reads the name and ID number from the dialog and submits them with the cached username.
         * The dialog parameter is final because the anonymous callback closes it later.
         */
        @Override
        public void onDialogButtonClick(final CustomDialog dialog, View view) {
            String name = ((EditText) dialog.getViewById("et_name")).getText().toString();
            String idNumber = ((EditText) dialog.getViewById("et_id")).getText().toString();
            NetworkManager.getInstance().submitAuthentication(name, idNumber, UConstants.USERNAME, new HttpCallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    window.showToast(result.getMessage());
                    // On status 1 the dialog closes and authStatusText is marked selected, which
                    // makes handleAuthClick skip the dialog from then on.
                    if (result.getStatus() == 1) {
                        dialog.dismiss();
                        window.authStatusText.setSelected(true);
                    }
                }

                @Override
                public void onError(Exception e) {
                    window.showToast("Connection error, please try again later");
                }
            });
        }

    }

    /**
     * 实名后的局部点击事件侦听器
     */
    class AuthenticatedButtonClickListener implements View.OnClickListener {

        private final MainWindow window;
        private final WindowResult result;

        public AuthenticatedButtonClickListener(MainWindow mainWindow, WindowResult windowResult) {
            window = mainWindow;
            result = windowResult;
        }

        /**
         * Attached only after the server reports the account as verified. It replaces this window
         * as the listener of authStatusText, so the dialog path is no longer reached.
         */
        @Override
        public void onClick(View v) {
            window.showToast("Your account is verified");
        }

    }

    /**
     * 策略列表点击监听器
     */
    class StrategyListClickListener implements View.OnClickListener {

        private final MainWindow window;
        private final List<StrategyResult.ListsBean> strategyList;

        public StrategyListClickListener(MainWindow mainWindow, List<StrategyResult.ListsBean> lists) {
            window = mainWindow;
            strategyList = lists;
        }

        /**
         * Opens a new strategy window, the same action as handleStrategyClick but without the
         * fast-click check.
         */
        @Override
        public void onClick(View v) {
            new StrategyWindow(window.context);
        }

    }

    /**
     * 获取策略数据回调
     */
    class StrategyDataCallback extends HttpCallback<StrategyResult> {

        private final MainWindow window;

        public StrategyDataCallback(MainWindow mainWindow) {
            window = mainWindow;
        }

        /**
         * A null or empty list returns early and leaves tv_strategy with this window as its
         * listener from setupFunctionButtons. Otherwise tv_strategy gets its own listener, so its
         * clicks no longer pass through onClick or its fast-click guard.
         */
        @Override
        public void onSuccess(StrategyResult result) {

            // 检查返回结果是否有有效的策略列表数据
            if (result.getLists() == null || result.getLists().size() <= 0) {
                return; // 如果策略列表为空或无内容，则直接返回不进行后续操作
            }

            // 创建策略列表点击监听器并设置给"tv_strategy"视图
            StrategyListClickListener clickListener = new StrategyListClickListener(window, result.getLists());
            window.findViewById("tv_strategy")
                    .setOnClickListener(clickListener); // 为策略视图绑定点击事件处理器
        }

        @Override
        public void onError(Exception e) {
            window.showToast("Connection error, please try again later");
        }

    }

    /**
     * 获取用户数据后的回调接口
     */
    class WindowDataCallback extends HttpCallback<WindowResult> {

        private final MainWindow window;

        public WindowDataCallback(MainWindow mainWindow) {
            window = mainWindow;
        }

        /**
         * Overwrites the cached username shown by setupUserInfo with the server value. It also
         * sets isPhoneBound, which stays false until this succeeds, so the password dialog is
         * refused before the data arrives.
         */
        @Override
        public void onSuccess(WindowResult result) {
            // 设置用户名
            window.usernameText.setText(result.getUsername());
            // 设置实名认证状态
            window.authStatusText.setSelected(result.isAuthenticated());
            // 设置平台币数量
            window.platformCoinText.setText(String.valueOf(result.getPlatformCoin()));
            // 保存手机绑定状态
            window.isPhoneBound = result.isPhoneBound();

            // 如果用户已完成实名认证，则设置相关点击事件
            if (result.isAuthenticated()) {
                // Installed only for verified accounts; for other accounts tv_auth keeps routing
                // through onClick to handleAuthClick.
                AuthenticatedButtonClickListener listener = new AuthenticatedButtonClickListener(window, result);
                window.authStatusText.setOnClickListener(listener);
            }
        }

        @Override
        public void onError(Exception e) {
            window.showToast("Connection error, please try again later");
        }

    }


    /**
     * Checked by handlePasswordClick; false until WindowDataCallback stores the server value.
     */
    public boolean isPhoneBound = false;
    /**
     * Its selected state means the account is verified; it is set by WindowDataCallback and by a
     * successful verification.
     */
    public TextView authStatusText;
    /**
     * Selected state mirrors UConstants.AUTO_LOGIN and is saved as a preference when toggled.
     */
    public TextView autoLoginSwitch;
    public TextView platformCoinText;
    public ImageView userAvatarImage;
    public TextView versionText;
    public TextView usernameText;
    public TextView checkInStatusText;
    public TextView welfareStatusText;
    /**
     * Selected state mirrors UConstants.SHOW_WINDOW.
     */
    public TextView floatWindowSwitch;


    public MainWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_main";
    }

    /**
     * The view lookups must come before setupUserInfo, which writes to those fields, and before
     * the data requests, whose callbacks write to them as well.
     */
    @Override
    public void initializeContent() {
        // 初始化UI控件并设置事件监听器
        initializeSwitches();//初始化一些设置的折叠板
        initializeUserInfoViews();
        setupUserInfo();
        setupFunctionButtons();

        // 加载用户数据和策略列表
        loadUserData();
        loadStrategyData();

        // 根据盒子包名配置是否显示福利按钮
        boolean hasVioBoxPackage = !TextUtils.isEmpty(UConstants.BOX_PACKAGE_NAME);//检查值是否为空或是否为null。
        // A null or empty box package name hides the welfare button, so handleWelfareClick is
        // reached only when a name is configured.
        if (!hasVioBoxPackage) {
            View welfareButton = findViewById("btn_welfare");
            welfareButton.setVisibility(View.GONE);
        }

    }

    /**
     * Both switches start from the current UConstants flags; only the auto-login switch is also
     * made visible here.
     */
    private void initializeSwitches() {
        autoLoginSwitch = findViewById("switch_auto");//获取自动登录的折叠版
        autoLoginSwitch.setSelected(UConstants.AUTO_LOGIN);//初始化时设置是否展开，由常量的初始化来决定
        //设置侦听器
        autoLoginSwitch.setOnClickListener(this);
        //设置显示
        autoLoginSwitch.setVisibility(View.VISIBLE);

        floatWindowSwitch = findViewById("switch_window");//获取悬浮窗口显示与否的折叠版
        floatWindowSwitch.setSelected(UConstants.SHOW_WINDOW);//初始化时设置是否展开，由常量的初始化来决定
        //设置侦听器
        floatWindowSwitch.setOnClickListener(this);
    }
    /**
     * Only the avatar gets this window as listener here. tv_auth is registered through
     * setupFunctionButtons and then matches authStatusText in onClick.
     */
    private void initializeUserInfoViews() {
        usernameText = findViewById("tv_username");//获取用户名存储框
        authStatusText = findViewById("tv_auth");//获取实名认证是否的存储框
        platformCoinText = findViewById("tv_ptb");//获取平台币的存储框
        userAvatarImage = findViewById("iv_user");//获取用户头像的存储框
        userAvatarImage.setOnClickListener(this);
        checkInStatusText = findViewById("tv_post");//获取签到查看的存储框

        welfareStatusText = findViewById("tv_welfare");//获取福利加速的存储框
        versionText = findViewById("tv_version");//获取版本号的存储框
    }
    /**
     * Shows the cached username until WindowDataCallback replaces it; the version text is fixed.
     */
    private void setupUserInfo() {
        // 显示用户名和版本号
        usernameText.setText(UConstants.USERNAME);
        versionText.setText("v1.1");

        // 加载窗口头像
        DeviceUtils.loadImageFromUrl(context, UConstants.URL_WINDOW_LOGO, userAvatarImage);
    }
    /**
     * Every name listed here has a matching branch in onClick.
     */
    private void setupFunctionButtons() {
        // 为各个功能按钮设置点击监听器
        setOnClickListener(this, "iv_back", "tv_logout", "tv_copy", "tv_auth",
                "tv_coupon", "tv_schedule", "tv_gift", "tv_trade",
                "tv_service", "tv_accounts", "tv_ptb_charge", "tv_password",
                "tv_message", "btn_welfare", "tv_strategy", "tv_agreement", "tv_policy", "tv_cancellation");
    }



    @Deprecated
    public final void reloadStrategyData() {
        loadStrategyData();
    }

    /**
     * Only sends the request; StrategyDataCallback decides whether tv_strategy gets a new
     * listener.
     */
    public final void loadStrategyData() {

        StrategyDataCallback strategyDataCallback = new StrategyDataCallback(this);//初始化回调

        NetworkManager.getInstance().getStrategyData(strategyDataCallback);
    }

    @Deprecated
    public final void reloadUserData() {
        loadUserData();//调用重载的函数进行加载

    }
    /**
     * Also called when the recharge window closes, so the displayed data can be refreshed more
     * than once.
     */
    public final void loadUserData() {
        //获取用户的信息
        NetworkManager.getInstance().getUserWindowData(
                new WindowDataCallback(this)
        );
    }



    /**
     * Clicks that arrive too quickly after the previous one are dropped. Each branch compares the
     * clicked view by identity with a view looked up by name or held in a field. A view that
     * matches no branch is ignored.
     */
    @Override
    public void onClick(View clickedView) {
        // 防止快速重复点击
        if (isFastClick()) {
            return;
        }

        // 根据点击的组件执行相应功能
        if (clickedView == findViewById("iv_back")) {
            // 返回按钮 - 关闭当前窗口并显示浮动按钮
            handleBackClick();

        } else if (clickedView == findViewById("tv_logout")) {
            // 退出登录按钮
            handleLogoutClick();

        } else if (clickedView == findViewById("tv_copy")) {
            // 复制用户名到剪贴板
            handleCopyUsernameClick();

        } else if (clickedView == authStatusText) {
            // 实名认证按钮
            handleAuthClick();

        } else if (clickedView == userAvatarImage) {
            // 用户中心按钮
            handleUserCenterClick();

        } else if (clickedView == findViewById("tv_coupon")) {
            // 优惠券按钮
            handleCouponClick();

        } else if (clickedView == findViewById("tv_ptb_charge")) {
            // 充值按钮
            handleRechargeClick();

        } else if (clickedView == findViewById("tv_schedule")) {
            // 开服表按钮
            handleScheduleClick();

        } else if (clickedView == findViewById("tv_gift")) {
            // 礼包按钮
            handleGiftClick();

        } else if (clickedView == findViewById("tv_trade")) {
            // 交易按钮
            handleTradeClick();

        } else if (clickedView == findViewById("tv_service")) {
            // 我的客服按钮
            handleServiceClick();

        } else if (clickedView == autoLoginSwitch) {
            // 自动登录开关
            handleAutoLoginSwitchClick();

        } else if (clickedView == floatWindowSwitch) {
            // 悬浮窗显示开关
            handleFloatWindowSwitchClick();

        } else if (clickedView == findViewById("tv_accounts")) {
            // 账号按钮
            handleAccountsClick();

        } else if (clickedView == findViewById("tv_password")) {
            // 密码修改按钮
            handlePasswordClick();

        } else if (clickedView == findViewById("tv_message")) {
            // 消息按钮
            handleMessageClick();

        } else if (clickedView == findViewById("btn_welfare")) {
            // 福利按钮
            handleWelfareClick();

        } else if (clickedView == findViewById("tv_strategy")) {
            // 游戏攻略按钮
            handleStrategyClick();

        } else if (clickedView == findViewById("tv_agreement")) {
            // 用户协议按钮
            handleAgreementClick();

        } else if (clickedView == findViewById("tv_policy")) {
            // 隐私政策按钮
            handlePolicyClick();

        } else if (clickedView == findViewById("tv_cancellation")) {
            // 注销账号按钮
            handleCancellationClick();

        }

    }

    /**
     * Closes this window first, then shows the floating button only while the floating-window
     * switch is on.
     */
    private void handleBackClick() {
        closeWindow();//关闭当前窗口
        // 根据全局配置决定是否显示浮动按钮
        if (UConstants.SHOW_WINDOW) {
            ValnonorSDKManager.getInstance().showFloatView();
        }
    }

    /**
     * Closes this window before logging out through the SDK manager.
     */
    private void handleLogoutClick() {
        closeWindow();
        ValnonorSDKManager.getInstance().logout();
    }

    /**
     * Copies the cached username, not the text currently shown in usernameText.
     */
    private void handleCopyUsernameClick() {
        // 获取系统剪贴板服务
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建剪贴数据并设置到剪贴板
        cmb.setPrimaryClip(ClipData.newPlainText("Label", UConstants.USERNAME));
        showToast("Copied");
    }

    /**
     * Opens the verification dialog only when the account is not yet marked verified; once
     * authStatusText is selected, clicks do nothing here.
     */
    private void handleAuthClick() {
        if (!authStatusText.isSelected()) {
            AuthButtonClickCallback authListener = new AuthButtonClickCallback(this);
            AuthBackButtonClickCallback backListener = new AuthBackButtonClickCallback(this);

            new CustomDialog(context)
                    .createDialog()
                    .setLayoutId("valnonor_dialog_auth")
                    .setClickListener("btn", authListener)
                    .setClickListener("iv_back", backListener)
                    .show();
        }

    }

    private void handleUserCenterClick() {
        // 打开用户中心页面
        DeviceUtils.openWebView(context, "User Center", UConstants.getUrlUserCenter());

    }

    private void handleCouponClick() {
        new CouponListWindow(context);

    }

    /**
     * The close listener reloads user data when the recharge window is closed.
     */
    private void handleRechargeClick() {
        RechargeWindow rechargeWindow = new RechargeWindow(context);
        rechargeWindow.setWindowCloseListener(new PaymentCloseCallback(this));

    }

    private void handleScheduleClick() {
        new ScheduleWindow(context);
    }

    private void handleGiftClick() {
        new GiftListWindow(context);
    }

    private void handleTradeClick() {
        new TradeWindow(context);
    }

    private void handleServiceClick() {

    }

    /**
     * Flips the switch, copies the new state to UConstants.AUTO_LOGIN and saves it under the key
     * auto as 1 or 0. Example: an unselected switch becomes selected, AUTO_LOGIN becomes true and
     * 1 is saved.
     */
    private void handleAutoLoginSwitchClick() {
        autoLoginSwitch.setSelected(!autoLoginSwitch.isSelected());
        // 更新全局自动登录设置
        UConstants.AUTO_LOGIN = autoLoginSwitch.isSelected();
        String autoLoginValue = autoLoginSwitch.isSelected() ? "1" : "0";
        DeviceUtils.savePreference(context, "auto", autoLoginValue);

    }

    /**
     * Only the in-memory flag UConstants.SHOW_WINDOW changes here; no preference is written.
     * Turning the switch off shows a notice that a restart is needed for the floating button to
     * return.
     */
    private void handleFloatWindowSwitchClick() {
        floatWindowSwitch.setSelected(!floatWindowSwitch.isSelected());//改变状态
        //给常量赋值
        UConstants.SHOW_WINDOW = floatWindowSwitch.isSelected();
        // 显示提示消息
        if (!floatWindowSwitch.isSelected()) {
            showToast("Restart the game to show the floating button again");
        }
    }

    private void handleAccountsClick() {
        new SubAccountWindow(context);
    }

    /**
     * The password dialog requires a bound phone, which is known only after WindowDataCallback has
     * run. The same listener handles all three dialog buttons.
     */
    private void handlePasswordClick() {
        //检查是否进行手机账号绑定了
        if (isPhoneBound) {
            PasswordChangeDialogCallback passwordCallback = new PasswordChangeDialogCallback(this);
            new CustomDialog(context)
                    .createDialog()
                    .setLayoutId("valnonor_dialog_phone")
                    .setClickListener("btn", passwordCallback)
                    .setClickListener("iv_back", passwordCallback)
                    .setClickListener("btn_code", passwordCallback)
                    .show();

        } else {
            showToast("Please bind a phone number first");

        }

    }

    private void handleMessageClick() {
        new MessageListWindow(context);
    }

    private void handleWelfareClick() {
        // 执行福利操作(类型6)
        OperationUtils.executeOperation(context, 6);

    }

    private void handleStrategyClick() {
        new StrategyWindow(context);
    }

    private void handleAgreementClick() {
        // 使用WebView展示用户协议
        DeviceUtils.openWebView(context, "User Agreement", UConstants.URL_AGREEMENT);

    }

    private void handlePolicyClick() {
        // 使用WebView展示隐私政策
        DeviceUtils.openWebView(context, "Privacy Policy", UConstants.URL_POLICY);
    }

    private void handleCancellationClick() {
        new CancellationWindow(context);
    }

    /**
     * The toast appears before the request is sent. The button goes to the callback, which starts
     * its countdown on success.
     */
    public final void getVerificationCode(Button buttonView, String phoneNumber) {
        // 显示获取验证码的提示信息
        showToast("Getting verification code");

        // 调用网络层获取验证码，并传入回调对象
        NetworkManager.getInstance().getVerificationCode(
                phoneNumber,
                new VerificationCodeCallback(this, buttonView));

    }

    /**
     * The three fields are sent as typed, with no local checks. The dialog is passed on so that a
     * successful change can close it.
     */
    public final void handlePasswordChangeDialog(CustomDialog customDialog) {
        EditText phoneEdit = customDialog.getViewById("et_phone");
        String phone = phoneEdit.getText().toString();

        EditText passwordEdit = customDialog.getViewById("et_password");
        String password = passwordEdit.getText().toString();

        EditText codeEdit = customDialog.getViewById("et_code");
        String code = codeEdit.getText().toString();

        NetworkManager.getInstance().changePassword(
                phone, //电话号码
                password, //密码
                code,//验证码
                new PasswordChangeCallback(this, customDialog));

    }



    /**
     * Runs initializeContent again, repeating the view setup and both data requests.
     */
    @Deprecated
    @Override
    public void reinitializeContent() {
        initializeContent();
    }

    /**
     * Returns the same value as getLayoutName.
     */
    @Deprecated
    @Override
    public String getWindowLayoutName() {
        return getLayoutName();
    }

    /**
     * Delegates to getVerificationCode.
     */
    @Deprecated
    public final void fetchVerificationCode(Button codeButton, String phoneNumber) {
        getVerificationCode(codeButton, phoneNumber);
    }

    /**
     * Delegates to handlePasswordChangeDialog.
     */
    @Deprecated
    public final void submitPasswordChange(CustomDialog dialog) {
        handlePasswordChangeDialog(dialog);
    }

}
