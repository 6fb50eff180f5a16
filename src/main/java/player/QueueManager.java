/*
 * Holds the queue's songs and the index of the current one. getSongs hands out the live list, so
 * changes made through it skip the position bookkeeping done here. setPosition accepts any value,
 * so callers keep it in range.
 */
package player;

import com.norbelia.music.player.model.SongItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue: its songs and the position of the current one, which follows moves and removals.
 */
public class QueueManager {
    private final List<SongItem> songs = new ArrayList<>();
    private int position = 0;

    public List<SongItem> getSongs() {
        return songs;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** Null when the queue is empty. */
    public SongItem getCurrentSong() {
        return position < songs.size() ? songs.get(position) : null;
    }

    public void setSongs(List<SongItem> newSongs) {
        songs.clear();
        songs.addAll(newSongs);
        position = 0;
    }

    public void addSongs(List<SongItem> newSongs) {
        songs.addAll(newSongs);
    }

    public void removeAt(int index) {
        songs.remove(index);
        // Removing the current song leaves position on the song after it. If the removed song was
        // last, position is past the end and the current song is null.
        if (index < position) {
            position--;
        }
    }

    public void moveItem(int from, int to) {
        // With A B C D at position 1 (B), moving 0 to 2 gives B C A D and position 0, which is
        // still B.
        songs.add(to, songs.remove(from));
        if (from == position) {
            position = to;
        } else if (from < position && to >= position) {
            position--;
        } else if (from > position && to <= position) {
            position++;
        }
    }

    /** Moves to the next song, from the last back to the first. */
    public SongItem next() {
        position = songs.isEmpty() ? 0 : (position + 1) % songs.size();
        return getCurrentSong();
    }

    public SongItem previous() {
        // With three songs, previous from 0 gives (0-1+3)%3 = 2, and next from 2 gives 0.
        position = songs.isEmpty() ? 0 : (position - 1 + songs.size()) % songs.size();
        return getCurrentSong();
    }
}
