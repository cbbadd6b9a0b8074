/*
 * Loads a JSON configuration from an encoded asset file and serves values from it. onCreate must
 * run first: it reads the asset, removes two characters, Base64-decodes, skips a prefix and parses
 * the rest into config, setting configParsed only when every step succeeds. The Other and
 * ParamKeyValue sub-objects are pulled from config on first use and cached; while config is null
 * they stay null and each lookup logs and retries.
 */
package com.qualavik.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.qualavik.util.debug.SKMDebug;

import util.AssetUtil;
import util.Base64Util;
import util.TimeUtil;

public class SKMConfigService {
    private JSONObject config;
    protected JSONObject otherConfig;
    protected JSONObject paramConfig;
    private String configFileName;
    private int testIdx;
    public boolean configParsed = false;

    /**
     * Logs only when onCreate has not finished successfully; testIdx shows how far it got: 0 means
     * the asset read never returned, 1 means reading returned but a later step failed.
     */
    public void findConfigErrorLog() {
        if (!configParsed) {
            String errText = "read String From Asset error:" + configFileName + ", _testIdx = " + testIdx;
            SKMDebug.LogE("skm_common", new Exception(errText));
        }
    }

    public JSONObject getConfig() {
        return this.config;
    }

    public boolean getOtherBool(String key) {
        this.setOtherConfig();
        String data = this.getOtherString(key);
        // A missing key yields null and so false; Boolean.parseBoolean returns true only for
        // "true" in any letter case.
        return null != data ? Boolean.parseBoolean(data) : false;
    }

    public int getOtherInteger(String key) {
        this.setOtherConfig();
        // fastjson2's getIntValue returns 0 for a missing key, so 0 comes back both for an absent
        // key and for an absent Other object.
        return this.otherConfig != null ? this.otherConfig.getIntValue(key) : 0;
    }

    public int getOtherStrToInt(String key) {
        String data = this.getOtherString(key);
        // The value is parsed as a decimal int; a missing key gives null from getString and so 0.
        return null != data ? Integer.parseInt(data) : 0;
    }

    public String getOtherString(String key) {
        this.setOtherConfig();
        return this.otherConfig != null ? this.otherConfig.getString(key) : "";
    }

    /**
     * When the key has no entry, the key itself is returned, so getParam("x") with no "x" entry
     * yields "x" after a warning.
     */
    public String getParam(String key) {
        if (this.paramConfig == null) {
            if (this.config != null) {
                this.paramConfig = this.config.getJSONObject("ParamKeyValue");
            } else {
                SKMDebug.LogE("param object is null");
            }
        }

        // containsKey separates an absent key from one mapped to JSON null; a key present with a
        // null value returns null rather than the key.
        if (this.paramConfig != null && this.paramConfig.containsKey(key)) {
            return this.paramConfig.getString(key);
        }
        SKMDebug.LogW("skm_common", key, " is not found!");
        return key;
    }

    public void onCreate(Context context, String fileName) {
        this.configParsed = false;
        this.configFileName = fileName;

        try {
            double time = TimeUtil.getCurrentTime();
            String results = AssetUtil.readString(context, fileName);
            // Marks that the asset read returned without throwing.
            testIdx = 1;
            if(TextUtils.isEmpty(results)){
                // Only logs; execution goes on, the substring call below then throws, the catch
                // logs it, and config is left as it was.
                SKMDebug.LogE("skm_common", new Exception("config json parse error content is empty"));
            }
            // drop the character at index 10 and the last character, decode, then skip an 8-character prefix
            String subStr = results.substring(0, 10) + results.substring(11, results.length() - 1);
            String decodeStr = Base64Util.decodeBase64String(subStr);
            // The decoded text must be at least 8 characters long, otherwise substring throws and
            // the catch handles it.
            decodeStr = decodeStr.substring(8);
            this.config = JSON.parseObject(decodeStr);
            SKMDebug.LogD("skm_common", "time=", String.valueOf(TimeUtil.getCurrentTime() - time));
            this.configParsed = true;
            testIdx = 2;
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", new Exception("config json parse error:"+e.getMessage()));
        }
        // config is assigned only when parsing succeeds, so after a failed reload it still holds
        // the earlier result and this check stays quiet; configParsed is false either way.
        if(config == null){
            SKMDebug.LogE("skm_common", new Exception("config json parse error is null"));
        }
    }

    public void setOtherConfig() {
        // Cached once non-null; while config is missing it logs on every call and leaves
        // otherConfig null, so a later call after a successful onCreate still fills it.
        if (this.otherConfig == null) {
            if (this.config != null) {
                this.otherConfig = this.config.getJSONObject("Other");
            } else {
                SKMDebug.LogE("other object is null");
            }
        }
    }
}
