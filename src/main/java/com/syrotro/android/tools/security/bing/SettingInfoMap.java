/*
 * Keeps the client's bound settings keyed by remark name, in a HashMap that fastjson reads and
 * writes through its getter and setter.
 */
package com.syrotro.android.tools.security.bing;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端存储配对信息类
 */

public class SettingInfoMap {
    @JSONField(format = "com.syrotro.android.tools.security.bing.SettingInfo")
    private Map<String, SettingInfo> mySettingInfoMap= new HashMap<String, SettingInfo>();

    public Map<String, SettingInfo> getMySettingInfoMap() {
        return mySettingInfoMap;
    }

    public void setMySettingInfoMap(Map<String, SettingInfo> mySettingInfoMap) {
        this.mySettingInfoMap = mySettingInfoMap;
    }

    public SettingInfo getSettingInfo(String remarkName){
        return mySettingInfoMap.get(remarkName);
    }
    /**
     * Puts the entry under the name and replaces any entry already there; getSettingInfo returns
     * null for an unknown name.
     */
    public void addSettingInfo(String remarkName,SettingInfo settingInfo){
        mySettingInfoMap.put(remarkName,settingInfo);
    }
}
