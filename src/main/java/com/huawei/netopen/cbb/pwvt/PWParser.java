/*
 * Sorts each character of a password into category buffers in one pass in the constructor, after
 * which the getters report per-category counts. Categories overlap: a digit lands in three
 * buffers, a letter in three or four, and any other character in three or four. destroy()
 * overwrites every buffer and the character array with '*'.
 */
package com.huawei.netopen.cbb.pwvt;

/**
 *  字符串解析类<br>
 **/
public final class PWParser {
    /**
     * For "aB1 !", digits holds 1, lowercases a, uppercases B, whitespaces one space, nonDigits 4
     * characters, nonAlphaNumers 2, alphaNumers 3 and nonAlphabeticals 3.
     */
    private StringBuilder uppercases = new StringBuilder();
    private StringBuilder lowercases = new StringBuilder();
    private StringBuilder whitespaces = new StringBuilder();
    private StringBuilder digits = new StringBuilder();
    private StringBuilder nonDigits = new StringBuilder();
    private StringBuilder alphabeticals = new StringBuilder();
    private StringBuilder nonAlphabeticals = new StringBuilder();
    private StringBuilder alphaNumers = new StringBuilder();
    private StringBuilder nonAlphaNumers = new StringBuilder();
    private char[] allChars = null;

    public PWParser(String pw) {
        // A null password throws here; the char array is kept as the source for getAllCharNum and
        // getAllChar.
        allChars = pw.toCharArray();

        for (char c : allChars) {
            if (Character.isDigit(c)) {
                digits.append(c);
                alphaNumers.append(c);
                nonAlphabeticals.append(c);
            } else if (Character.isLetter(c)) {
                nonDigits.append(c);
                alphaNumers.append(c);
                alphabeticals.append(c);
                // A letter with no case, such as a CJK character, counts as a letter but as
                // neither upper nor lower case.
                if (Character.isUpperCase(c)) {
                    uppercases.append(c);
                } else if (Character.isLowerCase(c)) {
                    lowercases.append(c);
                }
            } else {
                nonDigits.append(c);
                nonAlphaNumers.append(c);
                nonAlphabeticals.append(c);
                if (Character.isWhitespace(c)) {
                    whitespaces.append(c);
                }
            }
        }
    }

    /**
     * Characters are overwritten rather than removed, so every count keeps its value after
     * destroy() and getAllChar() returns a masked array of the original length.
     */
    public void destroy() {
        clear(uppercases);
        clear(digits);
        clear(alphaNumers);
        clear(alphabeticals);
        clear(lowercases);
        clear(nonDigits);
        clear(nonAlphaNumers);
        clear(nonAlphabeticals);
        clear(whitespaces);
        clear(allChars);
    }

    private void clear(char[] str) {
        for (int i = 0; i < str.length; i++) {
            str[i] = '*';
        }
    }

    private void clear(StringBuilder str) {
        for (int i = 0; i < str.length(); i++) {
            str.setCharAt(i, '*');
        }
    }

    public int getDigitNum() {
        return digits.length();
    }

    public int getLowercasesNum() {
        return lowercases.length();
    }

    public int getUppercasesNum() {
        return uppercases.length();
    }

    /**
     * Counts letters plus all other non-digit characters.
     */
    public int getNoDigitNum() {
        return nonDigits.length();
    }

    public int getWhitespaceNum() {
        return whitespaces.length();
    }

    public int getNoAlphaNumerNum() {
        return nonAlphaNumers.length();
    }

    public int getAllCharNum() {
        return allChars.length;
    }

    /**
     * Returns the internal array itself, so a later destroy() also masks the array a caller
     * received.
     */
    public char[] getAllChar() {
        return allChars;
    }
}
