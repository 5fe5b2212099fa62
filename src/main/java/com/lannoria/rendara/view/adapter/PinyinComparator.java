/*
 * Orders countries by their sort letter, with "#" after every letter.
 */
package com.lannoria.rendara.view.adapter;

import com.lannoria.rendara.bean.CountryBean;

import java.util.Comparator;

/**
 * Orders countries by their sort letter, with "#" after every letter.
 */
public class PinyinComparator implements Comparator<CountryBean.MesssageBodyBean> {

    @Override
    public int compare(CountryBean.MesssageBodyBean o1, CountryBean.MesssageBodyBean o2) {
        // Two "#" entries compare as equal; any other pair is compared as strings, so "A" comes
        // before "B".
        boolean hash1 = "#".equals(o1.getSortLetters());
        boolean hash2 = "#".equals(o2.getSortLetters());
        if (hash1 != hash2) {
            return hash1 ? 1 : -1;
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
