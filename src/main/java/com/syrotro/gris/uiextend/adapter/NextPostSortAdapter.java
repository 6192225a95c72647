/*
 * Shows NextPost entries grouped under letter sections and drives the pinned section header of
 * RefreshExpandableList. initLetterViews labels each post with the upper-case first pinyin letter
 * of its name, or "#", and collects the distinct section codes in ascending order with "#" moved
 * last. getView shows the letter only on a section's first row and highlights the row at
 * selectedPosition. getHeaderState and configureHeader both look at position minus one: the first
 * decides whether the header is hidden, shown or pushed up, and the second decides which label it
 * shows. getHeaderState reads sectionCodes, so initLetterViews must have run first.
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
import com.syrotro.gris.module.NextPost;
import com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshExpandableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 流转岗位带首字母排序的适配器
 */
public class NextPostSortAdapter extends SortedModuleAdapter implements RefreshExpandableList.PinnedHeaderAdapter{

    private int selectedPosition;//存放已选中项的下标
    private List<Integer> sectionCodes;//KEY值ASCII码列表
    private Context context;

    public NextPostSortAdapter(List<NextPost> objects, Context context) {
        super(objects);
        this.context = context;
        selectedPosition=objects.size();/*设置初始选中项的下标，用objects.size()表示没有选中项*/
    }

    /**
     * 设置选中项的下标并刷新列表
     */
    public void setSelectedPosition(int position) {
        // Any index outside 0 to getCount()-1 clears the highlight, because getView compares it
        // with each row position.
        this.selectedPosition = position;

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final NextPostSortViewHolder holder;

        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.extend_select_unit_layout_item, null);
            holder = new NextPostSortViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.select_unit_name);
            holder.alphaText = (TextView) convertView.findViewById(R.id.select_unit_alpha);

            holder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.select_item_backgroud_layout);


            convertView.setTag(holder);
        } else {
            holder = (NextPostSortViewHolder) convertView.getTag();
        }

        final NextPost post = (NextPost) getItem(position);

        // Suppose rows are labelled B, B, C and getPositionForLetter gives 0 for B and 2 for C.
        // Then rows 0 and 2 show their letter and row 1 hides it.
        int section = getLetterAt(position);
        int ret = getPositionForLetter(section);

        if (position == ret) {

            holder.alphaText.setVisibility(View.VISIBLE);
            holder.alphaText.setText(post.getSortLetters());
        } else {
            holder.alphaText.setVisibility(View.GONE);
        }

        holder.nameText.setText(post.getPostName());

        /*对已选中项进行单独处理*/
        if(position==selectedPosition){

            // The pressed state together with the text colour marks the selection. The else branch
            // resets both because a recycled row may still carry the previous row's look.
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
        // Rebuilt from scratch on each call, so calling it again after a data change does not
        // duplicate codes.
        sectionCodes = new ArrayList<Integer>();
        for (int i = 0; i < getCount(); i++) {
            String name = ((NextPost) getItem(i)).getPostName();

            /*取其汉字字符串拼音首字母*/
            String fl = indexManager.toPinyin(name);
            // Only the first pinyin character is used. A non-letter gets the label "#", and
            // sectionCodes stores the label's char code.
            String s = fl.length() == 0 ? "#" : fl.substring(0, 1).toUpperCase();

            // s is already upper case, so this keeps the letters A to Z, and any other first
            // character, including the "#" fallback, becomes "#".
            if (s.matches("[A-Z]")) {
                ((BaseModule) getItem(i)).setSortLetters(s.toUpperCase());
            } else {
                ((BaseModule) getItem(i)).setSortLetters("#");
            }
            // getLetterAt is read after this row's label has been set, and the contains check
            // keeps each code only once.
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
            int nextSet = sectionCodes.indexOf(realPos);
            int indexNetxSection;
            // For the last entry of sectionCodes no next section is looked up, so those rows
            // always get state 1.
            if(nextSet<sectionCodes.size()-1){//下标判断
                // Example: sectionCodes are [65, 66] and the B section starts at row 5. For
                // position 5, realPosition 4 is the last A row, so the state is 2 and the header
                // is pushed up; for position 4 the state is 1.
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

        // Looks up the first row of the section that row position-1 belongs to and shows that
        // row's sort label in the header.
        NextPost section = (NextPost) getItem(getPositionForLetter(getLetterAt(position-1)));//position-1是与getHeaderState中的下标相对应
        ((TextView)header.findViewById(R.id.select_alpha_header)).setText(section.getSortLetters());

    }


    /**
     * Caches the name, letter and background views of one row for reuse when the row is recycled.
     */
    static class NextPostSortViewHolder {
        TextView nameText;
        TextView alphaText;

        RelativeLayout backgroundLayout;

    }


}
