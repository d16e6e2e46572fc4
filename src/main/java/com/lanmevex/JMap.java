/*
 * Maps points from rectangle RC0 onto rectangle RC1 with rounded integer scaling on each axis.
 * ZfxMap first trims RC1 about its centre so it has RC0's aspect ratio, which keeps shapes in
 * proportion.
 */
package com.lanmevex;

import android.graphics.Rect;

public class JMap {
	private Rect RC0, RC1;

	public JMap() {
		super();
		RC0	=	new Rect();
		RC1	=	new Rect();
	}

	public JMap(Rect rc0, Rect rc1) {
		super();
		RC0	=	new Rect(rc0);
		RC1 = new Rect(rc1);
	}

	public void setRC0(int left,int top,int right,int bottom) {
		RC0.left = left;
		RC0.top = top;
		RC0.right = right;
		RC0.bottom = bottom;
	}

	public void setRC1(int left,int top,int right,int bottom) {
		RC1.left = left;
		RC1.top = top;
		RC1.right = right;
		RC1.bottom = bottom;
	}

	/**
	 * Computes arg*fz/fm rounded half away from zero by doubling both terms and adding the
	 * original fm before dividing. For example, 3*1/2: 6 plus 2 is 8, and 8/4 gives 2. A negative
	 * fm flips both signs, and a zero fm is treated as 1.
	 */
	private int S_MulFSH(int arg, int fz, int fm)
	{
		int hf, i;

		if(fm < 0)
		{
			fm = -fm;
			fz = -fz;
		}
		else if(fm == 0)
		{
			fm = 1;
		}

		hf = fm;

		fm = fm << 1;
		fz = fz << 1;

		i = arg * fz;

		i = (i < 0) ? (i - hf) : (i + hf);

		return i/fm;
	}

	public int MapX(int px) {
		int fz = RC1.width();
		int fm = RC0.width();

		// A zero-width source cannot be scaled, so the point is only shifted by the difference
		// between the centres.
		if(fm == 0)
			return (px + (RC1.centerX() - RC0.centerX()));

		return RC1.left + S_MulFSH(px - RC0.left, fz, fm);
	}

	public int MapY(int py) {
		int fz = RC1.height();
		int fm = RC0.height();

		if(fm == 0)
			return (py + (RC1.centerY() - RC0.centerY()));

		return RC1.top + S_MulFSH(py - RC0.top, fz, fm);
	}

	public void ZfxMap() {
		int sgn;
		int dx0, dy0, dx1, dy1;
		int mx, my, lf, rt, dt;

		dx0 = RC0.width();
		dy0 = RC0.height();
		dx1 = RC1.width();
		dy1 = RC1.height();

		// A positive sign means RC1 is relatively wider than RC0, so its width is recomputed.
		// Otherwise its height is. For example, with RC0 100x50 and RC1 100x100, the sign is
		// negative, dt is 50, and RC1 spans the centre y from minus 25 to plus 25.
		sgn = dx1 * dy0 - dy1 * dx0;
		if(sgn != 0)
		{
			if(dx0 == 0) dx0 = 1;
			if(dy0 == 0) dy0 = 1;

			mx = RC1.centerX();
			my = RC1.centerY();

			if(sgn > 0)
			{
				dt = (int)((double)dx0 / dy0 * dy1);
				lf = dt/2;
				rt = dt - lf;
				RC1.left = mx - lf;
				RC1.right = mx + rt;
			}
			else
			{
				dt = (int)((double)dy0 / dx0 * dx1);
				lf = dt/2;
				rt = dt - lf;
				RC1.top = my - lf;
				RC1.bottom = my + rt;
			}
		}
	}

}
