/*
 * Tests WriteWord on grade 1 of 人教版, mostly on 天, which the stub engine expects in four strokes.
 * It covers stepping between characters, adding, deleting and clearing strokes, scores and audio
 * prompts, kept ink, pinyin and the menu settings. Drawing is checked through Robolectric's legacy
 * canvas, which records the lines drawn, and through a bitmap searched for the delete mark's red.
 */
package com.lanmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

public class WriteWordTest extends AppTest {
	/**
	 * marked looks for a pixel of exactly this value, so blended edge pixels do not count.
	 */
	static final int DEL_MARK_RED = 0xFFE53935;

	static Bitmap bitmap(MyWordView view) {
		return Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	}

	/** Draws the view; Robolectric's legacy canvas keeps the lines it drew, and the bitmaps as pixels. */
	static ShadowLegacyCanvas draw(MyWordView view, Bitmap bitmap) {
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return (ShadowLegacyCanvas) Shadow.extract(canvas);
	}

	static int lines(MyWordView view) {
		// Each two-point stroke draws one line, so four strokes give 4.
		return draw(view, bitmap(view)).getLinePaintHistoryCount();
	}

	static boolean marked(MyWordView view) {
		Bitmap bitmap = bitmap(view);
		draw(view, bitmap);
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int pixel : pixels) if (pixel == DEL_MARK_RED) return true;
		return false;
	}

	@Test
	public void prevAndNextStepThroughCharactersSkippingLessons() throws Exception {
		WriteWord write = writeWord("天");
		// 天 is the first character; the lesson entry before it does not count.
		assertFalse(write.findViewById(R.id.btnPrevWord).isEnabled());
		strokes(view(write), 2);
		// Two unscored strokes are drawn on 天; 地 then opens with no ink and no score.
		click(write, R.id.btnNextWord);
		assertEquals("地", text(write, R.id.tvCurWord));
		assertEquals("dì", text(write, R.id.tvPinyin));
		assertEquals("土地 大地 地方", text(write, R.id.tvCiyu));
		assertEquals(0, view(write).getTuxg().getPointCount());
		assertEquals("得分：", text(write, R.id.tvScore));
		// From 地 the presses reach 人, 你, 我, 他, then 一, skipping the lesson entry 课文1.
		for (int i = 0; i < 5; i++) click(write, R.id.btnNextWord);
		assertEquals("一", text(write, R.id.tvCurWord));
		assertEquals("人教版_一年级上册_课文1", text(write, R.id.btnTitle));
		click(write, R.id.btnPrevWord);
		assertEquals("他", text(write, R.id.tvCurWord));
		assertEquals("人教版_一年级上册_识字1", text(write, R.id.btnTitle));
		// Six presses from 他 pass 一 and end on 五, the last entry.
		for (int i = 0; i < 6; i++) click(write, R.id.btnNextWord);
		assertEquals("五", text(write, R.id.tvCurWord));
		assertFalse(write.findViewById(R.id.btnNextWord).isEnabled());
		assertTrue(write.findViewById(R.id.btnPrevWord).isEnabled());
	}

	@Test
	public void touchesAddStrokesAndDeleteOrClearRemoveThem() throws Exception {
		WriteWord write = writeWord("天");
		MyWordView view = view(write);
		// A one-point stroke adds no points.
		stroke(view, 100, 100);
		assertEquals(0, view.getTuxg().getPointCount());
		strokes(view, 5);
		assertEquals(10, view.getTuxg().getPointCount());
		click(write, R.id.btnRecg);
		// Five strokes where four are expected: 4 / 5 gives 80, and the extra stroke is marked.
		assertEquals("有错误：1处多笔画；得分：80", text(write, R.id.tvScore));
		assertEquals(Arrays.asList(rawSource(write, R.raw.xcl)), played);
		// the delete mark is centred on the first point of the extra stroke, (40, 110)
		int dz = Math.min(view.getWidth(), view.getHeight()) - 1;
		Bitmap bitmap = bitmap(view);
		draw(view, bitmap);
		// Maps (40, 110) to view pixels the same way stroke does.
		assertEquals(DEL_MARK_RED, bitmap.getPixel((view.getWidth() - dz) / 2 + 40 * dz / 255, (view.getHeight() - dz) / 2 + 110 * dz / 255));
		// Delete takes the last stroke, so 10 points drop to 8, and the score and the mark go.
		click(write, R.id.btnDelete);
		assertEquals(8, view.getTuxg().getPointCount());
		assertEquals("得分：", text(write, R.id.tvScore));
		assertFalse(marked(view));
		click(write, R.id.btnRecg);
		click(write, R.id.btnClear);
		assertEquals(0, view.getTuxg().getPointCount());
		assertEquals("得分：", text(write, R.id.tvScore));
		assertEquals(0, lines(view));
	}

	@Test
	public void rightStrokeCountScoresFullAndWrongOnesShowTheError() throws Exception {
		WriteWord write = writeWord("天");
		strokes(view(write), 4);
		click(write, R.id.btnRecg);
		assertEquals("得分：100", text(write, R.id.tvScore));
		assertEquals(Arrays.asList(rawSource(write, R.raw.nxdl)), played);
		assertFalse(marked(view(write)));
		// Scoring unchanged ink again plays nothing more.
		click(write, R.id.btnRecg);
		assertEquals(1, played.size());
		click(write, R.id.btnDelete);
		click(write, R.id.btnRecg);
		// Three strokes: 3 / 4 gives 75, with one missing stroke.
		assertEquals("有错误：1处少笔画；得分：75", text(write, R.id.tvScore));
		assertEquals(rawSource(write, R.raw.xcl), played.get(1));
	}

	@Test
	public void farTooFewStrokesAreWrongAndNoInkIsNotScored() throws Exception {
		WriteWord write = writeWord("天");
		click(write, R.id.btnRecg);
		// No ink gives no score and no sound.
		assertEquals("得分：", text(write, R.id.tvScore));
		strokes(view(write), 2);
		click(write, R.id.btnRecg);
		// 2 / 4 gives 50, which is too far off for the stub to name the error, so only the general
		// message shows.
		assertEquals("您写错了！        得分：50", text(write, R.id.tvScore));
		assertEquals(Arrays.asList(rawSource(write, R.raw.xcl)), played);
	}

	@Test
	public void scoredInkIsKeptAndScoredSilentlyWhenShownAgain() throws Exception {
		WriteWord write = writeWord("天");
		strokes(view(write), 4);
		click(write, R.id.btnRecg);
		click(write, R.id.btnNextWord);
		click(write, R.id.btnPrevWord);
		// Going away and coming back keeps the scored ink and shows its score, and no prompt is
		// played.
		assertEquals(8, view(write).getTuxg().getPointCount());
		assertEquals(4, lines(view(write)));
		assertEquals("得分：100", text(write, R.id.tvScore));
		assertEquals(1, played.size());
		// the saved font reloads even with no extra index room
		Global.myFont.savetoFile("LanmeVex/", "userfont.txm");
		JFont font = new JFont();
		assertTrue(font.readFromFileEx("LanmeVex/", "userfont.txm", 0, 0));
		assertEquals(Global.myFont.readTuxg('天').getPointCount(), font.readTuxg('天').getPointCount());
	}

	@Test
	public void pinyinIsTheTextAfterTheLastBar() throws Exception {
		byte[] zpy = "行|xing|hang\r\n".getBytes("GBK");
		Global.doSecret(zpy);
		// Of the two readings after bars, the last one is returned.
		assertEquals("hang", new PinYinManager(new ByteArrayInputStream(zpy)).getCharPinYin('行'));
	}

	@Test
	public void menuSetsLineWidthAndAudio() throws Exception {
		WriteWord write = writeWord("天");
		AlertDialog dialog = menuDialog(write, R.id.action_setlinedx);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming without a choice keeps the width of 5 set by newProcess.
		assertEquals(5, Global.lineWidth);
		strokes(view(write), 4);
		chooseInMenu(write, R.id.action_setlinedx, 4);
		assertEquals(7, Global.lineWidth);
		// The strokes drawn before the change are redrawn at the new width.
		assertEquals(7f, draw(view(write), bitmap(view(write))).getDrawnLine(0).paint.getStrokeWidth(), 0f);
		chooseInMenu(write, R.id.action_setaudio, 0);
		click(write, R.id.btnRecg);
		assertEquals("得分：100", text(write, R.id.tvScore));
		// Audio item 0 turns the prompts off.
		assertTrue(played.isEmpty());
		shadowOf(write).clickMenuItem(R.id.action_about);
		assertEquals(write.getString(R.string.itemAboutSelect), ShadowToast.getTextOfLatestToast());
	}
}
