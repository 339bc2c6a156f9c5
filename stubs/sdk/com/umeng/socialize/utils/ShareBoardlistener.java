// Stand-in for the share SDK's board listener (com.umeng.socialize.utils.ShareBoardlistener); the SDK
// itself is not served. Told which board entry the user picked.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA shareMedia);
}
