/*
 * Builds the home screen: an auto-advancing ViewPager of advert images with dot indicators, two
 * category grids, and a list of wishes whose recordings play through the shared player engine.
 * Data comes from static models on MainActivity, read once in onCreateView, and the wish list is
 * mapped into Track objects under one Album in the playlist. Taps on list rows go through
 * clickPlayButton, which keeps the selected icon, button layout and row in fields so the next tap
 * can toggle or switch. onStart starts the carousel timer and player, and onStop tears both down.
 * When MainActivity flags a new version, a dialog downloads an APK on a worker thread, reports to
 * a Handler, and installs it only if package name and signatures match the running app.
 */
package com.torrivia.liu.fragment;

import com.torrivia.liu.constant.Constant;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.activity.MainActivity;
import com.torrivia.liu.activity.WishCategoryActivity;
import com.torrivia.liu.activity.WishListActivity;
import com.torrivia.liu.activity.WishSendOneActivity;
import com.torrivia.liu.adapter.BottomCategoryApdater;
import com.torrivia.liu.adapter.CategoryApdater;
import com.torrivia.liu.adapter.HomeBottomWishApdater;
import com.torrivia.liu.adapter.HomeTopAdapter;
import com.torrivia.liu.domain.Category;
import com.torrivia.liu.domain.CategoryModel;
import com.torrivia.liu.domain.ClassicsCategory;
import com.torrivia.liu.domain.ClassicsCategoryModel;
import com.torrivia.liu.domain.HomeWishModel;
import com.torrivia.liu.domain.Imageadvert;
import com.torrivia.liu.domain.ImageadvertModel;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.listener.WishPlayerEngineListener;
import com.torrivia.liu.utils.MyAnimatorUpdateListener;
import com.torrivia.liu.utils.MyUtil;
import com.torrivia.liu.utils.StorageHelper;
import com.torrivia.liu.view.NoScrollGridView;
import com.torrivia.liu.view.NoScrollListView;
import com.teleca.jamendo.JamendoApplication;
import com.teleca.jamendo.api.Album;
import com.teleca.jamendo.api.Playlist;
import com.teleca.jamendo.api.Track;
import com.teleca.jamendo.media.PlayerEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as item-click listener for both the middle grid and the wish list (onItemClick tells them
 * apart by view class) and as the button listener for wish rows through onClickButton.
 */
