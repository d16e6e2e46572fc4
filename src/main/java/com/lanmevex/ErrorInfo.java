/*
 * Decodes a little-endian byte buffer into error records and lianbi records and keeps them in
 * fixed arrays for later queries. setErrorInfo fills the counts and arrays, the getters hand out
 * those same arrays, and getErrorString summarises them as Chinese text. Counts are capped at 96
 * error records of at most two segments and 240 lianbi records. Entries past a count hold stale or
 * zero data, so callers must bound loops by the counts.
 */
package com.lanmevex;

public class ErrorInfo {
/* 识别引擎错误信息*/
	private int ErrorCount; // 错误处数(最多96处)
	private final int ErrMaxCount = 48*2; // 错误最多96处
	private final int ErrMaxSegCount = 2; // 每处错误点最多两段
	private int ErrTypes[] = new int[ErrMaxCount]; // 错误类型
	private short ErrSegCounts[] = new short[ErrMaxCount]; // 每处错误点的线段数
	private short ErrP0s[][] = new short[ErrMaxCount][ErrMaxSegCount]; // 每处错误点每条线段起点
	private short ErrP1s[][] = new short[ErrMaxCount][ErrMaxSegCount]; // 每处错误点每条线段终点
	private short ErrMxs[][] = new short[ErrMaxCount][ErrMaxSegCount];
	private short ErrMys[][] = new short[ErrMaxCount][ErrMaxSegCount];
	private int LianbiCount; // 连笔数(最多240处)
	private final int LianbiMaxCount = 240; // 连笔最多240处
	private short LianbiP0s[] = new short[LianbiMaxCount]; // 每处连笔起点
	private short LianbiP1s[] = new short[LianbiMaxCount]; // 每处连笔终点
	private short LianbiT0s[] = new short[LianbiMaxCount]; // 每处连笔起点笔序号
	private short LianbiT1s[] = new short[LianbiMaxCount]; // 每处连笔终点笔序号
	
	public ErrorInfo(){
		ErrorCount = 0;
		LianbiCount = 0;
	}
	
	/* 构造Error的Buffer to Java*/
	public void setErrorInfo(byte[] errInfoBuff){
		if(errInfoBuff != null)
		{
			ErrorCount = (0x000000FF&errInfoBuff[3]) << 24;
			ErrorCount += (0x000000FF&errInfoBuff[2]) << 16;
			ErrorCount += (0x000000FF&errInfoBuff[1]) << 8;
			ErrorCount += (0x000000FF&errInfoBuff[0]);
			if(ErrorCount > ErrMaxCount)
				ErrorCount = ErrMaxCount;
			
			int pos;
			if(ErrorCount > 0){
				pos = 8;
				for(int ec = 0; ec<ErrorCount&&(pos+76 < errInfoBuff.length); ++ec)
				{
					ErrTypes[ec] = (0x000000FF&errInfoBuff[pos+3]) << 24;
					ErrTypes[ec] += (0x000000FF&errInfoBuff[pos+2]) << 16;
					ErrTypes[ec] += (0x000000FF&errInfoBuff[pos+1]) << 8;
					ErrTypes[ec] += (0x000000FF&errInfoBuff[pos]);
					pos += 6;
					ErrSegCounts[ec] = (short)(((0x000000FF&errInfoBuff[pos+1]) << 8) + (0x000000FF&errInfoBuff[pos]));
					if(ErrSegCounts[ec] != 0)
					{
						pos += 38;
						if(ErrSegCounts[ec] > ErrMaxSegCount)
							ErrSegCounts[ec] = ErrMaxSegCount;
						
						for(int sc = 0; sc < ErrSegCounts[ec]; ++sc)
						{
							// Each value is two bytes, low byte first, cast to short, so values
							// above 32767 read as negative. P0 and P1 sit at segment offsets 0 and
							// 4, Mx at 8 and My at 10.
							ErrP0s[ec][sc] = (short)(((0x000000FF&errInfoBuff[pos+1]) << 8) + (0x000000FF&errInfoBuff[pos]));
							pos += 4;
							ErrP1s[ec][sc] = (short)(((0x000000FF&errInfoBuff[pos+1]) << 8) + (0x000000FF&errInfoBuff[pos]));
							pos += 4;
							ErrMxs[ec][sc] = (short)(((0x000000FF&errInfoBuff[pos+1]) << 8) + (0x000000FF&errInfoBuff[pos]));
							pos += 2;
							ErrMys[ec][sc] = (short)(((0x000000FF&errInfoBuff[pos+1]) << 8) + (0x000000FF&errInfoBuff[pos]));
							pos += 6;
						}
						// Skips the unused segment slots so the next record starts 76 bytes after
						// this one; with one segment, 44 + 16 + 16 = 76.
						pos += (2-ErrSegCounts[ec])*16;
						
					}
					else
					{
						// 6 + 70 = 76, the same record stride.
						pos += 70;
					}
				}
			}
			
			// The lianbi block sits at a fixed offset that does not depend on ErrorCount. The
			// count is at bytes 9236 to 9239, followed by 8-byte records of P0 and P1 (two bytes
			// each), one-byte T0 and T1, and two skipped bytes.
			pos = 9236; // LianbiCount起始位置
			LianbiCount = (0x000000FF&errInfoBuff[pos+3]) << 24;
			LianbiCount += (0x000000FF&errInfoBuff[pos+2]) << 16;
			LianbiCount += (0x000000FF&errInfoBuff[pos+1]) << 8;
			LianbiCount += (0x000000FF&errInfoBuff[pos]);
			if(LianbiCount > LianbiMaxCount)
				LianbiCount = LianbiMaxCount;
			if(LianbiCount > 0)
			{
				pos += 4;
				for(int lc = 0; lc < LianbiCount&&(pos+8 <= errInfoBuff.length); ++lc)
				{
					LianbiP0s[lc] = (short)(((0x000000FF&errInfoBuff[pos+1]) << 8) + (0x000000FF&errInfoBuff[pos]));
					pos += 2;
					LianbiP1s[lc] = (short)(((0x000000FF&errInfoBuff[pos+1]) << 8) + (0x000000FF&errInfoBuff[pos]));
					pos += 2;
					LianbiT0s[lc] = (short)(0x000000FF&errInfoBuff[pos]);
					pos += 1;
					LianbiT1s[lc] = (short)(0x000000FF&errInfoBuff[pos]);
					pos += 3;
				}
			}
		}
	}
	
