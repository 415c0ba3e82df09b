/*
 * Reaches the register screen the way a user does, from the login screen's link, and checks
 * registration by SMS code against the test server, which exposes the code it sent for each phone.
 * A successful registration finishes the screen and stores the user in the application. It also
 * saves the phone and the MD5 of the password in shared preferences. The failing cases check each
 * message in the order the screen checks its fields, and that a phone already registered is
 * refused.
 */
package com.torrivia.liu.activity;

import static com.torrivia.liu.Backend.toast;
import static com.torrivia.liu.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	/** The register screen as the login screen's "注册新账号" opens it. */
	private static RegActivity open() throws Exception {
		// Called so the server is running before any screen sends a request.
		Backend.server();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.login_tv_reg).performClick();
		// The register activity is built from the intent the login screen started, so it sees the
		// same extras.
		return Robolectric.buildActivity(RegActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private static void requestCode(RegActivity reg, String phone) throws Exception {
		type(reg, R.id.login_et_phone, phone);
		reg.findViewById(R.id.login_btn_check).performClick();
		// Waits until the server has recorded a code for this phone, so the code can be read back
		// and typed.
		Backend.waitUntil(() -> Backend.server().codeFor(phone) != null);
	}

	@Test
	public void registerWithTheSmsCodeLogsInAndSaves() throws Exception {
		RegActivity reg = open();
		requestCode(reg, "13800004001");
		// The code button is disabled once a code has been asked for.
		assertFalse(reg.findViewById(R.id.login_btn_check).isEnabled());
		type(reg, R.id.login_et_check, Backend.server().codeFor("13800004001"), R.id.login_et_password, "secret1");
		reg.findViewById(R.id.reg_btn_enter).performClick();
		Backend.waitUntil(reg::isFinishing);
		UserInfo user = JamendoApplication.getInstance().getUserInfo(reg, 1);
		assertEquals("13800004001", user.ph);
		assertNotNull(user.ui);
		assertEquals("13800004001", ResUtils.getSharedPreferencesValue(reg, "jrhuserName", ""));
		// The saved password is the MD5 of the typed one, not the text itself.
		assertEquals(MD5Encrypt.MD5Encode("secret1"), ResUtils.getSharedPreferencesValue(reg, "jrhpassword", ""));
	}

	@Test
	public void invalidPhoneEmptyFieldsWrongCodeAndTakenPhoneGetTheirMessages() throws Exception {
		RegActivity reg = open();
		type(reg, R.id.login_et_phone, "1380000");
		reg.findViewById(R.id.login_btn_check).performClick();
		toast("不是有效的电话号码！");
		// A seven-digit number is refused on the screen, and the server never issues a code for
		// it.
		assertNull(Backend.server().codeFor("1380000"));

		requestCode(reg, "13800004002");
		// With neither password nor code typed, the password message comes first.
		reg.findViewById(R.id.reg_btn_enter).performClick();
		toast("密码不能为空！");
		type(reg, R.id.login_et_password, "secret2");
		reg.findViewById(R.id.reg_btn_enter).performClick();
		toast("验证码不能为空！");
		String code = Backend.server().codeFor("13800004002");
		// Picks a code that surely differs from the real one: 111111 if the server sent 000000,
		// else 000000.
		type(reg, R.id.login_et_check, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.reg_btn_enter).performClick();
		toast("验证码错误！");
		type(reg, R.id.login_et_check, code);
		reg.findViewById(R.id.reg_btn_enter).performClick();
		Backend.waitUntil(reg::isFinishing);

		RegActivity again = open();
		requestCode(again, "13800004002");
		type(again, R.id.login_et_check, Backend.server().codeFor("13800004002"), R.id.login_et_password, "other");
		again.findViewById(R.id.reg_btn_enter).performClick();
		// The same phone registered a second time gets 注册失败, and the screen stays open.
		toast("注册失败！");
		assertFalse(again.isFinishing());
	}
}
