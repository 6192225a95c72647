package com.syrotro.gris.ui.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.gris.R;
import com.syrotro.gris.module.ModelHeGui;
import com.syrotro.gris.module.ModelHeGuiItem;
import com.syrotro.gris.module.ModelHeGuiItemBox;
import com.syrotro.gris.module.ModelIncontrolstdInfo;
import com.syrotro.gris.uiextend.fragment.FragmentHeGui;

import java.util.ArrayList;
import java.util.List;

public class ActivityHeGui extends BaseFragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_hegui);

    ModelHeGui modelHeGui = buildHeGui();

    if (getSupportFragmentManager().findFragmentById(R.id.div_root) == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.div_root, FragmentHeGui.newInstance(modelHeGui)).commit();
    }
  }

  private ModelHeGui buildHeGui() {

    ModelHeGui modelHeGui = new ModelHeGui();

    // The "heguijson" extra is parsed into ModelIncontrolstdInfo, and its context must be present.
    String heguijson = getIntent().getStringExtra("heguijson");
    ModelIncontrolstdInfo context = JSONObject.parseObject(heguijson, ModelIncontrolstdInfo.class);

    ModelIncontrolstdInfo.ContextBean bean = context.getContext();

    modelHeGui.setModelHeGuiItemList(new ArrayList<ModelHeGuiItem>());

    modelHeGui.setSourseData(context);

    // The level is always set to "申报".
    modelHeGui.setHeiguijibie("申报");
    modelHeGui.setHeguigangwei(bean.getDeclarepostname());
    modelHeGui.setHeguishencha(bean.getCheckpost());
    modelHeGui.setEditDate(bean.getCretetime());
    modelHeGui.setHeguibianhao(bean.getComplianceno());

    // List layout: one type-2 header first, then one type-0 item per detail, then one type-1
    // summary last.
    ModelHeGuiItem title = new ModelHeGuiItem();
    title.setItemType(2);

    modelHeGui.getModelHeGuiItemList().add(title);

    for (int i = 0; i < bean.getDetailcontext().size(); i++) {

      ModelHeGuiItem itemDetail = new ModelHeGuiItem();
      // Items are numbered from 1, e.g. "1." for the first detail.
      itemDetail.setText((i + 1) + "." + bean.getDetailcontext().get(i).getContextmc());
      itemDetail.setModelHeGuiItemBoxList(new ArrayList<ModelHeGuiItemBox>());

      List<ModelIncontrolstdInfo.ContextBean.DetailcontextBean.OptionsBean> optionsBean = bean.getDetailcontext().get(i).getOptions();

      for (int j = 0; j < optionsBean.size(); j++) {

        ModelHeGuiItemBox modelHeGuiItemBox = new ModelHeGuiItemBox();

        modelHeGuiItemBox.setText(optionsBean.get(j).getOption());
        modelHeGuiItemBox.setValue(optionsBean.get(j).getValue());
        // An option is checked when its value equals the detail's flag, and each option's value
        // must be non-null.
        modelHeGuiItemBox.setChecked(optionsBean.get(j).getValue().equals(bean.getDetailcontext().get(i).getFlag()));
        itemDetail.getModelHeGuiItemBoxList().add(modelHeGuiItemBox);
      }

      itemDetail.setItemType(0);
      itemDetail.setBean(bean.getDetailcontext().get(i));
      modelHeGui.getModelHeGuiItemList().add(itemDetail);
    }

    ModelHeGuiItem summary = new ModelHeGuiItem();
    summary.setText(context.getContext().getSumary());
    summary.setItemType(1);

    summary.setBean(bean);
    modelHeGui.getModelHeGuiItemList().add(summary);

    return modelHeGui;
  }
}
