/*
 * Reads the server's version string from the hyphenated JSON key "server-version" in parse and
 * exposes it through a getter and setter.
 */
package com.syrotro.gris.module;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class ServerVersion extends BaseModule {

    private String serverVersion;

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public static ServerVersion parse(String data) throws Exception {
        ServerVersion ret = new ServerVersion();

        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            ret.serverVersion = jsonObject.getString("server-version");
        } catch (JSONException e) {
            // Only JSONException is wrapped here; any other runtime exception leaves parse
            // unwrapped.
            throw new Exception("解析数据库版本信息出错", e.getCause());
        }

        return ret;
    }
}
