/*
 * Stand-in for the FlowLayout library's TagAdapter (not served by any registry here): the tags'
 * data, their views, and the selection that setSelectedList sets on the TagFlowLayout it serves.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final T[] datas;
    final Set<Integer> preselected = new HashSet<>();
    TagFlowLayout layout;

    public TagAdapter(T[] datas) {
        this.datas = datas;
    }

    int getCount() {
        return datas == null ? 0 : datas.length;
    }

    T getItem(int position) {
        return datas[position];
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void setSelectedList(int... poses) {
        preselected.clear();
        for (int pos : poses) {
            preselected.add(pos);
        }
        if (layout != null) {
            layout.showSelection(preselected);
        }
    }
}
