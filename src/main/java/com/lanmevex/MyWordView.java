/*
 * Captures handwriting in a View and redraws it. Touch events are converted through vmap into the
 * 0-255 grid that both JMaps start with, then appended to tuxg as x, y and flag arrays, where a
 * flag of 1 ends a stroke. onDraw maps those points through map into the largest centered square,
 * drawing them all at once or point by point during replay, then overlays the marks from errinfo.
 * setErrorInfo, Clear and DeleteLastLine change this shared state and call invalidate so that
 * onDraw runs again.
 */
package com.lanmevex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

//汉字内容显示类
public class MyWordView extends View
{
	private final int maxPC=2048;//最多点数
	private Paint paint;//可调整的颜色
	private Paint errpaint;//错误提示画笔，空心圆颜色
	private Paint lianbipaint;//连笔提示画笔
	private Tuxg tuxg=null;
	private JMap map=null;
	private JMap vmap=null;//显示的画布图
	/**
	 * When bReplay is true, onDraw shows only the first replaypos points and advances replaypos by
	 * one each frame.
	 */
	private boolean bReplay=false;//是否回放
	private int replaypos=0;
	private ErrorInfo errinfo=null;//错误信息
	private Bitmap bmpdel=null;
	
	public MyWordView(Context context,AttributeSet att)
	{
		super(context,att);
		tuxg=new Tuxg(maxPC);
		paint=new Paint(Paint.DITHER_FLAG);  
		paint.setStyle(Paint.Style.STROKE);//画笔为空心
		paint.setColor(Color.BLUE);//默认写字颜色
		paint.setAntiAlias(true);//抗锯齿
		
		errpaint=new Paint(Paint.DITHER_FLAG);  
		errpaint.setStyle(Paint.Style.STROKE);//画笔为空心
		errpaint.setColor(Color.MAGENTA);//默认空心圆颜色
		errpaint.setAntiAlias(true);//抗锯齿
		
		lianbipaint=new Paint(Paint.DITHER_FLAG);  
		lianbipaint.setStyle(Paint.Style.STROKE);//画笔为空心
		lianbipaint.setColor(Color.GREEN);//连笔提示颜色
		lianbipaint.setAntiAlias(true);//抗锯齿
		
		bmpdel=BitmapFactory.decodeResource(this.getResources(), R.drawable.del_mark);
		
		// Both JMaps start with the 0-255 square on both sides. Only the screen-side rectangle is
		// replaced later, from the current view size, on each draw or touch.
		Rect rc0=new Rect(0,0,255,255);
		map=new JMap(rc0, rc0);
		vmap=new JMap(rc0,rc0);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		int ti=0;
		//设置canvas开始
		int pointcount=tuxg.getPointCount();
		if(pointcount<=0) return;
		
		paint.setStrokeWidth(Global.lineWidth);
		
		short[] xis=tuxg.getXis();
		short[] yis=tuxg.getYis();
		short[] cis=tuxg.getCis();
		
		int dx=this.getWidth();
		int dy=this.getHeight();
		
		// dz is the side of the largest square that fits, minus one so its far edge stays inside
		// the view. For example, a 480x800 view gives dz=479 and a square from (0,160) to
		// (479,639).
		int dz=(dx<dy)?dx:dy;
		dz--;
		//居中的正方形区域
		map.setRC1((dx-dz)/2, (dy-dz)/2, (dx-dz)/2+dz, (dy-dz)/2+dz);
		
		int pc=pointcount;
		if(bReplay) pc=replaypos;
		for(ti=0;ti<pc;ti++)
		{
				//画点
				if(ti==0 || (ti>0 && cis[ti-1]==1) )
				{
					//是否画点
					if(cis[ti]==1)
					{
						canvas.drawPoint(map.MapX(xis[ti]), map.MapY(yis[ti]), paint);
					}
				}
				else
				{
					//画线
					if(ti>0 && cis[ti-1]!=1)
					{
						canvas.drawLine(map.MapX(xis[ti-1]), map.MapY(yis[ti-1]), map.MapX(xis[ti]), map.MapY(yis[ti]), paint);
					}
				}
		}
		
		// Each replay frame shows one more point and requests another draw. Once replaypos passes
		// pointcount, replay ends and the error overlays are skipped for that frame.
		if(bReplay)
		{
			replaypos++;
			if(replaypos>pointcount) {bReplay=false;return;}
			this.invalidate();//消息触发刷新
		}
		else
		{
			//下面是画错误信息
			if(errinfo!=null)
			{
				if(errinfo.getErrorCount()>0) drawErrorInfo(canvas);
				if(errinfo.getLianbiCount()>0) drawLianbiInfo(canvas);
			}
		}
	}
	
