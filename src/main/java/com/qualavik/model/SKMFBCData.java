/*
 * Plain holder of one config value with its type and source codes.
 */
package com.qualavik.model;

/**
 * One remote config value for the game: key, value, its data type and where it came from
 * (0 static, 1 default, 2 remote).
 */
public class SKMFBCData {
    public String mKey;
    public String mValue;
    public int mDataType;
    public int mSource;
}
