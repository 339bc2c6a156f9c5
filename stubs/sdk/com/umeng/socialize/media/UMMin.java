// Stand-in for the share SDK's WeChat mini-program card (com.umeng.socialize.media.UMMin); the SDK
// itself is not served. A web card plus the mini program's page path and id.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    private String mPath;
    private String mUserName;

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }
}
