package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

final class Audio619267InfoErrorRunnable
    implements Runnable
{

    final Audio619267 this$0;
    final AudioItem val$item;

    /**
     * Shows only the item's own title and description, with every other info field empty.
     */
    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.trackInfoItem = null;
        this$0.infoTask = null;
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoShoutcast = "";
        this$0.infoDescription = val$item.description;
        this$0.infoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Audio619267InfoErrorRunnable(Audio619267 audio, AudioItem item)
    {
        this$0 = audio;
        val$item = item;
    }
}
