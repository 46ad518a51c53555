/*
 * Handles track info that arrives for an item: it removes dialog 3, copies the item's title and
 * description and the info's artist, album and year into the owner's fields, and shows dialog 2
 * with showingTrackInfo set. Clearing trackInfoItem and infoTask marks the request as finished.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

final class Audio619267FileInfoListener implements TrackInfoListener
{

    final Audio619267 owner;
    final AudioItem item;

    @Override
    public final void onTrackInfoLoaded(TrackInfo info)
    {
        owner.removeDialog(3);
        owner.trackInfoItem = null;
        owner.infoTitle = item.title;
        // A null result still opens the dialog, with empty artist, album and year so no values
        // from an earlier item remain.
        if(info != null)
        {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoYear = info.year;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoShoutcast = "";
        owner.infoDescription = item.description;
        // The dialog opens scrolled to the top for the new item.
        owner.infoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.infoTask = null;
        owner.showDialog(2);
    }

    Audio619267FileInfoListener(Audio619267 audio, AudioItem item)
    {
        this.owner = audio;
        this.item = item;
    }
}
