// Stand-in for the share SDK's platform enum (com.umeng.socialize.bean.SHARE_MEDIA); the SDK itself
// is not served. Plain own code: the four platforms the app offers, each with its board keyword and
// the package of the platform's app.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA("sina", "新浪微博", "com.sina.weibo"),
    QQ("qq", "QQ", "com.tencent.mobileqq"),
    WEIXIN("wechat", "微信", "com.tencent.mm"),
    WEIXIN_CIRCLE("wxcircle", "微信朋友圈", "com.tencent.mm");

    final String keyword;
    final String showWord;
    public final String packageName;

    SHARE_MEDIA(String keyword, String showWord, String packageName) {
        this.keyword = keyword;
        this.showWord = showWord;
        this.packageName = packageName;
    }

    /** The board entry of this platform. */
    public com.umeng.socialize.shareboard.SnsPlatform toSnsPlatform() {
        return new com.umeng.socialize.shareboard.SnsPlatform(keyword, showWord, this);
    }
}
