package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

final class Audio619267FileInfoListener implements TrackInfoListener
{

    final Audio619267 this$0;
    final AudioItem val$item;

    /**
     * Fills the info fields from the item and the loaded track info, then swaps dialog 3 for
     * dialog 2.
     */
    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        this$0.trackInfoItem = null;
        this$0.infoTitle = val$item.title;
        if(trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else
        {
            // With no track info, the fields are set to empty strings rather than left with values
            // from an earlier item.
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        this$0.infoShoutcast = "";
        this$0.infoDescription = val$item.description;
        // The dialog opens scrolled to the top for the new item.
        this$0.infoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.infoTask = null;
        this$0.showDialog(2);
    }

    Audio619267FileInfoListener(Audio619267 audio, AudioItem item)
    {
        this$0 = audio;
        val$item = item;
    }
}
