/*
 * Shows two swipeable pages, one built from WishSendListFragment and one from
 * WishReceiveListFragment, under a tab strip. onCreate adds both fragments through the adapter
 * into mFragments in order, sets the adapter on the pager and then binds the tabs, whose labels
 * come from titles.
 */
package com.torrivia.liu.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torrivia.liu.R;
import com.torrivia.liu.fragment.WishReceiveListFragment;
import com.torrivia.liu.fragment.WishSendListFragment;

import java.util.ArrayList;
import java.util.List;

public class WishHistoryListActivity extends BaseActivity  {

	
	private ViewPager wishhistoryviewpager;
	private TabLayout wishhistory_tablayout;
	/**
	 * Entry i labels page i, so its order must match the order the fragments are added in
	 * onCreate.
	 */
	private String[] titles = new String[]{"我送出的","我收到的"};
	private  List<Fragment> mFragments = new ArrayList<>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wishhistory_list_viewpager);
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
		wishhistoryviewpager = (ViewPager)findViewById(R.id.wishhistoryviewpager);
		wishhistory_tablayout = (TabLayout)findViewById(R.id.wishhistory_tablayout);
		MyViewPager adapter = new MyViewPager(getSupportFragmentManager());
		adapter.addFragment(new WishSendListFragment());
		adapter.addFragment(new WishReceiveListFragment());
		wishhistoryviewpager.setAdapter(adapter);
		wishhistory_tablayout.setupWithViewPager(wishhistoryviewpager);
	}
	
	class MyViewPager extends FragmentPagerAdapter{

		public MyViewPager(FragmentManager fm) {
			super(fm);
		}
		
		public void addFragment(Fragment fr){
			mFragments.add(fr);
		}
		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			// The count comes from titles, not mFragments, so both need the same length for
			// getItem to stay in range.
			return titles.length;
		}
	}
   
    
    
}
