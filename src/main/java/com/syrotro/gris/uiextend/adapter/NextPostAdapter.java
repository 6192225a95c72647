/*
 * Shows NextPost entries by post name and checks the row whose post id equals the id passed at
 * construction. Row taps go to a NextPostSelectListener, and the list can be narrowed by a
 * substring of the post name. Every filter pass scans allPosts, which stays unfiltered.
 * displayPosts backs getCount, getItem and getView and is replaced by each published filter
 * result; both fields begin as the constructor's list. A listener has to be registered before the
 * first tap, because the click handler invokes it without a check.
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
import com.syrotro.gris.module.NextPost;

import java.util.ArrayList;
import java.util.List;

public class NextPostAdapter extends BaseAdapter implements Filterable{

    private List<NextPost> allPosts;

    private List<NextPost> displayPosts;

    private Context context;

    private NextPostFilter filter;

    private NextPostSelectListener listener;

    /**
     * Matched against getPostId rather than the displayed name, so two posts with the same name
     * are still told apart.
     */
    private String selectedPostId;

    //设置岗位选择回调事件
    public void setOnPostSelectListener(NextPostSelectListener

                                                postSelectListener){

        listener = postSelectListener;

    }

    public NextPostAdapter(Context context,List<NextPost> posts, String selectedPostId) {

        this.context = context;

        // displayPosts and allPosts begin as one list object, so with no filter applied the rows
        // are the full source list.
        this.displayPosts = posts;

        this.selectedPostId = selectedPostId;

        allPosts=posts;
    }

    @Override
    public int getCount() {

        return displayPosts.size();
    }

    @Override
    public Object getItem(int position) {

        return displayPosts.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids shift whenever a filter changes which posts are
        // displayed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NextPostViewHolder viewHolder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.extend_select_unit_layout_item, null);

            viewHolder = new NextPostViewHolder();

            viewHolder.nameText = (TextView) convertView.findViewById(R.id.select_unit_name);

            viewHolder.alphaText = (TextView) convertView.findViewById(R.id.select_unit_alpha);

            viewHolder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.select_item_backgroud_layout);

            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.select_icon);


            convertView.setTag(viewHolder);

        } else {

            viewHolder = (NextPostViewHolder) convertView.getTag();

        }

        final NextPost post = (NextPost) getItem(position);

        viewHolder.nameText.setText(post.getPostName());


        // Registered again on every bind so the anonymous listener captures the post this possibly
        // recycled row now shows.
        viewHolder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onPostSelected(post);
            }
        });


        // A null or empty post id never counts as selected; otherwise both ids must be equal
        // strings.
        if (selectedPostId != null && post.getPostId() != null && !post.getPostId().equals("") && selectedPostId.equals(post.getPostId())) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.checkIcon.setVisibility(View.GONE);
        }


        return convertView;
    }




    static class NextPostViewHolder {
        TextView nameText;
        TextView alphaText;
        RelativeLayout backgroundLayout;
        ImageView checkIcon;
    }

    @Override
    public Filter getFilter() {
        // A single NextPostFilter is created lazily, and later calls return the same instance.
        if (filter == null) {
            filter = new NextPostFilter();
        }
        return filter;
    }

    class NextPostFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Called on a worker thread by Filter. For empty input it returns allPosts itself.
            // Otherwise it returns a fresh list of the posts whose name contains the constraint,
            // compared case-sensitively: for input "Fin", a post named "Finance" is kept and
            // "finance" is not.
            FilterResults result=new FilterResults();

            List<NextPost> resultPosts;

            if(EmptyUtils.isEmpty(constraint.toString())){

                resultPosts=allPosts;
            }
            else{
                resultPosts = new ArrayList<NextPost>();

                for (NextPost post : allPosts) {

                    if(post.getPostName().contains(constraint)){
                        resultPosts.add(post);
                    }

                }
            }

            result.values = resultPosts;
            result.count = resultPosts.size();

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Applied on the main thread. displayPosts now points to the result list, and an empty
            // result invalidates the data set instead of only reporting a change.
            displayPosts = (List<NextPost>) results.values;

            if (results.count > 0) {

                notifyDataSetChanged();

            } else {

                notifyDataSetInvalidated();
            }


        }

    }

    /**
     * Receives the post bound to the row whose background was tapped.
     */
    public interface NextPostSelectListener {

        void onPostSelected(NextPost post);

    }


}
