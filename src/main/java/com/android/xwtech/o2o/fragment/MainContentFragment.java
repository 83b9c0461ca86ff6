/*
 * Sets up the main screen: a title bar, a one-time guide overlay, and a ViewPager holding three
 * sale-list fragments, kept in sync with a three-button RadioGroup. A tapped radio button moves
 * the pager, and a swiped page checks the matching button. The checked button's listener also
 * restyles the tabs, making the selected one larger and red. A preference flag decides whether the
 * guide shows. Tapping the guide clears that flag and opens RightMenuActivity.
 */
package com.android.xwtech.o2o.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.xwtech.o2o.PreferencesHelper;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.activity.MainActivity;
import com.android.xwtech.o2o.activity.RightMenuActivity;

import java.util.ArrayList;

public class MainContentFragment extends BaseFragment {

	/**
	 * The host is cast to MainActivity so that the left title button can toggle its sliding menu.
	 */
	private MainActivity mActivity;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private Button btnTitleLeft, btnTitleRight;
	private RadioButton mRbToday, mRbUpComing, mRbNearBy;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_main_content, container,
				false);
		 //新手引导
		final View layout_guide=v.findViewById(R.id.layout_guide);
	    // Tapping the guide hides it and saves false for the flag, so it does not appear on later
	    // visits. It then opens RightMenuActivity.
	    layout_guide.setOnClickListener(new View.OnClickListener() {
	      
          @Override
          public void onClick(View v) {
            layout_guide.setVisibility(View.GONE);
            //保存是否第一次进入主页
            PreferencesHelper.getInstance().setGuideHome(getActivity(), false);
            Intent intent=new Intent();
            intent.setClass(getActivity(), RightMenuActivity.class);
            startActivity(intent);
          }
        });
		// The stored flag decides whether the guide overlay covers the screen when this view is
		// created.
		if(PreferencesHelper.getInstance().getGuideHome(getActivity())){
          
		  layout_guide.setVisibility(View.VISIBLE);
		}else{
		  layout_guide.setVisibility(View.GONE);
		}
		
		View layoutTitile = v.findViewById(R.id.layout_title);
		btnTitleLeft = (Button) layoutTitile.findViewById(R.id.btn_title_left);
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.getSlidingMenu().toggle();
			}
		});
		btnTitleRight = (Button) layoutTitile
				.findViewById(R.id.btn_title_right);
		btnTitleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), RightMenuActivity.class);
				startActivity(intent);
			}
		});
		TextView tvTitle = (TextView) layoutTitile.findViewById(R.id.tv_title);
		// The title text is hidden and an image is shown in its place.
		tvTitle.setVisibility(View.INVISIBLE);
		ImageView imageView = (ImageView) layoutTitile.findViewById(R.id.im_title);
		imageView.setVisibility(View.VISIBLE);
		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);

		// The pages are created once per view. Their order (today, upcoming, nearby) is the index
		// contract shared with both switch statements below.
		final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		TodaySaleFragment todaySaleFragment = (TodaySaleFragment) Fragment
				.instantiate(getActivity(),
						TodaySaleFragment.class.getName());

		UpcomingSaleFragment upcomingSaleFragment = (UpcomingSaleFragment) Fragment
				.instantiate(getActivity(),
						UpcomingSaleFragment.class.getName());

		NearbySaleFragment nearbySaleFragment = (NearbySaleFragment) Fragment
				.instantiate(getActivity(),
						NearbySaleFragment.class.getName());

		fragments.add(todaySaleFragment);
		fragments.add(upcomingSaleFragment);
		fragments.add(nearbySaleFragment);

		// With a limit of 3, up to three pages are kept on each side of the current one, so all
		// three pages stay loaded while swiping.
		mViewPager.setOffscreenPageLimit(fragments.size());
		// The adapter uses the child fragment manager, so the pages are nested inside this
		// fragment.
		mViewPager.setAdapter(new FragmentPagerAdapter(
				getChildFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The page index maps to a radio id. Calling check on the id that is already
				// checked does not fire the listener again, so this and the radio listener do not
				// loop.
				switch (position) {
				case 0:
					mRadioGroup.check(R.id.rb_today);
					break;
				case 1:
					mRadioGroup.check(R.id.rb_upcoming);
					break;
				case 2:
					mRadioGroup.check(R.id.rb_nearby);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

		// The pager listener reads mRadioGroup, which is assigned here. That works because page
		// callbacks only arrive after this method has run.
		mRadioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
		mRbToday = (RadioButton) v.findViewById(R.id.rb_today);
		mRbUpComing = (RadioButton) v.findViewById(R.id.rb_upcoming);
		mRbNearBy = (RadioButton) v.findViewById(R.id.rb_nearby);
		// Colours the today tab directly. If the layout already has it checked, setChecked below
		// changes nothing and the listener does not restyle it.
		mRbToday.setTextColor(getResources().getColor(R.color.red_f12e7f));
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each case moves the pager to its page, gives the chosen tab size 16 and
						// red text, and resets the other two tabs to size 14 and white text.
						switch (checkedId) {
						case R.id.rb_today:
							mViewPager.setCurrentItem(0);
							mRbToday.setTextSize(16);
							mRbToday.setTextColor(getResources().getColor(R.color.red_f12e7f));
							mRbUpComing.setTextColor(getResources().getColor(R.color.white_ffffff));
							mRbNearBy.setTextColor(getResources().getColor(R.color.white_ffffff));
							mRbUpComing.setTextSize(14);
							mRbNearBy.setTextSize(14);
							break;
						case R.id.rb_upcoming:
							mViewPager.setCurrentItem(1);
							mRbToday.setTextSize(14);
							mRbUpComing.setTextSize(16);
							mRbUpComing.setTextColor(getResources().getColor(R.color.red_f12e7f));
							mRbToday.setTextColor(getResources().getColor(R.color.white_ffffff));
							mRbNearBy.setTextColor(getResources().getColor(R.color.white_ffffff));
							mRbNearBy.setTextSize(14);
							break;
						case R.id.rb_nearby:
							mViewPager.setCurrentItem(2);
							mRbToday.setTextSize(14);
							mRbUpComing.setTextSize(14);
							mRbNearBy.setTextSize(16);
							mRbNearBy.setTextColor(getResources().getColor(R.color.red_f12e7f));
							mRbToday.setTextColor(getResources().getColor(R.color.white_ffffff));
							mRbUpComing.setTextColor(getResources().getColor(R.color.white_ffffff));
							break;
						}
					}
				});

		// Checking today fires the listener (unless it was already checked), which shows page 0
		// with the today styling.
		mRbToday.setChecked(true);
		return v;
	}
}
