/*
 * Keeps values in insertion order, and since the list starts empty it serializes as an empty list
 * when none were added.
 */
package com.qualavik.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote config values handed to the game in one message.
 */
public class SKMList {
    public List<SKMFBCData> mDataList = new ArrayList<>();

    public void addData(SKMFBCData data) {
        mDataList.add(data);
    }
}
