/*
 * Keeps a user handwriting font in memory and reads and writes it as a file. The file has an
 * 80-byte little-endian header, then an index area, then a data area. The index holds indexCount+1
 * slots of bcpi bytes, and slot 0 is left unused. Each filled slot holds a 3-byte code, an error
 * flag byte and the data offset in 4-byte units. Each data record is a 4-byte point count followed
 * by the x, y and c shorts, padded to a multiple of 4 bytes. readFromFileEx must allocate the
 * arrays, with spare room, before saveTuxg can add strokes.
 */
package com.lanmevex;

public class JFont {

	private final int JFONT_VERSION = 		(1<<16)*2 + (1<<15);
	private final int JFONT_PROFBC = 		80;
	private final int JFONT_BCPERINDEX = 	16;
	private final int TUXG_ERRORFLAG = 		1;
	//
	int version = JFONT_VERSION,
		indexOffsetBC = JFONT_PROFBC,
		languageID = 0,
		fontID = 0,
		bcpi = JFONT_BCPERINDEX,
		indexCount = 0,
		dataBC = 0
		;
	byte[] lpIndxs = null,
		lpDatas = null;
	SDFileUtils sdFileUtils = null;
	
	//-------------------------------------------------------------
	//构造函数初始化
	public JFont() {
		super();
		sdFileUtils = new SDFileUtils();
	}
	//建立内存的基本结构，indexBC,索引内存空间，dataBC,数据内存空间//
	public boolean create(int indexBC, int dataBC) {
		if(indexBC > 0 && dataBC > 0){
			lpIndxs = new byte[indexBC];
			lpDatas = new byte[dataBC];
			return true;
		}

		return false;
	}
	//从已有的字库文件中读取协议和索引、数据
	public boolean readFromFileEx(String path, String filename, int exIndxBC, int exDataBC) {
		byte[] temp = sdFileUtils.readfromSD(path, filename);

		if(temp != null && temp.length >= JFONT_PROFBC){
			int pos = 0;

			// The header holds the version at byte 0 and the index offset at byte 4. Bytes 8 to 15
			// are skipped, then bcpi, indexCount and dataBC are read at bytes 16, 20 and 24.
			version = (temp[pos++] & 0x00FF) + ((temp[pos++] & 0x00FF) << 8) + ((temp[pos++] & 0x00FF) << 16) + ((temp[pos++] & 0x00FF) << 24);
			indexOffsetBC = (temp[pos++] & 0x00FF) + ((temp[pos++] & 0x00FF) << 8) + ((temp[pos++] & 0x00FF) << 16) + ((temp[pos++] & 0x00FF) << 24);
			pos += 2*4;
			bcpi = (temp[pos++] & 0x00FF) + ((temp[pos++] & 0x00FF) << 8) + ((temp[pos++] & 0x00FF) << 16) + ((temp[pos++] & 0x00FF) << 24);
			indexCount = (temp[pos++] & 0x00FF) + ((temp[pos++] & 0x00FF) << 8) + ((temp[pos++] & 0x00FF) << 16) + ((temp[pos++] & 0x00FF) << 24);
			dataBC = (temp[pos++] & 0x00FF) + ((temp[pos++] & 0x00FF) << 8) + ((temp[pos++] & 0x00FF) << 16) + ((temp[pos++] & 0x00FF) << 24);

			// The arrays get the stored sizes plus the extra reserve. When the file has no
			// entries, nothing is copied and both arrays start zeroed.
			if(create(bcpi * (indexCount + 1) + exIndxBC, dataBC + exDataBC)) {
				if(indexCount > 0) {
					pos = indexOffsetBC;
					System.arraycopy(temp, pos, lpIndxs, 0, bcpi * (indexCount + 1));
					pos += bcpi * (indexCount + 1);
					System.arraycopy(temp, pos, lpDatas, 0, dataBC);
				}

				return true;
			}
		}

		return false;
	}

