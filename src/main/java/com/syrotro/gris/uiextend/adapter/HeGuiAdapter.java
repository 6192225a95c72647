/*
 * List adapter for a ModelHeGui form whose rows come from its item list. Each item's getItemType
 * picks one of three rows: 2 is a header filled from the ModelHeGui fields, 0 is a row of boxes
 * where only one box can be chosen, and 1 is a footer EditText whose text is written back into its
 * item. Choosing a box updates the model, reruns fillDefaultOpinion and redraws the list.
 * fillDefaultOpinion puts "同意" into the footer only when every non-header, non-footer row has a
 * checked box valued "1" or "3", and removes it otherwise.
 */
package com.syrotro.gris.uiextend.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.module.ModelHeGui;
import com.syrotro.gris.module.ModelHeGuiItem;
import com.syrotro.gris.module.ModelHeGuiItemBox;
import com.syrotro.gris.module.ModelIncontrolstdInfo;

import java.util.ArrayList;
import java.util.List;

public class HeGuiAdapter extends BaseAdapter {

    /**
     * Model behind the header row and the source of the item list; the adapter changes the items'
     * checked and text state directly.
     */
    private ModelHeGui heGui;

    public ModelHeGui getHeGui() {
        return heGui;
    }

    private List<ModelHeGuiItem> items;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Runs refreshDefaultOpinion before the first bind, so the footer can already show "同意" when
     * every row starts in an agreeing state.
     */
    public HeGuiAdapter(ModelHeGui heGui, Context context) {
        this.heGui = heGui;
        this.items = heGui.getModelHeGuiItemList();
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        refreshDefaultOpinion();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    /**
     * Row types must stay in the range 0 to 2 to match getViewTypeCount. The ListView recycles
     * views by type, so each bind method only gets back views from its own layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 0: box item, 1: opinion footer, 2: header
        switch (getItemViewType(position)) {
            case 0:
                convertView = bindItemView(position, convertView, parent);
                break;
            case 1:
                convertView = bindFootView(position, convertView, parent);
                break;
            case 2:
                convertView = bindHeadView(convertView);
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    /**
     * The header hides the declare-post row when config declarepostset is 2 or its text is empty.
     * It hides both the check and grade rows when checkpostset is 2, and hides the check row alone
     * when its text is empty.
     */
    private View bindHeadView(View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_hegui_head, null);
            holder.gradeView = (TextView) convertView.findViewById(R.id.tv_dengji);
            holder.postView = (TextView) convertView.findViewById(R.id.tv_gangwei);
            holder.codeView = (TextView) convertView.findViewById(R.id.tv_bianhao);
            holder.checkView = (TextView) convertView.findViewById(R.id.tv_shencha);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_riqi);
            holder.heGuiLayout=(LinearLayout) convertView.findViewById(R.id.div_hegui);
            holder.gradeLayout= (LinearLayout) convertView.findViewById(R.id.div_jibie);
            holder.checkLayout=(LinearLayout) convertView.findViewById(R.id.div_shencha);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        holder.gradeView.setText(getHeGui().getHeiguijibie());
        holder.postView.setText(getHeGui().getHeguigangwei());
        holder.codeView.setText(getHeGui().getHeguibianhao());
        holder.checkView.setText(getHeGui().getHeguishencha());
        holder.dateView.setText(getHeGui().getEditDate());

        // All three rows are made visible again first, because a recycled header may still have
        // rows hidden by an earlier bind.
        holder.heGuiLayout.setVisibility(View.VISIBLE);
        holder.gradeLayout.setVisibility(View.VISIBLE);
        holder.checkLayout.setVisibility(View.VISIBLE);

        ModelIncontrolstdInfo.ConfigBean bean = getHeGui().getSourseData().getConfig();
        if (bean.getDeclarepostset() == 2){
            holder.heGuiLayout.setVisibility(View.GONE);
        }
        if (bean.getCheckpostset() == 2){
            holder.checkLayout.setVisibility(View.GONE);
            holder.gradeLayout.setVisibility(View.GONE);
        }
        if( TextUtils.isEmpty(getHeGui().getHeguishencha())){
            holder.checkLayout.setVisibility(View.GONE);
        }
        if( TextUtils.isEmpty(getHeGui().getHeguigangwei())){
            holder.heGuiLayout.setVisibility(View.GONE);
        }


