/*
 * Lets the user pick or type a top-up amount and send it as an Alipay or WeChat payment request.
 * initializeContent collects the three preset buttons and wires them, along with the two payment
 * buttons, to onClick. It attaches a text watcher and a focus listener to the "et" field, then
 * selects the first preset. Choosing a preset writes its text, minus the last character, into the
 * field; each text change refreshes the coin and amount labels; focusing the field clears the
 * preset selection. A payment click validates the field, processPayment sends the text with "zfb"
 * or "wx", and PaymentCallback passes a successful reply to the matching handler, which logs its
 * message.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkManager;

/**
 * 充值窗口
 *
 * 提供充值功能，支持：
 * 1. 选择预设充值金额
 * 2. 自定义输入充值金额
 * 3. 支付宝支付
 * 4. 微信支付
 *
 * 平台币数量显示为充值金额后追加一个 0
 */
public class RechargeWindow extends BaseWindow implements View.OnClickListener {

    /** 预设充值金额按钮数组 */
    public TextView[] amountButtons;
    
    /** 充值金额输入框 */
    public EditText amountEditText;

    /**
     * 构造函数
     * @param context 上下文
     */
    public RechargeWindow(Context context) {
        super(context);
    }

    /**
     * 验证金额是否有效
     * 检查输入的金额是否为空或小于等于0
     * @return true表示金额有效，false表示无效
     */
    private boolean isAmountValid() {
        // The trim applies only to these checks; processPayment reads the field again without
        // trimming, so " 10 " passes here and is sent with its spaces.
        String amountStr = amountEditText.getText().toString().trim();
        
        // 检查金额是否为空
        if (amountStr.isEmpty()) {
            showToast("Please enter amount");
            return false;
        }

        // 检查金额格式是否有效
        try {
            // Any text that Double.parseDouble accepts passes, so "1e2" counts as 100 and "0.01"
            // is allowed, while "0" and "-5" are rejected below.
            double amount = Double.parseDouble(amountStr);
            if (amount <= 0) {
                showToast("Amount must be greater than 0");
                return false;
            }
        } catch (NumberFormatException e) {
            showToast("Please enter a valid amount");
            return false;
        }

        return true;
    }

    /**
     * @deprecated 请使用 {@link #selectAmountButton(int)}
     */
    @Deprecated
    public final void selectAmountAt(int index) {
        selectAmountButton(index);
    }

    /**
     * 将 Result 转换为 BaseResult 后处理支付宝支付结果
     * @deprecated 请使用 {@link #handleAlipayResult(BaseResult)}
     */
    @Deprecated
    public final void onAlipayResult(Result result) {
        BaseResult baseResult = new BaseResult();
        // Status 1 is the only value mapped to success; any other status becomes a failed
        // BaseResult that keeps the same message.
        baseResult.setSuccess(result.getStatus() == 1);
        baseResult.setMessage(result.getMessage());
        handleAlipayResult(baseResult);
    }

    /**
     * 将 Result 转换为 BaseResult 后处理微信支付结果
     * @deprecated 请使用 {@link #handleWechatResult(BaseResult)}
     */
    @Deprecated
    public final void onWechatResult(Result result) {
        // The conversion matches onAlipayResult, but the result is sent to the WeChat handler.
        BaseResult baseResult = new BaseResult();
        baseResult.setSuccess(result.getStatus() == 1);
        baseResult.setMessage(result.getMessage());
        handleWechatResult(baseResult);
    }

    /**
     * @deprecated 请使用 {@link #processPayment(String)}
     */
    @Deprecated
    public final void startPayment(String payType) {
        processPayment(payType);
    }

    /**
     * @deprecated 请使用 {@link #getLayoutName()}
     */
    @Override
    @Deprecated
    public String layoutName() {
        return getLayoutName();
    }

    /**
     * @deprecated 请使用 {@link #updateRechargeDisplay(String)}
     */
    @Deprecated
    public final void refreshRechargeDisplay(String amount) {
        updateRechargeDisplay(amount);
    }

