/*
 * Compares two SortModels by their sortLetters strings.
 */
package com.huawei.netopen.morefind.invitefamilymembers;

import java.util.Comparator;

/**
 * 按首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		// This is true only when exactly one side is "#", so two "#" entries fall through and
		// compare equal.
		if ("#".equals(o1.sortLetters) != "#".equals(o2.sortLetters)) {
			return "#".equals(o1.sortLetters) ? 1 : -1;
		}
		return o1.sortLetters.compareTo(o2.sortLetters);
	}
}
