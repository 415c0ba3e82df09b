/*
 * Opens the feedback screen from settings as a user registered on screen. It checks that an empty
 * text is refused with the screen left open, then sends a text and reads the server's stored
 * feedback back. The server keeps its feedback in a private list named suggestions, read here by
 * reflection. Each entry is a String array of the user id and the text, and the last entry is the
 * one just sent.
 */
package com.torrivia.liu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.teleca.jamendo.JamendoApplication;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vkcrm.VkcrmServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	@Test
	public void emptyFeedbackIsRefusedAndATextIsStoredByTheServer() throws Exception {
		Backend.registerOnScreen("13800008001", "pw");

		SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
		set.findViewById(R.id.set_ly_suggest).performClick();
		SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		suggest.findViewById(R.id.msg_btn_ok).performClick();
		Backend.toast("反馈内容不能为空！");
		// The empty submit leaves the screen open for another try.
		assertFalse(suggest.isFinishing());
		Backend.type(suggest, R.id.msg_ed_edit, "希望多些生日歌");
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
