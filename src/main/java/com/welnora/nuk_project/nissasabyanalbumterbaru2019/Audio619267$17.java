package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

final class Audio619267$17 implements TrackInfoListener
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
        Audio619267.clearTrackInfo(this$0);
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
        // The view is prepared only after every field is set, so it never shows fields from a
        // previous item.
        Audio619267.prepareTrackInfoView(this$0);
        this$0.showingTrackInfo = true;
        Audio619267.refreshTrackInfoView(this$0);
        this$0.showDialog(2);
    }

    Audio619267$17(Audio619267 audio, AudioItem item)
    {
        this$0 = audio;
        val$item = item;
    }
}
