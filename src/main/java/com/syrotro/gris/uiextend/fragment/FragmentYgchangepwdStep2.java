package com.syrotro.gris.uiextend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 修改密码第二步：输入新密码并确认，连同第一步得到的短信验证码（"msmCode"）和会话（"sessionId"）提交。
 * 服务返回 statusCode 为 "0" 时表示失败，message 为原因；成功后进入第三步。
 */
public class FragmentYgchangepwdStep2 extends Fragment implements View.OnClickListener {

    EditText newPwdInput;
    EditText confirmPwdInput;
    TextView submitText;
    TextView warnText;
    ImageView errorIcon;
    boolean submitting = false;

    public static FragmentYgchangepwdStep2 newInstance() {
        Bundle args = new Bundle();
        FragmentYgchangepwdStep2 fragment = new FragmentYgchangepwdStep2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yg_changepwd_step2, container, false);
        newPwdInput = (EditText) view.findViewById(R.id.et_new_pwd);
        confirmPwdInput = (EditText) view.findViewById(R.id.et_confirm_pwd);
        submitText = (TextView) view.findViewById(R.id.txt_submit);
        warnText = (TextView) view.findViewById(R.id.txt_warn);
        errorIcon = (ImageView) view.findViewById(R.id.img_error);
        submitText.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.txt_submit || submitting) {
            return;
        }
        String newPwd = newPwdInput.getText().toString();
        String confirmPwd = confirmPwdInput.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            showError(getResources().getString(R.string.yg_changepwd_step_ele18));
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            showError(getResources().getString(R.string.yg_changepwd_step_ele21));
            return;
        }
        clearError();
        submitting = true;
        Consumer<String> errorHandler = new Consumer<String>() {
            @Override
            public void accept(String message) throws Exception {
                submitting = false;
                showError(String.format("操作失败：%s", message));
            }
        };
        try {
            AppContext.getInstance().changePwdSubmit(
                    getContext(),
                    newPwd,
                    getActivity().getIntent().getStringExtra("msmCode"),
                    getActivity().getIntent().getStringExtra("sessionId"),
                    new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            JSONObject resultObj = JSONObject.parseObject(s);
                            if (resultObj == null || "0".equals(resultObj.getString("statusCode"))) {
                                errorHandler.accept(resultObj == null ? s : resultObj.getString("message"));
                                return;
                            }
                            submitting = false;
                            ChangePwdEvent changePwdEvent = new ChangePwdEvent();
                            changePwdEvent.setType(1);
                            changePwdEvent.setIndex(2);
                            EventBus.getDefault().post(changePwdEvent);
                        }
                    },
                    errorHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
            submitting = false;
            showError(String.format("操作失败：%s", ex.getMessage()));
        }
    }

    private void showError(String message) {
        warnText.setText(message);
        errorIcon.setVisibility(View.VISIBLE);
        DialogUtils.showToast(getContext(), message);
    }

    private void clearError() {
        warnText.setText("");
        errorIcon.setVisibility(View.GONE);
    }
}
