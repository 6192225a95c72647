/*
 * Shows a swipeable pager of documents and images whose list arrives as a JSON array string in the
 * "docFileUrls" intent extra, starting at the page given by "index". onCreate binds the views,
 * wires the back button and parses the intent before initViews, because initViews iterates
 * fileUrls. Each entry's lower-cased "type" picks a document fragment when it contains an office
 * substring, otherwise an image fragment. Entries matching neither list get no page, so the pages
 * count only matched entries. A counter label shows the one-based page over the total.
 */
package com.syrotro.gris.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.gris.R;
import com.syrotro.gris.uiextend.fragment.FragmentShowFile;
import com.syrotro.gris.uiextend.fragment.FragmentShowImg;

import java.util.ArrayList;
import java.util.List;

public class ActivityShowFile extends BaseFragmentActivity {

    ViewPager viewPager;

    TextView titleView, indexView;
    /**
     * Array of objects each carrying "url" and "type"; it stays null until parseIntent runs.
     */
    JSONArray fileUrls;
    /**
     * Pager position to open first; defaults to 0 when the extra is absent.
     */
    int currentIndex = 0;

    /**
     * Matched as substrings and checked before imageTypes, so a type such as "xlsx" or "docx"
     * becomes a document page.
     */
    String[] officeTypes = {"xls", "ppt", "doc"};
    String[] imageTypes = new String[]{"png", "jpg", "jpeg", "bmp", "gif", "webp"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_file);

        bindViews();
        regBackView();
        parseIntent();
        initViews();
    }

    /**
     * Listener that closes this activity; regBackView attaches it to the back button.
     */
    private View.OnClickListener getOnClickListener(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ActivityShowFile.this.finish();
            }
        };
    }

    //取出url,当前viewpager索引
    private void parseIntent() {
        fileUrls = JSONArray.parseArray(getIntent().getStringExtra("docFileUrls"));
        currentIndex = getIntent().getIntExtra("index", 0);
    }

    private void regBackView() {
        //返回键监听
        findViewById(R.id.about_back_bt).setOnClickListener(getOnClickListener());
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpage_center);
        titleView = (TextView) findViewById(R.id.txt_title);
        indexView = (TextView) findViewById(R.id.txt_index);
    }

    private void initViews() {
        viewPager.setAdapter(new FilePagerAdapter(getSupportFragmentManager()));
        // A second adapter that the loop below fills and that replaces the pager's adapter at the
        // end; getItem and getCount read its list directly.
        final FilePagerAdapter filePagerAdapter = new FilePagerAdapter(getSupportFragmentManager());

        for (int i = 0; i < fileUrls.size(); i++) {

            JSONObject jsonObject = fileUrls.getJSONObject(i);
            // Each entry must have a "type"; lower-casing lets "PNG" match "png".
            String type = jsonObject.getString("type").toLowerCase();
            // Set when an office type matched, so the image check below is skipped for this entry.
            boolean b = false;

            for (String officeType : officeTypes) {
                if(type.contains(officeType)){
                    FragmentShowFile fragmentShowFile = FragmentShowFile.newInstance();
                    Bundle bundle = new Bundle();
                    // Each fragment gets its entry's url in its arguments under the key "url".
                    bundle.putString("url", jsonObject.getString("url"));
                    fragmentShowFile.setArguments(bundle);
                    filePagerAdapter.fragments.add(fragmentShowFile);
                    b = true;
                    break;
                }
            }

            // An entry whose type matches neither list adds no fragment.
            if (!b) {
                for (String imgType : imageTypes) {
                    if(type.contains(imgType)){
                        FragmentShowImg fragmentShowImg = FragmentShowImg.newInstance();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", jsonObject.getString("url"));
                        fragmentShowImg.setArguments(bundle);
                        filePagerAdapter.fragments.add(fragmentShowImg);
                        break;
                    }
                }
            }
        }

        viewPager.setAdapter(filePagerAdapter);
        // Called after setAdapter so the requested page exists.
        viewPager.setCurrentItem(currentIndex);
        // The listener is attached after setCurrentItem, so the initial page does not update the
        // label here; the last line of this method does that.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based: the first of three pages shows "1/3".
                indexView.setText(String.format("%d/%d", position + 1, filePagerAdapter.fragments.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        indexView.setText(String.format("%d/%d", currentIndex + 1, filePagerAdapter.fragments.size()));
    }

    /**
     * Pager adapter backed by a plain list that must be filled before it is set on the pager.
     */
    class FilePagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments = new ArrayList<Fragment>();

        public FilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
