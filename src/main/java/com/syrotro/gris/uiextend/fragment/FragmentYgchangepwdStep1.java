/*
 * First step of a password change: the user gives a mail account (prefilled from the activity
 * intent), a phone number and an SMS code. Tapping "get code" checks the phone against the account
 * through `AppContext.checkPhoneCode`. Only if that succeeds is the code requested with
 * `sendSmsCode`, and success then starts a 60-second countdown on a background thread. Results are
 * kept as extras on the hosting activity's intent (`phone`, `sessionId`, `account`, `msmCode`),
 * which acts as state shared between steps. "Next" posts a `ChangePwdEvent` on the default
 * EventBus. The `verifying` and `countingDown` flags stop overlapping requests and decide when the
 * get-code button is selectable.
 */
package com.syrotro.gris.uiextend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.event.ChangePwdEvent;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentYgchangepwdStep1 extends Fragment implements View.OnClickListener {
    public EditText getAccountInput() {
        return accountInput;
    }
    public EditText getMsmCodeInput() {
        return msmCodeInput;
    }

    EditText accountInput;
    Button cleanButton;
    EditText phoneInput;
    EditText msmCodeInput;
    TextView getCodeText;
    TextView nextText;
    TextView warnText;
    TextView sendMsgText;
    ImageView errorIcon;
    TextView alertText;

    /**
     * Set by `verifyPhone` and cleared by the phone-check and SMS callbacks, so a second tap
     * cannot start another check-then-send chain while one is in flight.
     */
    boolean verifying = false;
    /**
     * Runs the countdown loops off the main thread; views are only changed through `post`.
     */
    ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * True while a countdown runs; the text watchers keep "get code" unselected while it is set,
     * and clearing it ends the loop.
     */
    boolean countingDown = false;

    public static FragmentYgchangepwdStep1 newInstance() {
        Bundle args = new Bundle();
        FragmentYgchangepwdStep1 fragment = new FragmentYgchangepwdStep1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `bindViews` must run first because the other two calls use its fields; the watchers are
        // added before `fillAccount`, so setting the prefilled account fires the account watcher
        // and updates the clean button, alert and get-code state.
        View view = inflater.inflate(R.layout.fragment_yg_changepwd_step1, container, false);
        bindViews(view);
        bindTextWatchers();
        fillAccount();
        return view;
    }

    private void fillAccount() {
        // The account comes from the hosting activity's intent, the same intent this fragment
        // later writes its results into.
        String account = getActivity().getIntent().getStringExtra("account");
        accountInput.setText(account);
    }

    private void bindViews(View view) {
        accountInput = (EditText) view.findViewById(R.id.et_account);
        alertText= (TextView) view.findViewById(R.id.yg_changepwd_step_ele2_alert);
        cleanButton = (Button) view.findViewById(R.id.btn_clean_account);
        phoneInput = (EditText) view.findViewById(R.id.et_phone);
        getCodeText = (TextView) view.findViewById(R.id.txt_get_code);
        msmCodeInput = (EditText) view.findViewById(R.id.et_msm_code);
        nextText = (TextView) view.findViewById(R.id.txt_next);
        warnText = (TextView) view.findViewById(R.id.txt_warn);
        sendMsgText = (TextView) view.findViewById(R.id.txt_sendmsg);
        errorIcon = (ImageView) view.findViewById(R.id.img_error);

        // Only these three controls get this listener, and `onClick` switches on their ids.
        cleanButton.setOnClickListener(this);
        nextText.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // The countdown thread checks this flag once per pass and sleeps a second between passes,
        // so it stops within about a second of the view being destroyed.
        countingDown = false;
        super.onDestroyView();
    }

    // Counts down on the "get code" button once per second until it can be pressed again
    private void startCountdown(int seconds) {
        final int startSeconds = seconds;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int currSeconds = startSeconds;
                // Starts one below the requested value; with `startCountdown(60)` the label shows
                // 59 down to 1, and when the count reaches 0 the label is reset, about 59 seconds
                // later.
                int finalCurrSeconds = currSeconds - 1;
                // The loop ends early once countingDown is cleared by onDestroyView(), or once the activity is
                // finishing or destroyed, or isDetached() holds.
                while (countingDown && !getActivity().isFinishing() && !getActivity().isDestroyed() && !isDetached()) {
                    if (finalCurrSeconds > 0) {
                        // A fixed copy is captured because the counter keeps changing; the posted
                        // task must show the value from the time it was posted.
                        int current = finalCurrSeconds;
                        // Posting to the view runs the update on the UI thread, since the executor
                        // thread must not touch views.
                        getCodeText.post(new Runnable() {
                            @Override
                            public void run() {
                                // Keeping the button unselected makes `onClick` ignore taps during
                                // the countdown.
                                getCodeText.setSelected(false);
                                getCodeText.setText(String.format("%ds后重新获取", current));
                            }
                        });
                        finalCurrSeconds--;

                        try {
                            // Each pass waits one second; an interruption is swallowed and the
                            // loop simply goes on.
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                        }
                    } else {
                        getCodeText.post(new Runnable() {
                            @Override
                            public void run() {
                                // onClick ignores the button while it is unselected, so selecting
                                // it here, when the inputs allow, is what makes it usable again.
                                getCodeText.setSelected(phoneInput.getText().length() >= 6 && !TextUtils.isEmpty(accountInput.getText()));
                                getCodeText.setText(R.string.yg_changepwd_step_ele12);
                            }
                        });
                        break;
                    }
                }
                // Cleared on every exit path of the loop, so the text watchers can select "get
                // code" again.
                countingDown = false;
            }
        });


    }


    private void bindTextWatchers() {
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clean button follows whether the field holds any text. The check below then
                // sets the alert again from the whole text.
                if(s.length()>0){
                    cleanButton.setVisibility(View.VISIBLE);
                    alertText.setVisibility(View.GONE);
                }else{
                    cleanButton.setVisibility(View.GONE);
                    alertText.setVisibility(View.VISIBLE);
                }
                // "Get code" is selectable only with at least 6 characters of phone number, a
                // non-empty account and no countdown; for example, phone `12345` keeps it
                // unselected.
                if (phoneInput.getText().length() >= 6 && !TextUtils.isEmpty(accountInput.getText()) && !countingDown) {
                    getCodeText.setSelected(true);
                } else {
                    getCodeText.setSelected(false);
                }

                if(TextUtils.isEmpty(accountInput.getText())){
                    alertText.setVisibility(View.VISIBLE);
                }else{
                    alertText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same rule is repeated here so that typing in either field updates the
                // button.
                if (phoneInput.getText().length() >= 6 && !TextUtils.isEmpty(accountInput.getText()) && !countingDown) {
                    getCodeText.setSelected(true);
                } else {
                    getCodeText.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        msmCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // "Next" turns selectable, with its label switched between the two strings, only
                // when the phone number has at least 6 characters and both the account and code
                // are non-empty; only edits to the code field run this check.
                if (phoneInput.getText().length() >= 6 &&
                        !TextUtils.isEmpty(accountInput.getText()) &&
                        !TextUtils.isEmpty(msmCodeInput.getText())) {
                    nextText.setSelected(true);
                    nextText.setText(R.string.yg_changepwd_step_ele14);
                } else {
                    nextText.setSelected(false);
                    nextText.setText(R.string.yg_changepwd_step_ele13);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    // The account must contain one of the accepted mail domains
    private boolean validateAccount() {
        // Each domain is tested as a substring anywhere in the text, and the counter counts how
        // many appear; any count above zero passes.
        String username = accountInput.getText().toString();
        String[] domains = new String[]{"@company.example","@branch.company.example","@partner.example"};
        int indexOf = 0;
        for (String domain : domains) {
            if(username.indexOf(domain)!=-1){
                indexOf++;
            }
        }
        boolean isMdEs = indexOf>0;
        if(!isMdEs){
            // On failure the message goes to the warning text and, through `showError`, possibly a
            // toast.
            showError(getResources().getString(R.string.yg_changepwd_step_ele4));
        }
        return isMdEs;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clean_account: {
                accountInput.setText("");
                break;
            }
            case R.id.txt_get_code: {
                // The selected state is the only gate here; the watchers and the countdown decide
                // it.
                if (getCodeText.isSelected()) {
                    clearError();
                    errorIcon.setVisibility(View.GONE);

                    String username = accountInput.getText().toString();
                    if(validateAccount()){
                        clearError();
                        verifyPhone(username.substring(username.indexOf("@")), username.substring(0, username.indexOf("@")), new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                // The SMS is requested only from the phone-check success path,
                                // never directly from the tap.
                                requestSmsCode();
                            }
                        });
                    }
                }
                break;
            }
            case R.id.txt_next: {
                if (nextText.isSelected()) {
                    boolean empty = TextUtils.isEmpty(msmCodeInput.getText());
                    if (!empty) {
                        boolean b = validateAccount();
                        if(b){
                            // The account and code are stored on the activity intent so the next
                            // step can read them after the event is handled.
                            getActivity().getIntent().putExtra("account", accountInput.getText().toString());
                            getActivity().getIntent().putExtra("msmCode", msmCodeInput.getText().toString());
                            ChangePwdEvent changePwdEvent = new ChangePwdEvent();
                            changePwdEvent.setType(1);
                            changePwdEvent.setIndex(1);
                            EventBus.getDefault().post(changePwdEvent);
                        }
                    }
                }
                break;
            }
        }
    }

    private void requestSmsCode() {
        clearError();
        // One handler serves both the failure callback and an unsuccessful result string, so both
        // clear the sent-message text and the stored phone the same way.
        Consumer<String> errorHandler = createErrorHandler();

        try {
            AppContext.getInstance().sendSmsCode(
                    getContext(),
                    accountInput.getText().toString(),
                    new Consumer<String>() {
                        @Override
                        public void accept(String result) throws Exception {
                            // A null activity means the fragment is detached; the flag is cleared
                            // and nothing touches the views.
                            if (getActivity() == null) { verifying = false; return; }
                            // A result containing "1@" means success; the session id follows the comma
                            if (result.indexOf("1@") != -1) {
                                // Takes everything after the first comma; `1@ok,abc` gives `abc`,
                                // and with no comma `indexOf` returns -1, so the whole result is
                                // kept.
                                String sessionid = result.substring(result.indexOf(",") + 1);
                                getActivity().getIntent().putExtra("sessionId", sessionid);
                                // The phone extra shown here was stored by the successful phone
                                // check in `verifyPhone`.
                                sendMsgText.setText("已发送短信验证码至手机：" + getActivity().getIntent().getStringExtra("phone"));
                                // The flag must be set before the loop starts, since the loop
                                // condition checks it first and would otherwise exit at once.
                                countingDown = true;
                                startCountdown(60);
                                verifying = false;
                            } else {
                                errorHandler.accept(result);
                            }
                        }
                    },
                    errorHandler);
        } catch (Exception ex) {
            // Exceptions thrown while starting the request are only printed.
            ex.printStackTrace();
        }
    }

    private Consumer<String> createErrorHandler() {
        return new Consumer<String>() {
            @Override
            public void accept(String message) throws Exception {
                if (getActivity() == null) { verifying = false; return; }
                sendMsgText.setText("");
                // Clearing the stored phone keeps a number from a failed attempt from being shown
                // or used later.
                getActivity().getIntent().putExtra("phone","");
                showError(String.format("操作失败：%s", message));
                verifying = false;
            }
        };
    }

    private void showError(String message) {
        warnText.setText(message);
        errorIcon.setVisibility(View.VISIBLE);
        // The toast appears only for non-empty messages shorter than 100 characters; longer ones
        // stay in the warning text alone.
        if(!TextUtils.isEmpty(message) && message.length() < 100){
            DialogUtils.showToast(getContext(), message);
        }
    }

    private void clearError() {
        warnText.setText("");
        errorIcon.setVisibility(View.GONE);
    }

    private void verifyPhone(String domain, String username, Consumer<String> phoneCallback) {
        try {
            // While a check or send is pending, the call does nothing, so repeated taps are
            // dropped.
            if (!verifying) {
                verifying = true;
                clearError();
                Consumer<String> errorHandler = createErrorHandler();
                sendMsgText.setText("正在验证手机号");
                AppContext.getInstance().checkPhoneCode(
                        getContext(),

                        domain,
                        username,
                        phoneInput.getText().toString(),
                        new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                if (getActivity() == null) { verifying = false; return; }
                                // The response is read as JSON with `statusCode` and `message`
                                // fields.
                                JSONObject resultObj = JSONObject.parseObject(s);
                                String sts = resultObj.getString("statusCode");
                                String message = resultObj.getString("message");
                                // Status "0" means the check failed; otherwise the message holds the phone number
                                if (sts.equals("0")) {
                                    errorHandler.accept(message);
                                } else {
                                    // On success the message is stored as the `phone` extra, which
                                    // `requestSmsCode` later shows in its confirmation text.
                                    getActivity().getIntent().putExtra("phone", message);
                                    sendMsgText.setText("正在发送验证码至：" + message);
                                    // This runs `requestSmsCode` through the caller's callback;
                                    // `verifying` stays set until the SMS callbacks clear it.
                                    phoneCallback.accept("");
                                }

                            }
                        },
                        errorHandler);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
