/*
 * Collects app-wide constants: preference file names and keys, status codes, message texts, server
 * endpoint addresses and integer indices. The nested URL class builds every endpoint from one
 * host, which is read from a system property with a default when that class is first initialized.
 */
package com.torrivia.liu.constant;

import android.content.Context;

public class Constant {
	public static final String AppTAG = "LiuYuanApk";
	public static final String SHARED_FILE_NAME = "jrhFile";
	public static final String SHARED_FILE_NAME_FIRST = "jrhfirstFile";
	public static final String IMG_CACHE_FILE = "JRHCache";
	/**
	 * NET_SUCCESS and LOGIN_BACK share the value 1, and NET_FAILED and LOGIN_SUCCESS share 2, so
	 * these codes are distinct only within their own pair.
	 */
	public static final int NET_SUCCESS = 1;
	public static final int NET_FAILED = 2;
	public static final int LOGIN_BACK = 1;
	public static final int LOGIN_SUCCESS = 2;

	/**
	 * These are keys for entries inside a preferences file, not file names.
	 */
	public static final String LOGIN_PASSWORD = "jrhpassword";
	public static final String LOGIN_USERNAME = "jrhuserName";
	public static final String SHAREDPREFERENCESNAME = "userinfo";
	/**
	 * MODE_PRIVATE limits the preferences file to this app.
	 */
	public static final int SHARED_MODE = Context.MODE_PRIVATE;
	/**
	 * Begins and ends with a slash, so it can be appended to a storage root and have file names
	 * appended after it with no added separators.
	 */
	public static final String STORAGE_PATH = "/torrivia/cached/";
	/**
	 * Fixed message texts, told apart only by their numeric suffix.
	 */
	public static final String rs_state_1 = "网络连接错误";
	public static final String rs_state_2 = "填写上面选项";
	public static final String rs_state_3 = "验证码不匹配";
	public static final String rs_state_4 = "该用户已存在";
	public static final String rs_state_5 = "用户名或密码错误";
	public static final String rs_state_6 = "2次密码不一样";
	public static final String rs_state_7 = "手机号码格式不正确";
	public static final String rs_state_8 = "密码修改成功";
	public static final String rs_state_9 = "未注册";
	public static final String rs_state_10 = "同意以上条款";
	public static final String rs_state_11 = "请输入金额";
	public static final String rs_state_12 = "注册汇付帐号";
	public static final String rs_state_13 = "请先绑定银行卡";
	public static final String rs_state_14 = "余额不足";
	public static final String rs_state_15 = "投资人未开户";
	public static final String rs_state_16 = "投资金额大于可投金额";
	public static final String rs_state_17 = "登录用户";
	public static final String rs_state_18 = "已是最新版本";
	
	
	
	/**
	 * 短信验证码 倒计时
	 */
	public static final int CUNTDOWN_SECOND = 60;

	/**
	 * 服务器接口
	 */
	public static class URL {
		/** 域名 **/
		