        return convertView;
    }
    private View bindFootView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The footer's text lives in its item, so typed text survives scrolling and rebinding.
        final ModelHeGuiItem item = items.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_hegui_foot, null);
            holder.descEdit = (EditText) convertView.findViewById(R.id.edit_desc);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        // The old watcher must go before setText. Otherwise setText would fire it and write this
        // text into the item the view was previously bound to.
        if (holder.descWatcher != null) {
            holder.descEdit.removeTextChangedListener(holder.descWatcher);
        }
        holder.descEdit.setText(item.getText());
        // Each bind adds a fresh watcher tied to the current item and keeps it in the holder so
        // the next bind can remove it.
        holder.descWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                item.setText(s.toString());
            }
        };
        holder.descEdit.addTextChangedListener(holder.descWatcher);
        return convertView;
    }

    private View bindItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ModelHeGuiItem item = items.get(position);
        // The tag cast is valid because type-0 views only ever come from this method. A recycled
        // row whose box count differs from this item's is thrown away and inflated anew.
        if (convertView == null || ((ViewHolder) convertView.getTag()).boxViews.size() != item.getModelHeGuiItemBoxList().size()) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_hegui, null);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_hegui_item_desc);
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.div_signle_box);
            // Box views are created only when a row is inflated, one per box of that item. A
            // recycled row is reused only when it has as many box views as the item has boxes.
            for (int i = 0; i < item.getModelHeGuiItemBoxList().size(); i++) {
                View itemView = inflater.inflate(R.layout.item_hegui_sigle_box, linearLayout, false);
                linearLayout.addView(itemView);
                holder.boxViews.add(itemView);
            }
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        holder.descView.setText(item.getText());

        // The listeners below close over this list, so a click changes the model of the item bound
        // at that moment.
        final List<ModelHeGuiItemBox> boxes = item.getModelHeGuiItemBoxList();
        for (int i = 0; i < boxes.size(); i++) {
            ((ImageView) holder.boxViews.get(i).findViewById(R.id.img_box))
                    .setSelected(boxes.get(i).isChecked());
            ((TextView) holder.boxViews.get(i).findViewById(R.id.tv_box_desc))
                    .setText(boxes.get(i).getText());
            // The box index is kept in the view tag so the shared click logic can find which box
            // was tapped.
            holder.boxViews.get(i).setTag(i);
            holder.boxViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView = (ImageView) v.findViewById(R.id.img_box);
                    // Tapping a box that is already selected does nothing, so a row can't be
                    // cleared, only switched to another box. This keeps exactly one box checked
                    // per row once any is chosen.
                    if (!imageView.isSelected()) {
                        for (ModelHeGuiItemBox box : boxes) {
                            box.setChecked(false);
                        }
                        final int pos =Integer.parseInt(v.getTag().toString());
                        boxes.get(pos).setChecked(true);
                        // The footer default may change with this choice, and notifyDataSetChanged
                        // redraws the boxes and footer from the updated model.
                        refreshDefaultOpinion();
                        notifyDataSetChanged();
                    }
                }
            });
        }

        return convertView;
    }

    public void refreshDefaultOpinion() {
        fillDefaultOpinion(items);
    }

    /**
     * Example: a header, 3 box rows and a footer give size 5, so all 3 box rows need a checked box
     * valued "1" or "3". Only then is an empty footer set to "同意". Existing "同意" text is cleared
     * first, so it disappears when the condition no longer holds, while other typed text is kept.
     */
    public void fillDefaultOpinion(List<ModelHeGuiItem> items) {
        ModelHeGuiItem footItem = null;
        // Counts rows, not boxes: the break stops after the first matching box in a row.
        int tyCount = 0;
        for (int i = 0; i < items.size(); i++) {
            ModelHeGuiItem<?> item = items.get(i);
            if (item.getItemType() == 1) {
                footItem = item;
            }
            if (item.getItemType() == 0) {
                for (ModelHeGuiItemBox box : item.getModelHeGuiItemBoxList()) {
                    // Assumes every box value is non-null, since equalsIgnoreCase is called on it.
                    if (box.isChecked() && (box.getValue().equalsIgnoreCase("1")
                            || box.getValue().equalsIgnoreCase("3"))) {
                        tyCount += 1;
                        break;
                    }
                }
            }
        }
        if (footItem != null && !TextUtils.isEmpty(footItem.getText())
                && footItem.getText().equalsIgnoreCase("同意")) {
            footItem.setText("");
        }
        // Subtracting 2 leaves out the header and the footer, assuming the list holds one of each.
        if (tyCount == items.size() - 2) {
            if (footItem != null && TextUtils.isEmpty(footItem.getText())) {
                footItem.setText("同意");
            }
        }
    }

    /**
     * One holder class serves all three layouts, and each bind sets only the fields its layout
     * uses.
     */
    class ViewHolder {
        private TextView descView;
        private TextView gradeView;
        private TextView postView;
        private TextView codeView;
        private TextView dateView;
        private TextView checkView;
        private EditText descEdit;
        private TextWatcher descWatcher;
        private LinearLayout heGuiLayout;
        private LinearLayout checkLayout;
        private LinearLayout gradeLayout;
        /**
         * One inflated view per box, in box order, so index i here matches box i in the item.
         */
        private List<View> boxViews = new ArrayList<View>();
    }
}
