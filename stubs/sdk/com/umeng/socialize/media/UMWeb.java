// Stand-in for the share SDK's web card (com.umeng.socialize.media.UMWeb); the SDK itself is not
// served. A link with its title, description and thumb.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
