package com.lanmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainActivityTest extends AppTest {
	@Test
	public void launchLoadsDataAndRegisters() throws Exception {
		MainActivity main = launch();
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
		assertEquals("人教版_一年级上册(共13字)", text(preview, R.id.btnTitle));
		assertEquals("[识字1, 天, 地, 人, 你, 我, 他, 课文1, 一, 二, 三, 四, 五]", gridItems(preview).toString());
		WriteWord write = openWord(preview, "地");
		assertEquals("地", text(write, R.id.tvCurWord));
		assertEquals("dì", text(write, R.id.tvPinyin));
		assertEquals("土地 大地 地方", text(write, R.id.tvCiyu));
		assertEquals("人教版_一年级上册_识字1", text(write, R.id.btnTitle));
	}
}
