package com.selravan.kids.extra.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a nickname to what a watch can show: Chinese characters, ASCII letters and digits.
 */
public class CharacterInputFilter implements InputFilter {

	private static boolean shown(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
				|| (c >= '\u4e00' && c <= '\u9fa5');
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		for (int i = start; i < end; i++) {
			if (shown(source.charAt(i))) {
				kept.append(source.charAt(i));
			}
		}
		return kept.length() == end - start ? null : kept;
	}
}
