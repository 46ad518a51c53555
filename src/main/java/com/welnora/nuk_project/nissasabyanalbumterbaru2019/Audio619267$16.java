package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/**
 * Listener that receives Shoutcast info for one item and passes it to the activity.
 */
final class Audio619267$16 implements ShoutcastInfoDownloader.DownloadListener
{

    final Audio619267 this$0;
    final AudioItem val$item;

    @Override
    public final void onShoutcastInfo(ShoutcastInfo shoutcastinfo)
    {
        Audio619267.showTrackInfo(this$0, val$item, shoutcastinfo);
    }

    @Override
    public final void onBadResponse(String s, int i)
    {
        // Only codes -3 and -1 keep the response body. Other bad responses leave lastBadHtml
        // unchanged.
        if(i == -3 || i == -1)
            this$0.lastBadHtml = s;
    }

    Audio619267$16(Audio619267 audio, AudioItem item)
    {
        this$0 = audio;
        val$item = item;
    }
}
