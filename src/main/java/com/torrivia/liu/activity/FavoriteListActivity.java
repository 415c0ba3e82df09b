package com.torrivia.liu.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.torrivia.liu.R;
import com.torrivia.liu.adapter.FragmentAdapter;
import com.torrivia.liu.fragment.FavoriteFlowerListFragment;
import com.torrivia.liu.fragment.FavoriteWishListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：鲜花 / 祝福歌曲
 */
public class FavoriteListActivity extends BaseActivity {

	private String[] titles = new String[]{"鲜花", "祝福歌曲"};
	private List<Fragment> mFragments = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_list_viewpager);
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
		ViewPager favoriteviewpager = (ViewPager) findViewById(R.id.favoriteviewpager);
		TabLayout favorite_tablayout = (TabLayout) findViewById(R.id.favorite_tablayout);
		mFragments.add(new FavoriteFlowerListFragment());
		mFragments.add(new FavoriteWishListFragment());
		favoriteviewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), mFragments) {
			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		favorite_tablayout.setupWithViewPager(favoriteviewpager);
	}
}
