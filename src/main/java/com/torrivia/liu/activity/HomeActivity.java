/*
 * Hosts the app's four main tabs in a ViewPager kept in step with a bottom RadioGroup, or shows a
 * no-network panel when offline. buildData picks one of the two layouts from isNetworkAvailable
 * and records the choice in netTag. While netTag is 1, each onResume retries, so coming back from
 * the wireless settings screen builds the tabs once a connection exists. createFragment builds the
 * four fragments and two listeners: a radio check moves the pager, and a page change checks the
 * matching radio. A double press of Back within two seconds exits the process.
 */
package com.torrivia.liu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.FragmentAdapter;
import com.torrivia.liu.fragment.FourFragment;
import com.torrivia.liu.fragment.HomeFragment;
import com.torrivia.liu.fragment.ThreeFragment;
import com.torrivia.liu.fragment.TwoFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {
    public FragmentManager mFragmentManager;
    private ViewPager pager;
    private RadioGroup rgButtom;
    private long exitTime = 0;
    private Gson gson = new Gson();
    /**
     * 0 once the tabs were built, 1 while the offline panel is showing; onResume rebuilds only on
     * 1.
     */
    private int netTag = 0;
    /**
     * Last page reported by onPageSelected; starts at 0, the home tab.
     */
    private int selectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        buildData();
    }

    private void buildData() {
        if (isNetworkAvailable(this)) {
            netTag = 0;
            aQuery.id(R.id.index_fragment_show).visibility(View.VISIBLE);
            aQuery.id(R.id.index_ly_show).visibility(View.GONE);
            createFragment();
        } else {
            netTag = 1;
            aQuery.id(R.id.index_fragment_show).visibility(View.GONE);
            aQuery.id(R.id.index_ly_show).visibility(View.VISIBLE);
            // Bound by method name, so setNetwork must stay public and take no parameters.
            aQuery.id(R.id.index_tv_set).clicked(this, "setNetwork");
        }
    }

    public void setNetwork() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (netTag == 1) {
            buildData();
        }

    }

    public void createFragment() {
        HomeFragment homeFrag = new HomeFragment();
        TwoFragment twoFrag = new TwoFragment();
        ThreeFragment threeFrag = new ThreeFragment();
        FourFragment fourFrag = new FourFragment();
        List<Fragment> fraList = new ArrayList<Fragment>();
        fraList.add(homeFrag);
        fraList.add(twoFrag);
        fraList.add(threeFrag);
        fraList.add(fourFrag);

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fraList);
        rgButtom = (RadioGroup) getAQuery().id(R.id.bottom_tab_container).getView();
        rgButtom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown id falls through to the default and selects page 0.
                int index = 0;
                switch (checkedId) {
                    case R.id.bottom_tab_first:
                        index = 0;
                        break;
                    case R.id.bottom_tab_two:
                        index = 1;
                        break;
                    case R.id.bottom_tab_three:
                        index = 2;
                        break;
                    case R.id.bottom_tab_four:
                        index = 3;
                        break;
                    default:
                        break;
                }
                // false switches page without the scroll animation.
                pager.setCurrentItem(index, false);
            }
        });

        // The check listener above reads pager only when a radio is checked, so assigning it here
        // after registering the listener is enough.
        pager = (ViewPager) findViewById(R.id.index_fragment_show);
        pager.setAdapter(adapter);
        // Keeps up to three pages on each side alive, so with four tabs every fragment is kept
        // while switching.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving page 0 calls homeFrag.onStop directly, and arriving at page 0 from
                // another page calls onStart; e.g. 0 to 2 stops it, 2 to 0 starts it, 1 to 3 does
                // neither.
                if (selectedPosition == 0) {
                    homeFrag.onStop();
                } else if (position == 0) {
                    homeFrag.onStart();
                }

                ((RadioButton) rgButtom.getChildAt(position)).setChecked(true);
                // Recorded after the radio is checked, so the next page change compares against
                // this one.
                selectedPosition = position;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: the first press sets exitTime and shows the hint; a second press 1500 ms
            // later finds a gap under 2000 and exits; a press after 2500 ms just shows the hint
            // again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showMsg("再按一次退出到桌面");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Back is consumed in both branches, so the default handling never closes the activity
            // on its own.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
