/*
 * Ad status enum; each constant carries a fixed int code from 0 to 6, returned by getValue.
 */
package com.qualavik.ad;

/**
 * 广告状态
 */
public enum SKMAdsStatus {
    Ad_None(0),
    Ad_Ready(1),
    Ad_Show(2),
    Ad_Close(3),
    Ad_Failed(4),
    Ad_Try(5),
    Ad_Click(6);//点击

    private final int _value;

    SKMAdsStatus(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

}
