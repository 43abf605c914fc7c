/*
 * Shows two fragments in a ViewPager under two radio-button tabs, with a line image under the tabs
 * that slides as pages scroll. initRes wires the views and listeners. getPix sizes the line to
 * half the screen width, and addlistFragment sets the adapter with MyCarpoolFragment at index 0
 * and JionCarpoolFragment at index 1. Tab clicks set the page, page selection checks the matching
 * radio button, and scroll offsets move the line. So the tab ids, the radio group's child order
 * and the fragment list order must agree.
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

import com.dravitec.communtfragment.JionCarpoolFragment;
import com.dravitec.communtfragment.MyCarpoolFragment;
import com.dravitec.ivds.R;
import com.dravitec.meetingfragment.viewpageradapter.MeetingViewPagerAdapter;

import java.util.ArrayList;

/**
 * 	我的通勤群
 */
public class MyCarpoolActivity extends FragmentActivity {
	private TextView tv_title;
	private ImageView img_title_back;

	/** viewpager显示的界面控件 */
	private ViewPager vp_myMeetStork;
	/** 可移动的线条 */
	private ImageView img_meetline;
	private RadioGroup rg_myMeentStork;
	private RadioButton rb_myStork;
	private RadioButton rb_myAddStork;
	
	
	
	/** 填充适配器数据的list */
	private ArrayList<Fragment> fragmentList;
	
	/**
	 * Kept as a field so tab clicks can call notifyDataSetChanged on it.
	 */
	MeetingViewPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mystork);
		
		initRes();
		

	}

	/**
	 * init controler 初始化控件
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
		tv_title.setText(this.getResources().getString(R.string.commute));

		// imgwidth is read by every scroll callback, so it is set here before the adapter is
		// attached and paging can start.
		getPix();

		img_title_back.setOnClickListener(new Onclick());
		rb_myAddStork.setOnClickListener(new Onclick());
		rb_myStork.setOnClickListener(new Onclick());

		vp_myMeetStork.setOnPageChangeListener(new ViewPagerOnPageChange());
		addlistFragment();
		
	}
	/**
	 * 	初始化viewpager的集合
	 */
	private void addlistFragment() {
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new MyCarpoolFragment());
		fragmentList.add(new JionCarpoolFragment());
		
		adapter = new MeetingViewPagerAdapter(getSupportFragmentManager(), fragmentList);
		vp_myMeetStork.setAdapter(adapter);
	}

	/** 动态修改line的长度   getpix */
	int imgwidth;

	private void getPix() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widht = dm.widthPixels;

		// One tab's share of the screen: a 1080 px wide display gives a 540 px line, which assumes
		// exactly two tabs.
		imgwidth = widht / 2;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_meetline
				.getLayoutParams();
		params.width = imgwidth;
		img_meetline.setLayoutParams(params);
	}
	/**	控件的监听	*/
	private class Onclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_myStork:
				// The adapter is refreshed before each tab switch, then the pager jumps to page 0
				// or 1.
				adapter.notifyDataSetChanged();
				vp_myMeetStork.setCurrentItem(0);
				break;
			case R.id.rb_myAddStork:
				adapter.notifyDataSetChanged();
				vp_myMeetStork.setCurrentItem(1);
				break;
			case R.id.img_title_back:
				 finish();
				break;
			default:
				break;
			}
		}
	}
	private class ViewPagerOnPageChange implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * position --> 页面的位置（从0开始） positionOffset --> 页面偏移的百分比
		 * positionOffsetPixels --> 页面已偏移的像素值
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_meetline
					.getLayoutParams();
			// The margin follows the scroll fraction. With imgwidth 540, page 0 halfway to page 1
			// gives 540 × 0.5 = 270, and page 1 at rest gives 540.
			params.leftMargin = (int) (imgwidth * (position + positionOffset));
			img_meetline.setLayoutParams(params);

		}

		/**
		 * The child at position is cast to RadioButton, so the group's children must be the
		 * buttons, in page order.
		 */
		@Override
		public void onPageSelected(int position) {
			((RadioButton) rg_myMeentStork.getChildAt(position)).setChecked(true);
		}

	}

}
