package com.syrotro.gris.uiextend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrotro.gris.R;

/**
 * 修改密码第三步：提示修改成功，点击完成关闭界面（结果已由界面在进入本步时设置）。
 */
public class FragmentYgchangepwdStep3 extends Fragment {

    public static FragmentYgchangepwdStep3 newInstance() {
        Bundle args = new Bundle();
        FragmentYgchangepwdStep3 fragment = new FragmentYgchangepwdStep3();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yg_changepwd_step3, container, false);
        view.findViewById(R.id.txt_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }
}
