/*
 * Static helpers for dp-to-pixel conversion, four-digit random code strings and null-to-empty
 * strings.
 */
package com.veltato.utils;

import android.content.res.Resources;
import android.util.TypedValue;

import java.util.Random;

//显示相关Utils：像素dp转换为px
public class DisplayUtils {
	public static int dipToPx(Resources r, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
	}

	public static String generateRandomCode() {
		int res= new Random().nextInt(9999);
		// nextInt(9999) yields 0..9998; adding 1000 below 1000 keeps four digits, so 42 becomes
		// 1042.
		if(res<1000)res+=1000;
		return res+"";
	}
	public static String nullToEmpty(String content){
		return content == null ? "" : content;
	}
}
