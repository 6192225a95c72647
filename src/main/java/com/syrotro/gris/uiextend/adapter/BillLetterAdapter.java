/*
 * Shows bills in alphabetical sections, keyed on the first pinyin letter of each bill's getXsmc,
 * with a section header pinned at the top of the list. initLetterViews stamps every bill with its
 * section letter and builds the ordered sectionKeys list. getView shows the letter label only on
 * the first row of each section and records that label view in letterViews. getHeaderState and
 * configureHeader use sectionKeys to find where the next section starts and letterViews to hide
 * the in-row label under the pinned header.
 */
package com.syrotro.gris.uiextend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.DateUtils;
import com.syrotro.gris.R;
import com.syrotro.gris.module.BaseModule;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshExpandableList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 演示字母排序的适配器类
 *
 */
public class BillLetterAdapter extends SortedModuleAdapter implements
        RefreshExpandableList.PinnedHeaderAdapter {
    protected Context context;
    /**
     * Selects the _gd variants of the row layouts, but only when a row is first inflated; recycled
     * rows keep the layout they were created with.
     */
    private boolean useGdLayout;

    public BillLetterAdapter(BillList billList, Context context) {
        super(billList.getBillList());
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LetterViewHolder holder;
        Bill bill;
        // Child views are looked up once per new row and kept in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            if (useGdLayout) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.extend_todolist_create_person_item_gd, parent, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.extend_todolist_create_person_item, parent, false);
            }
            holder = new LetterViewHolder();
            holder.alphaView = (TextView) convertView.findViewById(R.id.todolist_create_person_alpha);
            holder.billIdView = (TextView) convertView.findViewById(R.id.bill_list_bill_id);
            holder.activityNameView = (TextView) convertView.findViewById(R.id.bill_list_activityName);
            holder.flowNameView = (TextView) convertView.findViewById(R.id.bill_list_flowName);
            holder.flowIdView = (TextView) convertView.findViewById(R.id.bill_list_flowId);
            holder.xsmcView = (TextView) convertView.findViewById(R.id.bill_list_xsmc);
            holder.dwmcView = (TextView) convertView.findViewById(R.id.bill_list_dwmc);
            holder.moneyView = (TextView) convertView.findViewById(R.id.bill_list_money);
            holder.typeNameView = (TextView) convertView.findViewById(R.id.bill_list_type_name);
            holder.sendBackView = (ImageView) convertView.findViewById(R.id.bill_list_send_back);
            holder.timeView = (TextView) convertView.findViewById(R.id.bill_list_time);
            holder.urgeView = (ImageView) convertView.findViewById(R.id.sort_by_person_urgestate);
            convertView.setTag(holder);
        } else {
            holder = (LetterViewHolder) convertView.getTag();
        }

        bill = (Bill) getItem(position);
        // A row shows the letter only when it is the first position holding its letter: with
        // letters A, A, B on rows 0-2, rows 0 and 2 show it. Its label is stored in letterViews
        // under this position so configureHeader can fade it.
        if (position == getPositionForLetter(getLetterAt(position))) {
            holder.alphaView.setVisibility(View.VISIBLE);
            holder.alphaView.setText(bill.getSortLetters());
            letterViews.put(position, holder.alphaView);
        } else {
            holder.alphaView.setVisibility(View.GONE);
        }
        holder.billIdView.setText(bill.getBillId());
        holder.activityNameView.setText(bill.getActivityName());
        holder.flowNameView.setText(bill.getFlowName());
        holder.flowIdView.setText(bill.getFlowId());
        holder.xsmcView.setText(bill.getXsmc());
        holder.dwmcView.setText(bill.getDwmc());
        // A null or empty amount gives blank text, so a recycled row never keeps another bill's
        // amount.
        if (!TextUtils.isEmpty(bill.getMoney())) {
            holder.moneyView.setText("￥" + bill.getMoney());
        } else {
            holder.moneyView.setText("");
        }
        holder.typeNameView.setText(bill.getTypeName());
        // On any formatting failure timeView is blanked, so a reused row shows no old date.
        try {
            holder.timeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(DateUtils.parseDateTime(bill.getStime())));
        } catch (Exception e) {
            holder.timeView.setText("");
        }
        // Both icons are set on every bind, visible or gone, because a recycled row still carries
        // the previous bill's state.
        if (bill.isSendBack()) {
            holder.sendBackView.setVisibility(View.VISIBLE);
        } else {
            holder.sendBackView.setVisibility(View.GONE);
        }
        if (bill.isUrgeBill()) {
            holder.urgeView.setVisibility(View.VISIBLE);
        } else {
            holder.urgeView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Gives each bill a section letter from the first pinyin letter of getXsmc. It also collects
     * the distinct section keys in ascending order, with "#" last.
     */
    @Override
    protected void initLetterViews() {
        sectionKeys = new ArrayList<Integer>();
        for (int i = 0; i < getCount(); i++) {
            String name = ((Bill) getItem(i)).getXsmc();
            // A null or empty name becomes "#", which is not A-Z, so such bills fall into the "#"
            // section.
            if (name == null || "".equals(name)) {
                name = "#";
            }
            String pinyin = indexManager.toPinyin(name);
            // Only the first character of the pinyin picks the section; a first character outside
            // A-Z, such as a digit, also gives "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {// 正则表达式
                ((BaseModule) getItem(i)).setSortLetters(sortString
                        .toUpperCase());
            } else {
                ((BaseModule) getItem(i)).setSortLetters("#");
            }
            // Keys are the char codes of the sort letter, and each code is stored once.
            if (!sectionKeys.contains(getLetterAt(i))) {
                sectionKeys.add(getLetterAt(i));
            }
            // Sorting inside the loop keeps the keys ascending after every addition.
            Collections.sort(sectionKeys);
        }
        moveHashSectionLast(sectionKeys);
    }

    /**
     * Distinct section keys in display order. getHeaderState takes the entry after the current one
     * as the next section, so this order decides which section pushes the pinned header up.
     */
    private List<Integer> sectionKeys;

    @Override
    public int getHeaderState(int position) {
        // The position is shifted down by one before it indexes the bills; a result below zero
        // returns 0, which hides the header.
        int realPosition = position - 1;
        int nextSectionPosition;

        if (realPosition < 0) {
            resetLetterAlpha();
            return 0; // 不显示
        } else {
            int val = getLetterAt(realPosition);
            int key = sectionKeys.indexOf(val);
            // The last key has no following section, so it gives -1. Example: keys A, B, # with A
            // on rows 0-2 and B on rows 3-4. Position 3 gives row 2, letter A, and B starts at row
            // 3; row 2 sits right before it, so the result is 2 and the header is pushed up.
            if (key < sectionKeys.size() - 1) {
                nextSectionPosition = getPositionForLetter(sectionKeys.get(key + 1));
            } else {
                nextSectionPosition = -1;
            }
            if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
                return 2; // 被下一分组顶起
            } else {
                return 1; // 显示
            }
        }
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        int realPosition = position - 1;

        // val is the first row of the top row's section. When the top row is that first row, its
        // own label is made transparent so it does not show under the pinned header.
        int val = (int) (getPositionForLetter(getLetterAt(realPosition)));
        if (letterViews.get(val) != null && realPosition == val) {
            letterViews.get(val).setAlpha(0.0f);
        }
        resetLetterAlphaExcept(val);
        // The header text comes from the section's first bill, which carries the same sort letter
        // as the top row.
        Bill item = (Bill) getItem((int) val);
        TextView headerText = (TextView) header.findViewById(R.id.select_alpha_header);
        headerText.setText(item.getSortLetters());
    }

    /**
     * Holds a row's child views in its tag so they are looked up only once per inflated row.
     */
    static class LetterViewHolder {
        TextView alphaView;
        TextView billIdView;
        TextView activityNameView;
        TextView flowNameView;
        TextView flowIdView;
        TextView xsmcView;
        TextView dwmcView;
        TextView moneyView;
        TextView typeNameView;
        ImageView sendBackView;
        TextView timeView;
        ImageView urgeView;
    }

}
