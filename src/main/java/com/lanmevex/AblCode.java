/*
 * Decodes a packed bit stream into an array of 16-bit codes, then answers lookups on it. Each code
 * is a character, a marker or a lesson tag. The constructor reads the whole stream and checks the
 * leading count. K_AblToCompact then fills hanziBuf using J_ReadBits. getHzisInfo finds an index
 * range between textbook and grade markers. The position, type and number methods work within that
 * range, with the top nibble of each code telling its kind.
 */
package com.lanmevex;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AblCode {
	private short[] hanziBuf = null;
	private int hziCount = 0;
	private int _maxHziCount = 0;

	/**
	 * A null stream or a rejected count leaves hziCount at 0, so every lookup finds nothing.
	 */
	protected AblCode(InputStream ablStream) {
		if (ablStream != null) {
			try {
				int ablFileLen = ablStream.available() ;
				// available() sizes the buffer, plus 1024 bytes of slack; a longer stream stops
				// the copy and resets ti.
				byte[] tempBuf = new byte[ablFileLen+1024];

				BufferedInputStream buffin=new BufferedInputStream(ablStream);
				byte[]readbuf=new byte[8*1024];
				int ti=0, rdc;
				while((rdc=buffin.read(readbuf))>0){
					if (ti + rdc > tempBuf.length) {
						rdc = 0;
						ti = 0;
						break;
					}
					System.arraycopy(readbuf, 0, tempBuf, ti, rdc);
					ti += rdc;
				}
				// the first four bytes hold the entry count, little-endian
				rdc = 0;
				for (ti = 0; ti < 4; ti++) {
					rdc |= (tempBuf[ti]&0xff)<<(ti*8);
					
				}
				// The count must lie between 4 and the buffer size; 200 spare slots are allocated
				// beyond it.
				if (rdc < 4 || rdc > ablFileLen+1024) {
				} else {
					_maxHziCount = rdc + 200;
					hanziBuf = new short[_maxHziCount];
					hziCount = K_AblToCompact(tempBuf, ablFileLen);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the number of decoded entries, or 0 if the count is too big or the bits run out.
	 * Each entry needs at least 32 bits left before its first byte is read.
	 */
	private int K_AblToCompact(byte[] lpBuf,int leng) {
		int hzc, hzi, xi, yi;
		int loca=0;
		int h,l;
		int xloca = leng*8;

		if (32 > xloca)
			return 0;

		hzc = J_ReadBits(lpBuf,loca,32);
		loca+=32;
		if (hzc > _maxHziCount)
			return 0;

		for (hzi = 0; hzi < hzc; hzi++) {
			if (loca+32> xloca)
				return 0;
			xi = J_ReadBits(lpBuf,loca,8);
			loca+=8;
			
			if (xi < 0)
				return 0;
			// Values 0..61 map to '0'-'9', 'A'-'Z' and 'a'-'z'; for example 40 gives 'e'.
			if (xi < 10) {
				hanziBuf[hzi] = (short) (xi + '0');
			} else if (xi < 36) {
				hanziBuf[hzi] = (short) (xi - 10 + 'A');
			} else if (xi < 62) {
				hanziBuf[hzi] = (short) ((xi - 36 + 'a'));
			} else if (xi ==62) {
				hanziBuf[hzi] = 0x2020;
			} else if (xi ==63) {
				xi=J_ReadBits(lpBuf,loca,8);
				loca+=8;
				// A 0x2000 code carries one extra byte; getHzisInfo looks for these as grade
				// markers.
				hanziBuf[hzi] = (short) (0x2000L|xi);
			} else if (xi < 192) {
				// GB2312 character: 13-bit index split into row and column
				yi=J_ReadBits(lpBuf,loca,6);
				loca+=6;
				// Example: xi=64 with 6 zero bits gives index 0, so l=176 (0xB0) and h=161 (0xA1),
				// stored as 0xA1B0 with the row in the low byte.
				yi=((yi<<7)| (xi - 64));
				l=yi/94;
				h=yi-l*94;
				l+=176;
				h+=161;

				hanziBuf[hzi] = (short) (h<<8|l);
			} else {
				yi=J_ReadBits(lpBuf,loca,10);
				loca+=10;

				yi=(yi<<6)| (xi - 192);
				yi^=0x406;
				hanziBuf[hzi] =(short) (yi&0xffffL);
			}
		}
		return hzc;
	}

	// reads lBitCount bits (at most 32), least significant first, starting at bit position bitloca
	private int J_ReadBits(byte[] lpBuf, int bitloca, int lBitCount) {
		int	arg=0;
		int ba = 1;
		// Example: bitloca=10 starts at byte 1 with mask 1<<2.
		int bit_arg= 1 << (bitloca&7);
		if (lBitCount > 32) lBitCount = 32;
		int pos=(bitloca>>3);
		for(int i=0; i<lBitCount; i++){
			if( (lpBuf[pos]&bit_arg) != 0)
				arg |= ba;
			bit_arg<<=1;
			if(bit_arg==0x100){
				bit_arg=1;
				pos+=1;
			}
			ba<<=1;
		}
		bitloca+=lBitCount;
		return arg;
	}

	/**
	 * A code counts as hanzi when its top nibble exceeds 8 after sign extension; the swapped GB
	 * codes built above qualify.
	 */
	public boolean isHanzi(int hzi) {
		if (hzi >= 0 && hzi < hziCount && (hanziBuf[hzi] & 0xf000) > 0x8000)
			return true;
		return false;
	}

	public int getOneHziGBCode(int hz0, int hz1, int hzi) {
		if (hzi >= hz0 && hzi < hz1)
			return hanziBuf[hzi] & 0xffff;
		return 0;
	}
	/**
	 * Returns {start, end}, or null if either argument is out of range or a marker is missing. The
	 * start is just after the 0x2000|grade marker that follows the 0x1000|jiaocai marker. The end
	 * is the next grade marker or textbook marker, or hziCount if neither is found.
	 */
	public int[] getHzisInfo(int jiaocai, int grade) {
		int hz0, hz1, hz, i, jcflag, gradeflag;

		int[] rtn=null;
		if (jiaocai <= 0 || jiaocai > 5 || grade <= 0 || grade > 12)
			return rtn;

		hz0 = -1;
		hz1 = -1;

		jcflag = 0x1000 | jiaocai;
		hz = -1;
		for (i = 0; i < hziCount; i++) {
			if (hanziBuf[i] == jcflag) {
				hz = i;
				break;
			}
		}
		if (hz == -1)
			return rtn;

		gradeflag = 0x2000 | grade;
		hz0 = -1;
		for (i = hz; i < hziCount; i++) {
			if (hanziBuf[i] == gradeflag) {
				hz0 = i + 1;
				break;
			}
		}
		if (hz0 == -1)
			return rtn;

		hz1 = hz0;
		for (i = hz1+1; i < hziCount; i++) {
			if (hanziBuf[i] == gradeflag + 1
					|| hanziBuf[i] == jcflag + 1) {
				hz1 = i;
				break;
			}
		}
		if (hz1 == hz0) {
			hz1 = hziCount;
		}

		return new int[]{hz0, hz1};
	}
	/**
	 * Returns the nearest hanzi index before hzi but not below hz0, or hz0 if none is found.
	 */
	public int getPrevHziPos(int hz0, int hz1, int hzi) {
		if (hz0 != hz1 && hzi > hz0) {
			for (int i = hzi - 1; i >= hz0; i--) {
				if ((hanziBuf[i] & 0xf000) > 0x8000) {
					hz0 = i;
					break;
				}
			}
		}
		return hz0;
	}

	/**
	 * Returns the nearest hanzi index after hzi but below hz1, or hz1 if none is found.
	 */
	public int getNextHziPos(int hz0, int hz1, int hzi) {
		if (hz0 != hz1 && hzi < hz1) {
			for (int i = hzi + 1; i < hz1; i++) {
				if ((hanziBuf[i] & 0xf000) > 0x8000) {
					hz1 = i;
					break;
				}
			}
		}
		return hz1;
	}

	/**
	 * Only 0x4xxx codes have a type, taken from bits 8-11; for example 0x4312 gives 3.
	 */
	public int getFenkeType(int hzcode){
		if ((hzcode & 0xf000) == 0x4000){
			return (hzcode & 0x0f00) >> 8;
		}
		return 0;
	}

	public String getKechengTypeString(int hzcode){
		final String kchs[] = {"课文", "识字", "语文园地", "汉语拼音","课文","认一认","识字","第五组"};
		int type = getFenkeType(hzcode);
		// Types 1..8 index the eight labels; anything else yields an empty string.
		if( type>0 && type<=kchs.length){
			return kchs[type-1];
		} else {
			return "";
		}
	}
	public String getKechengNumString(int hzcode){
		if((hzcode & 0xf000) != 0x4000){
			return "";
		}
		String kcstr = new String();
		int chi, chj;
		
		
		chi = (hzcode & 0x0f00)>>8;
		
		// For types 5 and 7, 0x4523 gives "2-3" and 0x4503 gives "3"; otherwise the low byte is
		// used, so 0x4312 gives "18".
		if( chi==5 || chi==7 ){
			chj = (hzcode & 0x00f0)>>4;
			if( chj>0 )
				kcstr += chj + "-";
			chj = hzcode & 0x000f;
			kcstr += chj;
		} else {
			chj = hzcode & 0x00ff;
			kcstr += chj;
		}
		return kcstr;
	}

}
