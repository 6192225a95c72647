/*
 * Lists the items of a ModelHeGui, passed in as a parcelable argument, and lets the user confirm
 * or close. On confirm it walks the adapter's items: each checked box's value goes into the item's
 * detail bean, and each text item's text goes into its context bean's summary. It then requires
 * the count of checked boxes to equal the number of detail entries in the source data before
 * saving through AppContext.saveIncontrolstdInfo. A response code of 200 posts a FlagMask for
 * BillDetailActivity and finishes the host activity; any other code shows the server message.
 */
package com.syrotro.gris.uiextend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.HttpCallback;
import com.syrotro.gris.R;
import com.syrotro.gris.enums.EnumGeneralActionFilter;
import com.syrotro.gris.event.FlagMask;
import com.syrotro.gris.module.ModelHeGui;
import com.syrotro.gris.module.ModelHeGuiItem;
import com.syrotro.gris.module.ModelHeGuiItemBox;
import com.syrotro.gris.module.ModelIncontrolstdInfo;
import com.syrotro.gris.module.ModelResponse;
import com.syrotro.gris.uiextend.adapter.HeGuiAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FragmentHeGui extends Fragment {

    private ListView listView;
    private TextView closeView;
    private TextView confirmView;
    private HeGuiAdapter heGuiAdapter;
    private ModelHeGui heGui;

    /**
     * Read from the arguments on first use and cached, so the fragment must be created through
     * newInstance.
     */
    private ModelHeGui getHeGui() {
        if (heGui == null) {
            heGui = (ModelHeGui) getArguments().getParcelable("hegui");
        }
        return heGui;
    }

    public static FragmentHeGui newInstance(

            ModelHeGui heGui) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("hegui", heGui);
        FragmentHeGui fragment = new FragmentHeGui();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Views are bound first because the listeners and the adapter use listView, closeView and
        // confirmView.
        View view = inflater.inflate(R.layout.fragment_hegui, container, false);
        bindViews(view);
        bindListeners();
        initAdapter();
        return view;
    }

    private void initAdapter() {
        heGuiAdapter = new HeGuiAdapter(getHeGui(), getContext());
        listView.setAdapter(heGuiAdapter);
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.listview);
        confirmView = (TextView) view.findViewById(R.id.tv_done);
        closeView = (TextView) view.findViewById(R.id.tv_close);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindListeners() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing finishes the host activity without saving anything.
                getActivity().finish();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int countSelected = 0;
                ModelHeGuiItem heGuiItem;
                List<ModelHeGuiItemBox> heGuiItemBoxList;
                List<ModelHeGuiItem> heGuiItemList = heGuiAdapter.getHeGui().getModelHeGuiItemList();
                for (int i = 0; i < heGuiItemList.size(); i++) {
                    // Type 0 holds check boxes for one detail bean and type 1 holds free text for
                    // a context bean; other types are skipped.
                    switch (heGuiItemList.get(i).getItemType()) {
                        case 0:
                            heGuiItem = heGuiItemList.get(i);
                            heGuiItemBoxList = heGuiItem.getModelHeGuiItemBoxList();
                            ModelIncontrolstdInfo.ContextBean.DetailcontextBean detailcontextBean = (ModelIncontrolstdInfo.ContextBean.DetailcontextBean) heGuiItem.getBean();
                            // Each checked box is counted and sets the flag, so when several are
                            // checked the last one's value stays in the bean.
                            for (int j = 0; j < heGuiItemBoxList.size(); j++) {
                                if (heGuiItemBoxList.get(j).isChecked()) {
                                    countSelected++;
                                    detailcontextBean.setFlag(heGuiItemBoxList.get(j).getValue());
                                }
                            }
                            break;
                        case 1:
                            heGuiItem = heGuiItemList.get(i);
                            ModelIncontrolstdInfo.ContextBean itemBean = (ModelIncontrolstdInfo.ContextBean) heGuiItem.getBean();
                            itemBean.setSumary(heGuiItem.getText());
                            break;
                        default:
                            break;
                    }
                }
                // Example: three detail entries in the source data but only two checked boxes in
                // total gives 2 != 3, so a toast asks the user to check the clauses and nothing is
                // saved.
                if (countSelected != heGuiAdapter.getHeGui().getSourseData().getContext().getDetailcontext().size()) {
                    DialogUtils.showToast(view.getContext(), "有未选择的条款，请检查");
                    return;
                }
                AppContext.getInstance().saveIncontrolstdInfo(heGuiAdapter.getHeGui().getSourseData(), getContext(), new HttpCallback<ModelResponse>() {
                    @Override
                    public void onSuccess(ModelResponse modelResponse) {
                        if (modelResponse.getCode() == 200) {
                            FlagMask flag = new FlagMask();
                            flag.addMask(EnumGeneralActionFilter.BillDetailActivity.getCode());
                            EventBus.getDefault().post(flag);
                            // The host activity is finished 100 ms after the FlagMask is posted.
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().finish();
                                }
                            }, 100);
                        } else {
                            // Any code other than 200 shows the server's message and keeps the
                            // screen open.
                            DialogUtils.showToast(getContext(), modelResponse.getMsg());
                        }
                    }
                });
            }
        });

    }
}
