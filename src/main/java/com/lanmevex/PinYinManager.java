/*
 * Looks up the pinyin of a Chinese character by its GBK code in a table read from a stream. The
 * constructor reads the stream into zpys, runs the bytes through Global.doSecret and closes the
 * stream. getCharPinYin turns a char into its two GBK bytes, and getZiPinyin scans zpys for the
 * matching record.
 */
package com.lanmevex;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class PinYinManager 
{
	private byte[] zpys;
	
	//init所有类变量
	public PinYinManager(InputStream zpyIs)
	{
		int datalen=0;//拼音数据的长度
		
		try{datalen=zpyIs.available();}catch(IOException e){e.printStackTrace();}
		zpys=new byte[datalen];
		if(datalen>0)
		{
			try{zpyIs.read(zpys);Global.doSecret(zpys);}
			catch(IOException e2){e2.printStackTrace();}
		}
		
		//相关文件关闭
		try
		{
			zpyIs.close();
		}catch(IOException e){e.printStackTrace();}
	}

	//根据汉字的gbxcode在拼音数据中得到其拼音串
	private String getZiPinyin(int wordGbxcode)
	{
		if(zpys==null || zpys.length<=0) return null;

		int pi=-1;
		int py_leng=zpys.length;
		int ti=0;
		
		//找到该汉字的拼音串
		for(ti=0;ti<py_leng;ti++)
		{
			// A byte with its high bit set starts a record: it and the next byte form the code,
			// low byte first. Any other line is skipped up to its newline.
			if((zpys[ti]&0x80)==0x80)
			{
				//汉字
				int zi=zpys[ti]&0xff;
				ti++;
				zi|=((zpys[ti]&0xff)<<8);
				//找到该汉字
				if(zi==wordGbxcode) {pi=ti+1;break;}
			}
			else
			{
				//去掉一行
				while(ti<py_leng && zpys[ti]!=10) ti++;
			}
		}
		//没有找到
		if(pi<0) return null; 
		
		int py_len=0;
		for(ti=pi;ti<py_leng;ti++)
		{
			// The result is the text after the last '|' before the record's CR LF.
			if(zpys[ti]=='|') {pi=ti+1;py_len=0;continue;}
			if(zpys[ti]==13 && (ti+1)<py_leng && zpys[ti+1]==10) break;
			py_len++;
		}
		
		String scPinyin=null;
		try{ 
			scPinyin = new String(zpys, pi, py_len, "GBK"); 
		} catch(UnsupportedEncodingException e) { 
			e.printStackTrace(); 
		} 
		return scPinyin;
	}
	
	public String getCharPinYin(char chword)
	{
		String scPinyin=null;
		//先将汉字转码为int
		byte[] wordgbk=null;
		try 
		{ 
			wordgbk = String.valueOf(chword).getBytes("GBK");
		}catch(UnsupportedEncodingException e2) {e2.printStackTrace();return scPinyin;}
	
		if(wordgbk.length<2) return scPinyin;
		
		// The first GBK byte is the low part, matching the table's byte order. A char that encodes
		// to one byte returns null.
		int gbk=(wordgbk[0]&0x000000ff);
		gbk|=(wordgbk[1]&0xff)<<8;
		//得到拼音
		scPinyin=getZiPinyin(gbk);
		
		return scPinyin;
	}
}
