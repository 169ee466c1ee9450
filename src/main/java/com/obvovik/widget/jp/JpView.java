/*
 * Shared base for the custom views: it converts dp to pixels, finds a text baseline for vertical
 * centring, and sizes a drawable around a centre point.
 */
package com.obvovik.widget.jp;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class JpView extends View {

	public JpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public JpView(Context context) {
		super(context);
	}
	
	protected int dip2px(float dipVal){
		float scale = getContext().getResources().getDisplayMetrics().density;
		// The +0.5 rounds to the nearest pixel. At density 1.5, 30 dp gives 45.5, which becomes
		// 45.
		return (int) (dipVal * scale +0.5f);
	}
	
	protected int FontCY(int cy,Paint p){
		Paint.FontMetrics fm = p.getFontMetrics();
		// ascent is negative and descent positive, so this returns a baseline that centres the
		// text on cy. With ascent -30 and descent 8, it returns cy+11.
		return (int) (cy-(fm.ascent+fm.descent)/2);
		
	}
	
	protected Drawable setImageBounds(Drawable drawable, float cx, float cy,float w,float h){
		if(w>0&&h>0)
		drawable.setBounds((int)(cx-w/2), (int)(cy-h/2), (int)(w/2+cx), (int)(h/2+cy));
		else{
			// With only one size given, the other is derived from the drawable's own aspect ratio.
			// A 200x100 drawable with w=50 gets a height of 25. If neither size is positive, the
			// bounds stay unchanged.
			float fix = (float)drawable.getIntrinsicWidth()/(float)drawable.getIntrinsicHeight();
			if(w>0)
				drawable.setBounds((int)(cx-w/2), (int)(cy-w/fix/2), (int)(w/2+cx), (int)(w/fix/2+cy));
			else if(h>0)
				drawable.setBounds((int)(cx-h*fix/2), (int)(cy-h/2), (int)(h*fix/2+cx), (int)(h/2+cy));
		}
		return drawable;
	}
	
	
}