		public static final String ROOT = "http://" + System.getProperty("vkcrm.host", "203.0.113.10") + "/";
		/**
		 * ROOT is built from System.getProperty at class initialization, so the "vkcrm.host"
		 * property must be set before URL is first touched. A later change is never picked up.
		 */
		public static final String DOMAIN = ROOT + "vkcrm/" ;
		public static final boolean isMethodGET = true;
		/** 用户登录注册接口 **/
		public static final String URL_LOGIN_REGISTER = DOMAIN + "WRegisterServlet";
		//上传头像
		public static final String URL_UPLOAD_IMG = DOMAIN + "WUpLoadUserImgServlet";
		/**
		 * Every endpoint below is a servlet name appended to DOMAIN, so changing the host or the
		 * context path in ROOT or DOMAIN moves all of them together.
		 */
		public static final String URL_UPLOAD_RECORDFILE = DOMAIN + "WUpLoadSoundFileServlet";
		public static final String URL_DELETE_MYWISH = DOMAIN + "WDeleteMyWishServlet";
		public static final String URL_AUTO_LOGIN = DOMAIN + "WLoginServlet";
		public static final String URL_HOME_TOP = DOMAIN + "WFirstTopServlet";
		public static final String URL_HOME_MIDDLE = DOMAIN + "WFirstMiddleServlet";
		public static final String URL_HOME_BOTTOM = DOMAIN + "WFirstBottomServlet";
		public static final String URL_MYSEND_WISH = DOMAIN + "WMySendWishServlet";
		public static final String URL_MYWISH = DOMAIN + "WMyWishServlet";
		public static final String URL_WISH_TOPIMAGE = DOMAIN + "WWishTopImageServlet";
		public static final String URL_POPULAR_RECOMMENDATION = DOMAIN + "WHotWishServlet";
		public static final String URL_DOMAIN_CATEGORYWISH = DOMAIN + "WCategoryWishServlet";
		public static final String URL_DOMAIN_CATEGORY = DOMAIN + "WCategoryServlet";
		public static final String URL_DOMAIN_SHOPINFO = DOMAIN + "WShopInfoServlet";
		public static final String URL_DOMAIN_GETCOMMENT = DOMAIN + "WGetCommentServlet";
		public static final String URL_SEND_WISH = DOMAIN + "WSendWishServlet";
		public static final String URL_FIRST_FLOWER = DOMAIN + "WFirstFlowerServlet";
		public static final String URL_DOMAIN_FLOWERDETAIL = DOMAIN + "WFlowerDetailServlet";
		public static final String URL_SUGGEST = DOMAIN + "WSuggestServlet";
		public static final String URL_REQUEST_PAY = DOMAIN + "WRequestPayServlet";
		public static final String URL_DOWNLOAD_CHECK_CODE = DOMAIN + "WVerifyCodeServlet";
		public static final String URL_Update_CHECK_CODE = DOMAIN + "WCheckUpdateServlet";
		public static final String URL_DOWNLOAD_Down_APK = DOMAIN + "WDownMobileServlet";
		public static final String URL_ADD_FAVORITES = DOMAIN + "WAddFavoritesServlet";
		public static final String URL_GET_FLOWER = DOMAIN + "WGetFlowerServlet";
		public static final String URL_ADDRESS_SUBMIT = DOMAIN + "WAddressSubmitServlet";
		public static final String URL_EDIT_USERINFO = DOMAIN + "WEditUserInfoServlet";
		public static final String URL_MYFLOWER_FAVO = DOMAIN + "WMyFlowerFavoServlet";
		public static final String URL_FLOWER_COLLECT = DOMAIN + "WFlowerFavoritesServlet";
		public static final String URL_GET_ADDRESS = DOMAIN + "WGetAddressServlet";
		public static final String URL_ORDER_SUBMIT = DOMAIN + "WOrderSubmitServlet";
		public static final String URL_ORDER_DETAIL = DOMAIN + "WOrderDetailServlet";
		public static final String URL_GET_ORDER = DOMAIN + "WGetOrderServlet";
		public static final String URL_ORDER_OPERATE = DOMAIN + "WOrderOperateServlet";
		public static final String URL_SUGGEST_FLOWER = DOMAIN + "WSuggestFlowerServlet";
		public static final String URL_CANCEL_PAY = DOMAIN + "WCancelPayServlet";
		public static final String URL_DOWNLOAD_WISH_SONG = DOMAIN + "WDownWishServlet";
		public static final String URL_DOMAIN_GETBIRTHDAY = DOMAIN + "WGetBirthdayServlet";
		public static final String URL_SUGGEST_WISH = DOMAIN + "WSuggestWishServlet";
		public static final String URL_DOMAIN_BEFORECATEGORY = DOMAIN + "WBeforeCategoryServlet";
		public static final String URL_MYRECEIVE_WISH = DOMAIN + "WMyReceiveWishServlet";

	};

	/**
	 * defaultIndex and ALL are both 0, so code comparing an index against them cannot tell the two
	 * apart.
	 */
	public static final int defaultIndex = 0;
	public static final int XSB = 1;
	public static final int SYB = 2;
	public static final int ZQZR = 3;
	public static final int CYB = 4;
	public static final int XYB = 5;
	public static final int NEW = 6;
	public static final int ALL = 0;
	/**首页*/
	public static final int HomeFragment = 1;
	/** 最新数据 **/
	public static final int TheNewestData = 2;
	/**
	 * MoreView and UserCenterView reuse values also held by the index constants above, such as XSB
	 * and SYB. A switch mixing the two groups would confuse them.
	 */
	public static final int MoreView = 4;
	public static final int UserCenterView = 3;
}
