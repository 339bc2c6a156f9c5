// Stand-in for the share SDK's image item (com.umeng.socialize.media.UMImage); the SDK itself is not
// served. An image given by its url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends BaseMediaObject {
    public UMImage(Context context, String url) {
        super(url);
    }
}
