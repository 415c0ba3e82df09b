/*
 * Lets the user pick a blessing to play before the chosen song, either from server categories or
 * from a recording they make here, preview the two together, and move on to WishSendTwoActivity.
 * onCreate reads the song and blessing extras, then getBigCategory loads the categories (cached in
 * HomeFragment.sendOneBeforeCategory) and getWishByCategory loads the wish list for one category.
 * Choosing a blessing calls reLoadBeforeWish, which rebuilds the player playlist as blessing
 * first, then song. Recording is driven by the recStatus string and a one-second recRunnable
 * timer. Uploads run on a worker thread and report back through uploadHandler on the main thread.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.SendOneBeforeCategoryApdater;
import com.torrivia.liu.adapter.SendOneWishApdater;
import com.torrivia.liu.domain.Category;
import com.torrivia.liu.domain.CategoryModel;
import com.torrivia.liu.domain.HomeWishModel;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.fragment.HomeFragment;
import com.torrivia.liu.utils.AudioFileFunc;
import com.torrivia.liu.utils.AudioRecorder2Mp3Util;
import com.torrivia.liu.utils.UploadUtil;
import com.teleca.jamendo.JamendoApplication;
import com.teleca.jamendo.api.Album;
import com.teleca.jamendo.api.Playlist;
import com.teleca.jamendo.api.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two adapter listener interfaces are implemented, so onItemClick is overloaded: the (View, int,
 * Category) form handles category taps and the (View, Wish) form handles wish taps.
 */
