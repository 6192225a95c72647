/*
 * Shows the units of a UnitList in letter sections with a pinned header and highlights one
 * selected unit. initLetterViews labels every unit by the first pinyin letter of its name, or "#",
 * and keeps the section codes in display order for getHeaderState and configureHeader. A selection
 * can be given by position through setSelectedPosition or by unit through setSelectedUnit.
 * setSelectedUnit stores the unit code; when getView binds the unit with that code, it records the
 * row's position and passes it to the OnLetterSelectedListener.
 */
package com.syrotro.gris.uiextend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.module.BaseModule;
import com.syrotro.gris.module.Unit;
import com.syrotro.gris.module.UnitList;
import com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshExpandableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnitSortAdapter extends SortedModuleAdapter implements RefreshExpandableList.PinnedHeaderAdapter{

    private int selectedPosition;//存放已选中项的下标
    private String selectedUnitCode;//加载动作需要被选中的单位项单位代码
    private OnLetterSelectedListener selectionListener;//监听下标变化接口

    private List<Integer> sectionCodes;//KEY值ASCII码列表
    private Context context;

    /**
     * The listener may be null; getView checks it before every call.
     */
    public UnitSortAdapter(UnitList unitlist, Context context, OnLetterSelectedListener selectionListener) {
        super(unitlist.getAllUnit());
        this.context = context;
        selectedPosition=unitlist.getAllUnit().size();/*设置初始选中项的下标，用列表长度表示没有选中项*/
        selectedUnitCode="dwdh";/*设置初始被选项的单位代码占位值*/
        this.selectionListener = selectionListener;
    }

    /**
     * 设置选中项的下标并刷新列表
     */
    public void setSelectedPosition(int position) {
        // A position set directly is never reported to selectionListener; only a code match inside
        // getView triggers that callback.
        this.selectedPosition = position;

        notifyDataSetChanged();
    }

    /**
     * 设置需要被选中的单位代码并刷新列表
     */
    public void setSelectedUnit(Unit unit) {
        // The unit must not be null, because its code is read at once. The code takes effect only
        // when getView next binds a row carrying it.
        this.selectedUnitCode = unit.getUnitCode();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final UnitSortViewHolder holder;

        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.extend_select_unit_layout_item, null);
            holder = new UnitSortViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.select_unit_name);
            holder.alphaText = (TextView) convertView.findViewById(R.id.select_unit_alpha);

            holder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.select_item_backgroud_layout);
            
            convertView.setTag(holder);
        } else {
            holder = (UnitSortViewHolder) convertView.getTag();
        }

        final Unit unit = (Unit) getItem(position);

        int section = getLetterAt(position);//根据item项取得该项item所属字符首字母的ASCLL码
        int ret = getPositionForLetter(section);//根据该项item所属字符首字母ASCLL码取得该组的第一条数据的下标

        if (position == ret) {//当前条目为该组的第一项，填入字符首字母
            holder.alphaText.setVisibility(View.VISIBLE);
            holder.alphaText.setText(unit.getSortLetters());
        } else {
            holder.alphaText.setVisibility(View.GONE);
        }

        holder.nameText.setText(unit.getUnitName());


        // This runs only when this row is bound, so a unit outside the visible rows is neither
        // highlighted nor reported until its row is built. Resetting selectedUnitCode afterwards
        // keeps later binds from reporting the same selection again.
        if(unit.getUnitCode().equals(selectedUnitCode)){
            selectedPosition = position;

            if (selectionListener != null) {
                selectionListener.onLetterSelected(selectedPosition);
            }

            selectedUnitCode = "dwdh";

        }
        /*对已选中项进行单独处理*/
        if(selectedPosition==position){
            // The pressed background and the highlight colour mark the chosen row. Both are reset
            // in the else branch because views are recycled between positions.
            holder.backgroundLayout.setPressed(true);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.extend_font_mainpressed_color));
        }
        else{
            holder.backgroundLayout.setPressed(false);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.black));

        }

        return convertView;

    }

    /**
     * 对于sectionCodes赋值
     */
    @Override
    protected void initLetterViews() {
        // Cleared on each call; as rows are walked, a code is added once per distinct label.
        sectionCodes = new ArrayList<Integer>();
        for (int i = 0; i < getCount(); i++) {
            String name = ((Unit) getItem(i)).getUnitName();

            /*取其汉字字符串拼音首字母*/
            String fl = indexManager.toPinyin(name);
            // Only the first pinyin character is used. A non-letter gets the label "#", and
            // sectionCodes stores the label's char code.
            String s = fl.length() == 0 ? "#" : fl.substring(0, 1).toUpperCase();

            // Labels outside A to Z, including the "#" fallback used for an empty pinyin, all fall
            // into the single "#" section.
            if (s.matches("[A-Z]")) {
                ((BaseModule) getItem(i)).setSortLetters(s.toUpperCase());
            } else {
                ((BaseModule) getItem(i)).setSortLetters("#");
            }
            if(!sectionCodes.contains(getLetterAt(i))){
                sectionCodes.add(getLetterAt(i));
            }
            // Sorting after each insert keeps sectionCodes ascending, and "#" is moved last below,
            // so the order matches the rows; getHeaderState relies on it to find the next section
            // at indexOf + 1.
            Collections.sort(sectionCodes);
        }
        moveHashSectionLast(sectionCodes);
    }

    @Override
    public int getHeaderState(int position) {

        int realPosition = position - 1;//与configureHeader中的position-1相对应
        if (realPosition < 0) {
            return 0;//不显示头部
        } else {
            int realPos = getLetterAt(realPosition); // 根据当前项position，获取其所在组分组号
            // Index of this row's section in sectionCodes; the next entry, when there is one,
            // names the section that follows in the list.
            int nextSet = sectionCodes.indexOf(realPos);
            int indexNetxSection;
            // For the last entry of sectionCodes no next section is looked up, so those rows
            // always get state 1.
            if(nextSet<sectionCodes.size()-1){
                // Example: sections A, B and C, with C starting at row 12. At position 12,
                // realPosition 11 is in B, the next code gives 12, and 11 == 12 - 1 returns 2.
                // Position 11 gives realPosition 10 and state 1.
                indexNetxSection = getPositionForLetter(sectionCodes.get(nextSet+1));
            }
            else{
                indexNetxSection=-1;
            }

            if (indexNetxSection != -1 && realPosition==indexNetxSection-1) {//下标判断：当前项为前一组倒数第一项
                return 2;//头部被顶起
            } else {
                return 1;//显示头部
            }
        }
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {

        // Uses the same position-1 row as getHeaderState and shows the label of the first row of
        // that row's section.
        Unit section = (Unit) getItem(getPositionForLetter(getLetterAt(position-1)));//position-1是与getHeaderState中的下标相对应
        ((TextView)header.findViewById(R.id.select_alpha_header)).setText(section.getSortLetters());

    }


    /**
     * Caches the name, letter and background views of one row so later binds reuse them.
     */
    static class UnitSortViewHolder {
        TextView nameText;
        TextView alphaText;

        RelativeLayout backgroundLayout;
        
    }
}
