package com.torrivia.liu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.teleca.jamendo.JamendoApplication;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vkcrm.VkcrmServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {

	@Test
	public void emptyFeedbackIsRefusedAndATextIsStoredByTheServer() throws Exception {
		Backend.server();
		RegActivity reg = Robolectric.setupActivity(RegActivity.class);
		((TextView) reg.findViewById(R.id.login_et_phone)).setText("13800008001");
		reg.findViewById(R.id.login_btn_check).performClick();
		Backend.waitUntil(() -> Backend.server().codeFor("13800008001") != null);
		((TextView) reg.findViewById(R.id.login_et_check)).setText(Backend.server().codeFor("13800008001"));
		((TextView) reg.findViewById(R.id.login_et_password)).setText("pw");
		reg.findViewById(R.id.reg_btn_enter).performClick();
		Backend.waitUntil(reg::isFinishing);

		SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
		set.findViewById(R.id.set_ly_suggest).performClick();
		SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		suggest.findViewById(R.id.msg_btn_ok).performClick();
		Backend.waitUntil(() -> "反馈内容不能为空！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(suggest.isFinishing());
		((TextView) suggest.findViewById(R.id.msg_ed_edit)).setText("希望多些生日歌");
		suggest.findViewById(R.id.msg_btn_ok).performClick();
		Backend.waitUntil(suggest::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		Field f = VkcrmServer.class.getDeclaredField("suggestions");
		f.setAccessible(true);
		List<String[]> stored = (List<String[]>) f.get(Backend.server());
		String[] last = stored.get(stored.size() - 1);
		assertEquals(JamendoApplication.getInstance().getUserInfo(suggest, 1).ui, last[0]);
		assertEquals("希望多些生日歌", last[1]);
	}
}