public class HomeFragment extends BaseFragment implements
AdapterView.OnItemClickListener, HomeBottomWishApdater.OnClickButtonListener {
	public UserInfo userInfo;
	private AQuery aquery;
	private Gson gson = new Gson();
	private ListView home_recycler_view;
	private ViewPager topPager;
	private CategoryApdater middleCategoryApdater;
	private GridView middlegridview;
	private GridView bottomgridview;
	private BottomCategoryApdater bottomCategoryApdater;
	private HomeBottomWishApdater homeWishAdapter;
	/**
	 * Kept so onPageSelected can read the advert count when recolouring the indicator dots.
	 */
	private ImageadvertModel imageadvertModel;
	private ArrayList<ImageView> images;
	/**
	 * Number of carousel pages; the handler wraps currentItem to 0 when it reaches this value, and
	 * it stays 0 when no valid advert model exists.
	 */
	private int topImgSize = 0;
	/**
	 * Index of the page the handler shows on its next tick.
	 */
	private int currentItem = 0;
	private LinearLayout pagerIndicator;
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Both bitmaps are decoded once in initPlayerParams and reused for every row.
	 */
	private Bitmap playBitMap;
	private Bitmap pauseBitMap;
	//记录点击的ImageIcon
	private ImageView clickMusicIcon;
	/**
	 * Row last tapped; reset to null with the other selection fields in stopPlayer.
	 */
	private View clickView;
	//当前进度条所在button布局
	private LinearLayout clickButtonLayout;
	//点击条目时wishButton显示的动画
	private TranslateAnimation wishButtonShowAction;

	/**
	 * Created in initPlayerParams before getBottomWish fills it, and reopened on the engine in
	 * each startPlayer.
	 */
	private Playlist playlist;

	private RelativeLayout.LayoutParams progressbarParams;
	/**
	 * One progress bar instance, moved from row to row with addProgressbarYout instead of one bar
	 * per row.
	 */
	private ProgressBar progressbar;

	private MyAnimatorUpdateListener animatorupdate;
	private ObjectAnimator rotation;

	private LinearLayout popularRecommendationItemButton;
	private TranslateAnimation animation;
	private Animation alphaAnimation;
	private AnimationSet anim;
	private AlertDialog dialog;
	private ProgressDialog pd;

	private Wish wish;

	//当值收藏按钮时修改其上下左右的图标
	private Drawable drawableFavorites;
	private Drawable drawableNotFavorites;

	private CircleImageView musicHeaderIcon;

	public static int screenWidth;
	public static int screenHeight;

	public static CategoryModel sendOneBeforeCategory;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflated without a parent, so the container's layout params are not applied here.
		View view = View.inflate(getActivity(), R.layout.fragment_home, null);
		aquery = new AQuery(view);
		home_recycler_view = (ListView) view.findViewById(R.id.home_recycler_view);
		topPager = (ViewPager) view.findViewById(R.id.top_pager);
		pagerIndicator = (LinearLayout) view.findViewById(R.id.pager_indicator);
		middlegridview = (GridView) view.findViewById(R.id.middlegridview);
		bottomgridview = (GridView) view.findViewById(R.id.bottomgridview);
		middleCategoryApdater = new CategoryApdater(getActivity());
		middlegridview.setAdapter(middleCategoryApdater);

		bottomCategoryApdater = new BottomCategoryApdater(getActivity());
		bottomgridview.setAdapter(bottomCategoryApdater);

		homeWishAdapter = new HomeBottomWishApdater(getActivity());
		// The bottom grid gets its own listener below, so only the middle grid and the list reach
		// this fragment's onItemClick.
		homeWishAdapter.setOnClickButtonListener(this);
		middlegridview.setOnItemClickListener(this);
		bottomgridview.setOnItemClickListener(new BottomGridViewOnClick());
		home_recycler_view.setAdapter(homeWishAdapter);
		home_recycler_view.setOnItemClickListener(this);
		//加载播放动画
		initPlayerParams();


		userInfo = JamendoApplication.getInstance().getUserInfo(
				getActivity(), 1);

		// Endless rotation animator, 40000 ms per cycle, with MyAnimatorUpdateListener given both
		// the listener role and a reference to the animator.
		rotation = ObjectAnimator.ofFloat(null, "", 0.0f);
		rotation.setRepeatCount(ObjectAnimator.INFINITE);
		rotation.setDuration(40000);
		animatorupdate = new MyAnimatorUpdateListener(null);
		animatorupdate.setAnimator(rotation);
		rotation.addUpdateListener(animatorupdate);

		// initPlayerParams must already have run, since getBottomWish appends tracks to the
		// playlist it creates; the adapters are set above so the data calls can fill them.
		getTopCategory();
		getMiddleCategory();
		getBottomCategory();
		getBottomWish();
		// Runs last so any update dialog appears over a fully built view.
		checkVersion();
		return view;
	}

	/**
	 * GridView 的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A NoScrollGridView here is the middle grid and a NoScrollListView is the wish list.
		if(parent instanceof NoScrollGridView){
			//点击类别按钮执行
			Category category = (Category) parent.getItemAtPosition(position);
			// The entry whose cn equals "全部" opens WishCategoryActivity; any other category opens
			// its own wish list.
			if("全部".equals(category.cn)){
				Intent intent = new Intent(getActivity(),
						WishCategoryActivity.class);
				startActivity(intent);
			}else{
				toWishListActivity(category);
			}
		}else if(parent instanceof NoScrollListView){
			// The row position doubles as the playlist index, because homeWishModelToPlaylist adds
			// tracks in the same order as the adapter data.
			wish = (Wish) parent.getItemAtPosition(position);
			clickPlayButton(position, view);
		}
	}

	/**
	 * 跳到愿望列表
	 * @param category
	 */
	private void toWishListActivity(Category category){
		Intent intent = new Intent(getActivity(),WishListActivity.class);
		// Every category field is passed as an extra under its own field name.
		intent.putExtra("ci", category.ci);
		intent.putExtra("bg", category.bg);
		intent.putExtra("cn", category.cn);
		intent.putExtra("ds", category.ds);
		startActivity(intent);
	}

	/**
	 * 底部愿望列表里面的播放按钮被点击
	 *
	 * @param position
	 * @param view
	 */
	private void clickPlayButton(int position, View view) {

		// The ViewHolder is taken from the row's tag, so the row views must come from
		// HomeBottomWishApdater.
		HomeBottomWishApdater.ViewHolder holder = (HomeBottomWishApdater.ViewHolder) view.getTag();
		ImageView thisMusicIcon;
		LinearLayout thisButtonLayout;

		// Three cases: nothing selected yet, so show and play this row; the same row as the
		// playlist's selected index, so toggle play and pause; or another row, so hide the old one
		// and play the new one.
		if(clickMusicIcon==null){
			//没有播放的音乐，播放当前音乐
			thisButtonLayout = holder.wish_item_button_layout;
			thisButtonLayout.startAnimation(wishButtonShowAction);
			addProgressbarYout(view, progressbar, progressbarParams);
			thisMusicIcon = holder.popular_music_play_icon;
			//切换图标
			thisMusicIcon.setImageBitmap(playBitMap);
			Log.i("msg","getPlaylist().size="+getPlayerEngine().getPlaylist().size());
			// skipTo selects and plays the track at the tapped position, e.g. tapping row 2 plays
			// the third Wish in the model.
			getPlayerEngine().skipTo(position);
		}else{
			// The comparison uses the engine's selected index rather than a stored position, so
			// the player's own state decides whether this is the same track.
			if (position == getPlayerEngine().getPlaylist().getSelectedIndex()) {
				//点击同一个音乐，切换播放状态
				thisMusicIcon = clickMusicIcon;
				thisButtonLayout = clickButtonLayout;
				if (getPlayerEngine().isPlaying()) {
					// The icon shows the state after the toggle: the pause bitmap once paused, the
					// play bitmap once playing.
					clickMusicIcon.setImageBitmap(pauseBitMap);
					//暂停图标
					getPlayerEngine().pause();
				} else {
					clickMusicIcon.setImageBitmap(playBitMap);
					//播放图标
					getPlayerEngine().play();
				}
			} else {
				//点击不同的音乐
				//hide之前的按钮
				clickButtonLayout.setVisibility(View.INVISIBLE);
				clickButtonLayout.clearAnimation();
				//show当前的按钮
				thisButtonLayout = holder.wish_item_button_layout;
				thisButtonLayout.startAnimation(wishButtonShowAction);
				addProgressbarYout(view, progressbar, progressbarParams);
				//之前音乐图标改变
				clickMusicIcon.setImageBitmap(null);
				thisMusicIcon = holder.popular_music_play_icon;
				//点击的音乐切换为播放图标
				thisMusicIcon.setImageBitmap(playBitMap);
				getPlayerEngine().skipTo(position);
			}
		}
		// These three fields are always written together, so stopPlayer can treat clickMusicIcon
		// != null as "a row is selected".
		clickMusicIcon = thisMusicIcon;
		clickView = view;
		clickButtonLayout = thisButtonLayout;
	}

	/**
	 * A View can have only one parent, so the bar is removed from its current row before it is
	 * added to the new one; both parents are cast to RelativeLayout.
	 */
	public static void addProgressbarYout(View parent,
										  ProgressBar progressbar, RelativeLayout.LayoutParams progressbarParams) {
		if (progressbar.getParent() != null) {
			((RelativeLayout) progressbar.getParent()).removeView(progressbar);
		}
		((RelativeLayout) parent).addView(progressbar, progressbarParams);
	}

	/**
	 * Resets progress to 0 before detaching, so the bar starts empty when it is next attached.
	 */
	public static void removeProgressbarYout(ProgressBar progressbar) {
		progressbar.setProgress(0);
		if (progressbar.getParent() != null) {
			((RelativeLayout) progressbar.getParent())
					.removeView(progressbar);
		}
	}

	/**
	 * 显示顶部轮播图片
	 */
	private void getTopCategory() {
		// 在这里调用顶部图片的数据。并显示
		ImageadvertModel imageadvertModel = MainActivity.imageadvertModel;
		// Only a model whose rs equals "1" fills the carousel; otherwise a marker is printed and
		// the pager stays empty with topImgSize 0.
		if (imageadvertModel != null && imageadvertModel.rs.equals("1")) {
			topImgSize = imageadvertModel.list.size();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each dot gets 5 px of margin on both sides.
			params.leftMargin = 5;
			params.rightMargin = 5;
			this.imageadvertModel = imageadvertModel;
			images = new ArrayList<>();
			for (int i=0; i < imageadvertModel.list.size(); i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Each image gets a listener bound to its own advert, so a tap acts on that
				// advert's ot, ou, pn and pv.
				imageView.setOnClickListener(new ClickTopImg(imageadvertModel.list.get(i)));
				AQuery aQuery = new AQuery(imageView);
				// AQuery loads the image from the advert's im URL into the view.
				aQuery.id(imageView).image(imageadvertModel.list.get(i).im);
				images.add(imageView);
				// The first dot is drawn orange to match page 0, which the pager shows first; the
				// others keep the layout's default image.
				if(i==0){
					ImageView iv = (ImageView) View.inflate(getActivity(), R.layout.pager_indicator, null);
					iv.setImageResource(R.drawable.circle_orange);
					pagerIndicator.addView(iv, params);
				}else{
					pagerIndicator.addView(View.inflate(getActivity(), R.layout.pager_indicator, null), params);
				}
			}
			topPager.setAdapter(new HomeTopAdapter(images));
			// Keeps the dots in step with both manual swipes and the timer's page changes.
			topPager.addOnPageChangeListener(pageChangeListener);
		} else {
			System.out.println("HomeTopModelEEOER");
		}
	}

	/**
	 * The engine comes from the application singleton, so this fragment shares it with everything
	 * else that uses JamendoApplication.
	 */
	public static PlayerEngine getPlayerEngine() {
		return JamendoApplication.getInstance().getPlayerEngineInterface();
	}

	private void getBottomWish() {
		// 在这里调用底部热门愿望的数据。并显示
		HomeWishModel homeWishModel = MainActivity.homeWishModel;
		// Same rs == "1" rule as the carousel; the list and playlist stay empty otherwise.
		if (homeWishModel != null && homeWishModel.rs.equals("1")) {
			homeWishAdapter.setData(homeWishModel);
			homeWishAdapter.notifyDataSetChanged();
			//播放录音
			loadHomeWishModelToPlaylist();
		} else {
			System.out.println("HomePopularModelEEOER");
		}
	}

	/**
	 * Converts the adapter's current data into tracks appended to the fragment's playlist, then
	 * hands that playlist to the engine.
	 */
	public void loadHomeWishModelToPlaylist() {
		homeWishModelToPlaylist(homeWishAdapter.getData(),
				playlist);
		getPlayerEngine().openPlaylist(playlist);
	}

	/**
	 * 热门录音数据集加载进播放列表
	 */
	public static void homeWishModelToPlaylist(HomeWishModel homeRecommendedModel,
											   Playlist playlist) {
		//将Wish的数据与Track进行映射
		if (homeRecommendedModel != null && homeRecommendedModel.list != null) {
			Track[] tracks;
			// Every track goes under one generated album, so the playlist sees one album holding
			// all wishes in list order.
			Album album = genAlbum();
			Track track;
			List<Track> media = new ArrayList<Track>();

			int size = homeRecommendedModel.list.size();
			for (int i = 0; i < size; i++) {
				Wish wish = homeRecommendedModel.list.get(i);
				track = wishToTrack(wish);
				media.add(track);
			}

			// The array is sized to the list, so the album holds exactly one track per Wish.
			tracks = media.toArray(new Track[media.size()]);
			album.setTracks(tracks);
			playlist.addTracks(album);
		}
	}

	/**
	 * 创建一个专辑
	 *
	 * @return
	 */
	public static Album genAlbum() {
		// Fixed values for id, artist, image and rating.
		Album mCurrentAlbum = new Album();
		mCurrentAlbum.setId(1);
		mCurrentAlbum.setArtistName("name");
		mCurrentAlbum.setImage("image");
		mCurrentAlbum.setRating(1.0);
		return mCurrentAlbum;
	}

	/**
	 * Wish    转   Track
	 *
	 * @param wish
	 * @return
	 */
	public static Track wishToTrack(Wish wish) {
		// Name comes from bn and duration from itl; the other fields are fixed values.
		Track track = new Track();
		track.setRating(1.0);
		track.setName(wish.bn);
		track.setNumAlbum(1);
		track.setDuration(wish.itl);
		track.setUrl("");
		// When bi is "localRecordFile", fp is used as the stream as it stands; otherwise fp is
		// appended to Constant.URL.ROOT, e.g. fp "a/b.mp3" streams from ROOT + "a/b.mp3".
		if("localRecordFile".equals(wish.bi)){
			//本地播放
			track.setStream(wish.fp);
		}else{
			//服务器播放
			track.setStream(Constant.URL.ROOT+wish.fp);
		}

		return track;
	}


	/**
	 * 获取中部的按钮类别
	 */
	private void getMiddleCategory() {
		// 在这里调用中部的数据。并显示
		CategoryModel middleModel = MainActivity.categoryModel;
		// Pushes the middle category model into its adapter only when rs is "1".
		if (middleModel != null && middleModel.rs.equals("1")) {
			middleCategoryApdater.setData(middleModel);
			middleCategoryApdater.notifyDataSetChanged();
		} else {
			System.out.println("HomeTopModelEEOER");
		}
	}
	/**
	 * 获取底部的经典类别
	 */
	public void getBottomCategory() {
		// 在这里调用底部的数据。并显示
		ClassicsCategoryModel bottomModel = MainActivity.classicsCategoryModel;
		// Same rule for the classics grid: only a model with rs "1" reaches the adapter.
		if (bottomModel != null && bottomModel.rs.equals("1")) {
			bottomCategoryApdater.setData(bottomModel);
			bottomCategoryApdater.notifyDataSetChanged();
		} else {
			System.out.println("HomeTopModelEEOER");
		}
	}

	/**
	 * 底部经典类别的点击事件
	 */
	private class BottomGridViewOnClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each ClassicsCategory passes sbi, bi and ebi to WishSendOneActivity as "swish",
			// "wish" and "ewish".
			ClassicsCategory category = (ClassicsCategory) parent.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(),WishSendOneActivity.class);
			intent.putExtra("swish", category.sbi);
			intent.putExtra("wish", category.bi);
			intent.putExtra("ewish", category.ebi);
			startActivity(intent);
		}
	}

	/**
	 * 滚动图片监听
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Shows the current page, then advances with wrap-around, e.g. with 3 images the pages
			// go 0, 1, 2, 0, 1.
			topPager.setCurrentItem(currentItem);
			currentItem++;
			if (currentItem == topImgSize) {
				currentItem = 0;
			}
		}
	};

	/**
	 * 图片的滑动监听
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int pos) {
			//pos是下面水平的LinearLayout的控件id。第一个为id=0开始，到select为止，对应的指示器设置为橙色，其他的设置为灰色。
			int size = imageadvertModel.list.size();
			// The modulo maps any page index onto a dot, e.g. size 3 and pos 4 selects dot 1.
			int virtualPos = pos % size;   //虚拟的位置
			// Exactly one dot, the selected one, is orange and all others are gray.
			for(int i=0;i<size;i++){
				if(i==virtualPos){
					((ImageView) pagerIndicator.getChildAt(i)).setImageResource(R.drawable.circle_orange);
				}else{
					((ImageView) pagerIndicator.getChildAt(i)).setImageResource(R.drawable.circle_gray);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * 初始化参数
	 */
	private void initPlayerParams(){
		playlist = new Playlist();
		// Full width and 8 px high, pinned to the bottom of the row's RelativeLayout.
		progressbarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 8);
		progressbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressbarParams.addRule(RelativeLayout.ALIGN_BOTTOM);
		progressbar = (ProgressBar) LayoutInflater.from(getActivity())
				.inflate(R.layout.item_home_wish_progressbar, null, false);
		playBitMap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.music_play_icon);
		pauseBitMap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.music_pause_icon);
		// Slides the button layout in horizontally from one parent width to the right over 300 ms;
		// fillAfter keeps it in place afterwards, which is why hiding also calls clearAnimation.
		wishButtonShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		wishButtonShowAction.setDuration(300);
		wishButtonShowAction.setFillAfter(true);
	}

	/**
	 * 点击顶部图片
	 */
	private class ClickTopImg implements View.OnClickListener {
		private Imageadvert imageadvert;

		public ClickTopImg(Imageadvert imageadvert){
			this.imageadvert = imageadvert;
		}

		@Override
		public void onClick(View view) {
			// Only an advert with ot "apppage" and ou "wish_list" does anything; the extra's key
			// and value come from its pn and pv.
			if("apppage".equals(imageadvert.ot)){
				if("wish_list".equals(imageadvert.ou)){
					//愿望列表
					Intent intent = new Intent(getActivity(), WishListActivity.class);
					intent.putExtra(imageadvert.pn, imageadvert.pv);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 底部录音列表按钮点击事件
	 * @param view
	 */
	@Override
	public void onClickButton(View view, Wish wish){
		// The three row buttons are told apart by view id; two open WishSendOneActivity, and the
		// second adds recwish true.
		if (view.getId() == R.id.wish_sendbutton) {
			//送预约愿望
			Intent intent = new Intent(getActivity(), WishSendOneActivity.class);
			intent.putExtra("wish", wish);
			startActivity(intent);
		} else if (view.getId() == R.id.wish_recsendbutton) {
			//立即送心愿
			Intent intent = new Intent(getActivity(), WishSendOneActivity.class);
			intent.putExtra("wish", wish);
			intent.putExtra("recwish", true);
			startActivity(intent);
		} else if (view.getId() == R.id.wish_addfavoritesbutton) {
			//收藏
			if("true".equals(wish.it)) {
				favoritesWish(view, wish, "cancel");
			}else{
				favoritesWish(view, wish, "favorites");
			}
		}
	}

	/**
	 * 收藏
	 * @param v
	 * @param wish
	 */
	public void favoritesWish(final View v, final Wish wish, final String tp) {
		// The UI and wish.it change at once, before the request; the callback reverts them if the
		// server does not confirm. Nothing happens when no user info is returned.
		String url = Constant.URL.URL_ADD_FAVORITES;
		userInfo = JamendoApplication.getInstance().getUserInfo(
				getActivity(), 0);
		if (userInfo != null) {
			// Both drawables are loaded on first use only; bounds must be set because
			// setCompoundDrawables draws by the drawable's bounds.
			if(drawableFavorites==null){
				drawableFavorites = getResources().getDrawable(R.mipmap.wish_favorites_already);
				drawableFavorites.setBounds(0, 0, drawableFavorites.getMinimumWidth(), drawableFavorites.getMinimumHeight());
				drawableNotFavorites = getResources().getDrawable(R.mipmap.wish_favorites);
				drawableNotFavorites.setBounds(0, 0, drawableNotFavorites.getMinimumWidth(), drawableNotFavorites.getMinimumHeight());
			}
			if("favorites".equals(tp)){
				//收藏
				((TextView) v).setCompoundDrawables(drawableFavorites, null, null, null);
				((TextView) v).setText("已收藏");
				wish.it = "true";
			}else if("cancel".equals(tp)){
				//取消收藏
				((TextView) v).setCompoundDrawables(drawableNotFavorites, null, null, null);
				((TextView) v).setText("收藏");
				wish.it = "false";
			}

			// The request carries the user id ui, the wish id bi and the action tp ("favorites" or
			// "cancel").
			Map<String, String> params = new HashMap<String, String>();
			params.put("ui", userInfo.ui);
			params.put("bi", wish.bi);
			params.put("tp", tp);
			aquery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					try {

						//请求失败时json为null，按失败处理
						String rs = json != null && json.has("rs") ? json.getString("rs") : null;
						// rs of "1" or "-1" both count as success; anything else, including a
						// failed request, takes the revert branch.
						if("1".equals(rs) || "-1".equals(rs)){
							if(tp.equals("cancel")){
								showMsg("取消收藏成功");
							}else if(tp.equals("favorites")){
								showMsg("收藏歌曲成功");
							}
						}else{
							//修改按钮状态
							if(tp.equals("cancel")){
								//取消失败
								((TextView) v).setCompoundDrawables(drawableFavorites, null, null, null);
								((TextView) v).setText("已收藏");
								wish.it = "true";
								showMsg("取消收藏失败");
							}else if(tp.equals("favorites")){
								//收藏失败
								((TextView) v).setCompoundDrawables(drawableNotFavorites, null, null, null);
								((TextView) v).setText("收藏");
								wish.it = "false";
								showMsg("收藏歌曲失败");
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void slideview(boolean isPlay) {

		// Combines a slide by the layout's measured width with a fade between 0.1 and 1.0 over 600
		// ms; isPlay true slides in from the right, false slides out to it.
		anim = new AnimationSet(true);
		if(isPlay){
			animation = new TranslateAnimation(popularRecommendationItemButton.getMeasuredWidth(), 0f, 0f, 0f);
			alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		}else{
			animation = new TranslateAnimation(0f, popularRecommendationItemButton.getMeasuredWidth(), 0f, 0f);
			alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
		}
		animation.setDuration(600);
		alphaAnimation.setDuration(600);
		anim.addAnimation(animation);
		anim.addAnimation(alphaAnimation);
		anim.setFillEnabled(false);
		// fillAfter keeps the end position and alpha after the animation ends.
		anim.setFillAfter(true);
		popularRecommendationItemButton.startAnimation(anim);
	}

	public void showItemButtons(){
		popularRecommendationItemButton.setVisibility(View.VISIBLE);
	}

	public void hideItemButtons(){
		// Hiding only runs the slide-out animation; it does not change visibility.
		slideview(false);
	}

	/**
	 * 显示图片轮播以及开启音频背景音乐播放
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Shuts down any earlier executor first, so only one carousel timer runs at a time.
		if (scheduledExecutorService!=null){
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First tick after 5 seconds, then 5 seconds after each tick finishes.
		scheduledExecutorService.scheduleWithFixedDelay(
				new ViewpagerTask(),
				5,
				5,
				TimeUnit.SECONDS);

		startPlayer();
	}


	@Override
	public void onResume() {
		super.onResume();
		Log.i("msg","onResume----------------------------------------------->");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("msg", "onPause----------------------------------------------->");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the timer but keeps the reference; onStart shuts it down again and replaces it.
		if (scheduledExecutorService!=null){
			scheduledExecutorService.shutdown();
		}
		stopPlayer();
	}

	/**
	 * Imageview的图片轮播线程
	 */
	private class ViewpagerTask implements Runnable {
		/**
		 * Runs on the executor thread and only posts an empty message, leaving the pager change to
		 * the handler.
		 */
		@Override
		public void run() {
			handler.obtainMessage().sendToTarget();
		}
	}

	public void startPlayer(){
		// Installs a fresh listener holding the shared progress bar, then reopens the playlist so
		// playback state is tied to this screen.
		JamendoApplication.getInstance().setPlayerEngineListener(
				new WishPlayerEngineListener(progressbar));
		getPlayerEngine().openPlaylist(playlist);
	}

	public void stopPlayer(){
		// Resets and detaches the bar; if a row is selected, its buttons are hidden, its icon
		// cleared and playback paused, and the selection fields are nulled so the next tap takes
		// the nothing-selected branch.
		removeProgressbarYout(progressbar);
		if(clickMusicIcon!=null){
			clickButtonLayout.setVisibility(View.INVISIBLE);
			clickButtonLayout.clearAnimation();
			clickMusicIcon.setImageBitmap(null);
			getPlayerEngine().pause();

			clickMusicIcon = null;
			clickView = null;
			clickButtonLayout = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("msg","onDestroy----------------------------------------------->");
	}

	private void checkVersion(){
		// Depends on MainActivity having set hasNewVersion before this fragment's view is created.
		if(MainActivity.hasNewVersion){
			showDiglogUpdateApk();
		}
	}

	private void showDiglogUpdateApk(){
		StorageHelper.init(getActivity());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		dialog = builder.create();
		// The custom layout is set on the window after show(), and all dialog views are then
		// looked up from that window.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.view_popu_apk_dialog);
		View updataApkPositive = dialog.getWindow().findViewById(R.id.updata_apk_positive);
		View updataApkNegative = dialog.getWindow().findViewById(R.id.updata_apk_negative);
		TextView updataApkContent = (TextView) dialog.getWindow().findViewById(R.id.updata_apk_content);
		updataApkContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		updataApkPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			// Downloading starts only when external storage is mounted; otherwise message 3
			// reports the storage error.
			if (Environment.getExternalStorageState().equals(	//判断sdcard是否存在
					Environment.MEDIA_MOUNTED)) {

					pd = new ProgressDialog(getActivity());
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// The progress dialog cannot be cancelled by back or outside touch; its max of
					// 100 matches the percentage computed for message 100.
					pd.setCancelable(false);				//设置是否可以被取消
					//设置进度条对话框//点击对话框外面是否能取消显示
					pd.setCanceledOnTouchOutside(false);
					pd.setTitle("咕咕有礼");
					pd.setMessage("准备下载...");
					pd.setMax(100);
					pd.show();

					// The download runs on its own thread and reports back through handle.
					new Thread(new DownApk()).start();
				} else {
					Message msg = handle.obtainMessage();
					msg.what = 3;
					handle.sendMessage(msg);

				}
				// The choice dialog closes in both branches.
				dialog.dismiss();
			}
		});
		updataApkNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Message codes: 1 finished with the File in obj, 2 download failed, 3 storage not mounted,
	 * 100 progress with arg1 as the amount done and arg2 as the total.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					pd.dismiss();
					File apk = (File) msg.obj;
					// An APK is installed only if it passes the package-name and signature check;
					// otherwise it is reported as a failed download.
					if (hasAppSignature(getActivity(), apk)) {
						installApk(apk);
					} else {
						showMsg("下载失败");
					}
					break;
				case 2:
					showMsg("下载失败");
					pd.dismiss();
					break;
				case 3:
					showMsg("SD卡失败");
					// Message 3 can arrive before any progress dialog was created, hence the null
					// check.
					if (pd != null) {
						pd.dismiss();
					}
					break;

				case 100:{
					// Doubles avoid integer division, e.g. arg1 512 and arg2 2048 give 25 percent.
					double proNum = msg.arg1;
					double maxNum = msg.arg2;
					pd.setProgress((int) ((proNum / maxNum) * 100));
					pd.setMessage("正在下载咕咕有礼，请稍候...");
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * 安装包必须与当前应用同包名、同签名
	 */
	public static boolean hasAppSignature(Context context, File file) {
		// Returns false when the archive cannot be parsed or has no signatures; otherwise the
		// package names must be equal and the signature arrays equal in order and content.
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return packageName.equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package not being found also counts as a mismatch.
			return false;
		}
	}

	private void installApk(File file) {
		// ACTION_VIEW with the APK MIME type on a file URI hands the downloaded file to the system
		// installer.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * 下载新版本安装包
	 */
	class DownApk implements Runnable {

		@Override
		public void run() {
			// Builds the target file in StorageHelper.sCurDir; StorageHelper.init has already run
			// in showDiglogUpdateApk before this thread starts.
			String uri = Constant.URL.URL_DOWNLOAD_Down_APK;
			StorageHelper.getInstance();
			String path = StorageHelper.sCurDir;
			String apkPath = MyUtil.getApkName("guguyouli.apk");
			File file = new File(path, apkPath);
			// MyUtil.DownApk receives handle along with the URL and path; a null result is
			// reported as message 2, and a file as message 1 with the file in obj.
			File apk = MyUtil.DownApk(uri, file.getPath(), handle);

			Message msg = handle.obtainMessage();
			if (apk != null) {
				msg.obj = apk;
				msg.what = 1;
			} else {
				msg.what = 2;
			}
			handle.sendMessage(msg);
		}
	}

}
