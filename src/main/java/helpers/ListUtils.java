/*
 * Returns sorted or filtered copies of song, album and artist lists and never changes the input
 * list. Every sort goes through sorted, which copies the list and sorts the copy with the
 * comparator or with its reverse. Every filter goes through has, which tests one field against an
 * already lowercased query. Null fields never match, and an empty query keeps every item that has
 * at least one non-null field among those checked.
 */
package helpers;

import com.norbelia.music.player.model.Album;
import com.norbelia.music.player.model.Artist;
import com.norbelia.music.player.model.SongItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Sorted and filtered copies of the library's lists; descending reverses a sort. Queries are
 * matched case-insensitively (callers pass them lowercased).
 */
public final class ListUtils {
    private ListUtils() {
    }

    /**
     * List.sort is stable, so items with equal keys keep their input order in both directions. Two
     * songs both added at time 100 appear in the same relative order whether descending is false
     * or true.
     */
    private static <T> List<T> sorted(List<T> list, Comparator<T> order, boolean descending) {
        List<T> copy = new ArrayList<>(list);
        copy.sort(descending ? order.reversed() : order);
        return copy;
    }

    private static boolean has(String text, String query) {
        // Only the text is lowercased, using the root locale. A query "Rock" therefore matches
        // nothing, while "rock" matches a title "Hard ROCK".
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }

    public static List<SongItem> sortByName(List<SongItem> songs, boolean descending) {
        // Titles compare without regard to case, so "abc" and "ABC" tie and stay in input order.
        return sorted(songs, Comparator.comparing(s -> s.title, String.CASE_INSENSITIVE_ORDER), descending);
    }

    public static List<SongItem> sortByDate(List<SongItem> songs, boolean descending) {
        return sorted(songs, Comparator.comparingLong(s -> s.dateAdded), descending);
    }

    /** Songs whose title, artist or album holds the query. */
    public static List<SongItem> filter(List<SongItem> songs, String query) {
        List<SongItem> found = new ArrayList<>();
        for (SongItem song : songs) {
            if (has(song.title, query) || has(song.artist, query) || has(song.album, query)) {
                found.add(song);
            }
        }
        return found;
    }

    public static List<Album> sortAlbumsByName(List<Album> albums, boolean descending) {
        return sorted(albums, Comparator.comparing(a -> a.title, String.CASE_INSENSITIVE_ORDER), descending);
    }

    public static List<Album> sortAlbumsBySongCount(List<Album> albums, boolean descending) {
        // Albums are ranked by the size of their song list: one with 3 songs comes before one with
        // 12 when ascending.
        return sorted(albums, Comparator.comparingInt(a -> a.songs.size()), descending);
    }

    public static List<Album> sortAlbumsByYear(List<Album> albums, boolean descending) {
        return sorted(albums, Comparator.comparingInt(a -> a.year), descending);
    }

    /** Albums whose title or artist holds the query. */
    public static List<Album> filterAlbums(List<Album> albums, String query) {
        List<Album> found = new ArrayList<>();
        for (Album album : albums) {
            if (has(album.title, query) || has(album.artist, query)) {
                found.add(album);
            }
        }
        return found;
    }

    public static List<Artist> sortArtistsByName(List<Artist> artists, boolean descending) {
        return sorted(artists, Comparator.comparing(a -> a.name, String.CASE_INSENSITIVE_ORDER), descending);
    }

    public static List<Artist> sortArtistsBySongCount(List<Artist> artists, boolean descending) {
        return sorted(artists, Comparator.comparingInt(a -> a.songCount), descending);
    }

    public static List<Artist> sortArtistsByAlbumCount(List<Artist> artists, boolean descending) {
        return sorted(artists, Comparator.comparingInt(a -> a.albumCount), descending);
    }

    public static List<Artist> filterArtists(List<Artist> artists, String query) {
        List<Artist> found = new ArrayList<>();
        for (Artist artist : artists) {
            if (has(artist.name, query)) {
                found.add(artist);
            }
        }
        return found;
    }
}
