/*
 * Holds an abbreviated and a full spelling, both empty by default, and treats two tokens as equal
 * only when both strings match; st must not be null.
 */
package com.huawei.netopen.morefind.invitefamilymembers;

public class SortToken {
	public String simpleSpell = "";
	public String wholeSpell = "";

	public boolean equalsSt(SortToken st) {
		return simpleSpell.equals(st.simpleSpell)
				&& wholeSpell.equals(st.wholeSpell);
	}
}
