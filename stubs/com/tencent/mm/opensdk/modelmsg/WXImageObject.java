// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelmsg.WXImageObject): an image given by its path
// (a file path or a content URI that WeChat was granted read access to).
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    @Override
    public boolean checkArgs() {
        return imagePath != null && !imagePath.isEmpty();
    }
}
