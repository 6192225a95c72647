/*
 * Renders Bill objects as list rows. The constructor and setBills give the adapter the list from
 * BillList.getBillList. getView inflates a new row or reuses a recycled one, keeps the row's child
 * views in a BillViewHolder stored as the view's tag, and copies the bill's fields into them.
 * setBills replaces the inherited items list and calls notifyDataSetChanged, so the list asks for
 * every visible row again.
 */
package com.syrotro.gris.uiextend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.adapter.BaseListAdapter;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillList;

public class BillListAdapter2 extends BaseListAdapter {

    /**
     * Used only to get a LayoutInflater when a row has to be inflated for the first time.
     */
    private Context context;

    public BillListAdapter2(BillList billList, Context context) {
        super(billList.getBillList());
        this.context = context;
    }

    public void setBills(BillList billList) {
        // Rows already on screen keep their old text until the notify below makes the list call
        // getView again.
        this.items = billList.getBillList();

        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillViewHolder holder;

        if (convertView == null) {
            // Passing parent with attachToRoot false lets the inflater apply the parent's layout
            // params while leaving attachment to the list itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.extend_todolist_create_person_item, parent, false);

            holder = new BillViewHolder();

            holder.alphaText = (TextView) convertView.findViewById(R.id.todolist_create_person_alpha);
            holder.billIdText = (TextView) convertView.findViewById(R.id.bill_list_bill_id);
            holder.activityNameText = (TextView) convertView.findViewById(R.id.bill_list_activityName);
            holder.flowNameText = (TextView) convertView.findViewById(R.id.bill_list_flowName);
            holder.flowIdText = (TextView) convertView.findViewById(R.id.bill_list_flowId);
            holder.xsmcText = (TextView) convertView.findViewById(R.id.bill_list_xsmc);
            holder.dwmcText = (TextView) convertView.findViewById(R.id.bill_list_dwmc);
            holder.moneyText = (TextView) convertView.findViewById(R.id.bill_list_money);
            holder.typeNameText = (TextView) convertView.findViewById(R.id.bill_list_type_name);
            holder.sendBackIcon = (ImageView) convertView.findViewById(R.id.bill_list_send_back);
            holder.timeText = (TextView) convertView.findViewById(R.id.bill_list_time);

            holder.urgeIcon = (ImageView) convertView.findViewById(R.id.sort_by_person_urgestate);

            // Storing the holder as the tag lets a recycled row skip all the findViewById lookups
            // above.
            convertView.setTag(holder);
        } else {
            holder = (BillViewHolder) convertView.getTag();
        }

        // The cast relies on every element of items being a Bill.
        Bill bill = (Bill) getItem(position);

        holder.billIdText.setText(bill.getBillId());
        holder.activityNameText.setText(bill.getActivityName());
        holder.flowNameText.setText(bill.getFlowName());
        holder.flowIdText.setText(bill.getFlowId());
        holder.xsmcText.setText(bill.getXsmc());
        holder.dwmcText.setText(bill.getDwmc());
        // The amount is shown after a yen sign, built by plain string concatenation of whatever
        // getMoney returns.
        holder.moneyText.setText("￥" + bill.getMoney());
        holder.typeNameText.setText(bill.getTypeName());
        holder.timeText.setText(bill.getStime());
        // Both icons are set in both branches because a recycled row may still show an icon left
        // over from the bill it displayed before.
        if (bill.isSendBack()) {
            holder.sendBackIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.sendBackIcon.setVisibility(View.GONE);
        }

        if (bill.isUrgeBill()) {
            holder.urgeIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.urgeIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches one row's child views so each later bind of that row reuses the same references.
     */
    static class BillViewHolder {
        TextView alphaText;
        TextView timeText;
        TextView billIdText;
        TextView activityNameText;
        TextView flowNameText;
        TextView flowIdText;
        TextView xsmcText;
        TextView dwmcText;
        TextView moneyText;
        TextView typeNameText;
        ImageView sendBackIcon;
        ImageView urgeIcon;
    }
}
