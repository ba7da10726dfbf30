/*
 * Shows a consent dialog whose body text carries two tappable links and whose two buttons either
 * end the process or accept. The constructor builds the layout through the CustomDialog base,
 * styles the text, then wires one shared button handler to both buttons. On acceptance the handler
 * starts SDK initialization through NetworkManager, records the consent flag, and only then runs
 * the caller's initSuccess callback.
 */
package com.valnonor.sdk.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.domain.OnInitListener;
import com.valnonor.sdk.util.DeviceUtils;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetworkManager;

public class PrivacyPolicyDialog extends CustomDialog {
    public PrivacyPolicyDialog(Context context, OnInitListener onInitListener) {
        super(context);
        setLayoutId("valnonor_dialog_privacy");
        createDialog();

        setupRichTextContent();
        
        PolicyDialogButtonHandler buttonHandler = new PolicyDialogButtonHandler(this, onInitListener);
        setClickListener("tv_exit", buttonHandler);
        setClickListener("tv_enter", buttonHandler);
    }
    
    private void setupRichTextContent() {
        TextView textView = getViewById("tv");
        SpannableString spannableString = new SpannableString(textView.getText());
        // The offsets are fixed character positions in the layout's text: 16 to 21 and 22 to 28
        // (end exclusive) must line up with the two link words. If the text is shorter than 28
        // characters, setSpan throws IndexOutOfBoundsException.
        spannableString.setSpan(new UserAgreementClickSpan(this), 16, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PrivacyPolicyClickSpan(this), 22, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // One color span covers both links and the single character between them, 16 up to 28, so
        // both links share the same color.
        spannableString.setSpan(new ForegroundColorSpan(MResource.getColor(getContext(), "valnonorPrimary")), 16, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan
        // objects, and the links would do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }
    
    /**
     * 用户协议行为跳转
     */
    class UserAgreementClickSpan extends ClickableSpan {
        private PrivacyPolicyDialog dialog;
        public UserAgreementClickSpan(PrivacyPolicyDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View widget) {
            // Passes 2 to DeviceUtils.startWebActivity, while the other span passes 1; that number
            // is the only thing that distinguishes the two pages.
            DeviceUtils.startWebActivity(dialog.getContext(), 2);
        }
    }

    /**
     * 隐私政策行为跳转
     */
    class PrivacyPolicyClickSpan extends ClickableSpan {
        private PrivacyPolicyDialog dialog;
        public PrivacyPolicyClickSpan(PrivacyPolicyDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View widget) {
            DeviceUtils.startWebActivity(dialog.getContext(), 1);
        }
    }

    /**
     * 隐私政策操作结果
     */
    class PolicyDialogButtonHandler implements CustomDialog.DialogButtonClickListener {
        private PrivacyPolicyDialog dialog;
        private OnInitListener initListener;

        public PolicyDialogButtonHandler(PrivacyPolicyDialog dialog, OnInitListener initListener) {
            this.dialog = dialog;
            this.initListener = initListener;
        }

        @Override
        public void onDialogButtonClick(CustomDialog dialog, View view) {
            // The dialog is dismissed before either choice is acted on. Only the exact tv_exit
            // view counts as refusal; any other view passed in is treated as consent.
            this.dialog.dismiss();
            if (view == this.dialog.getViewById("tv_exit")) {
                // 用户不同意，直接退出程序
                System.exit(0); 
            } else {
                // 用户同意，初始化 SDK
                NetworkManager.getInstance().initializeSdk();
                // 标记已同意
                DeviceUtils.putConfigString(this.dialog.getContext(), "first", "1");
                
                // 在协议同意后，再执行传入的 initSuccess 回调
                if (initListener != null) {
                    // Exceptions from the caller's callback are logged rather than propagated. The
                    // consent flag stays written and the click handler returns normally.
                    try {
                        initListener.initSuccess(); 
                    } catch (Exception e) {
                        Logger.error("隐私政策同意后初始化失败", e);
                    }
                }
            }
        }
    }
}
