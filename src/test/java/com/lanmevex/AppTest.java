package com.lanmevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.RegisterServer;

/** Host setup and the user's steps shared by the app's tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static RegisterServer server;
	/** The audio prompts created, as Robolectric's data sources. */
	final List<DataSource> played = new ArrayList<DataSource>();

	@Before
	public void newProcess() throws Exception {
		if (server == null) server = RegisterServer.start();
		// Robolectric keeps static state and gives each test a new external-storage folder:
		// set Global up as a new process on this folder finds it.
		setGlobal("sdFileUtils", new SDFileUtils());
		setGlobal("hz0", 0);
		setGlobal("hz1", 0);
		Global.myFont = new JFont();
		Global.selJiaocai = Global.selGrade = Global.selWordPos = Global.recgCount = 0;
		Global.lineWidth = 5;
		Global.audioType = 1;
		// MediaPlayer.create plays nothing here unless the host knows the source
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
	}

	private static void setGlobal(String name, Object value) throws Exception {
		Field field = Global.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The data source MediaPlayer.create makes of a raw resource. */
	DataSource rawSource(Activity activity, int rawId) {
		return DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + rawId);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Launches the app and waits for its registration with the server. */
	static ActivityController<MainActivity> start() throws Exception {
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		app.get().serverWorker.submit(() -> { }).get();
		return app;
	}

	static MainActivity launch() throws Exception {
		return start().get();
	}

	static AlertDialog menuDialog(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Picks an item of a menu's single-choice dialog and confirms it. */
	static void chooseInMenu(Activity activity, int itemId, int index) {
		AlertDialog dialog = menuDialog(activity, itemId);
		shadowOf(dialog).clickOnItem(index);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void chooseTextbook(MainActivity main, int index) {
		chooseInMenu(main, R.id.action_setjiaocai, index);
	}

	static PreviewWords openGrade(MainActivity main, int gradeId) {
		main.findViewById(gradeId).performClick();
		return Robolectric.buildActivity(PreviewWords.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static List<String> gridItems(PreviewWords preview) {
		GridView grid = (GridView) preview.findViewById(R.id.gridview);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) items.add((String) grid.getAdapter().getItem(i));
		return items;
	}

	static WriteWord openWord(PreviewWords preview, String word) {
		GridView grid = (GridView) preview.findViewById(R.id.gridview);
		int pos = gridItems(preview).indexOf(word);
		grid.performItemClick(null, pos, pos);
		return Robolectric.buildActivity(WriteWord.class, shadowOf(preview).getNextStartedActivity()).setup().get();
	}

	/** Launch, textbook 人教版, grade 一年级上册, then the word. */
	static WriteWord writeWord(String word) throws Exception {
		MainActivity main = launch();
		chooseTextbook(main, 0);
		return openWord(openGrade(main, R.id.btnGrade1), word);
	}

	static MyWordView view(WriteWord write) {
		return (MyWordView) write.findViewById(R.id.mywordview);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** One finger stroke through the points (x, y pairs in the view's 0-255 square). */
	static void stroke(MyWordView view, int... xy) {
		int dz = Math.min(view.getWidth(), view.getHeight()) - 1;
		int left = (view.getWidth() - dz) / 2, top = (view.getHeight() - dz) / 2;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, left + xy[i] * dz / 255f, top + xy[i + 1] * dz / 255f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** n horizontal strokes, one under another. */
	static void strokes(MyWordView view, int n) {
		for (int i = 0; i < n; i++) stroke(view, 40, 30 + i * 20, 200, 30 + i * 20);
	}
}
