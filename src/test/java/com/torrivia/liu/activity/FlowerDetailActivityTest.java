package com.torrivia.liu.activity;

import static com.torrivia.liu.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.view.imageshower.ImageShowerActivity;
import com.torrivia.liu.view.imageshower.ViewPagerImagesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlowerDetailActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	/** Opens the detail the way a user does: the flower list of a scene, then a tap on its row. */
	private static FlowerDetailActivity open(String sc, int row) throws Exception {
		Backend.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowerListActivity.class);
		intent.putExtra("sc", sc);
		intent.putExtra("cn", sc);
		FlowerListActivity list = Robolectric.buildActivity(FlowerListActivity.class, intent).setup().get();
		final GridView grid = (GridView) list.findViewById(R.id.flowerlistgrid);
		Backend.waitUntil(() -> grid.getChildCount() > row);
		grid.getChildAt(row).performClick();
		final FlowerDetailActivity detail = Robolectric.buildActivity(FlowerDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Backend.waitUntil(() -> text(detail, R.id.detailsalecount).startsWith("销量:"));
		return detail;
	}

	private static int heart(FlowerDetailActivity d) {
		return shadowOf(((ImageView) d.findViewById(R.id.flower_collect)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void imagesAndDescriptionOpenTheViewers() throws Exception {
		FlowerDetailActivity d = open("爱情", 0);
		assertEquals("红玫瑰十一枝", text(d, R.id.detailflowername));
		assertEquals("原价:￥218.00", text(d, R.id.detailfloweroldprice));
		assertEquals("运费:10.0", text(d, R.id.detailexpressprice));
		assertEquals("一心一意", text(d, R.id.detailflowerwishtarget));
		ViewPager pager = (ViewPager) d.findViewById(R.id.flowerdetailtoppager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.flowerdetailindicator)).getChildCount());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(0).performClick();
		Intent images = shadowOf(d).getNextStartedActivity();
		assertEquals(ViewPagerImagesActivity.class.getName(), images.getComponent().getClassName());
		assertEquals(2, images.getStringArrayListExtra("images").size());
		ViewPagerImagesActivity viewer = Robolectric.buildActivity(ViewPagerImagesActivity.class, images).setup().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.imagesviewpager)).getCurrentItem());

		WebView page = (WebView) d.findViewById(R.id.detailcontent);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<p>红玫瑰十一枝</p>"));
		// the WebView tells its client the page is loaded (no page loads under Robolectric)
		shadowOf(page).getWebViewClient().onPageFinished(page, null);
		assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("'imageDidClicked'"));
		// what the page's script queues when its image is tapped, fetched by the bridge
		String src = html.substring(html.indexOf("src=\"") + 5, html.indexOf("\"/>"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "wvjbscheme://__WVJB_QUEUE_MESSAGE__"));
		shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("[{\"handlerName\":\"imageDidClicked\",\"data\":{\"picUrl\":\"" + src + "\"}}]");
		Intent shower = shadowOf(d).getNextStartedActivity();
		assertEquals(ImageShowerActivity.class.getName(), shower.getComponent().getClassName());
		assertEquals(src, shower.getStringExtra("picUrl"));
		ImageShowerActivity one = Robolectric.buildActivity(ImageShowerActivity.class, shower).setup().get();
		one.findViewById(R.id.imageshowerimg).performClick();
		assertTrue(one.isFinishing());
	}

	@Test
	public void favouriteToggleKeepsItsStateOnTheServer() throws Exception {
		FlowerDetailActivity d = open("友情", 0);
		d.findViewById(R.id.flower_collect_yout).performClick();
		assertEquals(LoginMainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		Backend.register();
		int[] icons = { R.mipmap.flower_favorites_sel, R.mipmap.flower_favorites };
		for (int icon : icons) {
			final FlowerDetailActivity f = open("友情", 0);
			assertEquals(icon == R.mipmap.flower_favorites ? R.mipmap.flower_favorites_sel : R.mipmap.flower_favorites, heart(f));
			f.findViewById(R.id.flower_collect_yout).performClick();
			Backend.waitUntil(() -> heart(f) == icon);
		}
		assertEquals(R.mipmap.flower_favorites, heart(open("友情", 0)));
	}

	@Test
	public void styleAndCountPopupThenBuy() throws Exception {
		FlowerDetailActivity d = open("爱情", 0);
		d.findViewById(R.id.flowerdetailbuy).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup view = (ViewGroup) popup.getContentView();
		view.findViewById(R.id.selectcolotypebuy).performClick();
		assertEquals("请选择鲜花样式", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
		view.findViewById(R.id.selectcolortypesub).performClick();
		view.findViewById(R.id.selectcolortypeadd).performClick();
		view.findViewById(R.id.selectcolortypeadd).performClick();
		view.findViewById(R.id.selectcolortypesub).performClick();
		assertEquals("2", text(view, R.id.selectcolortypecount));
		ViewGroup chips = (ViewGroup) view.findViewById(R.id.selectcolotypeflow);
		assertEquals(2, chips.getChildCount());
		chips.getChildAt(1).performClick();
		assertEquals("已选: “礼盒装”", text(view, R.id.selectcolotypecolor));
		assertEquals("198", text(view, R.id.selectcolotypeprice));

		view.findViewById(R.id.selectcolotypebuy).performClick();
		assertEquals(LoginMainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertEquals("已选: “礼盒装”", text(d, R.id.detailcolortype));
		Backend.register();
		d.findViewById(R.id.flowerdetailbuy).performClick();
		Intent order = shadowOf(d).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("f1", ((Flower) order.getSerializableExtra("flower")).fd);
		assertEquals("礼盒装", ((Flower.ColorType) order.getSerializableExtra("colortype")).name);
		assertEquals(2, order.getIntExtra("buycount", 0));
		Robolectric.buildActivity(OrderDetailActivity.class, order).setup();
	}

	private static int rows(CommentListActivity a) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.commentlistview)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void previewThenAllCommentsPageByPage() throws Exception {
		FlowerDetailActivity d = open("爱情", 0);
		ViewGroup preview = (ViewGroup) d.findViewById(R.id.detailcommentlayout);
		assertEquals(3, preview.getChildCount());
		((ViewGroup) preview.getChildAt(2).findViewById(R.id.commentimgyout)).getChildAt(1).performClick();
		Intent images = shadowOf(d).getNextStartedActivity();
		assertEquals(ViewPagerImagesActivity.class.getName(), images.getComponent().getClassName());
		assertEquals(2, images.getStringArrayListExtra("images").size());
		assertEquals(1, images.getIntExtra("currentitem", 0));

		preview.performClick();
		Intent all = shadowOf(d).getNextStartedActivity();
		assertEquals("f1", all.getStringExtra("fd"));
		final CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, all).setup().get();
		Backend.waitUntil(() -> rows(comments) == 6);
		Backend.scrollToEnd(comments.findViewById(R.id.commentlistview));
		Backend.waitUntil(() -> rows(comments) == 7);
		Backend.scrollToEnd(comments.findViewById(R.id.commentlistview));
		Backend.toast("全部加载完毕");
		assertEquals(7, rows(comments));
	}

	@Test
	public void aCommentPageAskedForWhileTheServerIsDownComesAtTheNextEnd() throws Exception {
		FlowerDetailActivity d = open("爱情", 0);
		d.findViewById(R.id.detailcommentlayout).performClick();
		final CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		Backend.waitUntil(() -> rows(comments) == 6);
		Backend.server().down = true;
		try {
			Backend.scrollToEnd(comments.findViewById(R.id.commentlistview));
			long end = System.currentTimeMillis() + 1000;
			Backend.waitUntil(() -> System.currentTimeMillis() > end);
		} finally {
			Backend.server().down = false;
		}
		Backend.scrollToEnd(comments.findViewById(R.id.commentlistview));
		Backend.waitUntil(() -> rows(comments) == 7);
	}

	@Test
	public void aFlowerWithoutCommentsShowsTheEmptyView() throws Exception {
		FlowerDetailActivity d = open("爱情", 1);
		assertEquals(0, ((ViewGroup) d.findViewById(R.id.detailcommentlayout)).getChildCount());
		d.findViewById(R.id.detailcommentnohas).performClick();
		final CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		Backend.waitUntil(() -> comments.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
	}
}
