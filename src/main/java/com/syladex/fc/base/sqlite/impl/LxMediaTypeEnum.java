/*
 * Maps media value kinds to the integer ids stored in blob headers and in the types column; pack
 * and unpack convert lists to and from comma-separated id strings.
 */
package com.syladex.fc.base.sqlite.impl;

import java.util.ArrayList;
import java.util.List;

public enum LxMediaTypeEnum {
	JPEG(0),
	JPEG_WITH_MASK(1),
	VIDEO(2);
	
	private int mId;
	
	private LxMediaTypeEnum(int id) {
		mId = id;
	}
	
	public int getId() {
		return mId;
	}
	
	/**
	 * Unknown ids fall back to JPEG, so this never returns null.
	 */
	public static LxMediaTypeEnum fromId(int a_nId) {
		LxMediaTypeEnum[] arr = LxMediaTypeEnum.values();
		for (LxMediaTypeEnum value : arr) {
			if (value.mId == a_nId) {
				return value;
			}
		}
		return LxMediaTypeEnum.JPEG;
	}
	
	public static String pack(List<LxMediaTypeEnum> a_lst) {
		String sRes = "";
		for (int i = 0; i<a_lst.size(); i++) {
			LxMediaTypeEnum type = a_lst.get(i);
			sRes = sRes + Integer.toString(type.mId);
			if (i != (a_lst.size()-1)) {
				sRes = sRes + ",";
			}
		}
		return sRes;
	}
	
	/**
	 * Parses ids in order; null or blank input gives an empty list, and a non-numeric element
	 * stops parsing while keeping the elements before it, e.g. "1,x,0" gives [JPEG_WITH_MASK].
	 */
	public static List<LxMediaTypeEnum> unpack(String a_sValue) {
		List<LxMediaTypeEnum> res = new ArrayList<LxMediaTypeEnum>();
		if (a_sValue != null) {
			try {
				a_sValue = a_sValue.trim();
				if (a_sValue.length() > 0) {
					String[] arr = a_sValue.split("\\,");
					if(arr != null) {
					for (String sElem : arr) {
						int n = Integer.valueOf(sElem);
						res.add(LxMediaTypeEnum.fromId(n));
					}
				}
				}
			}
			catch(Exception e) {
			}
		}
		return res;
	}	
}
