/*
 * Shows the chosen grade's entries in a grid: each character, and for a lesson entry its lesson
 * name. Tapping a character opens WriteWord on it.
 */
package com.lanmevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Reads the grade's entries that MainActivity's grade button loaded into Global before starting
 * this activity. A grid position is the same index Global uses for an entry.
 */
public class PreviewWords extends Activity {
	private Button btnTitle = null;
	private GridView gridView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preview_words);

		btnTitle = (Button)findViewById(R.id.btnTitle);
		gridView = (GridView)findViewById(R.id.gridview);

		// With textbook 1 and grade 1 the tests see 人教版_一年级上册(共13字) here; before any textbook is
		// chosen the title is empty.
		btnTitle.setText(Global.getProfString(2));

		ArrayList<String> items = new ArrayList<String>();
		// Entries go in index order, so an adapter position equals the Global index. A lesson
		// entry joins its type and its number, giving 识字1 in the tests.
		for (int i = 0; i < Global.getHziCount(); i++) {
			if (Global.isHanzi(i)) {
				items.add(Global.getOneHzi(i));
			} else {
				items.add(Global.getKechengTypeString(i, false) + Global.getKechengNumString(i, false));
			}
		}
		gridView.setAdapter(new ArrayAdapter<String>(this, R.layout.word_item, R.id.ItemText, items));
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A lesson name is not a character to write.
				if (Global.isHanzi(position)) {
					// Global.selWordPos carries the choice to WriteWord, so it is set before the
					// start.
					Global.selWordPos = position;
					startActivity(new Intent(PreviewWords.this, WriteWord.class));
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.previewwords, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_about) {
			Toast.makeText(getApplicationContext(), R.string.itemAboutSelect, Toast.LENGTH_LONG).show();
		} else {
			super.onOptionsItemSelected(item);
		}
		// The menu is always reported as handled, even for items passed to the superclass.
		return true;
	}
}
