/*
 * Asks the user to confirm an account-cancellation request with their password. Sending needs two
 * things: the agreement toggle must be ticked, and the password must not be empty. The request
 * then goes through NetworkManager, and a result code of 1 closes the panel. The toggle state
 * lives only in the selected flag of the tv_check view.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.util.DeviceUtils;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkManager;
import com.valnonor.sdk.util.UConstants;

/**
 * Acts as its own click listener and sorts clicks by comparing the clicked view with fresh
 * lookups.
 */
public class CancellationWindow extends BaseWindow implements View.OnClickListener {
    /**
     * Both fields are assigned in initializeContent during the super constructor; having no
     * initializers, they keep those values afterwards.
     */
    public EditText passwordEditText;
    public TextView agreementStatusText;

    public CancellationWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_cancellation";
    }

    /**
     * Three views get this window as their listener; tv_check works as a checkbox through its
     * selected state.
     */
    @Override
    public void initializeContent() {
        ((TextView) findViewById("tv_username")).setText("Please enter" + UConstants.USERNAME + " account password");
        passwordEditText = findViewById("et");
        agreementStatusText = findViewById("tv_check");
        agreementStatusText.setOnClickListener(this);
        findViewById("tv_statement").setOnClickListener(this);
        findViewById("btn").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every handled click, before branching, so the password field
        // loses its keyboard even when the toggle is tapped.
        hideSoftKeyboard();
        // Views are matched by identity; a view that matches no branch only gets the keyboard
        // hidden.
        if (v == findViewById("tv_statement")) {
            handleViewStatement();
        } else if (v == findViewById("btn")) {
            submitCancellationRequest();
        } else if (v == findViewById("tv_check")) {
            v.setSelected(!v.isSelected());
        }
    }

    private void handleViewStatement() {
        DeviceUtils.openWebView(context, "User Agreement", UConstants.URL_AGREEMENT);
    }

    /**
     * The agreement is checked before the password. With the box unticked and the field empty,
     * only the disclaimer toast appears.
     */
    public final void submitCancellationRequest() {
        String password = passwordEditText.getText().toString();
        if (!agreementStatusText.isSelected()) {
            showToast("Please read and accept the disclaimer first");
        } else if (TextUtils.isEmpty(password)) {
            showToast("Please enter password first");
        } else {
            CancellationRequestCallback callback = new CancellationRequestCallback(this);
            // The request runs asynchronously, and the callback holds this window so it can show
            // results and close it.
            NetworkManager.getInstance().submitCancellationRequest(password, callback);
        }
    }

    class CancellationRequestCallback extends HttpCallback<BaseResult> {
        private final CancellationWindow window;

        public CancellationRequestCallback(CancellationWindow window) {
            this.window = window;
        }

        /**
         * The server message is shown for every response, but showToast drops an empty one. Only
         * result code 1 closes the panel, followed by the second toast; any other code leaves it
         * open for another try.
         */
        @Override
        public void onSuccess(BaseResult result) {
            window.showToast(result.getMessage());
            if (result.getResultCode() == 1) {
                window.closeWindow();
                window.showToast("Submitted, please wait for review");
            }
        }

        @Override
        public void onError(Exception e) {
            window.showToast("Connection error, please try again later");
            Logger.msg(e.getLocalizedMessage());
        }
    }

    @Deprecated
    public final void submitCancellation() {
        submitCancellationRequest();
    }

    @Override
    @Deprecated
    public String getWindowLayoutName() {
        return getLayoutName();
    }

    @Override
    @Deprecated
    public void reinitializeContent() {
        initializeContent();
    }
}
