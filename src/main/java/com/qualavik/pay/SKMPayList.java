/*
 * Wraps a list with its type so it serializes as {"type":..,"list":[..]}. The list starts empty,
 * so size is 0 until addData runs.
 */
package com.qualavik.pay;

import com.alibaba.fastjson2.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of payment data for the game: the queried products of one type (1 one-time, 2 subscription), or the
 * orders of one purchase update.
 */
public class SKMPayList {
    @JSONField(name = "type")
    public int mType;
    @JSONField(name = "list")
    public List<SKMPayData> mList = new ArrayList<>();

    public void addData(SKMPayData data) {
        mList.add(data);
    }

    public int size() {
        return mList.size();
    }
}
