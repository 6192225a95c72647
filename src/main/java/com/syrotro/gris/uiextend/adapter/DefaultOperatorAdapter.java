/*
 * Lists DefaultOperator entries by their getYhmc text and puts a check icon on the one whose text
 * equals the name given at construction. A tap on a row is passed to an OperatorSelectListener,
 * and the list can be narrowed by substring through Filterable. Filtering always searches
 * allOperators, while getCount, getItem and getView read displayOperators.
 * OperatorFilter.publishResults swaps displayOperators for each result, and both fields start as
 * the constructor's list. The listener has to be set before any row is tapped, because the click
 * handler calls it directly.
 */
package com.syrotro.gris.uiextend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.EmptyUtils;
import com.syrotro.gris.R;
import com.syrotro.gris.module.DefaultOperator;

import java.util.ArrayList;
import java.util.List;

public class DefaultOperatorAdapter extends BaseAdapter implements Filterable{

    private List<DefaultOperator> allOperators;

    private List<DefaultOperator> displayOperators;

    private Context context;

    private OperatorFilter filter;

    private OperatorSelectListener listener;

    /**
     * Compared with each operator's getYhmc in getView to decide which row shows the check icon;
     * null means no row is checked.
     */
    private String selectedName;

    public void setOnOperatorSelectListener(OperatorSelectListener

                                                    operatorSelectListener){

        listener = operatorSelectListener;

    }

    public DefaultOperatorAdapter(Context context,List<DefaultOperator> operators, String selectedName) {

        this.context = context;

        // Both fields start out as the same list object, so until a filter runs the displayed rows
        // are exactly the source rows.
        this.displayOperators=operators;

        this.allOperators=operators;

        this.selectedName = selectedName;
    }

    @Override
    public int getCount() {

        return displayOperators.size();
    }

    @Override
    public Object getItem(int position) {

        return displayOperators.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is only the position in the currently displayed list, so the same operator gets a
        // different id once filtering moves it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OperatorViewHolder viewHolder;

        if (convertView == null) {

            // With a null parent the inflater does not apply the root layout params of the item
            // layout.
            convertView = LayoutInflater.from(context).inflate(R.layout.extend_select_unit_layout_item, null);

            viewHolder = new OperatorViewHolder();

            viewHolder.nameText = (TextView) convertView.findViewById(R.id.select_unit_name);

            viewHolder.alphaText = (TextView) convertView.findViewById(R.id.select_unit_alpha);

            viewHolder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.select_item_backgroud_layout);

            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.select_icon);


            convertView.setTag(viewHolder);

        } else {

            viewHolder = (OperatorViewHolder) convertView.getTag();

        }

        final DefaultOperator operator = (DefaultOperator) getItem(position);

        viewHolder.nameText.setText(operator.getYhmc());

        // A new click listener is set on every bind, so a recycled row reports the operator it
        // shows now, not the one it was created for.
        viewHolder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onOperatorSelected(operator);
            }
        });

        // A null or empty name never gets the check, even when selectedName is also empty. For
        // example, selectedName "Li" checks only rows whose name is exactly "Li".
        if (selectedName != null && operator.getYhmc() != null && !operator.getYhmc().equals("") && selectedName.equals(operator.getYhmc())) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.checkIcon.setVisibility(View.GONE);
        }



        return convertView;

    }


    static class OperatorViewHolder {
        TextView nameText;
        TextView alphaText;
        RelativeLayout backgroundLayout;
        ImageView checkIcon;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on the first call and reused on every later one.
        if (filter == null) {
            filter = new OperatorFilter();
        }
        return filter;
    }

    class OperatorFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Under the Filter contract this runs on a worker thread. It only reads allOperators
            // and builds a new list rather than changing the source. When EmptyUtils.isEmpty
            // reports the constraint text as empty, the whole source list is returned. Otherwise
            // the match is a case-sensitive String.contains, so "an" keeps "Zhang" but not "ANNA".
            FilterResults result=new FilterResults();

            List<DefaultOperator> resultOperators;

            if(EmptyUtils.isEmpty(constraint.toString())){

                resultOperators=allOperators;
            }
            else{
                resultOperators = new ArrayList<DefaultOperator>();


                for (DefaultOperator operator : allOperators) {


                    // Operators with no name are skipped instead of being tested.
                    if(operator.getYhmc() != null && operator.getYhmc().contains(constraint)){
                        resultOperators.add(operator);
                    }

                }
            }

            result.values = resultOperators;
            result.count = resultOperators.size();

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            //更新显示列表，并且根据不一样数据来动态更新
            displayOperators = (List<DefaultOperator>) results.values;

            if (results.count > 0) {

                notifyDataSetChanged();

            } else {

                notifyDataSetInvalidated();
            }


        }

    }

    /**
     * Callback for a tap on a row's background layout; it receives the operator bound to that row
     * at the time of the tap.
     */
    public interface OperatorSelectListener {

        void onOperatorSelected(DefaultOperator operator);

    }


}
