/*
 * Locks a button for 60 seconds once start() is called. Each second it relabels the button "Left"
 * plus the whole seconds remaining, so 59999 ms gives "Left59s". It then shows "Resend" and makes
 * the button clickable again.
 */
package com.valnonor.sdk.util;

import android.os.CountDownTimer;
import android.widget.Button;

public class ButtonCountdownTimer extends CountDownTimer {
    private final Button targetButton;

    public ButtonCountdownTimer(Button button) {
        super(60000, 1000); // 60秒，每秒回调一次
        this.targetButton = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        targetButton.setClickable(false); // 倒计时期间禁用按钮
        targetButton.setText("Left" + millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        targetButton.setText("Resend");
        targetButton.setClickable(true); // 倒计时结束，启用按钮
    }
}