public class WishSendOneActivity extends BaseActivity implements
		SendOneWishApdater.OnItemClickListener,SendOneBeforeCategoryApdater.OnItemClickListener, View.OnClickListener {

	private RecyclerView bigcategorylist;
	private RecyclerView sendonewishlist;
	private SendOneBeforeCategoryApdater sendOneBeforeCategoryApdater;
	private SendOneWishApdater sendOneWishApdater;
	private TextView sendonenextbtn;
	private Gson gson=new Gson();
	private String url;
	/**
	 * Reused for every wish request and cleared at the start of getWishByCategory, so a request
	 * carries only the current category's keys.
	 */
	private HashMap params;
	private TextView sendonebefwishname,toptitleview,topauthorview;
	private ImageView sendoneplaybutton,sendonerecbtn,sendonerecsave,sendonerecdelete;
	/**
	 * wish is the song and is dereferenced unconditionally in onCreate. swish is the selected
	 * blessing played before it. ewish is only passed on to the next screen.
	 */
	private Wish wish,swish,ewish;
	private LinearLayout sendonerecordyout;
	private TextView sendonerectitle,sendonerecdesc,sendonerectime,recordbtn;
	private LinearLayout sendonerectimeyout;
	private UserInfo userInfo;
	/**
	 * When true and no swish was supplied, the screen opens straight on the recording panel
	 * instead of loading a default category.
	 */
	private boolean recwish=false;
	/**
	 * Takes the values "none", "recording", "stop" and "playing"; the record button branch of
	 * onClick dispatches on it.
	 */
	private String recStatus="none";
	/**
	 * Tracks whether play was last pressed; reLoadBeforeWish uses it to restart playback on a
	 * rebuilt playlist.
	 */
	private boolean isPlaying=false;
	private String recordFileName="";
	/**
	 * Stays false until the first recording has started; after that, each new recording first
	 * calls cleanFile(3).
	 */
	private boolean canClean=false;
	AlertDialog alertDialog;
	private AudioRecorder2Mp3Util util=null;
	/**
	 * Reset to 1 when recording starts, incremented once per recRunnable tick, and sent as a
	 * string with the upload.
	 */
	private int recTimelength=1;//单位:秒
	private Playlist playlist;
	private List<Track> trackList;
	private Album album;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_send_one);
		url=Constant.URL.URL_DOMAIN_CATEGORYWISH;
		params = new HashMap();

		// May be null. Actions that need a logged-in user call getUserInfo again with 0 instead of
		// 1 and do nothing else on that press.
		userInfo=JamendoApplication.getInstance().getUserInfo(this, 1);
		Intent intent=getIntent();

		swish=(Wish)intent.getSerializableExtra("swish");
		wish=(Wish)intent.getSerializableExtra("wish");
		ewish=(Wish)intent.getSerializableExtra("ewish");
		recwish=intent.getBooleanExtra("recwish",false);
		if(wish==null){
			String swishid = intent.getStringExtra("swishid");
			String wishid = intent.getStringExtra("wishid");
			String ewishid = intent.getStringExtra("ewishid");
		}
		sendonebefwishname=(TextView) findViewById(R.id.sendonebefwishname);
		toptitleview=(TextView) findViewById(R.id.toptitleview);
		topauthorview=(TextView) findViewById(R.id.topauthorview);
		sendonenextbtn=(TextView) findViewById(R.id.sendonenextbtn);
		sendoneplaybutton=(ImageView) findViewById(R.id.sendoneplaybutton);

		sendonerecbtn=(ImageView) findViewById(R.id.sendonerecbtn);//录音按钮
		sendonerecsave=(ImageView) findViewById(R.id.sendonerecsave);//保存,上传按钮
		sendonerecdelete=(ImageView) findViewById(R.id.sendonerecdelete);//删除记录按钮
		sendonerecordyout=(LinearLayout) findViewById(R.id.sendonerecordyout);//其他区块
		sendonerectitle=(TextView) findViewById(R.id.sendonerectitle);//标题
		sendonerecdesc=(TextView) findViewById(R.id.sendonerecdesc);//详细
		sendonerectime=(TextView) findViewById(R.id.sendonerectime);//录音时间
		sendonerectimeyout=(LinearLayout) findViewById(R.id.sendonerectimeyout);//录音时间
		recordbtn=(TextView)findViewById(R.id.recordbtn);

		toptitleview.setText("歌曲: "+wish.bn);
		topauthorview.setText(wish.at);
		sendonebefwishname.setText("祝福: 暂未选择");

		if(swish!=null){
			sendonebefwishname.setText("祝福: "+swish.bn);
		}

		findViewById(R.id.sendonereturn).setOnClickListener(this);
		sendonenextbtn.setOnClickListener(this);
		sendoneplaybutton.setOnClickListener(this);
		sendonerecbtn.setOnClickListener(this);
		sendonerecsave.setOnClickListener(this);
		sendonerecdelete.setOnClickListener(this);
		//顶部分类列表
		bigcategorylist=(RecyclerView)findViewById(R.id.bigcategorylist);
		LinearLayoutManager layoutManager=new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL,false);
		bigcategorylist.setLayoutManager(layoutManager);
		sendOneBeforeCategoryApdater =new SendOneBeforeCategoryApdater(this);
		bigcategorylist.setAdapter(sendOneBeforeCategoryApdater);
		//下侧祝福组
		sendonewishlist=(RecyclerView)findViewById(R.id.sendonewishlist);
		LinearLayoutManager wishListLayoutManager=new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL,false);
		sendonewishlist.setLayoutManager(wishListLayoutManager);
		// The click is routed by method name, so showDiglogFileName must keep its name and its
		// public no-argument signature.
		aQuery.id(R.id.recordbtn).clicked(this, "showDiglogFileName");
		sendOneWishApdater=new SendOneWishApdater(this);
		sendonewishlist.setAdapter(sendOneWishApdater);

		sendOneBeforeCategoryApdater.setOnItemClickListener(this);
		sendOneWishApdater.setOnItemClickListener(this);
		//加入播放器参数初始化
		getBigCategory();
		initPlayerParams();
	}
	private void initPlayerParams() {
		playlist=new Playlist();
		trackList=new ArrayList<Track>();
		// The album object is reused; reLoadBeforeWish replaces its tracks every time.
		album=HomeFragment.genAlbum();
	}

	@Override
	public void onItemClick(View view, int position, Category category) {
		// Any category tap first leaves the recording panel, which also stops an active recording.
		// The list is reloaded only for a different category, and clearing selectBlessid makes the
		// load callback pick that category's first wish.
		setRecordUI(false);//从录音到听前
		if(sendOneBeforeCategoryApdater.selectCategoryid!=category.ci){
			sendOneBeforeCategoryApdater.selectCategoryid=category.ci;
			sendOneWishApdater.selectBlessid="";
			getWishByCategory(category.ci);
			sendOneBeforeCategoryApdater.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(View view, Wish wish) {
		// Tapping the already-selected wish is ignored, so the preview is not restarted.
		if(!sendOneWishApdater.selectBlessid.equals(wish.bi)){
			sendOneWishApdater.selectBlessid=wish.bi;
			sendOneWishApdater.notifyDataSetChanged();
			reLoadBeforeWish(wish);
		}
	}
	/**
	 * Builds the playlist as [blessing, song], or [song] alone when beforewish is null, as after a
	 * delete. If playback was on, it pauses, opens the new list, skips to track 0 and plays again,
	 * so the preview restarts from the blessing. Inside this method, wish is the song field.
	 */
	public void reLoadBeforeWish(Wish beforewish){
		swish=beforewish;
		if(swish!=null){
			sendonebefwishname.setText("祝福: "+swish.bn);
		}
			if(isPlaying){
				JamendoApplication.getInstance().getPlayerEngineInterface().pause();
			}
			playlist.clearTracks();
			trackList.clear();
			if(beforewish!=null){
				trackList.add(HomeFragment.wishToTrack(beforewish));
			}
			trackList.add(HomeFragment.wishToTrack(wish));
			album.setTracks(trackList.toArray(new Track[0]));
			playlist.addTracks(album);
			JamendoApplication.getInstance().getPlayerEngineInterface().openPlaylist(playlist);
			if(isPlaying){
				JamendoApplication.getInstance().getPlayerEngineInterface().skipTo(0);
				JamendoApplication.getInstance().getPlayerEngineInterface().play();
			}
	}
	/**
	 * Inserts a synthetic "mywish" category at index 0 of the shared cached model.
	 * getWishByCategory recognises that id, and because the cache is mutated this happens once per
	 * fetch.
	 */
	private void addMyWish() {
		Category category=new Category();
		category.ci="mywish";
		category.cn="专属";
		HomeFragment.sendOneBeforeCategory.list.add(0,category);
	}
	/**
	 * Pre-selecting swish.bi lets the wish-list callback find and reload the incoming blessing.
	 * With no swish, index 1 is chosen by default, because index 0 holds the inserted "mywish"
	 * category, so 1 is the first server category.
	 */
	private void getBigCategory() {

		if(swish!=null){
			sendOneWishApdater.selectBlessid=swish.bi;
		}

		if (HomeFragment.sendOneBeforeCategory == null) {
			String url = Constant.URL.URL_DOMAIN_BEFORECATEGORY;    //获取祝福类别
			aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					// A null response leaves the category list empty and shows nothing.
					if (json == null) {
						return;
					}
					HomeFragment.sendOneBeforeCategory=gson.fromJson(json.toString(),
							CategoryModel.class);
					// rs equal to "1" marks success; any other value is only logged.
					if(HomeFragment.sendOneBeforeCategory.rs.equals("1")) {
						addMyWish();
						sendOneBeforeCategoryApdater.setData(HomeFragment.sendOneBeforeCategory);
						sendOneBeforeCategoryApdater.notifyDataSetChanged();
						if(swish!=null){
							sendOneBeforeCategoryApdater.selectCategoryid=swish.ci;
							getWishByCategory(swish.ci);
						}else{
							if(HomeFragment.sendOneBeforeCategory.list.size()>0) {
								int defaultIndex=1;
								if(recwish){//如果是录制祝福,跳转到录制页面
									setRecordUI(true);
								}else{
									sendOneBeforeCategoryApdater.selectCategoryid = HomeFragment.sendOneBeforeCategory.list.get(defaultIndex).ci;
									getWishByCategory(HomeFragment.sendOneBeforeCategory.list.get(defaultIndex).ci);
								}
							}
						}
					}else{
						System.out.println("HomeTopModelEEOER");
					}
				}
			});
		}else{
			sendOneBeforeCategoryApdater.setData(HomeFragment.sendOneBeforeCategory);
			if(swish!=null){
				sendOneBeforeCategoryApdater.selectCategoryid=swish.ci;
				getWishByCategory(swish.ci);
			}else{
				if(HomeFragment.sendOneBeforeCategory.list.size()>0) {
					int defaultIndex=1;
					if(recwish){
						setRecordUI(true);
					}else {
						sendOneBeforeCategoryApdater.selectCategoryid = HomeFragment.sendOneBeforeCategory.list.get(defaultIndex).ci;
						getWishByCategory(HomeFragment.sendOneBeforeCategory.list.get(defaultIndex).ci);
					}
				}
			}
		}
	}
	/**
	 * The "mywish" id requests the user's own private recordings from URL_MYWISH, adding ui only
	 * when logged in. Any other id requests that category from URL_DOMAIN_CATEGORYWISH. Both ask
	 * only for page 1.
	 */
	private void getWishByCategory(String categoryid) {
		params.clear();
		if(categoryid.equals("mywish")){//保存在自己录制祝福
			params.put("tp", "private");
			if(userInfo!=null) {
				params.put("ui", userInfo.ui);
			}
			params.put("cp", 1);
			url = Constant.URL.URL_MYWISH;
		}else{
			params.put("ci", categoryid);
			params.put("cp", 1);
			url = Constant.URL.URL_DOMAIN_CATEGORYWISH;
		}
		getAQuery().ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json == null) {
					return;
				}
				HomeWishModel wishModel=gson.fromJson(json.toString(),
						HomeWishModel.class);
				if(wishModel.rs.equals("1")) {
					sendOneWishApdater.setData(wishModel);
					sendOneWishApdater.notifyDataSetChanged();//更新的话,默认切换第一个
					// If a blessing id is already selected (for example from swish), that wish is
					// looked up in the new list and loaded; otherwise the first wish is loaded.
					if(!"".equals(sendOneWishApdater.selectBlessid)) {

						reLoadBeforeWish(sendOneWishApdater.findWishByBi(sendOneWishApdater.selectBlessid));
					}else if(wishModel.list != null && !wishModel.list.isEmpty()){
						reLoadBeforeWish(wishModel.list.get(0));
					}
				}else{
					System.out.println("HomeTopModelEEOER");
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.sendonereturn:
				finish();
				break;
			case R.id.sendonenextbtn:
				clickNextBtn();
				break;
			case R.id.sendoneplaybutton:
				// The icon shows the next available action: play while paused, pause while
				// playing. isPlaying is flipped after the engine call.
				if(isPlaying){//正在播放
					sendoneplaybutton.setImageResource(R.mipmap.send_one_play);
					JamendoApplication.getInstance().getPlayerEngineInterface().pause();
				}else{
					sendoneplaybutton.setImageResource(R.mipmap.send_one_pause);
					JamendoApplication.getInstance().getPlayerEngineInterface().play();
				}
				isPlaying=!isPlaying;
				break;
			case R.id.sendonerecbtn:
				// If not logged in, the first press only fetches user info and does not start
				// recording; a later press starts it.
				if(recStatus.equals("none")){//什么也没有做过按钮是"在下"录制文件
					if(userInfo==null){//没有登陆
						userInfo=JamendoApplication.getInstance().getUserInfo(this, 0);
					}else{
						recStatus="recording";
						getAQuery().id(sendonerecbtn).image(R.drawable.record_btn_stop);//变为一个录音中的按钮
						sendonerectitle.setText("专属祝福正在录制中");
						sendonerecdesc.setVisibility(View.GONE);
						sendonerectimeyout.setVisibility(View.VISIBLE);
						startAudioRecording();
					}

				}else if(recStatus.equals("recording")){//当前正在录制
					stopAudioRecording();

				}else if(recStatus.equals("stop")){
					// After a recording stops, the playlist already begins with the local file
					// (from loadLocalRecToPlayList), so the nested play-button click plays it.
					recStatus="playing";
					getAQuery().id(sendonerecbtn).image(R.drawable.record_btn_play);
					onClick(sendoneplaybutton);
				}else if(recStatus.equals("playing")){
					recStatus="playing";
					// Forcing isPlaying to false makes the nested play-button click always play
					// rather than pause, after rewinding to the recording at track 0.
					isPlaying=false;
					JamendoApplication.getInstance().getPlayerEngineInterface().skipTo(0);
					getAQuery().id(sendonerecbtn).image(R.drawable.record_btn_play);
					onClick(sendoneplaybutton);
				}
				break;
			case R.id.sendonerecsave:
				// An active recording is stopped first so the file is converted before upload.
				if(recStatus.equals("recording")){//当前正在录制
					stopAudioRecording();
				}
				if(userInfo==null){//没有登陆
					userInfo=JamendoApplication.getInstance().getUserInfo(this, 0);
				}else{
					uploadRecord("");
				}
				break;
			case R.id.sendonerecdelete:
				// Resets the recording state and drops the blessing, leaving only the song in the
				// playlist.
				intRecord();
				reLoadBeforeWish(null);
				break;
		}
	}

	private void clickNextBtn() {
		// "localRecordFile" is the marker loadLocalRecToPlayList sets on a recording that has not
		// been uploaded. It must be uploaded first, and the handler continues to the next screen
		// when the upload succeeds.
		if(swish!=null && "localRecordFile".equals(swish.bi)){
			if(userInfo==null){//没有登陆
				userInfo=JamendoApplication.getInstance().getUserInfo(this, 0);
			}else{
				uploadRecord("toNext");
			}
		}else{
			toNext();
		}
	}
	private void toNext() {
		Intent intent=new Intent(this,WishSendTwoActivity.class);
		intent.putExtra("swish",swish);
		intent.putExtra("wish",wish);
		intent.putExtra("ewish",ewish);
		startActivity(intent);
	}

	View uploadProcessing;
	/**
	 * The progress dialog view is inflated once and reused. The upload runs off the main thread.
	 * Its outcome goes to uploadHandler as what -1 (failure, recording kept), 0 (success, stay) or
	 * 1 (success, go next), with the parsed Wish in obj.
	 */
	private void uploadRecord(final String successTo) {
		if(uploadProcessing==null){
			uploadProcessing=View.inflate(this, R.layout.upload_processing, null);
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setView(uploadProcessing);
			alertDialog=builder.create();
		}
		alertDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result=UploadUtil.uploadMedia(new File(AudioFileFunc.getAMRFilePath(recordFileName)),
						Constant.URL.URL_UPLOAD_RECORDFILE,
						userInfo.ui,recordFileName,""+recTimelength);

				Message message=Message.obtain();
				message.what=-1;
				JSONObject jo;
				try {
					if(result!=null){
						jo = new JSONObject(result);
						String rs=jo.getString("rs");
						// A non-numeric rs throws NumberFormatException and ends in the catch as
						// an upload failure, as malformed JSON does.
						switch (Integer.parseInt(rs)){
							case -1://用户不存在
								showMsg("用户不存在");
								uploadHandler.sendMessage(message);
								break;
							case 0://上传失败
								showMsg("上传失败");
								uploadHandler.sendMessage(message);
								break;
							case 1://success
								if("toNext".equals(successTo)){
									message.what=1;
								}else{
									message.what=0;
								}
								// The whole response body is parsed as the uploaded Wish, so its
								// fields become the new blessing.
								Wish uploadWish = gson.fromJson(result,Wish.class);
								message.obj=uploadWish;
								uploadHandler.sendMessage(message);
								break;
							case 500://服务器异常
								showMsg("服务器异常");
								uploadHandler.sendMessage(message);
								break;
							default:
								showMsg("上传失败");
								uploadHandler.sendMessage(message);
								break;
						}
					}else{
						showMsg("连接服务器失败，请检查网络");
						uploadHandler.sendMessage(message);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					showMsg("上传失败");
					uploadHandler.sendMessage(message);
				}
			}
		}).start();
	}
	/**
	 * On success, the uploaded wish replaces the local one as swish before the reset, so
	 * clickNextBtn no longer sees the local marker and toNext sends the server copy.
	 */
	public Handler uploadHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==-1){//上传失败,已提示,保留录音
				alertDialog.dismiss();
				return;
			}
			reLoadBeforeWish((Wish)msg.obj);
			intRecord();
			alertDialog.dismiss();
			showMsg("祝福上传成功，已保存到“专属”中");
			if(msg.what==1){//to Next
				toNext();
			}
		}
	};
	//录完重置
	private void intRecord() {
		// Resets only the recording UI and state, not any file on disk. It runs on every onStart,
		// after a delete and after a successful upload.
		recordFileName="";
		recStatus="none";
		sendonerectitle.setText("亲自录祝福, 效果更好哦 ^_^");
		getAQuery().id(sendonerecbtn).image(R.drawable.record_btn_down);
		sendonerecdelete.setVisibility(View.INVISIBLE);
		sendonerecsave.setVisibility(View.INVISIBLE);
		sendonerecdesc.setVisibility(View.VISIBLE);
		sendonerectimeyout.setVisibility(View.GONE);
		sendonerectime.setText("00：00");
	}
	private void setRecordUI(boolean isShow) {
		if(isShow){
			recordbtn.setText("取消录音");
			sendonerecordyout.setVisibility(View.VISIBLE);
			sendonewishlist.setVisibility(View.GONE);
			// Reopening the panel with a recording already made puts that recording back at the
			// head of the playlist.
			if(!"none".equals(recStatus)) {
				loadLocalRecToPlayList();
			}
		}else{
			recordbtn.setText("录祝福");
			sendonerecordyout.setVisibility(View.GONE);
			sendonewishlist.setVisibility(View.VISIBLE);
			// Has no effect unless recStatus is "recording".
			stopAudioRecording();
		}
	}

	private void loadLocalRecToPlayList() {
		// Wraps the local converted file as a Wish so it can go through reLoadBeforeWish like a
		// server blessing.
		Wish recwish=new Wish();
		recwish.bn="录制祝福，暂未上传";
		recwish.bi="localRecordFile";
		recwish.itl=120;
		recwish.fp=AudioFileFunc.getAMRFilePath(recordFileName);
		reLoadBeforeWish(recwish);
	}

	public void showDiglogFileName() {
		// Toggles by comparing the button's label with the two texts setRecordUI sets, so those
		// labels must change together.
		if(recordbtn.getText().equals("录祝福")){
			setRecordUI(true);
		}else if(recordbtn.getText().equals("取消录音")){
			setRecordUI(false);
		}
	}
	Handler recHandler=new Handler();
	Runnable recRunnable=new Runnable() {
		@Override
		public void run() {
			try{
				// Rescheduling happens first, so when the 30-second limit clicks the record
				// button, stopAudioRecording's removeCallbacks also cancels this new post. For
				// example, a value of 7 shows "00：07" and 12 shows "00：12".
				recHandler.postDelayed(this, 1000);
				if(recTimelength<10){
					sendonerectime.setText("00："+"0"+recTimelength);
				}else
				sendonerectime.setText("00："+recTimelength);
				if(recTimelength>=30){//最长录制30秒
					onClick(sendonerecbtn);
				}
				recTimelength++;
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	};
	private void startAudioRecording() {
		DateFormat df=new DateFormat();
		// The file name is a timestamp using hh, a 12-hour hour. The raw file goes under JRHCache
		// on external storage and the converted output goes to getAMRFilePath.
		recordFileName=df.format("yyyyMMddhhmmss",
				Calendar.getInstance(Locale.CHINA)).toString();

		// util is set to null after every stop, so each recording normally gets a new recorder
		// bound to its new file name.
		if(util==null) {
			util = new AudioRecorder2Mp3Util(
					null, Environment.getExternalStorageDirectory() + "/JRHCache/" + recordFileName + ".raw",
					AudioFileFunc.getAMRFilePath(recordFileName));
		}
		if(canClean){
			util.cleanFile(3);
		}
		// The first tick comes one second after start and shows 1.
		recTimelength=1;//从一秒开始
		recHandler.postDelayed(recRunnable,1000);
		util.startRecording();
		canClean=true;
	}
	private void stopAudioRecording() {
		// Acts only while recording: it cancels the timer, converts the file, calls cleanFile(1),
		// closes the recorder and drops it. It then switches the button and the playlist to the
		// new recording.
		if("recording".equals(recStatus)) {
			recStatus = "stop";
			getAQuery().id(sendonerecbtn).image(R.drawable.record_btn_play);
			loadLocalRecToPlayList();
			sendonerecdelete.setVisibility(View.VISIBLE);
			sendonerecsave.setVisibility(View.VISIBLE);
			recHandler.removeCallbacks(recRunnable);
			sendonerectitle.setText("录制完成, 可点击试听");
			util.stopRecordingAndConvertFile();
			util.cleanFile(1);
			util.close();
			util=null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every return to the screen resets the recording state, so an unsaved recording's
		// controls are hidden.
		intRecord();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopPlayer();
		// Closes an active recorder without the UI and playlist changes that stopAudioRecording
		// makes.
		stopRecord();
	}

	public void stopPlayer() {
		// Brings the flag and icon in line with the paused engine, so the next play-button press
		// plays.
		isPlaying=false;
		HomeFragment.getPlayerEngine().pause();
		sendoneplaybutton.setImageResource(R.mipmap.send_one_play);
	}
	public void stopRecord() {
		if("recording".equals(recStatus)) {
			util.stopRecordingAndConvertFile();
			util.cleanFile(1);
			util.close();
			util=null;
		}
	}
}
