package com.ralsazo.util.text;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtils {
	private static final Pattern MOBILE = Pattern.compile("(?:\\+?86)?(1[3-9]\\d{9})");
	private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");
	// Fixed line: optional area code (in brackets or not), 7-8 digit number, optional extension.
	private static final Pattern TELEPHONE = Pattern.compile("(\\(0\\d{2,3}\\)|0\\d{2,3}[\\s-]?)?[2-9]\\d{6,7}(-\\d{1,4})?");

	/** @return 1 for a mobile phone number, 2 for an e-mail address, 0 for anything else */
	public static int praseStringType(String str) {
		if (str == null) {
			return 0;
		}
		String s = str.trim();
		if (EMAIL.matcher(s).matches()) {
			return 2;
		}
		if (MOBILE.matcher(s.replaceAll("[\\s-]", "")).matches()) {
			return 1;
		}
		return 0;
	}

	public static boolean isTelephone(String str) {
		return str != null && TELEPHONE.matcher(str.trim()).matches();
	}

	/** The number in what was typed: separators dropped, a mobile number without its country code. */
	public static String extractTel(String str) {
		String s = str.replaceAll("[^\\d-]", "").replaceAll("^-+|-+$", "");
		Matcher m = MOBILE.matcher(s.replace("-", ""));
		return m.matches() ? m.group(1) : s;
	}

	/** JSON of an object (a map too). */
	public static String getJSONString(Object obj) {
		return JSON.toJSONString(obj);
	}

	/** JSON of an object with only the named properties. */
	public static String getJSONString(Object obj, String[] properties) {
		return JSON.toJSONString(obj, new SimplePropertyPreFilter(properties));
	}

	public static String dateFormat(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
