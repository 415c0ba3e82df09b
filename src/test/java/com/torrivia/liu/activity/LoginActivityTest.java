/*
 * Robolectric tests of logging in: from the mine tab, from the landing screen reached by an action
 * that needs a user, and the messages for bad input. register makes the account through the
 * register screen, then deletes the saved "jrhFile" preference and clears the application's user,
 * so the server knows the account while the app starts logged out. user reads the current user
 * from JamendoApplication and is null when nobody is logged in.
 */
package com.torrivia.liu.activity;

import static com.torrivia.liu.Backend.text;
import static com.torrivia.liu.Backend.toast;
import static com.torrivia.liu.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.teleca.jamendo.JamendoApplication;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.utils.MD5Encrypt;
import com.torrivia.liu.utils.ResUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	private static UserInfo user() {
		return JamendoApplication.getInstance().getUserInfo(null, 1);
	}

	private static String next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call moves on to the next
		// started activity.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Registers through the register screen, then forgets it as logout does (only the server keeps the user). */
	private static void register(String phone, String password) throws Exception {
		ResUtils.delSharedPreferencesValue(Backend.registerOnScreen(phone, password), "jrhFile");
		JamendoApplication.getInstance().setUserInfo(null);
	}

	@Test
	public void mineTabOpensLoginWhichLogsInThenTheNextStartLogsInAutomatically() throws Exception {
		register("13800005001", "pass1");
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, Backend.launch()).setup();
		HomeActivity home = c.get();
		// The fourth bottom tab moves the pager to index 3, the mine page.
		home.findViewById(R.id.bottom_tab_four).performClick();
		assertEquals(3, ((ViewPager) home.findViewById(R.id.index_fragment_show)).getCurrentItem());
		// While logged out, each of these five rows starts LoginActivity instead of its own
		// screen.
		for (int row : new int[] { R.id.user_ly_friend, R.id.user_ly_blessing, R.id.user_ly_order, R.id.user_ly_collect, R.id.user_ly_account }) {
			home.findViewById(row).performClick();
		}
		// The first four intents are only checked; the fifth is kept below to build the login
		// screen.
		for (int i = 0; i < 4; i++) {
			assertEquals(LoginActivity.class.getName(), next(home));
		}
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.login_et_phone, "13800005001", R.id.login_et_password, "pass1");
		login.findViewById(R.id.login_btn_enter).performClick();
		// Logging in is asynchronous; the screen finishes once it has succeeded.
		Backend.waitUntil(login::isFinishing);
		// the next start logs in with the saved password's hash, not the password
		assertEquals(MD5Encrypt.MD5Encode("pass1"), ResUtils.getSharedPreferencesValue(login, "jrhpassword", ""));
		// ui is kept so the user produced by the automatic login can be compared with it.
		String ui = user().ui;
		// Resuming home makes the mine page read the logged-in user, so it shows the phone and the
		// account row now opens UserEditActivity.
		c.pause().resume();
		assertEquals("13800005001", text(home, R.id.my_tv_phone));
		home.findViewById(R.id.user_ly_account).performClick();
		assertEquals(UserEditActivity.class.getName(), next(home));

		// With the user cleared, only the saved phone and hash can log in again; the wait for a
		// user and the matching ui show the same account came back.
		JamendoApplication.getInstance().setUserInfo(null);
		Backend.launch();
		Backend.waitUntil(() -> user() != null);
		assertEquals(ui, user().ui);
	}

	@Test
	public void emptyFieldsAndAWrongPasswordGetTheirMessages() throws Exception {
		register("13800005002", "pass2");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The checks run in order: an empty phone first, then an empty password, then the server's
		// refusal of the wrong password.
		login.findViewById(R.id.login_btn_enter).performClick();
		toast("手机号不能为空！");
		type(login, R.id.login_et_phone, "13800005002");
		login.findViewById(R.id.login_btn_enter).performClick();
		toast("密码不能为空！");
		type(login, R.id.login_et_password, "wrong");
		login.findViewById(R.id.login_btn_enter).performClick();
		toast("登录失败！");
		// After the refusal the screen stays open and no user is set.
		assertFalse(login.isFinishing());
		assertNull(user());
	}

	@Test
	public void anActionNeedingAUserOpensTheLoginLandingWhoseButtonsLeadToLoginAndRegister() throws Exception {
		Backend.server();
		// With nobody logged in, sending a message is an action that needs a user, and the intent
		// it starts is used to build the landing screen.
		SuggestActivity suggest = Robolectric.setupActivity(SuggestActivity.class);
		type(suggest, R.id.msg_ed_edit, "好");
		suggest.findViewById(R.id.msg_btn_ok).performClick();
		Intent intent = shadowOf(suggest).getNextStartedActivity();
		LoginMainActivity landing = Robolectric.buildActivity(LoginMainActivity.class, intent).setup().get();
		landing.findViewById(R.id.loginmainlogin).performClick();
		assertEquals(LoginActivity.class.getName(), next(landing));
		landing.findViewById(R.id.loginmainreg).performClick();
		assertEquals(RegActivity.class.getName(), next(landing));
		// returnbtn closes the landing screen.
		landing.findViewById(R.id.returnbtn).performClick();
		assertTrue(landing.isFinishing());
	}
}
