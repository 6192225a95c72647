/*
 * Shows PostInfo.PostUser entries in letter sections with a pinned header, as either a
 * single-select or a multi-select list. initLetterViews gives each user a sort label from the
 * first pinyin letter of getXsmc, or "#", and builds the ordered section codes that getHeaderState
 * walks. getView shows the section letter on a section's first row. It takes the highlight from
 * each user's isChecked flag in multi-select mode and from selectedPosition otherwise.
 * setSelectedUser does not set a position directly: it stores the user's getYhdm code, and the
 * next getView that binds a user with that code turns it into selectedPosition.
 */
package com.syrotro.gris.uiextend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.module.BaseModule;
import com.syrotro.gris.module.PostInfo;
import com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshExpandableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 流转岗位用户带首字母排序的适配器
 */
public class PostUserSortAdapter extends SortedModuleAdapter implements RefreshExpandableList.PinnedHeaderAdapter{

    private int selectedPosition;//存放已选中项的下标
    private boolean multiSelect;//是否多选

    /**
     * A code waiting to be matched in getView. It starts as the string "yhdm" and goes back to
     * that string after a match.
     */
    private String selectedUserCode;

    private List<Integer> sectionCodes;//KEY值ASCII码列表
    private Context context;

    public PostUserSortAdapter(List<PostInfo.PostUser> objects, Context context, boolean multiSelect) {
        super(objects);
        this.context = context;
        selectedUserCode = "yhdm";
        // A position equal to the list size matches no row, so nothing is highlighted at first.
        selectedPosition=objects.size();
        this.multiSelect = multiSelect;
    }

    public void setSelectedPosition(int position) {
        // Moves or clears the single-select highlight; in multi-select mode getView ignores this
        // value.
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setSelectedUser(PostInfo.PostUser postUser) {
        // A null user leaves both the selection and the list untouched.
        if (postUser != null) {
            this.selectedUserCode = postUser.getYhdm();
            notifyDataSetChanged();

        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final PostUserSortViewHolder holder;

        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.extend_select_unit_layout_item, null);
            holder = new PostUserSortViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.select_unit_name);
            holder.alphaText = (TextView) convertView.findViewById(R.id.select_unit_alpha);

            holder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.select_item_backgroud_layout);


            convertView.setTag(holder);
        } else {
            holder = (PostUserSortViewHolder) convertView.getTag();
        }

        final PostInfo.PostUser postUser = (PostInfo.PostUser) getItem(position);

        int section = getLetterAt(position);
        int ret = getPositionForLetter(section);

        if (position == ret) {

            holder.alphaText.setVisibility(View.VISIBLE);
            holder.alphaText.setText(postUser.getSortLetters());
        } else {
            holder.alphaText.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty covers both null and empty names, and either one shows a fixed
        // fallback text instead.
        if(TextUtils.isEmpty(postUser.getXsmc())){
            holder.nameText.setText("无姓名显示");
        }
        else {
            holder.nameText.setText(postUser.getXsmc());
        }

        // The pending code is used up here. The row carrying it becomes selectedPosition and the
        // code is reset, so binds of other rows cannot move the selection again. That is also why
        // the highlight check below already sees this row as selected on the same bind. A matching
        // user outside the visible range is not selected until its row is bound.
        if(postUser.getYhdm().equals(selectedUserCode)){
            selectedPosition = position;
            selectedUserCode = "yhdm";
        }


        // In multi-select mode each user's own isChecked flag decides, so several rows can be
        // highlighted at the same time.
        if(multiSelect){
            if (postUser.isChecked()) {

                holder.backgroundLayout.setPressed(true);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.extend_font_mainpressed_color));
            }
            else {
                holder.backgroundLayout.setPressed(false);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
        else {
            /*对已选中项进行单独处理*/
            if(selectedPosition==position){
                holder.backgroundLayout.setPressed(true);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.extend_font_mainpressed_color));
            }
            else{
                holder.backgroundLayout.setPressed(false);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            }

        }


        return convertView;

    }

    /**
     * 对于sectionCodes赋值
     */
    @Override
    protected void initLetterViews() {
        // Starts from an empty list on every call, so re-labelling after a data change does not
        // keep stale codes.
        sectionCodes = new ArrayList<Integer>();
        for (int i = 0; i < getCount(); i++) {
            String name = ((PostInfo.PostUser) getItem(i)).getXsmc();

            /*取汉字字符串的拼音首字母*/
            String fl = indexManager.toPinyin(name);
            // An empty pinyin falls back to "#" so substring(0, 1) has a character to read. Such
            // rows are labelled "#" and add code 35 to sectionCodes, as other non-letters do.
            if(TextUtils.isEmpty(fl)){
                fl = "#";
            }
            String s = fl.substring(0, 1).toUpperCase();

            // Only A to Z survive as labels; digits, punctuation and the "#" fallback all end up
            // in the single "#" section.
            if (s.matches("[A-Z]")) {
                ((BaseModule) getItem(i)).setSortLetters(s.toUpperCase());
            } else {
                ((BaseModule) getItem(i)).setSortLetters("#");
            }
            // Each section code is added once, and it is read only after this user's label has
            // been set.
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
            // nextSet is the index of this row's section; the first row of the following section
            // is looked up only when such a section exists.
            int nextSet = sectionCodes.indexOf(realPos);
            int indexNetxSection;
            // For the last entry of sectionCodes no next section is looked up, so those rows
            // always get state 1.
            if(nextSet<sectionCodes.size()-1){
                // Example: sectionCodes are [72, 87, 35] ("H", "W", "#") and the "#" section
                // starts at row 9. For position 9, realPosition 8 lies in W, the next code is 35,
                // and 8 equals 9 - 1, so the header state is 2.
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

        // The header shows the sort label of the first row of the section that contains row
        // position-1, which is the same row getHeaderState examined.
        PostInfo.PostUser section = (PostInfo.PostUser) getItem(getPositionForLetter(getLetterAt(position-1)));//position-1是与getHeaderState中的下标相对应
        ((TextView)header.findViewById(R.id.select_alpha_header)).setText(section.getSortLetters());

    }


    /**
     * Caches a row's name, letter and background views so recycled rows skip the lookups.
     */
    static class PostUserSortViewHolder {
        TextView nameText;
        TextView alphaText;

        RelativeLayout backgroundLayout;
    }

}