	/**
	 * Only resets the counts; the arrays keep their old values.
	 */
	public void clear()
	{
		ErrorCount = 0;
		LianbiCount = 0;
	}
	
	public int getErrorCount(){
		return ErrorCount;
	}
	/**
	 * Returns the internal array itself, as the other getters do, so a later setErrorInfo
	 * overwrites what the caller holds.
	 */
	public int[] getErrorTypes()
	{
		return ErrTypes;
	}
	public short[] getErrorSegCounts(){
		return ErrSegCounts;
	}
	public short[][] getErrorStartPoints(){
		return ErrP0s;
	}
	public short[][] getErrorEndPoints(){
		return ErrP1s;
	}
	public short[][] getErrorMxs(){
		return ErrMxs;
	}
	public short[][] getErrorMys(){
		return ErrMys;
	}
	
	/**
	 * Example: lianbi present with error types {2, 2, 6} gives "有连笔；有错误：2处少笔画；1处方向反了；". Types
	 * outside 2 to 7 are not counted, but "有错误：" is still added whenever ErrorCount is nonzero.
	 */
	public  String getErrorString()
	{
		String errstr = "";

		if(LianbiCount > 0){
			errstr = errstr + "有连笔；";
		}
		
		if(ErrorCount != 0)
		{
			String errinfos[] = {"","","少笔画","多笔画","笔画需交叉","笔画不能交叉",
					"方向反了","笔顺错了" };
			errstr = errstr + "有错误：";
			int errnums[] = new int[8];
			for(int i=0; i<ErrorCount; i++){
				if(ErrTypes[i]>1 && ErrTypes[i]<=7)
					++errnums[ErrTypes[i]];
			}
			for(int i=0; i<8; i++){
				if(errnums[i] > 0)
					errstr = errstr + errnums[i] + "处" + errinfos[i] + "；";
			}
		}
		
		return errstr;
	}
	
    public  int getLianbiCount()
    {
    	return LianbiCount;
    }
    public  short[] getLianbiStartPoints()
    {
    	return LianbiP0s;
    }
    public  short[] getLianbiEndPoints()
    {
    	return LianbiP1s;
    }
    public  short[] getLianbiT0s()
    {
    	return LianbiT0s;
    }
    public  short[] getLianbiT1s()
    {
    	return LianbiT1s;
    }
}
