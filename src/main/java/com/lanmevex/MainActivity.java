/*
 * Launcher. It loads Global's data from the raw resources, registers with the server off the UI
 * thread and hands the reply to the recognition engine, lets the user pick a textbook and a grade
 * and opens PreviewWords for that grade. On exit it reports the characters scored in this run,
 * says goodbye to the server and saves the written ink.
 */
package com.lanmevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends Activity {
	private final int[] gradeIds = {
			R.id.btnGrade1, R.id.btnGrade2, R.id.btnGrade3, R.id.btnGrade4,
			R.id.btnGrade5, R.id.btnGrade6, R.id.btnGrade7, R.id.btnGrade8,
			R.id.btnGrade9, R.id.btnGrade10, R.id.btnGrade11, R.id.btnGrade12
	};
	private Button btnTitle = null;
	private ClientSocket clientSocket = null;
	/**
	 * Runs the server calls in order off the UI thread: the registration at launch, then the
	 * report and the goodbye at exit.
	 */
	final ExecutorService serverWorker = Executors.newSingleThreadExecutor();
	/**
	 * Textbook picked in the open dialog; it reaches Global only when the confirm button is
	 * pressed.
	 */
	private int newjiaocai;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		Global.manageModFile(getResources().openRawResource(R.raw.st6763));
		Global.init(getResources().openRawResource(R.raw.hanzi_4jc), getResources().openRawResource(R.raw.bbox),
				getResources().openRawResource(R.raw.zpy), getResources().openRawResource(R.raw.ciyugb1x));
		serverWorker.execute(new Runnable() {
			@Override
			public void run() {
				clientSocket = new ClientSocket();
				clientSocket.L_ConnectServer();
				byte[] svrData = new byte[128];
				boolean registered = clientSocket.L_AutoRegister(Global.userID, "", "", svrData);
				Global.initRecg(svrData, registered ? svrData.length : 0);
			}
		});

		btnTitle = (Button)findViewById(R.id.btnTitle);
		btnTitle.setText(Global.getProfString(1));

		for (int i = 0; i < gradeIds.length; i++) {
			final int grade = i + 1;
			findViewById(gradeIds[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Global.selGrade = grade;
					Global.getHzisInfo();
					startActivity(new Intent(MainActivity.this, PreviewWords.class));
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id) {
			case R.id.action_setjiaocai:
				setJiaocai(this);
				break;
			case R.id.action_clear:
				clearUserFont(this);
				break;
			case R.id.action_about:
				Toast.makeText(getApplicationContext(), R.string.itemAboutSelect, Toast.LENGTH_LONG).show();
				break;
			default:
				super.onOptionsItemSelected(item);
				break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		final int recgCount = Global.recgCount;
		Global.recgCount = 0;
		serverWorker.execute(new Runnable() {
			@Override
			public void run() {
				clientSocket.L_RecordRecgCount(Global.userID, Global.userType, recgCount);
				clientSocket.L_DisConnectServer(Global.userID);
			}
		});
		serverWorker.shutdown();
		Global.onDestroy();
	}

	private void setJiaocai(Context context) {
		final String[] jiaocaistr = {"人教版", "苏教版", "北师大版", "长春版"};
		// The list index is the textbook number minus 1; no textbook yet checks no item.
		newjiaocai = Global.selJiaocai;
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.jiaocaitype)
				.setIcon(R.drawable.ic_launcher)
				.setSingleChoiceItems(jiaocaistr, newjiaocai - 1, new OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						newjiaocai = arg1 + 1;
					}
				})
				.setPositiveButton("确认", new OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (newjiaocai > 0) {
							Global.selJiaocai = newjiaocai;
							btnTitle.setText(Global.getProfString(1));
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

	private void clearUserFont(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.action_clear)
				.setIcon(R.drawable.ic_launcher)
				.setMessage(R.string.question)
				.setPositiveButton("确认", new OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Global.clearUserFont();
						Toast.makeText(MainActivity.this, R.string.itemClearSelect, Toast.LENGTH_SHORT).show();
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
}
