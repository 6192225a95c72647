/*
 * Wraps a list of Sort items with append, indexed access and size.
 */
package com.syrotro.gris.module;

import java.util.ArrayList;
import java.util.List;

public class SortList extends BaseListModule{
    private static final long serialVersionUID = -830452576529340990L;

    private List<Sort> sortList = new ArrayList<Sort>();

    public void addAll(List<Sort> data){
        sortList.addAll(data);
    }

    public void addSort(Sort s){
        sortList.add(s);
    }

    /**
     * Returns the live list, so changes made through it show here. setSortList replaces the list
     * outright, and later addSort calls go into the new one.
     */
    public List<Sort> getSortList() {
        return sortList;
    }

    /**
     * An index outside 0..size()-1 throws IndexOutOfBoundsException from the underlying list.
     */
    public Sort get(int index) {
        return sortList.get(index);
    }

    public int size() {
        return sortList.size();
    }

    public void setSortList(List<Sort> sortList) {
        this.sortList = sortList;
    }
}
