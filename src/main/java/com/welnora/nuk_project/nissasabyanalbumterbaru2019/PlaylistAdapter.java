/*
 * Lists the tracks of one shared Playlist, which setPlaylist can swap for another, after which
 * every row is redrawn. Each row holder gets its tap and long-press listeners once, when it is
 * created. Those listeners read the holder's adapter position at event time, so a holder rebound
 * to another row reports that row. Binding reads the title, description and current-track flag
 * from the playlist each time a row is shown.
 */
package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a playlist screen, from the row layout the screen gives: each track's title and
 * description, and a mark on the current track. A tap reports the row's position; a long press
 * lets the screen fill the row's context menu and adds the playback and download items, whose
 * chosen item then reaches the activity's onContextItemSelected.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

    public interface OnItemClickListener {
        void onPlaylistItemClick(int position);
    }

    public interface OnItemContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final View currentMark;

        RowHolder(View row) {
            super(row);
            title = row.findViewById(R.id.row_title);
            description = row.findViewById(R.id.row_description);
            currentMark = row.findViewById(R.id.row_current);
        }
    }

    private final Context context;
    private final OnItemClickListener clickListener;
    private final OnItemContextMenuListener menuListener;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, OnItemClickListener clickListener, OnItemContextMenuListener menuListener,
                           Playlist playlist, int rowLayout) {
        this.context = context;
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // The new playlist may differ in size and content, so every row is redrawn, not only
        // changed ones.
        notifyDataSetChanged();
    }

    /** The AudioItem at position, or null. */
    public Object getItem(int position) {
        // This is null while no playlist has been set.
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but the view is not attached here because
        // RecyclerView attaches it itself.
        final RowHolder holder = new RowHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured, because this holder is
                // reused for other rows.
                clickListener.onPlaylistItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                // The screen's own items go first, and the playback items are appended after them.
                menuListener.onCreateItemContextMenu(menu, holder.getAdapterPosition());
                addPlaybackItems(menu, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    /**
     * The row's playback and download items, in the groups that the screens' onContextItemSelected
     * handles, with the row's position as item id.
     */
    private void addPlaybackItems(ContextMenu menu, int position) {
        AudioItem item = (AudioItem) getItem(position);
        if (item == null) {
            return;
        }
        // The group number tells the handler which action was chosen, and the item id carries the
        // row's position to act on.
        menu.add(14, position, 0, R.string.play);
        // Pause and stop are offered only on the track the playlist marks as current.
        if (playlist.isCurrentIndex(position)) {
            menu.add(16, position, 0, R.string.pause);
            menu.add(17, position, 0, R.string.stop);
        }
        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
        // A live stream never gets download items, even if it is downloadable.
        if (item.isDownloadable() && !item.type.isLiveStream()) {
            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
            menu.add(12, position, 0, R.string.audio_context_menu_download);
            menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
            menu.add(19, position, 0, R.string.audio_context_menu_delete_download);
        }
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        boolean current = playlist.isCurrentIndex(position);
        // INVISIBLE keeps the mark's space, so the row's layout stays the same whether or not it
        // is current.
        holder.currentMark.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        // The activated state lets state-based row backgrounds show the current track.
        holder.itemView.setActivated(current);
    }

    @Override
    public int getItemCount() {
        // With zero rows and no playlist, onBindViewHolder is never called, so it can read
        // playlist without a null check.
        return playlist == null ? 0 : playlist.size();
    }
}
