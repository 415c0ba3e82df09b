/*
 * Shows the user's orders in five tabs, each an OrderListFragment that receives its tab title as
 * the "status" argument. The fragments are created once in onCreate and kept in the activity's
 * list, which the inner adapter serves by position. The TabLayout takes its labels from the
 * adapter's page titles.
 */
package com.torrivia.liu.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torrivia.liu.R;
import com.torrivia.liu.adapter.OrderListApdater;
import com.torrivia.liu.domain.Order;
import com.torrivia.liu.fragment.OrderListFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity implements OrderListApdater.OnItemClickListener {

    private TabLayout tabLayout;
    private String[] titles = new String[]{"全部","待付款","待发货","待收货","待评价"};
    @ViewInject(R.id.orderlistviewpager)
    private ViewPager orderlistviewpager;

    /**
     * Filled by the adapter's addFragment in the same order as titles, so index i holds the
     * fragment for tab i.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_viewpager);
        ViewUtils.inject(this);
        
        aQuery.id(R.id.returnbtn).clicked(this, "finish");
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        MyViewPager myViewPager = new MyViewPager(getSupportFragmentManager());
        for (int i=0;i<titles.length;i++){
            Bundle bundle = new Bundle();
            bundle.putString("status",titles[i]);
            OrderListFragment orderListFragment = new OrderListFragment();
            orderListFragment.setArguments(bundle);
            myViewPager.addFragment(orderListFragment);
        }
        // A limit equal to the tab count keeps every page attached, so swiping between tabs does
        // not tear fragments down.
        orderlistviewpager.setOffscreenPageLimit(titles.length);
        orderlistviewpager.setAdapter(myViewPager);
        tabLayout.setupWithViewPager(orderlistviewpager);
    }

    @Override
    public void onItemClick(View view, Order order) {

    }

    /**
     * getCount reports titles.length, so one fragment per title must be added before setAdapter,
     * or getItem would run past the end of mFragments.
     */
    class MyViewPager extends FragmentPagerAdapter{

        public MyViewPager(FragmentManager fm) {
            super(fm);
        }
        public void addFragment(Fragment fragment){
            mFragments.add(fragment);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
