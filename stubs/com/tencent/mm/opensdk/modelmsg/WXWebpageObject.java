// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelmsg.WXWebpageObject): a web page given by its
// URL.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && !webpageUrl.isEmpty();
    }
}
