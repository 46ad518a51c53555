package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.widget.Toast;

final class Audio619267NoInfoRunnable
    implements Runnable
{

    final Audio619267 this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Audio619267NoInfoRunnable(Audio619267 audio)
    {
        this$0 = audio;
    }
}
