/*
 * Drives MainActivity through AppTest's steps: launch and registration, textbook choice, grade
 * lists, the clear-all menu and leaving. The leaving test then calls newProcess and launches
 * again, to check that ink scored before exit comes back with its score.
 */
package com.lanmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	@Test
	public void launchLoadsDataAndRegisters() throws Exception {
		MainActivity main = launch();
		// newProcess leaves no textbook chosen, so the title is empty.
		assertEquals("", text(main, R.id.btnTitle));
		assertTrue(server.log.contains("register user 0"));
		chooseTextbook(main, 0);
		assertEquals("电子作业本_人教版", text(main, R.id.btnTitle));
	}

	@Test
	public void gradeListsItsLessonsAndCharacters() throws Exception {
		MainActivity main = launch();
		chooseTextbook(main, 0);
		PreviewWords preview = openGrade(main, R.id.btnGrade1);
		// The count of 13 includes the two lesson entries of the list below.
		assertEquals("人教版_一年级上册(共13字)", text(preview, R.id.btnTitle));
		assertEquals("[识字1, 天, 地, 人, 你, 我, 他, 课文1, 一, 二, 三, 四, 五]", gridItems(preview).toString());
		((GridView) preview.findViewById(R.id.gridview)).performItemClick(null, 7, 7);
		assertNull(shadowOf(preview).getNextStartedActivity());
		WriteWord write = openWord(preview, "地");
		assertEquals("地", text(write, R.id.tvCurWord));
		assertEquals("dì", text(write, R.id.tvPinyin));
		assertEquals("土地 大地 地方", text(write, R.id.tvCiyu));
		assertEquals("人教版_一年级上册_识字1", text(write, R.id.btnTitle));
		// The third grade button is 二年级上册.
		preview = openGrade(main, R.id.btnGrade3);
		assertEquals("人教版_二年级上册(共5字)", text(preview, R.id.btnTitle));
		assertEquals("[课文1, 三, 四, 五, 春]", gridItems(preview).toString());
	}

	@Test
	public void gradeBeforeAnyTextbookListsNothing() throws Exception {
		PreviewWords preview = openGrade(launch(), R.id.btnGrade1);
		assertEquals("", text(preview, R.id.btnTitle));
		assertTrue(gridItems(preview).isEmpty());
	}

	@Test
	public void clearAllForgetsTheInkOnlyWhenConfirmed() throws Exception {
		MainActivity main = launch();
		chooseTextbook(main, 0);
		PreviewWords preview = openGrade(main, R.id.btnGrade1);
		WriteWord write = openWord(preview, "天");
		// Four strokes of two points each give the 8 points checked below.
		strokes(view(write), 4);
		click(write, R.id.btnRecg);
		AlertDialog dialog = menuDialog(main, R.id.action_clear);
		// Cancelling keeps the ink: reopening 天 still shows 8 points.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(8, view(openWord(preview, "天")).getTuxg().getPointCount());
		dialog = menuDialog(main, R.id.action_clear);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(main.getString(R.string.itemClearSelect), ShadowToast.getTextOfLatestToast());
		write = openWord(preview, "天");
		assertEquals(0, view(write).getTuxg().getPointCount());
		assertEquals("得分：", text(write, R.id.tvScore));
	}

	@Test
	public void leavingReportsTheScoresSaysGoodbyeAndKeepsTheInk() throws Exception {
		ActivityController<MainActivity> app = start();
		chooseTextbook(app.get(), 0);
		WriteWord write = openWord(openGrade(app.get(), R.id.btnGrade1), "天");
		strokes(view(write), 4);
		click(write, R.id.btnRecg);
		app.destroy();
		// onDestroy queues the report and the goodbye on serverWorker and then shuts it down, so
		// termination means both were sent.
		assertTrue(app.get().serverWorker.awaitTermination(10, TimeUnit.SECONDS));
		// The goodbye gets no reply, so its log line is polled for.
		for (int i = 0; i < 100 && !server.log.contains("delete user 0"); i++) Thread.sleep(50);
		// One character was scored in this run. The total is 1 because registering makes a fresh
		// user with a total of 0.
		assertTrue(server.log.contains("record user 0 count 1 total 1"));
		assertFalse(server.hasUser(0));

		newProcess();
		MainActivity main = launch();
		chooseTextbook(main, 0);
		write = openWord(openGrade(main, R.id.btnGrade1), "天");
		// After the reset, the ink and the score can only come from the saved file.
		assertEquals(8, view(write).getTuxg().getPointCount());
		assertEquals("得分：100", text(write, R.id.tvScore));
	}
}
