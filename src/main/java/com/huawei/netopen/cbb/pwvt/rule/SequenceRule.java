/*
 * Rejects a password that contains matchNum consecutive characters following any configured
 * sequence. Each sequence is an array of two-character pairs, and either member of a pair is
 * accepted at its position. For every sequence and every password position, getNeedMatchSeque
 * finds where that character first occurs in the sequence and takes up to matchNum pairs from
 * there. isMatch then compares those pairs with the password characters from that position, and
 * the first full match fails validation and reports the matched text.
 */
package com.huawei.netopen.cbb.pwvt.rule;

import com.huawei.netopen.cbb.pwvt.ErrorDesc;
import com.huawei.netopen.cbb.pwvt.PWParser;
import com.huawei.netopen.cbb.pwvt.Result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 密码中是否包含非法序列的字符串
 */
public class SequenceRule implements Rule {
    private static final String ERROR_CODE = "ILLEGAL_SEQUENCE";

    private List<char[][]> sequenceList = null;

    /**
     * Defaults to a run length of 5. A match cannot start within the last matchNum-1 pairs of a
     * sequence, so a sequence shorter than this never matches.
     */
    private int matchNum = 5;

    public SequenceRule(List<char[][]> sequenceList) {
        this.sequenceList = sequenceList;
    }

    public SequenceRule(List<char[][]> sequenceList, int maxMatchNum) {
        this.sequenceList = sequenceList;
        this.matchNum = maxMatchNum;
    }

    public Result validate(PWParser parser) {
        char[] allChar = parser.getAllChar();
        for (char[][] sequence : sequenceList) {
            for (int i = 0; i < allChar.length; ++i) {
                char ch = allChar[i];
                // Only the first pair containing ch is used, so a character found at several
                // places in a sequence is matched only from its first place. null means ch is not
                // in the sequence.
                List<char[]> needMatchSeque = getNeedMatchSeque(sequence, ch);
                if (null == needMatchSeque) {
                    continue;
                }
                StringBuilder matchChars = new StringBuilder(matchNum);
                if (isMatch(needMatchSeque, allChar, i, matchChars)) {
                    return new Result(false, new ErrorDesc(ERROR_CODE, getDeatilParameters(matchChars)));
                }
            }
        }

        return new Result(true);
    }

    private Map<String, ?> getDeatilParameters(StringBuilder matchChars) {
        Map<String, Object> parameter = new LinkedHashMap<>();
        parameter.put("sequence", matchChars);
        return parameter;
    }

    private boolean isMatch(List<char[]> needMatchSeque, char[] allChar, int first, StringBuilder matchChars) {
        int j = first;
        // Example: with pairs aA, bB, cC, dD, eE, fF and matchNum 5, the password "xAbCdE"
        // starting at 'A' matches A, b, C, d, E and fails with sequence "AbCdE".
        for (int i = 0; i < matchNum && j < allChar.length && i < needMatchSeque.size(); ++i, ++j) {
            if (allChar[j] == needMatchSeque.get(i)[0]) {
                matchChars.append(allChar[j]);
            } else if (allChar[j] == needMatchSeque.get(i)[1]) {
                matchChars.append(allChar[j]);
            } else {
                return false;
            }
        }

        // The loop also stops at the end of the password or of the taken pairs, so a shorter
        // partial match such as "AbC" at the password's end returns false.
        if (matchChars.length() == matchNum) {
            return true;
        }

        return false;
    }

    private List<char[]> getNeedMatchSeque(char[][] sequence, char ch) {
        List<char[]> subSequence = new ArrayList<>(matchNum);
        for (int i = 0; i < sequence.length; ++i) {
            char[] pair = sequence[i];
            if (pair[0] == ch || pair[1] == ch) {
                for (int j = i, k = 0; k < matchNum && j < sequence.length; ++j, ++k) {
                    subSequence.add(sequence[j]);
                }
                return subSequence;
            }
        }

        return null;
    }
}
