// Replacement of the SDK base library's account record (not served).
package com.netease.ntunisdk.base;

public class AccountInfo {

    private String accountId;
    private String nickname;
    private String icon;
    private String statusMessage;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return "AccountInfo{" + accountId + ", " + nickname + ", " + icon + "}";
    }
}
