package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/**
 * Listener that receives Shoutcast info for one item and passes it to the activity.
 */
final class Audio619267StreamInfoListener implements ShoutcastInfoDownloader.DownloadListener
{

    final Audio619267 owner;
    final AudioItem item;

    @Override
    public final void onShoutcastInfo(ShoutcastInfo info)
    {
        // The item bound at construction goes with the info, so the dialog names the item this
        // download was started for.
        owner.showTrackInfo(item, info);
    }

    @Override
    public final void onBadResponse(String streamUrl, int code)
    {
        // Only codes -3 and -1 keep the stream's URL. Other bad responses leave lastBadHtml
        // unchanged. Every bad response shows the info without the server's figures.
        if(code == ShoutcastInfoDownloader.ERROR_STATUS || code == ShoutcastInfoDownloader.NO_STATUS_LINE)
            owner.lastBadHtml = streamUrl;
        owner.showTrackInfo(item, ShoutcastInfo.empty());
    }

    Audio619267StreamInfoListener(Audio619267 audio, AudioItem item)
    {
        this.owner = audio;
        this.item = item;
    }
}
