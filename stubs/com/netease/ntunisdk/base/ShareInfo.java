// Replacement of the SDK base library's share request (not served): type "TYPE_INVITE",
// "TYPE_ATTENTION" (a gift) or any other for a plain post.
package com.netease.ntunisdk.base;

import java.util.List;

public class ShareInfo {

    private String type;
    private String title;
    private String text;
    private String image;
    private String link;
    private String toUser;
    private List<String> toUserList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public List<String> getToUserList() {
        return toUserList;
    }

    public void setToUserList(List<String> toUserList) {
        this.toUserList = toUserList;
    }

    @Override
    public String toString() {
        return "ShareInfo{" + type + ", " + title + ", " + toUser + ", " + toUserList + "}";
    }
}
