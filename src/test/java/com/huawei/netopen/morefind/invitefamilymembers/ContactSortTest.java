package com.huawei.netopen.morefind.invitefamilymembers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContactSortTest {
    /** Contacts without a sort key get their letter from the pinyin of the name; "#" sorts last. */
    @Test
    public void pinyinLettersSortWithHashLast() {
        assertEquals("zhangsan", CharacterParser.getInstance().getSelling("张三"));
        assertEquals("li4 Bob", CharacterParser.getInstance().getSelling("李4 Bob"));
        List<SortModel> list = new ArrayList<SortModel>();
        for (String letter : Arrays.asList("#", "Z", "L", "#", "A")) {
            SortModel model = new SortModel("n", "123", null);
            model.sortLetters = letter;
            list.add(model);
        }
        Collections.sort(list, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (SortModel model : list) {
            order.append(model.sortLetters);
        }
        assertEquals("ALZ##", order.toString());
    }
}
