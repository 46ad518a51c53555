/*
 * Shows the info dialog after fetching info failed: it clears the pending request, fills the
 * owner's fields from the item alone with every other field empty, and opens dialog 2 after
 * removing dialog 3.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

final class Audio619267InfoErrorRunnable
    implements Runnable
{

    final Audio619267 owner;
    final AudioItem item;

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.trackInfoItem = null;
        owner.infoTask = null;
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoShoutcast = "";
        owner.infoDescription = item.description;
        owner.infoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    Audio619267InfoErrorRunnable(Audio619267 audio, AudioItem item)
    {
        this.owner = audio;
        this.item = item;
    }
}
