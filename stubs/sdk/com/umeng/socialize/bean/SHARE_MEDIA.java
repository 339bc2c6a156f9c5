// Stand-in for the share SDK's platform enum (com.umeng.socialize.bean.SHARE_MEDIA); the SDK itself
// is not served. Plain own code: the four platforms the app offers, each with its board keyword.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA("sina", "新浪微博"),
    QQ("qq", "QQ"),
    WEIXIN("wechat", "微信"),
    WEIXIN_CIRCLE("wxcircle", "微信朋友圈");

    final String keyword;
    final String showWord;

    SHARE_MEDIA(String keyword, String showWord) {
        this.keyword = keyword;
        this.showWord = showWord;
    }

    /** The board entry of this platform. */
    public com.umeng.socialize.shareboard.SnsPlatform toSnsPlatform() {
        return new com.umeng.socialize.shareboard.SnsPlatform(keyword, showWord, this);
    }
}
