/*
 * Result of validating a post before approval: the activity kind, the sgxz and sign flags, a cache
 * key word, a join mode, and a list of candidate next posts, each with an optional default
 * operator. parse fills everything from one JSON object. A failure on any field or post fails the
 * whole parse.
 */
package com.syrotro.gris.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.helpers.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ValidatePostInfo extends BaseModule {

    private static final long serialVersionUID = -616159250481749823L;
    private String actKind;
    private String actKindStr;
    private String cacheKeyWord;
    private String joinMode;
    private boolean signFlag;

    public boolean isSignFlag() {
        return signFlag;
    }

    public void setSignFlag(boolean signFlag) {
        this.signFlag = signFlag;
    }

    public String getActKind() {
        return actKind;
    }

    public void setActKind(String actKind) {
        this.actKind = actKind;
    }

    public boolean isSgxz() {
        return isSgxz;
    }

    public void setSgxz(boolean isSgxz) {
        this.isSgxz = isSgxz;
    }

    /**
     * Read with getBooleanValue at the top level, so an absent top-level "sgxz" gives false.
     */
    private boolean isSgxz;

    /**
     * Stays null when the JSON has no "nextPosts" array; an empty array gives an empty list.
     */
    private List<NextPost> nextPosts;

    public List<NextPost> getNextPosts() {
        return nextPosts;
    }

    public void setNextPosts(List<NextPost> nextPosts) {
        this.nextPosts = nextPosts;
    }

    public String getActKindStr() {
        return actKindStr;
    }

    public void setActKindStr(String actKindStr) {
        this.actKindStr = actKindStr;
    }

    public String getCacheKeyWord() {
        return cacheKeyWord;
    }

    public void setCacheKeyWord(String cacheKeyWord) {
        this.cacheKeyWord = cacheKeyWord;
    }

    public String getJoinMode() {
        return joinMode;
    }

    public void setJoinMode(String joinMode) {
        this.joinMode = joinMode;
    }


    /**
     * Top-level booleans use getBooleanValue, so absent means false. Per-post flags are read as
     * strings and compared with "true", so only that exact lowercase text counts.
     */
    public static ValidatePostInfo parse(String data) throws Exception {
        ValidatePostInfo validatePostInfo = new ValidatePostInfo();

        try {
            JSONObject jsonObjectActKind = JSONObject.parseObject(data);
            validatePostInfo.setActKind(jsonObjectActKind.getString("actKind"));
            validatePostInfo.setSgxz(jsonObjectActKind.getBooleanValue("sgxz"));
            validatePostInfo.setActKindStr(JsonUtils.getString(jsonObjectActKind, "actKindStr"));
            validatePostInfo.setCacheKeyWord(JsonUtils.getString(jsonObjectActKind, "cacheKeyWord"));
            validatePostInfo.setJoinMode(JsonUtils.getString(jsonObjectActKind, "joinMode"));
            validatePostInfo.setSignFlag(jsonObjectActKind.getBooleanValue("signFlag"));


            JSONArray jsonArray = jsonObjectActKind.getJSONArray("nextPosts");
            List<NextPost> nextPostlist = new ArrayList<NextPost>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    NextPost nextPost = new NextPost();

                    String actId = jsonObject.getString("actId");
                    String postId = jsonObject.getString("postId");
                    String postName = jsonObject.getString("postName");
                    // A missing allowKind becomes 2; a present value is read with getIntValue.
                    int allowKind = jsonObject.getInteger("allowKind") == null ? 2 : jsonObject.getIntValue("allowKind");
                    String sgxzStr = jsonObject.getString("sgxz");
                    // Every post must carry sgxz. A missing key gives null, equals then throws
                    // NullPointerException, and the catch turns that into the fixed-message
                    // Exception. Example: "TRUE" yields false.
                    boolean sgxz = sgxzStr.equals("true") ? true : false;
                    // Unlike sgxz, a missing signChooseFlag is tolerated and gives false.
                    boolean signChooseFlag = jsonObject.getString("signChooseFlag") == null ? false : jsonObject.getString("signChooseFlag").equals("true") ? true : false;
                    JSONObject jsonObjectOpt = jsonObject.getJSONObject("defaultOperator");
                    // The default operator is attached only when that object exists; otherwise the
                    // NextPost keeps whatever default it has.
                    if (jsonObjectOpt != null) {
                        DefaultOperator defaultOperator = new DefaultOperator();
                        defaultOperator.setXsmc(JsonUtils.getString(jsonObjectOpt, "xsmc"));
                        defaultOperator.setYhdm(JsonUtils.getString(jsonObjectOpt, "yhdm"));
                        nextPost.setDefaultOperator(defaultOperator);
                    }

                    nextPost.setActId(actId);
                    nextPost.setPostId(postId);
                    nextPost.setPostName(postName);
                    nextPost.setSgxz(sgxz);
                    nextPost.setAllowKind(allowKind);
                    nextPost.setSignChooseFlag(signChooseFlag);
                    nextPostlist.add(nextPost);
                }
                // Assigned only inside the null check, which is why nextPosts can remain null.
                validatePostInfo.nextPosts = nextPostlist;
            }
        } catch (Exception e) {
            throw new Exception("解析流程审批信息出错", e.getCause());
        }
        return validatePostInfo;
    }
}
