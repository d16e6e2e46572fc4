/*
 * Stores handwritten ink as parallel arrays of x, y and per-point flag values, with a fixed
 * capacity set at construction; a flag of 1 marks the last point of a stroke. Points are appended
 * with addPoint, strokes are closed with setEndFlag and removed from the end with DeleteLastLine,
 * and tuxgBe and tuxgNd find the stroke bounds around a position. getBBox and a JMap rescale the
 * coordinates in place, either for a range or for all points through Unitilize. An isModified
 * flag, set by appending and deleting and reset only by clearModified, tells callers whether the
 * ink changed since it was last saved.
 */
package com.lanmevex;

import android.graphics.Rect;

public class Tuxg {
	private final byte CF_END = 1;		//笔段结束标志： 0x01
	private final byte SF_ERR = 1;		//错误标记： 0-正确； 非0-错误。
	private boolean isModified = false;
	/**
	 * Capacity of the three arrays; addPoint and setXYC refuse any index at or beyond it.
	 */
	private int _maxAC = 0;				//实际支持的最大点数
	private int errorFlag = 0;			//错误标记: 1-错误，0-正确
	/**
	 * Number of valid entries at the front of the arrays; the query methods ignore entries beyond
	 * it.
	 */
	private int pointCount = 0;			//图像点的实际个数.
	private short xCoords[] = null;		//图像的X坐标
	private short yCoords[] = null;		//图像的Y坐标
	private short pointFlags[] = null;	//图像点的附加信息：CF_END(笔段结束)
	