    /**
     * @deprecated 请使用 {@link #initializeContent()}
     */
    @Override
    @Deprecated
    public void initContent() {
        initializeContent();
    }

    /**
     * 获取布局名称
     */
    @Override
    public String getLayoutName() {
        return "valnonor_window_ptb";
    }

    /**
     * 处理支付宝支付结果
     * @param baseResult 支付结果
     */
    public final void handleAlipayResult(BaseResult baseResult) {
        Logger.msg("支付宝支付数据: " + baseResult.getMessage());
    }

    /**
     * 处理微信支付结果
     * @param baseResult 支付结果
     */
    public final void handleWechatResult(BaseResult baseResult) {
        Logger.msg("微信支付数据: " + baseResult.getMessage());
    }

    /**
     * 初始化窗口内容
     * 设置所有充值按钮的点击监听器和输入框监听器
     */
    @Override
    public void initializeContent() {
        // 定义所有充值相关按钮的ID
        String[] buttonIds = {"tv1", "tv2", "tv3", "tv_alipay", "tv_wechat"};

        // 初始化预设金额按钮数组
        amountButtons = new TextView[3];
        // The array index matches the index passed to selectAmountButton: tv1 is 0, tv2 is 1 and
        // tv3 is 2.
        amountButtons[0] = findViewById("tv1");
        amountButtons[1] = findViewById("tv2");
        amountButtons[2] = findViewById("tv3");

        // 获取所有按钮并设置点击监听器（带空指针检查）
        for (String buttonId : buttonIds) {
            TextView button = findViewById(buttonId);
            // A payment button missing from the layout is skipped instead of causing a crash; the
            // preset buttons are looked up again here, so they get this listener through the loop
            // as well.
            if (button != null) {
                button.setOnClickListener(this);
            }
        }

        // 设置金额输入框的监听器
        amountEditText = findViewById("et");
        // The watcher is attached before selectAmountButton(0) below, so the first preset's
        // setText already fills the coin and amount labels.
        amountEditText.addTextChangedListener(new AmountTextWatcher(this));
        amountEditText.setOnFocusChangeListener(new AmountFocusChangeListener(this));

        // 默认选中第一个充值金额
        selectAmountButton(0);
    }

    /**
     * 点击事件处理
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        // 隐藏键盘
        hideKeyboard();

        // 检查各按钮点击事件
        if (v == findViewById("tv1")) {
            // Each branch compares the clicked view by identity with a fresh findViewById lookup;
            // hideKeyboard runs above, before any branch, so a preset click also closes the
            // keyboard.
            selectAmountButton(0);
        }
        else if (v == findViewById("tv2")) {
            selectAmountButton(1);
        }
        else if (v == findViewById("tv3")) {
            selectAmountButton(2);
        }
        else if (v == findViewById("tv_alipay")) {
            // 支付宝支付
            if (isAmountValid()) {
                // A failed validation only shows a toast, so no request is sent for an empty,
                // unparsable or non-positive amount.
                processPayment("zfb");
            }
        }
        else if (v == findViewById("tv_wechat")) {
            // 微信支付
            if (isAmountValid()) {
                processPayment("wx");
            }
        }
    }

    /**
     * 处理支付请求
     * @param payType 支付类型：zfb表示支付宝，wx表示微信
     */
    public final void processPayment(String payType) {
        // The field text is sent as it stands, and the callback keeps payType so onSuccess can
        // choose which handler gets the result.
        String amount = amountEditText.getText().toString();

        // 创建支付回调
        PaymentCallback callback = new PaymentCallback(this, payType);

        // 调用充值接口
        NetworkManager.getInstance().processRecharge(payType, amount, callback);
    }

