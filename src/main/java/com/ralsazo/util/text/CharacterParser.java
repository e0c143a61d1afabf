/*
 * Converts each char of a string to pinyin through pinyin4j, using one lazily created shared
 * instance whose output format is set once in the constructor. Callers get the instance through
 * getInstance and then call getSelling.
 */
package com.ralsazo.util.text;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Spells Chinese text in pinyin (lower case, no tones); other characters are kept. */
public class CharacterParser {
	private static CharacterParser instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the vowel ü as the letter v.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * synchronized so two threads cannot each build their own instance.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] spellings = null;
			try {
				// pinyin4j returns null for a char that is not a Chinese character, and several
				// spellings for a character with more than one reading.
				spellings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// the format above is a valid combination
			}
			if (spellings != null && spellings.length > 0) {
				// Only the first reading is used, so a character with several readings is always
				// spelled one way whatever its context.
				sb.append(spellings[0]);
			} else {
				// Letters, digits and punctuation pass through unchanged, e.g. "A1" stays "A1".
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