	//把整个字库写回文件
	public boolean savetoFile(String path, String filename) {
		int pos, tl;
		byte[] temp;
		int i;

		tl = JFONT_PROFBC + bcpi * (indexCount + 1) + dataBC;
		// With no entries, the unused slot 0 is not written, so the file is the header plus dataBC
		// bytes.
		if(indexCount <= 0){ //无字
			tl -= bcpi;
		}

		temp = new byte[tl];

		pos = 0;

		for(i = 0; i < 4; ++i) {
			temp[pos+(i)] = (byte)(((version>>(i*8)) & 0x000000FF));
		}
		pos += 4;
		for(i = 0; i < 4; ++i) {
			temp[i+(pos)] = (byte)((indexOffsetBC>>(i*8)) & 0x000000FF);
		}
		pos += 3*4;
		for(i = 0; i < 4; ++i) {
			temp[i+(pos)] = (byte)((bcpi>>(i*8)) & 0x000000FF);
		}
		pos += 4;
		for(i = 0; i < 4; ++i) {
			temp[i+(pos)] = (byte)((indexCount>>(i*8)) & 0x000000FF);
		}
		pos += 4;
		for(i = 0; i < 4; ++i) {
			temp[i+(pos)] = (byte)((dataBC>>(i*8)) & 0x000000FF);
		}
		//-----------------------------------------------------------------
		if(indexCount > 0){
			pos = indexOffsetBC;
			System.arraycopy(lpIndxs, 0, temp, pos, bcpi * (indexCount + 1));
			pos += bcpi * (indexCount + 1);
			System.arraycopy(lpDatas, 0, temp, pos, dataBC);
		}

		sdFileUtils.writetoSD(path, filename, temp, 0, tl);

		return true;
	}
	//把一个笔迹保存入内存
	public boolean saveTuxg(int unicode, Tuxg tuxg) {
		int cc, bc, lc;
		int i, j;
		short[] ds;
		int pos;

		cc = tuxg.getPointCount();
		bc = 4 + cc*6;
		// Rounds the record size up to a multiple of 4 so the offset can be stored in 4-byte
		// units. For example, 5 points gives 34 bytes, rounded up to 36.
		bc = ((bc + 3) >> 2) << 2;

		// The new entry needs slot indexCount+1 to fit. The data area also needs room for the
		// record.
		if(bcpi * (indexCount + 2) > lpIndxs.length ||
				dataBC + bc > lpDatas.length){
			return false;
		}

		pos = bcpi * (indexCount + 1);
		for(i = 0; i < 3; ++i) {
			lpIndxs[pos++] = (byte)((unicode >> (i*8)) & 0x000000FF);
		}
		lpIndxs[pos++] = (byte)(tuxg.getErrorFlag() ? TUXG_ERRORFLAG : 0);
		lc = dataBC >> 2;
		for(i = 0; i < 4; ++i) {
			lpIndxs[pos++] = (byte)((lc >> (i*8)) & 0x000000FF);
		}

		++indexCount;
		//------------------------------------------------------------------
		pos = dataBC;
		for(i = 0; i < 4; ++i) {
			lpDatas[pos++] = (byte)((cc >> (i*8)) & 0x000000FF);
		}

		for(i = 0; i < 3;++i){
			// Pass 0 writes xs and pass 1 writes ys. On pass 2 the cs array replaces ys.
			if(i == 0)
				ds = tuxg.getXis();
			else
				ds = tuxg.getYis();

			if(i == 2)
				ds = tuxg.getCis();
			for(j = 0; j < cc; ++j) {
				lpDatas[pos++] = (byte)((ds[j]) & 0x000000FF);
				lpDatas[pos++] = (byte)((ds[j]>>8) & 0x000000FF);
			}
		}

		dataBC += bc;

		return true;
	}
	//从库中读取一个笔迹
	public Tuxg readTuxg(int unicode) {
		Tuxg tuxg = null;
		int i, j;
		int thecode,dataOffset,pos,cc;
		int k, errorFlag;

		// The scan runs from the newest slot down to slot 1, so the latest save for a code is the
		// one returned. Records with a non-positive count are skipped.
		for(i = indexCount; i > 0; --i) {
			pos = i * bcpi;
			thecode =0;
			for(j = 0; j < 3; ++j){
				thecode += (lpIndxs[pos+j] & 0x00FF) << (j * 8);
			}
			//
			if( unicode == thecode ){
				errorFlag = lpIndxs[pos + 3];
				dataOffset = 0;
				for(j = 0; j < 4; ++j)
					dataOffset += (lpIndxs[pos + 4 + j] & 0x00FF) << (j * 8);

				dataOffset <<= 2;
				cc = 0;
				for(j = 0; j < 4; ++j)
					cc += (lpDatas[dataOffset + j] & 0x00FF) << (j * 8);

				if(cc <= 0) continue;

				tuxg = new Tuxg(cc);
				tuxg.setPointCount(cc);
				if(errorFlag == TUXG_ERRORFLAG) tuxg.setErrorFlag(true);

				pos = dataOffset + 4;
				for(k = 0; k < 3; ++k) {
					for(j = 0; j < cc; ++j) {
						tuxg.setXYC(k, j, (short) ((lpDatas[pos++] & 0x00FF) + ((lpDatas[pos++] & 0x00FF) << 8)));
					}
				}
				return tuxg;
			}
		}

		return tuxg;
	}
}
