/*
 * Exercises the profile screen for a user registered on screen: the nickname edit with its server
 * save, and the avatar taken from the album or the camera, then cropped and uploaded. pickFrom
 * opens the avatar popup and returns the intent the chosen button started for a result. The test
 * then plays the other side, feeding receiveResult the data a picker, camera or crop screen would
 * return. image copies an icon bundled with the test server's classes to a file, so those results
 * point at a real picture.
 */
package com.torrivia.liu.activity;

import static com.torrivia.liu.Backend.text;
import static com.torrivia.liu.Backend.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.teleca.jamendo.JamendoApplication;
import com.torrivia.liu.Backend;
import com.torrivia.liu.Contacts;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.view.cropimage.CropImageActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import vkcrm.VkcrmServer;

@RunWith(RobolectricTestRunner.class)
public class UserEditActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	private static UserInfo user() {
		// Reads the logged-in user through the application, passing no context.
		return JamendoApplication.getInstance().getUserInfo(null, 1);
	}

	/** Taps a button of the avatar popup (拍照 / 从相册选择) and returns the intent it starts for a result. */
	private static Intent pickFrom(UserEditActivity edit, int button) {
		edit.findViewById(R.id.user_ly_edit).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(edit).getNextStartedActivityForResult().intent;
	}

	private static File image(File f) throws Exception {
		// Parent folders are made first so a path under a folder not yet created, such as the
		// camera's output, can be written; an existing file is overwritten.
		f.getParentFile().mkdirs();
		try (InputStream in = VkcrmServer.class.getResourceAsStream("files/icon.png")) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}

	@Test
	public void profileShowsTheUserAndANewNicknameIsSavedOnTheServer() throws Exception {
		Backend.registerOnScreen("13800007001", "pw");
		ActivityController<UserEditActivity> profile = Robolectric.buildActivity(UserEditActivity.class).setup();
		UserEditActivity edit = profile.get();
		assertEquals("13800007001", text(edit, R.id.account_tv_phone));
		// A new user has no nickname yet, which shows as empty text.
		assertEquals("", text(edit, R.id.account_tv_name));
		Backend.waitUntil(() -> ((ImageView) edit.findViewById(R.id.my_head_icon)).getDrawable() != null);

		edit.findViewById(R.id.user_ly_name).performClick();
		OneEditActivity one = Robolectric.buildActivity(OneEditActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		View save = one.findViewById(R.id.name_tv_save);
		// The save button stays invisible while the field is empty and shows once text is typed;
		// clearing the field hides it again.
		assertEquals(View.INVISIBLE, save.getVisibility());
		type(one, R.id.edit_name, "小明");
		assertEquals(View.VISIBLE, save.getVisibility());
		one.findViewById(R.id.name_del).performClick();
		assertEquals("", text(one, R.id.edit_name));
		assertEquals(View.INVISIBLE, save.getVisibility());
		type(one, R.id.edit_name, "小明");
		// a save with no network says so and stays
		Backend.server().down = true;
		try {
			save.performClick();
			Backend.toast("连接服务器失败，请检查网络");
			assertFalse(one.isFinishing());
		} finally {
			Backend.server().down = false;
		}
		save.performClick();
		Backend.waitUntil(one::isFinishing);
		// back on the profile, the new name shows at once
		profile.pause().resume();
		assertEquals("小明", text(edit, R.id.account_tv_name));
		assertEquals("小明", user().un);

		// Logging in again loads the user from the server, and the name is still there, so it was
		// stored on the server and not only locally.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_et_phone, "13800007001", R.id.login_et_password, "pw");
		login.findViewById(R.id.login_btn_enter).performClick();
		Backend.waitUntil(login::isFinishing);
		assertEquals("小明", user().un);
	}

	@Test
	public void albumImageIsCroppedUploadedAndKeptOnTheUser() throws Exception {
		Backend.registerOnScreen("13800007002", "pw");
		String before = user().im;
		UserEditActivity edit = Robolectric.setupActivity(UserEditActivity.class);
		Intent pick = pickFrom(edit, R.id.btn_album);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// a picked image its provider has no row for (the contacts stand-in, with no contacts, answers so)
		Contacts.install();
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContactsContract.Data.CONTENT_URI));
		Backend.toast("图片没找到");
		// No crop screen is started for a picture that was not found.
		assertNull(shadowOf(edit).getNextStartedActivityForResult());
		File picked = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The crop screen is given the picked file's path under "path".
		assertEquals(picked.getPath(), crop.getStringExtra("path"));
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.cropimagesave).performClick();
		Intent cropped = shadowOf(cropper).getResultIntent();
		// The crop's result code and intent are passed back to the profile, as if the crop screen
		// had returned.
		shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), cropped);

		Backend.toast("上传头像成功");
		String im = user().im;
		// The user's image becomes a new http URL.
		assertTrue(!im.equals(before) && im.startsWith("http://"));
		try (InputStream in = new URL(im).openStream()) {
			// The image fetched from that URL has exactly the bytes of the cropped file, whose
			// path the crop result carried.
			assertArrayEquals(Files.readAllBytes(new File(cropped.getStringExtra("path")).toPath()), in.readAllBytes());
		}
	}

	@Test
	public void cameraPhotoGoesToTheCropScreenAndACameraWithoutStorageIsRefused() throws Exception {
		Backend.registerOnScreen("13800007003", "pw");
		UserEditActivity edit = Robolectric.setupActivity(UserEditActivity.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		edit.findViewById(R.id.user_ly_edit).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();
		// With storage removed, the camera button is refused with a toast.
		Backend.toast("SD卡不可用！");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent camera = pickFrom(edit, R.id.btn_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names the file to write through EXTRA_OUTPUT, and the test writes the
		// picture there itself.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(out);
		image(new File(out.getPath()));
		// The result carries no data, so the profile takes the photo from the output path it
		// chose, and the crop screen gets that same path.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(out.getPath(), shadowOf(edit).getNextStartedActivityForResult().intent.getStringExtra("path"));
	}
}
