/*
 * Holds a word-list table read from a stream and looks up the entry for one Chinese character. The
 * constructor loads all the bytes and passes them through Global.doSecret. getCharCiYu turns a
 * character into a two-byte GBK key. getZiCiYu finds the matching entry and joins two of its
 * tagged GBK sections.
 */
package com.lanmevex;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class CiYuManager {
	private byte[] ciyus = null;

	public CiYuManager(InputStream ciyuStream) {
		int len =0;
		try {
			// If available() fails, len stays 0 and the table is empty, so every lookup returns
			// null.
			len = ciyuStream.available();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ciyus = new byte[len];
		if (len > 0) {
			try {
				// A single read is assumed to fill the array; the return count is not checked.
				ciyuStream.read(ciyus);

				Global.doSecret(ciyus);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			ciyuStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The key holds the first GBK byte in its low byte.
	 */
	private String getZiCiYu(int wordGbxcodeSwap) {
		int TAG_CI_WORD = '@'& 0xff;
		int TAG_ZI = '#'& 0xff;
		int TAG_ZI_CODE = '$'& 0xff;
		
		if (ciyus != null && ciyus.length > 0) {
			int pi = -1;
			int ti = 0;
			int hcode = 0;
			int cy_leng = ciyus.length;
			// each entry starts with a two-byte GBK code and ends with a line feed
			for (ti = 0; ti < cy_leng; ti++) {
				if ((ciyus[ti]&0x80) == 0x80) {
					hcode = ciyus[ti]&0xff;
					hcode |= (ciyus[ti + 1]&0xff) << 8;
					// On a mismatch the scan skips the rest of that entry up to the line feed.
					if (hcode == wordGbxcodeSwap) {
						pi = ti + 2;
						break;
					}else{
						ti++;
						while (ti < cy_leng) {
							if (ciyus[ti] == 0x0a) {
								break;
							}
							ti++;
						}
					}
				}
			}
			if (pi < 0)
				return null;
			int zes=-1,cis=-1,ces=-1;
			int zec=0,cic=0,cec=0;
			// Records where each tagged section starts and its length, stopping at the first CR
			// LF.
			for (ti = pi; ti < cy_leng; ti++) {
				if ((ciyus[ti]&0xff) == TAG_CI_WORD) {
					zes = ti + 1;
				} else if ((ciyus[ti]&0xff) == TAG_ZI) {
					zec = ti - zes;
					cis = ti + 1;
				} else if ((ciyus[ti]&0xff) == TAG_ZI_CODE) {
					cic = ti - cis;
					ces = ti + 1;
				}else if(ciyus[ti] == 0x0d && ti + 1 < cy_leng && ciyus[ti + 1] == 0x0a){
					cec = ti - ces;
					break;
				}
			}
			String retCY= null;
			// Without a '$' section, the '@' text is returned, followed by the '#' text when
			// present; with no '@' text the result is null.
			if(cic <=0 || cec<=0){
				if(zec>0){
					try {
						retCY = new String(ciyus, zes, zec, "GBK");
						if (cic > 0) {
							retCY += "  ";
							retCY += new String(ciyus, cis, cic, "GBK");
						}
						return retCY;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return null;
					}
				}else{
					return retCY;
				}
			}
			try {
				retCY = new String(ciyus, cis, cic, "GBK");
				retCY += "  ";
				retCY += new String(ciyus, ces, cec, "GBK");
				return retCY;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	public String getCharCiYu(char chword){
		byte[]wordgbk;
		try {
			wordgbk = String.valueOf(chword).getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return null;
		}
		// Single-byte GBK characters, such as ASCII, have no entry and return null.
		if(wordgbk.length<2){
			return null;
		}
		int gbk = wordgbk[0] & 0xff;
		gbk |= (wordgbk[1] & 0xff) << 8;
		
		return getZiCiYu(gbk);
	}

}
