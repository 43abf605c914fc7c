/*
 * Shows two carpool lists as swipeable pages, with two radio buttons acting as tabs above a
 * sliding indicator bar. initRes sizes the indicator to half the screen width and wires the clicks
 * and the page listener. It then attaches the adapter, with the own-carpool fragment at page 0 and
 * the joined-carpool fragment at page 1. Swiping moves the indicator and checks the matching radio
 * button, and clicking a button jumps to its page.
 */
package com.dravitec.myactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.ivds.R;
import com.dravitec.meetingfragment.fragment.JionStorkFragment;
import com.dravitec.meetingfragment.fragment.MyStorkFragment;
import com.dravitec.meetingfragment.viewpageradapter.MeetingViewPagerAdapter;

import java.util.ArrayList;

/**
 * 我的拼车功能实现
 */
public class MyStorkActivity extends FragmentActivity {
    private TextView tv_title;
    private ImageView img_title_back;
    private ViewPager vp_myMeetStork;
    private ImageView img_meetline;
    private RadioGroup rg_myMeentStork;
    private RadioButton rb_myAddStork;
    private RadioButton rb_myStork;
    private ArrayList<Fragment> fragmentList;
    MeetingViewPagerAdapter adapter;
    /**
     * Half the screen width in pixels. It is both the indicator's width and the distance it moves
     * per page, which fits exactly two pages.
     */
    int imgwidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystork);
        initRes();
    }

    /**
     * 初始化
     */
    private void initRes() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        img_title_back = (ImageView) findViewById(R.id.img_title_back);
        vp_myMeetStork = (ViewPager) findViewById(R.id.vp_myMeetStork);
        img_meetline = (ImageView) findViewById(R.id.img_meetline);
        rg_myMeentStork = (RadioGroup) findViewById(R.id.rg_myMeentStork);
        rb_myAddStork = (RadioButton) findViewById(R.id.rb_myAddStork);
        rb_myStork = (RadioButton) findViewById(R.id.rb_myStork);
        img_title_back.setVisibility(View.VISIBLE);
        tv_title.setText(getResources().getString(R.string.carpool));
        rb_myStork.setText(getResources().getString(R.string.mycarpool));
        rb_myAddStork
                .setText(getResources().getString(R.string.myjioncarpool));
        getPix();
        img_title_back.setOnClickListener(new Onclick());
        rb_myAddStork.setOnClickListener(new Onclick());
        rb_myStork.setOnClickListener(new Onclick());

        vp_myMeetStork.setOnPageChangeListener(new ViewPagerOnPageChange());
        addlistFragment();
    }

    /**
     * 将Fragment添加到Viewpager
     */
    private void addlistFragment() {
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new MyStorkFragment());
        fragmentList.add(new JionStorkFragment());
        adapter = new MeetingViewPagerAdapter(getSupportFragmentManager(),
                fragmentList);
        vp_myMeetStork.setAdapter(adapter);
    }

    /**
     * 设置指示条宽度为屏幕宽度的一半
     */
    private void getPix() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widht = dm.widthPixels;
        // Example: a 1080-pixel-wide screen gives a 540-pixel indicator.
        imgwidth = widht / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_meetline
                .getLayoutParams();
        params.width = imgwidth;
        img_meetline.setLayoutParams(params);

    }

    /**
     * 监听Viewpager滑动事件
     */
    private class ViewPagerOnPageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_meetline
                    .getLayoutParams();
            // The margin follows the swipe continuously. With imgwidth 540, position 0 and offset
            // 0.5 give 270; page 1 at rest gives 540, the right half.
            params.leftMargin = (int) (imgwidth * (position + positionOffset));
            img_meetline.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
            ((RadioButton) rg_myMeentStork.getChildAt(position)).setChecked(true);

        }
    }

    /**
     * 设置点击事件
     */
    private class Onclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_title_back:
                    finish();
                    break;
                case R.id.rb_myStork:
                    adapter.notifyDataSetChanged();
                    // Page 0 holds MyStorkFragment, matching the order in addlistFragment.
                    vp_myMeetStork.setCurrentItem(0);
                    break;
                case R.id.rb_myAddStork:
                    adapter.notifyDataSetChanged();
                    // Page 1 holds JionStorkFragment.
                    vp_myMeetStork.setCurrentItem(1);

                    break;
                default:
                    break;
            }

        }


    }
}
