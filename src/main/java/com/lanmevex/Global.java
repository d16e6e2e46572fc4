/*
 * Keeps the app-wide state for a handwriting practice flow as static fields. manageModFile copies
 * the recognition model to storage before initRecg loads it from that path. init loads the
 * character list (AblCode), pinyin and word lookups, the per-character bounding-box table and the
 * user handwriting font. getHzisInfo must run after selJiaocai and selGrade are set, because it
 * fills the hz0..hz1 range that every position, navigation and label method reads, with selWordPos
 * as an offset from hz0. recg scores a drawing and records its errors in the shared errInfo, and
 * onDestroy releases the native library and saves the user font.
 */
package com.lanmevex;

import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import recg.ndk.RecgAPI;

public class Global {
	/**
	 * The index reserve holds 100 entries of 16 bytes, matching JFont's default bytes per index
	 * entry. It is passed to readFromFileEx each time the font is reloaded, so new saves have room
	 * to go.
	 */
	private final static int JFONT_INDXS_EXTBC = 100 * 16,		// 可容纳100个新增字的索引
			JFONT_DATAS_EXTBC = 1000 * 64;						// 新增字的数据扩展空间
	//
	private final static String
			strLanmeVexDataDir = "LanmeVex/",
			strModFileName_v1 = "kt_100.mod",
			strModFileName_v2 = "st6763.jtm",
			strUserFontFileName = "userfont.txm"
			;
	//
	public static int appVersionCode = 1;				// 当前版本号
	//
	public static int selJiaocai = 0,
			selGrade = 0,
			selWordPos = 0
			;
	public static int lineWidth = 5;
	public static int audioType = 1;
	public static int userType = 0;
	public static int userID = 0;		// 当前使用的用户ID
	public static int recgCount = 0;	// 本次运行评分的字数
	//
	private static SDFileUtils sdFileUtils = new SDFileUtils();
	//
	private static PinYinManager pyManager = null;
	private static CiYuManager ciyuManager = null;
	//
	private static byte[] hziBboxs = null;
	//
	private static AblCode ablCode = null;
	/**
	 * hz0 and hz1 bound the selected lesson range in AblCode. When they are equal, the range is
	 * empty and the lookups below return their default values.
	 */
	private static int hz0 = 0, hz1 = 0;
	//
	public static JFont myFont = new JFont();	//用户自定义字
	/**
	 * Holds the result of CreateLib. Only a positive value counts as loaded for recg and
	 * onDestroy.
	 */
	private static int loadRecgLib = 0;
	private static RecgAPI recgAPI = new RecgAPI();
	private static ErrorInfo errInfo = new ErrorInfo();
	//
	public static void manageModFile(InputStream modStream) {
		// When appVersionCode is above 1, the older model file is deleted before the current one
		// is written.
		if (appVersionCode > 1) {
			sdFileUtils.deleteFile(strLanmeVexDataDir, strModFileName_v1);
		}
		
		sdFileUtils.writetoSDFromInput(strLanmeVexDataDir, strModFileName_v2, modStream);
	}
	public static void init(InputStream ablStream, InputStream bboxStream, InputStream pyStream, InputStream ciyuStream) {
		ablCode = new AblCode(ablStream);
		try {
			ablStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		//
		pyManager = new PinYinManager(pyStream);
		ciyuManager = new CiYuManager(ciyuStream);
		//
		int bboxlen;
		// The buffer is sized to available() plus 1024 bytes. The loop stops at end of stream or
		// when the next chunk would overflow it, so any data beyond that size is dropped.
		try {
			bboxlen = bboxStream.available();
			hziBboxs = new byte[bboxlen + 1024];
			BufferedInputStream buffin = new BufferedInputStream(bboxStream);
			int count = 0, offset = 0;
			byte[] buffer = new byte[8192];
			
			while( (count=buffin.read(buffer)) > 0 && offset + count <= hziBboxs.length) {
				System.arraycopy(buffer, 0, hziBboxs, offset, count);
				offset += count;
			}
			buffin.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		//
		boolean bFileExist = sdFileUtils.isFileExist(strLanmeVexDataDir + strUserFontFileName);
		// create(0,0) allocates nothing, since both sizes must be positive. A fresh JFont has no
		// index entries, so savetoFile writes an 80-byte header-only file, and the read that
		// follows gives it working arrays.
		if(!bFileExist)
		{
			//初始化并保存于文件中
			myFont.create(0, 0);
			myFont.savetoFile(strLanmeVexDataDir, strUserFontFileName);
		}
		myFont.readFromFileEx(strLanmeVexDataDir, strUserFontFileName, JFONT_INDXS_EXTBC, JFONT_DATAS_EXTBC);
	}
	
	public static void initRecg(byte[] svrDataBuf, int svrDataBufLen) {
		loadRecgLib = recgAPI.CreateLib(sdFileUtils.getSDPATH() + strLanmeVexDataDir + strModFileName_v2, svrDataBuf, svrDataBufLen);
		errInfo.clear();
	}
	protected static void onDestroy() {
		if(loadRecgLib > 0) {
			recgAPI.DeleteLib();
		}
		myFont.savetoFile(strLanmeVexDataDir, strUserFontFileName);
	}
	
	/**
	 * XORs each full 4-byte group with the 4-byte key in place. When the length is not a multiple
	 * of 4, the last 1 to 3 bytes are left unchanged. Running it twice restores the buffer.
	 */
	public static void doSecret(byte[] buf) {
		int lc, sz = buf.length;
		byte[] sd = {'K', 'E', 'Y', '0'};	// 异或密钥
		lc = sz / 4;
		for(int li = 0; li < lc; ++li) {
			for(int lj = 0; lj < 4; ++lj) {
				buf[li * 4 + lj] ^= sd[lj];
			}
		}
	}

	//----------------------------------------------------------------------------------------------------------
	public static void getHzisInfo(){
		if(ablCode != null)
		{
			int[] tempHzis;
			tempHzis = ablCode.getHzisInfo(selJiaocai, selGrade);
			if(tempHzis != null && tempHzis.length >= 2)
			{
				hz0 = tempHzis[0];
				hz1 = tempHzis[1];
				//
				if(selWordPos <= 0 || selWordPos > hz1 - hz0)
				{
					selWordPos = 1;
				}
			}
		}
	}
	public static int getHziCount(){
		int nCount = 0;
		if(ablCode != null && hz0 != hz1)
		{
			nCount = hz1 - hz0;
		}
		return nCount;
	}
	public static int getOneHziGBCode(int pos){
		int gbCode = 0;
		if(ablCode != null && hz0 != hz1)
		{
			gbCode = ablCode.getOneHziGBCode(hz0, hz1, hz0 + pos);
		}
		return gbCode;
	}
	public static boolean isHanzi(int pos){
		boolean bYes = false;
		if(ablCode != null && hz0 != hz1)
		{
			bYes = ablCode.isHanzi(hz0 + pos);
		}
		
		return bYes;
	}
	
	public static String getProfString(int type)	//type 1 ---- 文件   type 2---- 目录   type 3 --- 目录且带字的信息
	{
		
		String []strJiaocaiNames = new String[]{ 
				"", 
				"人教版",
				"苏教版",
				"北师大版",
				"长春版"
		}, strGradeNames = new String[]{
				"", 
				"一年级上册",
				"一年级下册",
				"二年级上册",
				"二年级下册",
				"三年级上册",
				"三年级下册",
				"四年级上册",
				"四年级下册",
				"五年级上册",
				"五年级下册",
				"六年级上册",
				"六年级下册"	
		};

		String prof ="";
		
		// Index 0 of both name tables is an empty placeholder, so only 1..4 and 1..12 are
		// accepted; type 1 names the textbook alone and needs no grade.
		if(selJiaocai > 0 && selJiaocai <= 4 && (type == 1 || (selGrade > 0 && selGrade <= 12)))
		{
			if(type == 1){
				prof = "电子作业本_" + strJiaocaiNames[selJiaocai];
			}
			else if(type == 2 || type ==3){
				prof = strJiaocaiNames[selJiaocai] + "_" + strGradeNames[selGrade];
				if(type == 2){
					prof = prof + "(共" + getHziCount() + "字)";
				}
				else{
					prof = prof + "_" + getKechengTypeString(selWordPos, true);
					prof = prof + getKechengNumString(selWordPos, true);
				}
			}
		}
		
		return prof;
	}
	public static String getKechengTypeString(int pos, boolean searchAhead){
		
		String strEx = null;
		int i = 0;
		
		if(ablCode == null){
			strEx = null;
		}
		else{
			// Entries that isHanzi rejects are lesson markers, and their code is looked up as a
			// label. For a character with searchAhead set, the loop walks back from pos-1 to the
			// nearest marker. If there is none, the result stays "".
			if(!isHanzi(pos)){
				int hzGBcode = getOneHziGBCode(pos);
				strEx = ablCode.getKechengTypeString(hzGBcode);
			}
			else
			{
				if(searchAhead){
					strEx = "";
					for(i = pos; i > 0; i--){
						if(!isHanzi(i-1)){
							int hzGBcode = getOneHziGBCode(i-1);
							strEx =  ablCode.getKechengTypeString(hzGBcode);
							break;
						}
					}
				}
				else{
					strEx = "";
				}
			}
		}
		
		return strEx;
	}
	
	public static String getKechengNumString(int pos, boolean searchAhead){
		
		String strEx = null;
		int i = 0;
		
		if(ablCode == null){
			strEx = null;
		}
		else{
			// Uses the same marker search as getKechengTypeString, but returns the lesson number
			// instead of the type.
			if(!isHanzi(pos)){
				int hzGBcode = getOneHziGBCode(pos);
				strEx = ablCode.getKechengNumString(hzGBcode);
			}
			else
			{
				if(searchAhead){
					strEx = "";
					for(i = pos; i > 0; i--){
						if(!isHanzi(i-1)){
							int hzGBcode = getOneHziGBCode(i-1);
							strEx =  ablCode.getKechengNumString(hzGBcode);
							break;
						}
					}
				}
				else{
					strEx = "";
				}
			}
		}
		
		return strEx;
	}
	
	public static boolean gotoPrevHzi(){
		boolean bYes = false;
		
		if(ablCode != null && hz0 != hz1)
		{
			int prevhz = ablCode.getPrevHziPos(hz0, hz1, hz0 + selWordPos);
			// The move happens only if the result is strictly above hz0, so offset 0 is never
			// selected. Otherwise selWordPos stays unchanged and false is returned.
			if(prevhz > hz0)
			{
				selWordPos = prevhz - hz0;
				bYes = true;
			}
		}
		
		return bYes;
	}
	public static boolean gotoNextHzi(){
		boolean bYes = false;
		
		if(ablCode != null && hz0 != hz1)
		{
			int nexthz = ablCode.getNextHziPos(hz0, hz1, hz0 + selWordPos);
			// The move happens only if the result is below hz1, which keeps selWordPos inside the
			// range.
			if(nexthz < hz1)
			{
				selWordPos = nexthz - hz0;
				bYes = true;
			}
		}

		return bYes;
	}
	public static String getPrevHzi(){
		String strPrev = null;
		
		if(ablCode != null && hz0 != hz1)
		{
			int prevhz = ablCode.getPrevHziPos(hz0, hz1, hz0 + selWordPos);
			if(prevhz > hz0)
			{
				strPrev = getOneHzi(prevhz - hz0);
			}
		}
		
		return strPrev;
	}
	public static String getNextHzi(){
		String strNext = null;
		
		if(ablCode != null && hz0 != hz1)
		{
			int nexthz = ablCode.getNextHziPos(hz0, hz1, hz0 + selWordPos);
			if(nexthz < hz1)
			{
				strNext = getOneHzi(nexthz - hz0);
			}
		}
		
		return strNext;
	}
	public static String getCurHzi(){
		String strCur = null;
		
		if(ablCode != null && hz0 != hz1) {
			strCur = getOneHzi(selWordPos);
		}
		
		return strCur;
	}

	/**
	 * This method does not check ablCode or the range itself, so callers check them first. The low
	 * byte of the code goes first and the high byte second, and the pair is decoded as GBK.
	 */
	public static String getOneHzi(int pos){
		
		int gbCode = ablCode.getOneHziGBCode(hz0, hz1, hz0 + pos);
		byte[] gbbuf = new byte[2];
		gbbuf[0] = (byte)(gbCode & 0x00FF);
		gbbuf[1] = (byte)((gbCode >> 8) & 0x00FF);
		String retstr = null;
		try {
			retstr = new String(gbbuf, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return retstr;
	}
	//----------------------------------------------------------------------------------------------------------
	public static String getCharPinYin(char hziUnicode){
		String py = null;

		if(pyManager != null){
			py = pyManager.getCharPinYin(hziUnicode);
		}

		return py;
	}
	public static String getCharCiYu(char hziUnicode){
		String ciyu = null;

		if(ciyuManager != null){
			ciyu = ciyuManager.getCharCiYu(hziUnicode);
		}

		return ciyu;
	}
	//----------------------------------------------------------------------------------------------------------
	public static Tuxg readUserTuxg(char hziUnicode) {
		return myFont.readTuxg(hziUnicode);
	}
	
	public static void saveUserTuxg(char hziUnicode, Tuxg tuxg){
		//先作一次平滑处理
		Tuxg userTuxg = new Tuxg(tuxg.getPointCount() + 32);
		userTuxg.setTuxg(tuxg);
		int pc = recgAPI.SmoothTuxg(userTuxg.getXis(), userTuxg.getYis(), userTuxg.getCis(), userTuxg.getPointCount());
		userTuxg.setPointCount(pc);
		//
		Rect rect = getHziBbox(hziUnicode);
		userTuxg.Unitilize(rect);
		//
		if(!myFont.saveTuxg(hziUnicode, userTuxg)){
			myFont.savetoFile(strLanmeVexDataDir, strUserFontFileName);
			myFont.readFromFileEx(strLanmeVexDataDir, strUserFontFileName, JFONT_INDXS_EXTBC, JFONT_DATAS_EXTBC);
			myFont.saveTuxg(hziUnicode, userTuxg);
		}
	}
	public static void clearUserFont(){
		myFont = new JFont();
		myFont.create(0, 0);
		myFont.savetoFile(strLanmeVexDataDir, strUserFontFileName);
		myFont.readFromFileEx(strLanmeVexDataDir, strUserFontFileName, JFONT_INDXS_EXTBC, JFONT_DATAS_EXTBC);
	}
	//----------------------------------------------------------------------------------------------------------
	public static Rect getHziBbox(int hziUnicode){
		Rect rect = new Rect(0,0,255,255);
		// The table has 4 bytes per character starting at U+4E00: left, top, right, bottom. For
		// example, U+4E01 reads offset 4. Each side is widened by 4 and clamped to 0..255. The
		// result is null when the table is not loaded or the offset falls outside it.
		int offset = (hziUnicode - 0x4E00) * 4;
		int dxy = 4;
		
		if(hziBboxs != null && hziBboxs.length > 0)
		{
			if(offset < 0 || offset >= hziBboxs.length)
			{
				rect = null;
			}
			else
			{
				rect.left = (hziBboxs[offset + 0] & 0x00FF) - dxy;
				rect.top = (hziBboxs[offset + 1] & 0x00FF) - dxy;
				rect.right = (hziBboxs[offset + 2] & 0x00FF) + dxy;
				rect.bottom = (hziBboxs[offset + 3] & 0x00FF) + dxy;
				//
				if(rect.left < 0) rect.left = 0;
				if(rect.top < 0) rect.top = 0;
				if(rect.right > 255) rect.right = 255;
				if(rect.bottom > 255) rect.bottom = 255;
			}
		}
		else
		{
			rect = null;
		}
		
		return rect;
	}
	//----------------------------------------------------------------------------------------------------------
	public static void clearErrorInfo(){
		errInfo.clear();
	}
	public static ErrorInfo getErrorInfo(){
		return errInfo;
	}
	public static int getErrorCount(){
		return errInfo.getErrorCount();
	}
	public static String getErrorString(){
		return errInfo.getErrorString();
	}
	//----------------------------------------------------------------------------------------------------------
	public static int recg(int hziUnicode, Tuxg tuxg){
		if(loadRecgLib <= 0) {
			return -1;
		}
		int rdeg = 0;

		// The raw score is scaled against 256*256*16 to a value out of 10000 and then rounded to a
		// percentage. For example, 524288 becomes 5000 and then 50.
		int rdeg1 = recgAPI.Recg(783, 0, hziUnicode, tuxg.getPointCount(), tuxg.getXis(), tuxg.getYis(), tuxg.getCis());
		rdeg = (int)(rdeg1 / (256d * 256 * 16)* 10000);
		rdeg = (rdeg + 50) / 100;
		errInfo.setErrorInfo(recgAPI.GetErrorBuffer());
		int ec = errInfo.getErrorCount();
		// The drawing is marked wrong when the native error buffer reports any error, or when the
		// score is 50 or less.
		if((rdeg <= 50 && ec <= 0) || ec > 0){
			tuxg.setErrorFlag(true);
		}

		return rdeg;
	}
}
