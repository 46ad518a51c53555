/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, without
 * opening any info dialog.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.widget.Toast;

final class Audio619267NoInfoRunnable
    implements Runnable
{

    final Audio619267 owner;

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audio619267NoInfoRunnable(Audio619267 audio)
    {
        this.owner = audio;
    }
}
