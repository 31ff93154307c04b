/*
 * Keeps one static scratch list of items; changeData fills a new list with the given items, so
 * later edits to the caller's list don't reach it.
 */
package com.pelvevex.util;

import com.pelvevex.model.ItemModel;

import java.util.ArrayList;

public class TempUtils {
    private static ArrayList<ItemModel> mTempData;

    public static void initTempData() {
        mTempData = new ArrayList<>();
    }

    public static ArrayList<ItemModel> getTempData() {
        return mTempData;
    }

    /**
     * A list that was never initialised counts as empty.
     */
    public static boolean isTempDataEmpty() {
        return mTempData == null || mTempData.size() == 0;
    }

    public static void changeData(ArrayList<ItemModel> newData) {
        mTempData = new ArrayList<>();
        mTempData.addAll(newData);
    }
}
