/*
 * Builds the personal page: it shows the stored user's name or phone and avatar, and opens the
 * right screen for each menu row. buildData runs on creation and again in onResume, so changes
 * made on the login or edit screens show on return. onClick sends a user with no stored info to
 * LoginActivity for every entry except settings.
 */
package com.torrivia.liu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.activity.FavoriteListActivity;
import com.torrivia.liu.activity.LoginActivity;
import com.torrivia.liu.activity.MyPrivateWishListActivity;
import com.torrivia.liu.activity.OrderListActivity;
import com.torrivia.liu.activity.SettingActivity;
import com.torrivia.liu.activity.UserEditActivity;
import com.torrivia.liu.activity.WishHistoryListActivity;
import com.torrivia.liu.domain.UserInfo;
import com.teleca.jamendo.JamendoApplication;

public class FourFragment extends BaseFragment implements View.OnClickListener{
	private AQuery aq;
	private UserInfo info;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=View.inflate(getActivity(), R.layout.fragment_four, null);
		// AQuery is bound to the inflated view, so its id lookups search this fragment's layout.
		aq=new AQuery(view);
		
		aq.id(R.id.user_ly_account).clicked(this);
		aq.id(R.id.user_ly_friend).clicked(this);
		aq.id(R.id.user_ly_blessing).clicked(this);
		aq.id(R.id.user_ly_order).clicked(this);
		aq.id(R.id.user_ly_collect).clicked(this);
		aq.id(R.id.user_ly_set).clicked(this);
		
		buildData();
		
		return view;
	}

	private void buildData() {
		// The name is shown first, and the phone when un is null or empty. When info is null, the
		// login/register prompt is shown and the avatar is cleared.
		info = JamendoApplication.getInstance().getUserInfo(getActivity(), 1);
		if (info != null){
			if (info.un != null && !"".equals(info.un)){
				aq.id(R.id.my_tv_phone).text(info.un);
			}else{
				aq.id(R.id.my_tv_phone).text(info.ph);
			}
			
			if (info.im != null && !"".equals(info.im)){
				aq.id(R.id.my_head_icon).image(info.im);
			}
		}else{
			aq.id(R.id.my_tv_phone).text("登录 / 注册");
			aq.id(R.id.my_head_icon).clear();
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		buildData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The info from the last buildData decides between login and the target screen.
		case R.id.user_ly_account://账户
			if(info == null){
				setIntentTo(context, LoginActivity.class, null);
			}else{
				setIntentTo(context, UserEditActivity.class, null);
			}
			break;

		case R.id.user_ly_friend://我的私房曲
			if(info == null){
				setIntentTo(context, LoginActivity.class, null);
			}else{
				setIntentTo(context, MyPrivateWishListActivity.class, null);
			}
			break;
		case R.id.user_ly_blessing://祝福历史
			if(info == null){
				setIntentTo(context, LoginActivity.class, null);
			}else{
				setIntentTo(context, WishHistoryListActivity.class, null);
			}
			break;
		case R.id.user_ly_order://我的订单
			if(info == null){
				setIntentTo(context, LoginActivity.class, null);
			}else{
				setIntentTo(context, OrderListActivity.class, null);
			}
			break;
		case R.id.user_ly_collect://我的收藏
			if(info == null){
				setIntentTo(context, LoginActivity.class, null);
			}else{
				setIntentTo(context, FavoriteListActivity.class, null);
			}
			break;
		case R.id.user_ly_set://设置
			setIntentTo(context, SettingActivity.class, null);
			break;
		default:
			break;
		}
		
	}

}
