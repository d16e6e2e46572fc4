/*
 * Activity for practising one Chinese character at a time. It shows the current character with its
 * pinyin and example words from Global, loads the user's saved ink into MyWordView, and lets the
 * user step to neighbouring characters, clear or undo strokes, and submit the ink for scoring.
 * Scoring goes through Global.recg, and its score and error information set the tvScore text, the
 * error marks the view draws and an optional audio prompt. Only a scored, modified drawing is
 * saved back through Global.saveUserTuxg, after which its modified flag is reset. Two option
 * dialogs change the global line width and audio type.
 */
package com.lanmevex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("SdCardPath")
public class WriteWord extends Activity {
	private TextView tvCurWord = null;
	private TextView tvPinyin = null;
	private TextView tvCiyu = null;
	private TextView tvScore = null;
	private MyWordView myWordView = null;
	/**
	 * Character being practised; it is 0 until updateWordInfo runs, and onRecg refuses to score
	 * while it is 0.
	 */
	private char chCurWord = 0;
	private Button btnPrev, btnNext, btnTitle;
	/**
	 * Choices pending in an open dialog; they reach Global only when the confirm button is
	 * pressed.
	 */
	private int newlinedx, newaudiotype;
	/**
	 * Player for the latest audio prompt; it is released when playback completes and in onDestroy.
	 */
	private MediaPlayer mp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.write_word);

		tvCurWord = (TextView)findViewById(R.id.tvCurWord);
		btnPrev = (Button)findViewById(R.id.btnPrevWord);
		btnNext = (Button)findViewById(R.id.btnNextWord);
		tvPinyin = (TextView)findViewById(R.id.tvPinyin);
		tvCiyu = (TextView)findViewById(R.id.tvCiyu);
		tvScore = (TextView)findViewById(R.id.tvScore);
		myWordView = (MyWordView)findViewById(R.id.mywordview);
		
		btnTitle = (Button)findViewById(R.id.btnTitle);

		updateWordInfo();
	}

	@Override
	protected void onResume() {
		// Portrait is forced on every resume, and the current request is checked first so an
		// existing portrait request is not issued again.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.writeword, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		switch(id) {
			case R.id.action_about:
				//when click the aboutItem
				Toast.makeText(getApplicationContext(), R.string.itemAboutSelect, Toast.LENGTH_LONG).show();
				break;
			case R.id.action_setlinedx:
				//when click the setLineDx
				setLineWidth(this);
				break;
			case R.id.action_setaudio:
				//when click the setAudio
				setAudioType(this);
				break;
			default:
				super.onOptionsItemSelected(item);
				break;
		}
		// Returns true for every item, including those passed to super, so the event always counts
		// as handled.
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mp != null) mp.release();
	}
	private void setLineWidth(Context context) {
		final String[] linedxstr = {"3", "4", "5", "6", "7"};
		// The dialog's list index is the width minus 3, so widths 3 to 7 map to indices 0 to 4.
		newlinedx = Global.lineWidth;
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.linewidth)
				.setIcon(R.drawable.ic_launcher)
				//第一个参数是选项列表，第二个参数是当前选中的索引号
				.setSingleChoiceItems(linedxstr, newlinedx - 3, new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Stores the width itself, not the index: choosing index 2 gives 5.
						newlinedx = arg1 + 3;
					}
				})
				.setPositiveButton("确认", new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// newlinedx - 3 turns the width back into the list index for the toast
						// text.
						Toast.makeText(WriteWord.this, linedxstr[newlinedx - 3], Toast.LENGTH_SHORT).show();
						if (Global.lineWidth != newlinedx) {
							Global.lineWidth = newlinedx;
							// The view is redrawn only on a real change, so it picks up the new
							// stroke width.
							myWordView.invalidate();
						}
					}
				})
				.setNegativeButton("取消", new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				})
				.create();
		
		dialog.show();
	}
	private void setAudioType(Context context) {
		final String[] audiotypestr = {"关", "开"};
		// The audio type doubles as the list index: 0 is off and 1 is on.
		newaudiotype = Global.audioType;
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.audiotype)
				.setIcon(R.drawable.ic_launcher)
				//第一个参数是选项列表，第二个参数是当前选中的索引号
				.setSingleChoiceItems(audiotypestr, newaudiotype, new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						newaudiotype = arg1;
					}
				})
				.setPositiveButton("确认", new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Toast.makeText(WriteWord.this, audiotypestr[newaudiotype], Toast.LENGTH_SHORT).show();
						if (Global.audioType != newaudiotype) {
							Global.audioType = newaudiotype;
						}
					}
				})
				.setNegativeButton("取消", new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				})
				.create();
		dialog.show();
	}
	
	private void updateWordInfo() {
		String strprev = Global.getPrevHzi();
		String strnext = Global.getNextHzi();
		String strcur = Global.getCurHzi();
		// Only the first char of the current entry is used for pinyin, example words, ink lookup
		// and scoring.
		chCurWord = strcur.charAt(0);
		String strpy = Global.getCharPinYin(strcur.charAt(0));
		String strciyu = Global.getCharCiYu(strcur.charAt(0));
		
		// A null neighbour means that end of the list has been reached, so that direction's button
		// is disabled.
		btnPrev.setEnabled(strprev != null);
		btnNext.setEnabled(strnext != null);
		
		tvCurWord.setText(strcur);
		tvPinyin.setText(strpy);
		tvCiyu.setText(strciyu);
		myWordView.setTuxg(Global.readUserTuxg(strcur.charAt(0)));
		// Saved ink is scored silently on load, so its score and error marks show at once.
		if (myWordView.getTuxg().getPointCount() > 0) {
			recg(false);
			myWordView.invalidate();
		}
		
		btnTitle.setText(Global.getProfString(3));
	}
	
	public void onPrevWord(View v) {
		if (Global.gotoPrevHzi()) {
			updateWordInfo();
			// After a move, a character with no saved ink gets a cleared view, score text and
			// global error info, so marks from the previous character do not remain.
			if (myWordView.getTuxg().getPointCount() <= 0) {
				onClear(v);
			}
		}
	}
	public void onNextWord(View v) {
		if (Global.gotoNextHzi()) {
			updateWordInfo();
			if (myWordView.getTuxg().getPointCount() <= 0) {
				onClear(v);
			}
		}
	}
	public void onClear(View v) {
		myWordView.Clear();
		tvScore.setText(R.string.score);
		Global.clearErrorInfo();
	}
	public void onDelete(View v) {
		// Removing a stroke makes the earlier score stale, so the score text and the error info
		// are reset.
		myWordView.DeleteLastLine();
		tvScore.setText(R.string.score);
		Global.clearErrorInfo();
	}
	public void onRecg(View v) {
		Tuxg tuxg = myWordView.getTuxg();
		// Scoring is skipped for unchanged ink, empty ink or no current character, so submitting
		// the same drawing again does nothing.
		if (!tuxg.isModified() || tuxg.getPointCount() <= 0 || chCurWord == 0) return;
		
		// Old error info and the old error flag are cleared first so results from different
		// attempts do not mix.
		Global.clearErrorInfo();
		tuxg.setErrorFlag(false);
		
		boolean ok = recg(true);

		if (ok) {
			Global.recgCount++;
			// Saved only when recg produced a score; clearModified then blocks rescoring until the
			// ink changes.
			Global.saveUserTuxg(chCurWord, tuxg);
			myWordView.getTuxg().clearModified();
		}
	}
	private boolean recg(boolean playAudio) {
		boolean ok = false;
		
		int rdeg = Global.recg(chCurWord, myWordView.getTuxg());
		// A negative result means no score, and recg then returns false.
		if (rdeg >= 0) {
			//得分不超过50且没有具体错误信息时，视为写错了
			if (rdeg <= 50 && Global.getErrorCount() <= 0) {
				tvScore.setText("您写错了！        得分：" + rdeg);
				// playAudio is false on load, so only a submit plays a prompt.
				if (playAudio && Global.audioType > 0) playAudioPrompt(false);
			} else {
				// Otherwise Global's error text is shown with the score and the errors go to the
				// view; the prompt for a correct character plays only when there are no specific
				// errors.
				tvScore.setText(Global.getErrorString() + "得分：" + rdeg);
				myWordView.setErrorInfo(Global.getErrorInfo());
				if (Global.getErrorCount() > 0) {
					if (playAudio && Global.audioType > 0) playAudioPrompt(false);
				} else {
					if (playAudio && Global.audioType > 0) playAudioPrompt(true);
				}
			}
			
			ok = true;
		}
		return ok;
	}
	private void playAudioPrompt(boolean isright) {
		try{
			// Only type 1 selects a clip: nxdl for a correct character and xcl otherwise.
			if (Global.audioType == 1) {
				if (isright) mp = MediaPlayer.create(this, R.raw.nxdl);
				else mp = MediaPlayer.create(this, R.raw.xcl);
			}
			mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Each player releases itself when its clip finishes.
		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}
}
