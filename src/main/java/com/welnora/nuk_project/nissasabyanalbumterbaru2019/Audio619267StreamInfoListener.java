package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/**
 * Listener that receives Shoutcast info for one item and passes it to the activity.
 */
final class Audio619267StreamInfoListener implements ShoutcastInfoDownloader.DownloadListener
{

    final Audio619267 this$0;
    final AudioItem val$item;

    @Override
    public final void onShoutcastInfo(ShoutcastInfo shoutcastinfo)
    {
        this$0.showTrackInfo(val$item, shoutcastinfo);
    }

    @Override
    public final void onBadResponse(String s, int i)
    {
        // Only codes -3 and -1 keep the response body. Other bad responses leave lastBadHtml
        // unchanged. Every bad response shows the info without the server's figures.
        if(i == -3 || i == -1)
            this$0.lastBadHtml = s;
        this$0.showTrackInfo(val$item, ShoutcastInfo.empty());
    }

    Audio619267StreamInfoListener(Audio619267 audio, AudioItem item)
    {
        this$0 = audio;
        val$item = item;
    }
}