	//触屏响应函数
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int pointcount=tuxg.getPointCount();
		//返回当前已有笔迹
		short[] xis=tuxg.getXis();
		short[] yis=tuxg.getYis();
		short[] cis=tuxg.getCis();
		
		int dx=this.getWidth();
		int dy=this.getHeight();
		
		int dz=(dx<dy)?dx:dy;
		dz--;
		
		// vmap gets the same centered square as its RC0, so MapX and MapY here take screen pixels
		// back into stored coordinates.
		vmap.setRC0((dx-dz)/2, (dy-dz)/2, (dx-dz)/2+dz, (dy-dz)/2+dz);
	
		//触屏移动事件
		if(event.getAction()==MotionEvent.ACTION_MOVE)
		{
			// A move adds a point only when its mapped position differs from the last stored one,
			// so movement inside one grid cell adds no duplicate points.
			short x=(short)vmap.MapX((int)event.getX());
			short y=(short)vmap.MapY((int)event.getY());
			//检查是否需要加入点
			if(x!=xis[pointcount-1] || y!=yis[pointcount-1])
			{
				//把最抬笔=0
				tuxg.addPoint(x, y, (short)0);
				this.invalidate();//消息触发刷新
			}
		}
		//触屏事件
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			// Pen down starts a stroke with flag 0. Whether the stroke is kept is decided on pen
			// up.
			tuxg.addPoint((short)vmap.MapX((int)event.getX()), (short)vmap.MapY((int)event.getY()), (short)0);
		}
		//抬笔事件
		if(event.getAction()==MotionEvent.ACTION_UP)
		{
			// pointcount was read before this event. If the point before the last is not a stroke
			// end, the stroke has at least two points and its last point is flagged as the end.
			// Otherwise the stroke holds only its pen-down point, which is dropped by lowering the
			// count.
			if(pointcount>1 && cis[pointcount-2]!=1) tuxg.setEndFlag(pointcount-1);
			else tuxg.setPointCount(pointcount-1);
		}
		
		return true;    
	}
	
	//设置错误信息
	public void setErrorInfo(ErrorInfo errInfo)
	{
		errinfo=errInfo;
		// A redraw is requested only when there is something to overlay.
		if(errinfo.getErrorCount()>0||errinfo.getLianbiCount()>0)
		{
			this.invalidate();//消息触发刷新
		}
	}

	//在mycanvas上画出错误提示信息
	private void drawErrorInfo(Canvas mycanvas) 
	{
		int pointcount=tuxg.getPointCount();
		if(pointcount<=0) return;
		
		errpaint.setStrokeWidth(Global.lineWidth);
		
		short[] xis=tuxg.getXis();
		short[] yis=tuxg.getYis();
		short[] cis=tuxg.getCis();
		
		int er=0;
		for(er=0;er<errinfo.getErrorCount();er++)
		{
			int errtype = errinfo.getErrorTypes()[er];
			// Type 3 centers the del_mark bitmap on the error's first mark position. Types 4 to 7
			// repaint the listed point ranges of the writing in errpaint.
			if(errtype==3)
			{
				int errMx=map.MapX(errinfo.getErrorMxs()[er][0]);
				int errMy=map.MapY(errinfo.getErrorMys()[er][0]);
				mycanvas.drawBitmap(bmpdel, errMx-bmpdel.getWidth()/2, errMy-bmpdel.getHeight()/2, errpaint);
			}
			else if(errtype>=4 && errtype<=7)
			{
				int ei=0;
				for(ei=0;ei<errinfo.getErrorSegCounts()[er];ei++)
				{
					int ei0=errinfo.getErrorStartPoints()[er][ei];
					int ei1=errinfo.getErrorEndPoints()[er][ei];
					
					int ti=0;
					//检查边界,后面[ti-1]绘点时rect超出应用程序界，报错
					if(ei0<0) ei0=0;
					if(ei0>(pointcount-1)) ei0=pointcount-1;
					if(ei1<0) ei1=0;
					if(ei1>(pointcount-1)) ei1=pointcount-1;
					
					for(ti=ei0;ti<=ei1;ti++)
					{
						//画点
						if(ti==ei0 || (ti>ei0 && cis[ti-1]==1) )
						{
							//是否画点
							if(cis[ti]==1)
							{
								mycanvas.drawPoint(map.MapX(xis[ti]), map.MapY(yis[ti]), errpaint);
							}
						}
						else
						{
							//画线
							if(ti>ei0 && cis[ti-1]!=1)
							{
								mycanvas.drawLine(map.MapX(xis[ti-1]), map.MapY(yis[ti-1]), map.MapX(xis[ti]), map.MapY(yis[ti]), errpaint);
							}
						}
					}
				}//ei==>
			}
		}//==>er
	}

	private void drawLianbiInfo(Canvas mycanvas) 
	{
		int pointcount=tuxg.getPointCount();
		if(pointcount<=0) return;
		
		lianbipaint.setStrokeWidth(Global.lineWidth);
		
		short[] xis=tuxg.getXis();
		short[] yis=tuxg.getYis();
		
		for(int i=0;i<errinfo.getLianbiCount();i++)
		{
			int ti0=errinfo.getLianbiStartPoints()[i];
			int ti1=errinfo.getLianbiEndPoints()[i];
			int t0=errinfo.getLianbiT0s()[i];
			int t1=errinfo.getLianbiT1s()[i];
			
			//大致画线位置（ti0-->ti1）
			if(ti0>=pointcount-1) continue;
			//检查边界,后面[ti-1]绘点时rect超出应用程序界，报错
			if(ti0<0) ti0=0;
			if(ti0>(pointcount-1)) ti0=pointcount-1;
			if(ti1<0) ti1=0;
			if(ti1>(pointcount-1)) ti1=pointcount-1;

			
			for(int ti=ti0;ti<=ti1;ti++)
			{
				if(ti>=(pointcount-1)) continue;
				int x0=xis[ti];
				int y0=yis[ti];
				int x1=xis[ti+1];
				int y1=yis[ti+1];
				int xd=x1-x0;
				int yd=y1-y0;
				//只包含部分线段
				if(ti==ti0 && t0>0) 
				{
					x0=(x0*128+xd*t0+64)/128;
					y0=(y0*128+yd*t0+64)/128;
				}
				if(ti==ti1) 
				{
					// With t1 of 0 the final segment contributes nothing, so it is skipped.
					if(t1==0) continue;
					x1=(xis[ti]*128+xd*t1+64)/128;
					y1=(yis[ti]*128+yd*t1+64)/128;
				}
				mycanvas.drawLine(map.MapX(x0), map.MapY(y0), map.MapX(x1), map.MapY(y1), lianbipaint);
			}
			 
		}//==>i
	}

	
	
	//清除书写
	public void Clear()
	{
		tuxg.clear();
		this.invalidate();
	}
	
	public void DeleteLastLine()
	{
		tuxg.DeleteLastLine();
		this.invalidate();
	}
	
	public Tuxg getTuxg()
	{
		return tuxg;
	}
	
	/**
	 * Passes newtx to the current tuxg's setTuxg instead of replacing the field, and requests no
	 * redraw.
	 */
	public void setTuxg(Tuxg newtx) { tuxg.setTuxg(newtx); }
}
