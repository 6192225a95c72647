/*
 * Holds the outcome of a bill-approval step, filled by the static parse from a JSON object string.
 * parse copies a fixed set of keys into fields and substitutes defaults for absent ones. Fields
 * that parse does not touch (extra/cooperate, last post, post type, current activity) keep their
 * Java defaults until their setters are called. Any failure during parsing is rethrown as one
 * Exception with a fixed message.
 */
package com.syrotro.gris.module;

import com.alibaba.fastjson.JSONObject;

public class ProcessComplete extends BaseModule {

    private static final long serialVersionUID = -4419501998954618979L;

    private boolean isExtraOrCooperate;

    private String flag;

    /**
     * Filled by parse from the JSON key "hasNextBill"; false when that key is absent.
     */
    private boolean isNextBill;

    private String nextPost;

    private String nextYHMC;

    /**
     * Filled by parse from the JSON key "sqbh", not "spbh".
     */
    private String spbh;

    private boolean isLastPost;

    private String postType;

    private String nextActivityId;

    private String currActivityId;

    private String pendingActId;

    /**
     * parse sets this to 0 when "signResultType" is missing.
     */
    private int signResultType;

    private boolean showSignMess;

    private String signMessage;

    private String code;
    private String message;

    public boolean isExtraOrCooperate() {
        return isExtraOrCooperate;
    }

    public void setExtraOrCooperate(boolean isExtraOrCooperate) {
        this.isExtraOrCooperate = isExtraOrCooperate;
    }

    public int getSignResultType() {
        return signResultType;
    }

    public void setSignResultType(int signResultType) {
        this.signResultType = signResultType;
    }

    public boolean isShowSignMess() {
        return showSignMess;
    }

    public void setShowSignMess(boolean showSignMess) {
        this.showSignMess = showSignMess;
    }

    public String getSignMessage() {
        return signMessage;
    }

    public void setSignMessage(String signMessage) {
        this.signMessage = signMessage;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public boolean isNextBill() {
        return isNextBill;
    }

    public void setNextBill(boolean isNextBill) {
        this.isNextBill = isNextBill;
    }

    public String getNextPost() {
        return nextPost;
    }

    public void setNextPost(String nextPost) {
        this.nextPost = nextPost;
    }

    public String getNextYHMC() {
        return nextYHMC;
    }

    public void setNextYHMC(String nextYHMC) {
        this.nextYHMC = nextYHMC;
    }

    public String getSpbh() {
        return spbh;
    }

    public void setSpbh(String spbh) {
        this.spbh = spbh;
    }

    public boolean isLastPost() {
        return isLastPost;
    }

    public void setLastPost(boolean isLastPost) {
        this.isLastPost = isLastPost;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getNextActivityId() {
        return nextActivityId;
    }

    public void setNextActivityId(String nextActivityId) {
        this.nextActivityId = nextActivityId;
    }

    public String getCurrActivityId() {
        return currActivityId;
    }

    public void setCurrActivityId(String currActivityId) {
        this.currActivityId = currActivityId;
    }

    public String getPendingActId() {
        return pendingActId;
    }

    public void setPendingActId(String pendingActId) {
        this.pendingActId = pendingActId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Keys are read one by one rather than by binding the whole object, so JSON names that differ
     * from field names (hasNextBill, sqbh) still map. Example: {"flag":"1","code":null} yields
     * flag "1", code "", message "", signMessage "", showSignMess false and signResultType 0.
     */
    public static ProcessComplete parse(String data) throws Exception {
        ProcessComplete ret = new ProcessComplete();

        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            ret.flag = jsonObject.getString("flag");
            ret.isNextBill = jsonObject.getBooleanValue("hasNextBill");
            ret.nextPost = jsonObject.getString("nextPost");
            ret.nextYHMC = jsonObject.getString("nextYHMC");
            ret.spbh = jsonObject.getString("sqbh");
            ret.nextActivityId = jsonObject.getString("nextActivityId");
            ret.pendingActId = jsonObject.getString("pendingActId");
            // code, message and signMessage become empty strings when absent, so callers can
            // compare them without null checks.
            ret.code = jsonObject.getString("code") == null ? "" : jsonObject.getString("code");
            ret.message = jsonObject.getString("message") == null ? "" : jsonObject.getString("message");
            // The boxed getBoolean/getInteger result is checked for null first, because unboxing a
            // missing key directly would throw NullPointerException.
            ret.showSignMess = jsonObject.getBoolean("showSignMess") == null ? false : jsonObject
                    .getBoolean("showSignMess").booleanValue();
            ret.signMessage = jsonObject.getString("signMessage") == null ? "" : jsonObject.getString("signMessage");
            ret.signResultType = jsonObject.getInteger("signResultType") == null ? 0 : jsonObject.getInteger(
                    "signResultType").intValue();
        } catch (Exception e) {
            // The new Exception carries the caught exception's cause, not the caught exception
            // itself.
            throw new Exception("单据审批失败", e.getCause());
        }

        return ret;
    }
}
