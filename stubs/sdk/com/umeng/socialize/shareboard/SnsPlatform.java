// Stand-in for the share SDK's board entry (com.umeng.socialize.shareboard.SnsPlatform); the SDK
// itself is not served. One row of the chooser ShareAction.open() shows.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    /** "sina", "qq", "wechat" or "wxcircle". */
    public String mKeyword;
    /** The name shown on the board. */
    public String mShowWord;
    public SHARE_MEDIA mPlatform;

    public SnsPlatform(String keyword, String showWord, SHARE_MEDIA platform) {
        mKeyword = keyword;
        mShowWord = showWord;
        mPlatform = platform;
    }
}
