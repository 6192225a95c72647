/*
 * Mutable holder for the user fields SsoReceiver reads from the token broadcast; only account and
 * name have getters, and toString joins the fields inside braces.
 */
package com.garvabex.eim.appstore.sso;

public class UserInfo {
    private String uid;
    private String name;
    private String account;
    private String group;
    private String phone;
    private String avatar;
    private String extra;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        // StringBuilder appends a null field as the text null, so with only account set to a1 the
        // output contains account:a1 but also phone:null and the other unset fields as null.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("").append(uid).append(", ");
        builder.append("account:").append(account).append(", ");
        builder.append("").append(extra).append(", ");
        builder.append("name:").append(name).append(", ");
        builder.append("phone:").append(phone).append(", ");
        builder.append("group:").append(group).append(", ");
        builder.append("avatar:").append(avatar).append("}");

        return builder.toString();
    }
}