    /**
     * 选中指定索引的金额按钮
     * @param index 按钮索引（-1表示全部取消选择）
     */
    public final void selectAmountButton(int index) {
        // 取消所有按钮的选中状态
        for (TextView button : amountButtons) {
            // Clearing every button first keeps at most one preset selected; with index -1 this
            // loop is the whole effect, because the range check below fails.
            if (button != null) {
                button.setSelected(false);
            }
        }

        // 选中指定按钮
        if (index >= 0 && index < amountButtons.length) {
            TextView selectedButton = amountButtons[index];
            if (selectedButton != null) {
                // 获取按钮文本并去掉最后一个字符（单位）
                String buttonText = selectedButton.getText().toString();
                // endsWith("") is true for every string, so the last character is always removed:
                // a button reading "50Y" puts "50" in the field.
                String amount = buttonText.endsWith("") ?
                    buttonText.substring(0, buttonText.length() - 1) : buttonText;

                // 更新输入框
                amountEditText.setText(amount);
                // setText above has already fired the text watcher; clearing focus next means a
                // later tap on the field triggers onFocusChange with hasFocus true, which
                // deselects the preset again.
                selectedButton.setSelected(true);

                // 清除输入框焦点
                amountEditText.clearFocus();
            }
        }
    }

    /**
     * 更新充值显示
     * 更新平台币数量和实际支付金额
     * @param amount 充值金额（字符串格式）
     */
    public final void updateRechargeDisplay(String amount) {
        // 更新平台币显示（金额后追加 0）
        setTextContent("tv_ptb", amount + "0");
        // 更新实际支付金额显示
        setTextContent("tv_amount", amount);
    }

    /**
     * 金额输入框文本监听器
     * 监听输入框文本变化，实时更新充值显示
     */
    class AmountTextWatcher implements TextWatcher {
        private RechargeWindow window;

        /**
         * 构造函数
         * @param window 充值窗口实例
         */
        public AmountTextWatcher(RechargeWindow window) {
            this.window = window;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 未使用
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 未使用
        }

        /**
         * This runs after every edit, including the programmatic setText from selectAmountButton;
         * for example, typing "25" shows 25 as the amount and 250 as the coin count.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // 移除监听器，避免递归调用
            window.amountEditText.removeTextChangedListener(this);

            // 更新充值显示（实时反映输入的金额）
            window.updateRechargeDisplay(s.toString());

            // 重新添加监听器
            window.amountEditText.addTextChangedListener(this);
        }
    }

    /**
     * 金额输入框焦点变化监听器
     * 当输入框获取焦点时取消所有预设按钮的选中状态
     */
    class AmountFocusChangeListener implements View.OnFocusChangeListener {
        private RechargeWindow window;

        /**
         * 构造函数
         * @param window 充值窗口实例
         */
        public AmountFocusChangeListener(RechargeWindow window) {
            this.window = window;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus does anything, and passing -1 clears the preset highlight without
            // changing the field text.
            if (hasFocus) {
                // 当输入框获取焦点时，取消所有预设按钮的选中状态
                window.selectAmountButton(-1);
            }
        }
    }

    /**
     * 支付请求回调
     */
    class PaymentCallback extends HttpCallback<BaseResult> {
        private RechargeWindow window;
        private String payType;

        /**
         * 构造函数
         * @param window 充值窗口实例
         * @param payType 支付类型：zfb表示支付宝，wx表示微信
         */
        public PaymentCallback(RechargeWindow window, String payType) {
            this.window = window;
            this.payType = payType;
        }

        @Override
        public void onError(Exception e) {
            // 显示网络错误提示
            window.showToast("Connection error, please try again later");
            // A network failure only shows a toast and logs the error; neither payment handler is
            // called.
            Logger.msg(e.getLocalizedMessage());
        }

        @Override
        public void onSuccess(BaseResult payResult) {
            // A reply that reports failure shows the server's message; on success, any payType
            // other than "zfb" goes to the WeChat handler.
            if (payResult.isSuccess()) {
                // 请求成功，根据支付类型分别处理
                if ("zfb".equals(payType)) {
                    window.handleAlipayResult(payResult);
                } else {
                    window.handleWechatResult(payResult);
                }
            } else {
                // 请求失败，显示错误信息
                window.showToast(payResult.getMessage());
            }
        }
    }
}
