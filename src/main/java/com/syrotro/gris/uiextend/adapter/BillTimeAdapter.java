/*
 * Shows bills grouped by the age label DateUtils.describeAge gives their getStime (today,
 * yesterday, last week, last month, half a year, earlier), with a pinned section header and
 * in-place filtering. initLetterViews turns each label into a bucket number 0-5 stored as
 * sortTime, plus a display sign. sortItems orders bills by bucket and then by getTimeOrder, and
 * getLetterAt and getPositionForLetter treat the bucket number as the section key for getView and
 * the header callbacks. A JSON snapshot of the unfiltered list lets applyFilter rebuild the list
 * for any combination of filter flags, and setBillList replaces both the list and the snapshot.
 */
package com.syrotro.gris.uiextend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.helpers.DateUtils;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.HttpHelper;
import com.syrotro.gris.R;
import com.syrotro.gris.enums.EnumBillFilters;
import com.syrotro.gris.module.BaseModule;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshExpandableList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 按时间分组排序的适配器类
 *
 */
public class BillTimeAdapter extends LetterIndexAdapter implements
        RefreshExpandableList.PinnedHeaderAdapter {
    /**
     * Selects the _gd variants of the row layouts, but only when a row is first inflated; recycled
     * rows keep the layout they were created with.
     */
    private boolean useGdLayout = false;
    private Context context;

    public BillTimeAdapter(BillList billList, Context context) {
        super(billList.getBillList());
        this.context = context;
        // Serialises the list as it stands after construction; applyFilter later parses fresh
        // copies from this text.
        originalJson = JSONObject.toJSONString(items);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeViewHolder holder;
        Bill bill;
        if (convertView == null) {
            if (useGdLayout) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.extend_todolist_sort_by_time_item_gd, parent, false);
            } else {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.extend_todolist_sort_by_time_item, parent, false);
            }
            holder = new TimeViewHolder();
            holder.signView = (TextView) convertView.findViewById(R.id.todolist_sort_by_time_sign);
            holder.billIdView = (TextView) convertView.findViewById(R.id.bill_list_bill_id);
            holder.activityNameView = (TextView) convertView.findViewById(R.id.bill_list_activityName);
            holder.flowNameView = (TextView) convertView.findViewById(R.id.bill_list_flowName);
            holder.flowIdView = (TextView) convertView.findViewById(R.id.bill_list_flowId);
            holder.xsmcView = (TextView) convertView.findViewById(R.id.bill_list_xsmc);
            holder.dwmcView = (TextView) convertView.findViewById(R.id.bill_list_dwmc);
            holder.monthView = (TextView) convertView.findViewById(R.id.bill_list_month);
            holder.dayView = (TextView) convertView.findViewById(R.id.bill_list_day);
            holder.moneyView = (TextView) convertView.findViewById(R.id.bill_list_money);
            holder.typeNameView = (TextView) convertView.findViewById(R.id.bill_list_type_name);
            holder.sendBackView = (ImageView) convertView.findViewById(R.id.bill_list_send_back);
            holder.urgeView = (ImageView) convertView.findViewById(R.id.sort_by_time_urgestate);
            holder.summaryView = (TextView) convertView.findViewById(R.id.bill_list_summary);
            convertView.setTag(holder);
        } else {
            holder = (TimeViewHolder) convertView.getTag();
        }

        bill = (Bill) getItem(position);
        // Only the first row of each bucket shows the sign, and that sign view is kept in
        // letterViews under its position for configureHeader.
        if (position == getPositionForLetter(getLetterAt(position))) {
            holder.signView.setVisibility(View.VISIBLE);
            holder.signView.setText(bill.getSortTimeSign());
            letterViews.put(position, holder.signView);
        } else {
            holder.signView.setVisibility(View.GONE);
        }
        holder.billIdView.setText(bill.getBillId());
        holder.activityNameView.setText(bill.getActivityName());
        holder.flowNameView.setText(bill.getFlowName());
        holder.flowIdView.setText(bill.getFlowId());
        holder.xsmcView.setText(bill.getXsmc());
        holder.dwmcView.setText(bill.getDwmc());
        holder.summaryView.setText("摘要:" + bill.getSummary());
        // Amounts longer than 12 characters get 16sp text and all others 18sp. The size is set in
        // every branch because a recycled row keeps its last size. An empty or null amount shows
        // ￥0.00.
        if (!TextUtils.isEmpty(bill.getMoney())) {
            if (bill.getMoney().length() > 12) {
                holder.moneyView.setTextSize(16.0f);
            } else {
                holder.moneyView.setTextSize(18.0f);
            }
            holder.moneyView.setText("￥" + bill.getMoney());
        } else {
            holder.moneyView.setTextSize(18.0f);
            holder.moneyView.setText("￥0.00");
        }
        holder.typeNameView.setText(bill.getTypeName());
        // getStime is split on "-" as year-month-day. Index 1 becomes the month label and index 2
        // the day; with fewer than three parts the date stays blank.
        holder.monthView.setText("");
        holder.dayView.setText("");
        if (bill.getStime() != null) {
            String[] times = bill.getStime().split("-");
            if (times.length >= 3) {
                holder.monthView.setText(times[1] + "月"); // 例如：10月
                holder.dayView.setText(times[2]);
            }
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

    @Override
    protected void initLetterViews() {
        for (int i = 0; i < getCount(); i++) {
            String billTime = ((Bill) getItem(i)).getStime();
            // A null time gives an empty label, which matches none of the cases below.
            String sy = billTime == null ? "" : DateUtils.describeAge(billTime);
            String sortString = null;
            // Each recognised label gets a bucket from 0 (今天) to 5 (更早) and the label itself as
            // its sign. Any other label keeps bucket 0, the same bucket as 今天, with a null sign.
            if (sy.equals("今天")) {
                sortString = "今天";
            }
            int sortTime = 0;
            if (sy.equals("昨天")) {
                sortTime = 1;
                sortString = "昨天";
            }
            if (sy.equals("近一周")) {
                sortTime = 2;
                sortString = "近一周";
            }
            if (sy.equals("近一个月")) {
                sortTime = 3;
                sortString = "近一个月";
            }
            if (sy.equals("半年内")) {
                sortTime = 4;
                sortString = "半年内";
            }
            if (sy.equals("更早")) {
                sortTime = 5;
                sortString = "更早";
            }
            ((BaseModule) getItem(i)).setSortTime(sortTime);
            ((BaseModule) getItem(i)).setSortTimeSign(sortString);
        }
    }

    @Override
    protected void sortItems() {
        // 按时间对单据进行排序。 如果两个单据的时间相同，则比较单据自身的时间大小。
        TimeComparator comparator = new TimeComparator();
        // The comparator puts each bucket into one contiguous run; getPositionForLetter's
        // first-match scan and getHeaderState's comparison of adjacent rows both depend on that.
        Collections.sort((List<Bill>) items, comparator);
    }

    /**
     * 排序策略中的首字母（排序号）
     */
    @Override
    protected int getLetterAt(int pos) {
        // Here the section key is the bucket number 0-5, not a letter.
        return items.get(pos).getSortTime();
    }

    /**
     * 根据分类的首字母（排序号）获取其第一次出现的位置，没有则返回-1
     */
    @Override
    public int getPositionForLetter(int letter) {
        // Linear scan for the first row with this bucket. With sorted items, buckets 0, 0, 1, 3
        // give 2 for bucket 1 and -1 for bucket 2.
        for (int i = 0; i < getCount(); i++) {
            int sortFlag = items.get(i).getSortTime();
            if (letter == sortFlag) {
                return i;
            }
        }

        return -1;
    }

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
            // The row after realPosition is checked. If it starts another section, whatever its
            // number, the header is pushed up.
            nextSectionPosition = realPosition + 1 < getCount()
                    && getLetterAt(realPosition + 1) != getLetterAt(realPosition)
                    ? realPosition + 1 : -1;
            if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
                return 2; // 被下一分组顶起
            } else {
                return 1; // 显示
            }
        }
    }

    /**
     * 融合title，滑动时，title的特殊效果处理
     */
    @Override
    public void configureHeader(View header, int position, int alpha) {
        int realPosition = position - 1;

        int val = (int) (getPositionForLetter(getLetterAt(realPosition)));
        // val is the first row of the top row's bucket. When the top row is that row, its own sign
        // is made transparent so it does not show under the pinned header.
        if (letterViews.get(val) != null && realPosition == val) {
            letterViews.get(val).setAlpha(0.0f);
        }
        resetLetterAlphaExcept(val);
        // The text comes from the top row itself; it shares its bucket, and so its sign, with row
        // val.
        Bill item = (Bill) getItem(realPosition);
        TextView headerText = (TextView) header.findViewById(R.id.select_alpha_header);
        headerText.setText(item.getSortTimeSign());
    }

    /**
     * Holds a row's child views in its tag so they are looked up only once per inflated row.
     */
    static class TimeViewHolder {
        TextView signView;
        TextView billIdView;
        TextView activityNameView;
        TextView flowNameView;
        TextView flowIdView;
        TextView xsmcView;
        TextView dwmcView;
        TextView monthView;
        TextView dayView;
        TextView moneyView;
        TextView typeNameView;
        TextView summaryView;
        ImageView sendBackView;
        ImageView urgeView;
    }

    // 升序排列：从上至下（今天到更早），每个分区内部，时间按降序排列
    class TimeComparator implements Comparator<Bill> {

        @Override
        public int compare(Bill o1, Bill o2) {
            return compareBills(o1, o2);
        }

        /**
         * Orders by sortTime ascending and, within one bucket, by getTimeOrder descending. For
         * (sortTime, timeOrder) pairs: (1, 500) vs (1, 300) gives -1, so 500 comes first; (2, x)
         * vs (1, y) gives 1; equal pairs give 0.
         */
        public int compareBills(Bill oo1, Bill oo2) {
            int result = 1;
            int sortTimex = oo1.getSortTime();
            int sortTimey = oo2.getSortTime();
            if (sortTimex <= sortTimey) {
                if (sortTimex == sortTimey) {
                    long timeOrderx = oo1.getTimeOrder();
                    long timeOrdery = oo2.getTimeOrder();
                    if (timeOrderx >= timeOrdery) {
                        if (timeOrderx > timeOrdery) {
                            result = -1;
                        } else {
                            result = 0;
                        }
                    }
                } else {
                    result = -1;
                }
            }
            return result;
        }
    }

    /**
     * JSON snapshot of the list given to the constructor or to setBillList. applyFilter always
     * starts from it, so successive filters never stack.
     */
    private String originalJson = "";

    /**
     * 按查询条件过滤单据
     *
     */
    public void applyFilter(int filterCode) {
        // Each call parses originalJson again, so the bills shown afterwards are new Bill
        // instances, not the ones from the previous list.
        List<Bill> billlist = JSONArray.parseArray(originalJson, Bill.class);
        for (int i = 0; i < billlist.size(); i++) {
            Bill item = billlist.get(i);
            if (!goFilter(filterCode, item)) {
                // After a removal the next bill shifts into index i, so i is stepped back to test
                // it too.
                billlist.remove(i);
                i--;
            }
        }
        // The filtered list becomes items, and setOriginalItems gets a separate copy of it; the
        // unfiltered list remains in originalJson.
        items = billlist;
        setItems(items);
        setOriginalItems(new ArrayList<BaseModule>(items));

        // 重新构造数据后刷新显示
        notifyDataSetChanged();
    }

    private boolean goFilter(int filterCode, Bill item) {
        // Each flag found in filterCode adds one condition through &=, so several flags keep only
        // bills that pass all of them; when no check applies, the bill is kept. For example,
        // TIME_TODAY with WAIT_WORK_STATYS_URGE keeps only urged bills dated today.
        boolean isContinue = true;
        if (hasFilterFlag(filterCode, EnumBillFilters.TIME_TODAY.getCode())) {
            if (!TextUtils.isEmpty(item.getStime())) {
                // %tF renders year-month-day, so only the calendar day is compared and the time of
                // day is ignored. A bill with no time fails every time filter.
                String today = String.format("%tF", new Date());
                String billDate = String.format("%tF", DateUtils.parseDateTime(item.getStime()));

                isContinue &= today.equals(billDate);
            } else {
                isContinue &= false;
            }
        }
        if (hasFilterFlag(filterCode, EnumBillFilters.TIME_WEEK.getCode())) {
            if (!TextUtils.isEmpty(item.getStime())) {
                Calendar lastDate = Calendar.getInstance();
                // Subtracting 7 from the day of the month relies on lenient Calendar rolling back
                // into the previous month. The time of day is kept, so the cutoff is exactly seven
                // days before now, and the bill must be strictly later.
                lastDate.set(Calendar.DATE, lastDate.get(Calendar.DATE) - 7);
                long week = lastDate.getTimeInMillis();
                isContinue &= DateUtils.parseDateTime(item.getStime())
                        .getTime() > week;
            } else {
                isContinue &= false;
            }
        }
        if (hasFilterFlag(filterCode, EnumBillFilters.TIME_MOUTH.getCode())) {
            if (!TextUtils.isEmpty(item.getStime())) {
               Calendar lastDate = Calendar.getInstance();
                // The one-month and three-month filters move back whole calendar months from now
                // with add; as with the week filter, the bill must be strictly later than the
                // cutoff.
                lastDate.add(Calendar.MONTH, -1);
                long week = lastDate.getTimeInMillis();
                isContinue &= DateUtils.parseDateTime(item.getStime())
                        .getTime() > week;
            } else {
                isContinue &= false;
            }
        }
        if (hasFilterFlag(filterCode, EnumBillFilters.TIME_3MOUTH.getCode())) {
            if (!TextUtils.isEmpty(item.getStime())) {
                Calendar lastDate = Calendar.getInstance();
                lastDate.add(Calendar.MONTH, -3);
                long week = lastDate.getTimeInMillis();
                isContinue &= DateUtils.parseDateTime(item.getStime())
                        .getTime() > week;
            } else {
                isContinue &= false;
            }
        }
        if (hasFilterFlag(filterCode, EnumBillFilters.FROM_ME.getCode())) {
            // Compares the logged-in user's getXsmc with the bill's, ignoring case. FROM_OTHER
            // keeps the opposite set, so setting both flags removes every bill.
            isContinue &= LoginHandle.getUser()
                    .getXsmc().equalsIgnoreCase(item.getXsmc());
        }
        if (hasFilterFlag(filterCode, EnumBillFilters.FROM_OTHER.getCode())) {
            isContinue &= !LoginHandle.getUser()
                    .getXsmc().equalsIgnoreCase(item.getXsmc());
        }
        if (hasFilterFlag(filterCode, EnumBillFilters.WAIT_WORK_STATYS_BACK.getCode())) {
            isContinue &= item.isSendBack();
        }
        if (hasFilterFlag(filterCode, EnumBillFilters.WAIT_WORK_STATYS_URGE.getCode())) {
            isContinue &= item.isUrgeBill();
        }
        return isContinue;
    }

    private boolean hasFilterFlag(int filterCode, int filterMatch) {
        return HttpHelper.hasFlag(filterCode, filterMatch);
    }

    /**
     * Replaces the list and takes a new snapshot, so later applyFilter calls filter this list;
     * setOriginalItems gets a separate copy of it.
     */
    public void setBillList(BillList billList) {
        items = billList.getBillList();
        originalJson = JSONObject.toJSONString(items);
        setItems(items);
        setOriginalItems(new ArrayList<BaseModule>(items));

        // 数据项更新时刷新显示
        notifyDataSetChanged();
    }


}
