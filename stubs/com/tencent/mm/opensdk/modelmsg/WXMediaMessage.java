// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelmsg.WXMediaMessage): the message a share sends,
// carrying one media object (an image or a web page).
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
        /** Whether the object carries what WeChat needs to show it. */
        boolean checkArgs();
    }

    public IMediaObject mediaObject;
}