	public Tuxg(int maxAC){
		// A zero or negative capacity gives empty arrays, so addPoint then always returns false.
		_maxAC = maxAC <= 0 ? 0 : maxAC;

		xCoords = new short[_maxAC];
		yCoords = new short[_maxAC];
		pointFlags = new short[_maxAC];
		pointCount = 0;
	}
	public boolean getErrorFlag(){
		return errorFlag == SF_ERR;
	}
	public void setErrorFlag(boolean error){
		if (error) errorFlag = SF_ERR;
		else errorFlag = 0;
	}
	public int getPointCount(){
		return pointCount;
	}
	public void setPointCount(int n){
		pointCount = n;
	}
	public void setXYC(int c, int n, short v) {
		if (n < 0 || n >= _maxAC) return;
		
		// Channel c selects the array: 0 gives x, 2 gives flags, and any other value, including 1,
		// gives y.
		short[] buf = c == 0 ? xCoords : yCoords;
		buf = c == 2 ? pointFlags : buf;
		if (buf != null) buf[n] = v;
	}
	public short[] getXis() {
		return xCoords;
	}
	public short[] getYis() {
		return yCoords;
	}
	public short[] getCis() {
		return pointFlags;
	}
	/**
	 * Resets the count and the error flag but not isModified, and leaves the array contents in
	 * place.
	 */
	public void clear(){
		pointCount = 0;
		errorFlag = 0;
	}
	public void DeleteLastLine() {
		if (pointCount == 0) return;
		isModified = true;
		// A single point cannot hold two stroke ends, so it is cleared outright.
		if (pointCount < 2) {
			pointCount = 0;
			return;
		}
		// The scan starts at pointCount-2 so the end flag of the last stroke itself is skipped,
		// and the count is cut to just after the previous stroke's end. Example: flags 0,1,0,0,1
		// with count 5 scans indices 3, 2 and 1, finds the end at 1 and sets the count to 2.
		int n = pointCount - 2;
		while(n >= 0) {
			if (pointFlags[n] == CF_END) {
				pointCount = n + 1;
				return;
			}
			n--;
		}
		// No earlier stroke end means there is only one stroke, so all of it is removed.
		pointCount = 0;
		return;
	}
	public boolean addPoint(short x, short y, short c) {
		boolean ok = false;
		// A negative count, which setPointCount allows, makes appending restart at index 0.
		int idx = pointCount >= 0 ? pointCount : 0;
		if (idx < _maxAC) {
			isModified = true;
			xCoords[idx] = x;
			yCoords[idx] = y;
			pointFlags[idx] = c;
			pointCount = idx + 1;
			ok = true;
		}
		return ok;
	}
	public boolean setEndFlag(int n) {
		boolean ok = false;
		// Only points already added can be marked; the flag is set to exactly 1, which drops any
		// other bits.
		if (n >= 0 && n < pointCount) {
			pointFlags[n] = CF_END;
			ok = true;
		}
		return ok;
	}
	public boolean isEndFlag(int n) {
		boolean ok = false;
		if (n < 0 || n >= pointCount) return ok;
		
		ok =  pointFlags[n] == CF_END;
		return ok;
	}
	public void clearModified() {
		isModified = false;
	}
	public boolean isModified() {
		return isModified;
	}
	public void MapTuxg(JMap map, int sti, int eni) {
		if (sti <= 0) sti = 0;
		if (eni >= pointCount) eni = pointCount - 1;
		if (eni < sti) return;

		for (int n = sti; n <= eni; n++) {
			xCoords[n] = (short) map.MapX(xCoords[n]);
			yCoords[n] = (short) map.MapY(yCoords[n]);
		}
	}
	public int tuxgBe(int startPos) {
		// Returns the start index of the stroke that holds position startPos-1. It walks back to
		// the first earlier point with bit 1 set and returns the index after it, or 0 if there is
		// none. Example: flags 0,0,1,0,0 with startPos 5 checks indices 4, 3 and 2, finds the end
		// at 2 and returns 3.
		int n = startPos <= pointCount ? startPos : pointCount;
		while (n > 0) {
			if ((pointFlags[n - 1] & CF_END) != 0) {
				return n;
			}
			n--;
		}
		return 0;
	}
	public int tuxgNd(int startPos) {
		// Returns the index of the first point at or after startPos with bit 1 set, which is the
		// end of that stroke. With no such point it returns the last point's index, or 0 for empty
		// ink.
		int n = startPos >= 0 ? startPos : 0;
		while (n < pointCount) {
			if ((pointFlags[n] & CF_END) != 0) {
				return n;
			}
			n++;
		}
		
		return pointCount > 0 ? pointCount - 1 : 0;
	}
	public Rect getBBox() {
		// The box starts at point 0 and grows point by point; its edges are the minimum and
		// maximum coordinates, so width() and height() are max minus min.
		Rect rc = new Rect(0, 0, 0, 0);
		rc.left = rc.right = xCoords[0];
		rc.top = rc.bottom = yCoords[0];
		int n = 1;
		while(n < pointCount) {
			rc.left = rc.left <= xCoords[n] ? rc.left : xCoords[n];
			rc.right = rc.right >= xCoords[n] ? rc.right : xCoords[n];
			rc.top = rc.top <= yCoords[n] ? rc.top : yCoords[n];
			rc.bottom = rc.bottom >= yCoords[n] ? rc.bottom : yCoords[n];
			n++;
		}
		return rc;
	}
	//规整本字
	//本算法有一定的局限性。
	public void Unitilize(Rect stdBbox) {
		int dxy = 4;
		Rect bbox = getBBox();

		JMap map = new JMap(bbox, stdBbox);
		// By default the source rectangle is the ink box padded by dxy on every side, and it is
		// mapped onto stdBbox.
		map.setRC0(bbox.left - dxy, bbox.top - dxy, bbox.right + dxy, bbox.bottom + dxy);
		int n, z;
		int dx, dy;

		dx = bbox.width();
		dy = bbox.height();
		
		//长宽比调整小于等于3.此处未考虑dx或dy等于0时的情况。
		if (dx > dy) {
			n = dx;
			z = dy;
		}
		else {
			n = dy;
			z = dx;
		}
		// When the long side is more than three times the short one, the short side is padded out
		// to the long side's length, with the odd unit on the far edge, and this replaces the
		// dxy-padded source. Example: dx 90 and dy 20 give z = 70, so top moves up 35 and bottom
		// moves down 35.
		if (n > z*3) {
			z = n - z;
			if (dx > dy) {
				map.setRC0(bbox.left, bbox.top - (z >> 1), bbox.right, bbox.bottom + z - (z >> 1));
			}
			else if(dy > dx) {
				map.setRC0(bbox.left - (z >> 1), bbox.top, bbox.right + z - (z >> 1), bbox.bottom);
			}
		}
		
		n = 0;
		while(n < pointCount) {
			xCoords[n] = (short) map.MapX(xCoords[n]);
			yCoords[n] = (short) map.MapY(yCoords[n]);
			n++;
		}
	}
	public void setTuxg(Tuxg newtx) {
		if (newtx == null) {
			pointCount = 0;
		} else {
			errorFlag = newtx.errorFlag;
			pointCount = newtx.pointCount;
			// Copies the other ink's error flag, count and first pointCount entries of each array,
			// but not its capacity or isModified; this object's capacity must be at least that
			// count.
			System.arraycopy(newtx.getXis(), 0, xCoords, 0, pointCount);
			System.arraycopy(newtx.getYis(), 0, yCoords, 0, pointCount);
			System.arraycopy(newtx.getCis(), 0, pointFlags, 0, pointCount);
		}
	}
}
