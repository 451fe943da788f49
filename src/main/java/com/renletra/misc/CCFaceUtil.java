/*
 * Orders face file names and maps face ids to string resources. An id is all digits of a file name
 * joined together, and the sort compares these ids. getFaceText builds a resource field name from
 * an id and reads it by reflection on R.string.
 */
package com.renletra.misc;

import android.content.Context;
import android.text.TextUtils;

import com.renletra.R;

import java.util.Arrays;
import java.util.Comparator;

public class CCFaceUtil {
	
	/**
	 * 根据文件名对表情进行一定顺序的排序
	 * @param faces 表情的文件名的数组
	 */
	public static void sortFaceList(String[] faces) {
		Arrays.sort(faces, new Comparator<String>() {
			public int compare(String l, String r) {
				int lv = getFaceIDByFn(l);
				int rv = getFaceIDByFn(r);
				// Names without digits get -1, so they sort before numbered ones.
				return (lv-rv);
			}
		});
	}
	
	/** 根据表情文件名抽取表情的id	 */
	public static int getFaceIDByFn(String fn) {
		if (!TextUtils.isEmpty(fn)) {
			String nStr = "";
			for (int i=0; i<fn.length(); ++i) {
				char c = fn.charAt(i);
				if (c>='0' && c<='9') {
					// Digits are joined across the whole name: "f1_2.png" gives "12", which is 12.
					// Too many digits make parseInt fail, giving -1.
					nStr = nStr + c;
				}
			}
			try {
				return Integer.parseInt(nStr);
			} catch (Exception e) {
				;
			}
		}
		return -1;
	}
	
	/** 根据表情id得到表情文本字符串	 */
	public static String getFaceText(final Context ctx, int id) {
		String resStr = "face";
		if (id < 10) {
			// Ids below 10 are padded: 7 gives "face07", 12 gives "face12". -1 gives "face0-1",
			// which finds no field.
			resStr = resStr + "0" + id;
		} else {
			resStr = resStr + id;
		}
		
		try {
			int resID = R.string.class.getField(resStr).getInt(null);
			String nameStr = ctx.getResources().getString(resID);
			return nameStr;
		} catch (Exception e) {
			// A missing field or resource ends with null.
			;
		}
		
		return null;
	}
	
	
}
