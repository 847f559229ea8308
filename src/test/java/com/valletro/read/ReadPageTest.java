/*
 * Drives ReadPage on the installed sample book under Robolectric. It covers knowledge and question
 * pages, the question set with its inner pager and draggable material, the jump dialog, night
 * mode, the saved position, the catalogue, the about page and the image bridge. Each test installs
 * the book and opens a reader. Reopening with the same intent shows which settings survive a
 * restart.
 */
package com.valletro.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valletro.BookSetup;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ycf218.re17b1c9.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadPageTest {
	/**
	 * Intent from WelcomePage, kept so the reader can be reopened within a test.
	 */
	private Intent readIntent;
	private ReadPage reader;

	@Before
	public void installAndOpen() throws Exception {
		readIntent = BookSetup.installBook();
		reader = open();
	}

	private ReadPage open() {
		// setup drives the activity through create, start and resume, as a real launch does.
		return Robolectric.buildActivity(ReadPage.class, readIntent).setup().get();
	}

	private static ViewPager pager(ReadPage reader) {
		return (ViewPager) reader.findViewById(R.id.read_page_viewpager);
	}

	/** 翻到position页，返回这一页的视图 */
	private static View page(ReadPage reader, int position) {
		ViewPager pager = pager(reader);
		// Idling the main looper lets the pager build the page before it is searched for.
		pager.setCurrentItem(position);
		ShadowLooper.idleMainLooper();
		return child(pager, position);
	}

	/** 分页器中第position页的视图(页视图的id就是它的位置) */
	private static View child(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getId() == position) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("page " + position + " is not shown");
	}

	/** 知识点和试题页的内容在ListView的头部 */
	private static View head(View page) {
		ListView list = (ListView) page.findViewById(R.id.viewpage_item);
		// The page content is the list's first header, which the header-wrapping adapter returns
		// at position 0.
		return list.getAdapter().getView(0, null, list);
	}

	private static String html(View view, int webViewId) {
		// HTML passed in the last loadDataWithBaseURL call on the given WebView.
		return shadowOf((WebView) view.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void knowledgePageShowsChapterPageSizeTitleAndBody() {
		assertEquals("高一物理同步学习", ((TextView) reader.findViewById(R.id.read_page_tt)).getText().toString());
		assertEquals(4, pager(reader).getAdapter().getCount());

		// Page 0 is a knowledge page whose HTML carries the bracketed chapter, the page size, the
		// title and the body.
		String html = html(head(page(reader, 0)), R.id.konwledge_of_content);
		assertTrue(html.contains("[第一章 运动的描述]"));
		assertTrue(html.contains("P1"));
		assertTrue(html.contains("质点 参考系"));
		assertTrue(html.contains("用来代替物体的有质量的点叫做质点"));
	}

	@Test
	public void questionTicksOptionsThenRevealsTheAnswerAndLocksThem() {
		// Page 1 is a single-choice question with four options.
		View head = head(page(reader, 1));
		assertTrue(html(head, R.id.subject_up).contains("[单选题]"));
		LinearLayout options = (LinearLayout) head.findViewById(R.id.subject_check_box);
		assertEquals(4, options.getChildCount());
		TextView chosen = (TextView) head.findViewById(R.id.text_1_1_1);

		// Ticking D then B shows "DB", so choices are appended in click order. Ticking D again
		// removes only D.
		options.getChildAt(3).performClick();
		options.getChildAt(1).performClick();
		assertEquals("DB", chosen.getText().toString());
		options.getChildAt(3).performClick();
		assertEquals("B", chosen.getText().toString());

		assertEquals(View.GONE, head.findViewById(R.id.down_content).getVisibility());
		// Submitting shows the answer section, hides sub_conten and disables the options. The
		// answer view then holds B and the analysis holds its text.
		head.findViewById(R.id.sub_btn).performClick();
		assertEquals(View.VISIBLE, head.findViewById(R.id.down_content).getVisibility());
		assertEquals(View.GONE, head.findViewById(R.id.sub_conten).getVisibility());
		assertFalse(((CheckBox) options.getChildAt(0)).isEnabled());
		assertTrue(html(head, R.id.text_2_1_1).contains("B"));
		assertTrue(html(head, R.id.text_3_2).contains("质点的条件"));
		assertEquals(View.VISIBLE, head.findViewById(R.id.item_4).getVisibility());
	}

	@Test
	public void questionWithoutOptionsOffersTheAnswerDirectlyAndHidesEmptyAnalysis() {
		// Page 2 has no options, so the option box, sub_text_btn and item_1 are hidden and sub_btn
		// offers the answer directly. Its analysis is empty, so item_4 stays hidden.
		View head = head(page(reader, 2));
		assertEquals(View.GONE, head.findViewById(R.id.subject_check_box).getVisibility());
		assertEquals(View.GONE, head.findViewById(R.id.sub_text_btn).getVisibility());
		assertEquals(View.GONE, head.findViewById(R.id.item_1).getVisibility());
		TextView show = (TextView) head.findViewById(R.id.sub_btn);
		assertEquals("直接查看答案", show.getText().toString());
		assertEquals(View.GONE, head.findViewById(R.id.item_4).getVisibility());

		// Tapping shows the answer without any choice made.
		show.performClick();
		assertEquals(View.VISIBLE, head.findViewById(R.id.down_content).getVisibility());
		assertEquals(View.VISIBLE, head.findViewById(R.id.item_2).getVisibility());
	}

	@Test
	public void questionSetPagesThroughItsQuestionsAndDragsTheMaterial() {
		// Page 3 is a question set, with shared material above an inner pager of two questions.
		View set = page(reader, 3);
		assertTrue(html(set, R.id.parnet_content).contains("加速度为2m/s²"));
		ViewPager questions = (ViewPager) set.findViewById(R.id.taoti_viewpager);
		// The inner pager builds its pages only after a measure and layout pass, so it is given a
		// 480 by 800 size first.
		questions.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		questions.layout(0, 0, 480, 800);
		assertEquals(2, questions.getAdapter().getCount());
		View first = child(questions, 0);
		assertEquals("单选题", ((TextView) first.findViewById(R.id.content_type)).getText().toString());
		// Position shown as question 1 of 2.
		assertEquals("1", ((TextView) first.findViewById(R.id.now_page)).getText().toString());
		assertEquals("2", ((TextView) first.findViewById(R.id.all_title)).getText().toString());
		LinearLayout options = (LinearLayout) first.findViewById(R.id.subject_check_box);
		assertEquals(3, options.getChildCount());
		options.getChildAt(1).performClick();
		assertEquals("B", ((TextView) first.findViewById(R.id.text_1_1_1)).getText().toString());
		first.findViewById(R.id.sub_text_btn).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.down_content).getVisibility());

		// tv2 moves to the next question and stops at the last one; tv1 moves back.
		first.findViewById(R.id.tv2).performClick();
		assertEquals(1, questions.getCurrentItem());
		first.findViewById(R.id.tv2).performClick();
		assertEquals(1, questions.getCurrentItem());
		first.findViewById(R.id.tv1).performClick();
		assertEquals(0, questions.getCurrentItem());

		View handle = set.findViewById(R.id.handle);
		// Dragging the handle to y 520 sets the material height to 520. A later move to 100 is not
		// applied, and the height stays 520.
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 520, 0));
		assertEquals(520, set.findViewById(R.id.top_content).getLayoutParams().height);
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100, 0));
		assertEquals(520, set.findViewById(R.id.top_content).getLayoutParams().height);
	}

	private View openJumpDialog() {
		// top_text_6 opens the jump dialog.
		reader.findViewById(R.id.top_text_6).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// 对话框的文字是浅色主题的深色字，窗口底色须是浅色
		assertEquals(Color.WHITE, ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor());
		// Root of the dialog's view tree, so any of its controls can be looked up.
		return dialog.findViewById(R.id.description).getRootView();
	}

	private String click(View dialog, int id) {
		dialog.findViewById(id).performClick();
		// Returns the latest toast text; every button clicked through here shows one.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void jumpDialogMovesByPageAndChapterAndToastsAtEitherEnd() {
		View dialog = openJumpDialog();
		TextView description = (TextView) dialog.findViewById(R.id.description);
		// The description shows the current page over the total, counting from one.
		assertEquals("1/4", description.getText().toString());
		assertEquals("已经是首页", click(dialog, R.id.q_seekbar_left));
		assertEquals("已经是首章", click(dialog, R.id.q_seekbar_top));

		// From index 0, the next-page button moves to index 1.
		assertEquals("下一页", click(dialog, R.id.q_seekbar_right));
		assertEquals(1, pager(reader).getCurrentItem());
		assertEquals("2/4", description.getText().toString());
		// Next chapter jumps from index 1 in chapter one to index 2, the first page of chapter
		// two. From there, there is no later chapter.
		assertEquals("下一章", click(dialog, R.id.q_seekbar_next));
		assertEquals(2, pager(reader).getCurrentItem());
		assertEquals("已经是末章", click(dialog, R.id.q_seekbar_next));
		assertEquals("上一页", click(dialog, R.id.q_seekbar_left));
		assertEquals(1, pager(reader).getCurrentItem());

		SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
		// The listener's onStopTrackingTouch is called by hand to apply progress 3, which lands on
		// the fourth page.
		seekBar.setProgress(3);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertEquals(3, pager(reader).getCurrentItem());
		assertEquals("4/4", description.getText().toString());
		assertEquals("已经是末页", click(dialog, R.id.q_seekbar_right));
		// Previous chapter from index 3 in chapter two goes to index 0, the first page of chapter
		// one.
		assertEquals("上一章", click(dialog, R.id.q_seekbar_top));
		assertEquals(0, pager(reader).getCurrentItem());
	}

	@Test
	public void nightModeRedrawsThePagesAndIsKeptAcrossARestart() {
		// top_text_7 toggles night mode, which sets a dark page background and starts the HTML
		// with a body colour style.
		reader.findViewById(R.id.top_text_7).performClick();
		int night = Color.parseColor("#182432");
		assertEquals(night, ((ColorDrawable) page(reader, 0).getBackground()).getColor());
		assertTrue(html(head(page(reader, 0)), R.id.konwledge_of_content).startsWith("<body style=\"color:#394750;\">"));

		// A reopened reader still shows the night background, so the mode is saved. Toggling it
		// again removes the background.
		ReadPage again = open();
		assertEquals(night, ((ColorDrawable) page(again, 1).getBackground()).getColor());

		again.findViewById(R.id.top_text_7).performClick();
		assertEquals(null, page(again, 1).getBackground());
	}

	@Test
	public void readingPositionIsKeptAcrossARestart() {
		// Moving to page 2 is enough to save the position, and a new reader opens there.
		page(reader, 2);
		assertEquals(2, pager(open()).getCurrentItem());
	}

	@Test
	public void catalogueFoldsItsChaptersAndJumpsBackToAPage() throws Exception {
		// top_text_5 opens the catalogue for a result, passing the book id.
		reader.findViewById(R.id.top_text_5).performClick();
		Intent request = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals("7212", request.getStringExtra("book_id"));
		ReadingExpansion catalogue = Robolectric.buildActivity(ReadingExpansion.class, request).setup().get();
		LinearLayout content = (LinearLayout) catalogue.findViewById(R.id.content);
		// The catalogue fills its content asynchronously, so the test waits up to 100 rounds of 50
		// ms.
		for (int i = 0; i < 100 && content.getChildCount() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		LinearLayout chapters = (LinearLayout) content.getChildAt(0);
		// Two chapters; the second starts expanded with its two pages.
		assertEquals(2, chapters.getChildCount());
		View second = chapters.getChildAt(1);
		TextView chapter = (TextView) second.findViewById(R.id.group_item);
		assertEquals("第二章 匀变速直线运动", chapter.getText().toString());
		LinearLayout pages = (LinearLayout) second.findViewById(R.id.group_down);
		assertEquals(2, pages.getChildCount());
		assertEquals(View.VISIBLE, pages.getVisibility());

		// Tapping the chapter hides its pages and switches the arrow image, and a second tap
		// restores both.
		chapter.performClick();
		assertEquals(View.GONE, pages.getVisibility());
		assertEquals(R.drawable.w_group_down, shadowOf(second.findViewById(R.id.left_image).getBackground()).getCreatedFromResId());
		chapter.performClick();
		assertEquals(View.VISIBLE, pages.getVisibility());
		assertEquals(R.drawable.w_group_up, shadowOf(second.findViewById(R.id.left_image).getBackground()).getCreatedFromResId());

		TextView question = (TextView) pages.getChildAt(0).findViewById(R.id.title);
		assertEquals("练习：加速度", question.getText().toString());
		// Tapping a page closes the catalogue with result code 100000001. Passing that result to
		// the reader moves it to index 2, that page's position.
		question.performClick();
		assertTrue(catalogue.isFinishing());
		assertEquals(100000001, shadowOf(catalogue).getResultCode());
		shadowOf(reader).receiveResult(request, 100000001, shadowOf(catalogue).getResultIntent());
		assertEquals(2, pager(reader).getCurrentItem());

		ReadingExpansion back = Robolectric.buildActivity(ReadingExpansion.class, request).setup().get();
		// top_left closes the catalogue without a choice.
		back.findViewById(R.id.top_left).performClick();
		assertTrue(back.isFinishing());
	}

	@Test
	public void aboutPageLoadsItsAddress() {
		// top_text_8 starts the about activity, whose web view loads its fixed page address.
		reader.findViewById(R.id.top_text_8).performClick();
		Intent about = shadowOf(reader).getNextStartedActivity();
		SettingAboutActivity activity = Robolectric.buildActivity(SettingAboutActivity.class, about).setup().get();
		assertEquals("http://studyapp.example/app/about.php",
				shadowOf((WebView) activity.findViewById(R.id.about_webview)).getLastLoadedUrl());
	}

	@Test
	public void tappedImageOpensBigBitmapPageThroughTheBridge() {
		// Image sources in the page HTML are file URLs of images unpacked with the book.
		WebView webView = (WebView) head(page(reader, 0)).findViewById(R.id.konwledge_of_content);
		Matcher src = Pattern.compile("src=\"([^\"]+)\"").matcher(shadowOf(webView).getLastLoadDataWithBaseURL().data);
		assertTrue(src.find());
		assertTrue(new File(src.group(1).substring("file://".length())).isFile());

		// Calling onPageFinished by hand makes the client inject its click script through loadUrl.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
		String script = shadowOf(webView).getLastLoadedUrl();
		assertTrue(script.startsWith("javascript:"));
		assertTrue(script.contains("window.mWebViewImageListener.onImageClick(this.src)"));
		((OnWebViewImageListener) shadowOf(webView).getJavascriptInterface("mWebViewImageListener")).onImageClick(src.group(1));

		// Robolectric runs no JavaScript, so the bridge was called directly. It starts
		// BigBitmapPage with the tapped address as image_url.
		Intent big = shadowOf(reader).getNextStartedActivity();
		assertEquals(src.group(1), big.getStringExtra("image_url"));
		BigBitmapPage zoom = Robolectric.buildActivity(BigBitmapPage.class, big).setup().get();
		// BigBitmapPage's content is a WebView with built-in zoom, loading HTML that shows the
		// image under id imgTs.
		WebView image = (WebView) ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(image.getSettings().getBuiltInZoomControls());
		assertTrue(shadowOf(image).getLastLoadDataWithBaseURL().data.contains("src=\"" + src.group(1) + "\""));
		assertTrue("the centering script finds the image", shadowOf(image).getLastLoadDataWithBaseURL().data.contains("<img id=\"imgTs\""));
	}
}
