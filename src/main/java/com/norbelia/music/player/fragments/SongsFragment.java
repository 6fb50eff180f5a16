/*
 * Shows the song list in a RecyclerView and lets the user search, sort and shuffle it. Lists from
 * the activity-scoped MainViewModel reach updateSongs, which keeps the full list in allSongs and
 * copies it into displayedSongs, the one list instance the adapter renders. Search, sort and
 * shuffle only rewrite displayedSongs and then notify the adapter. The static callback must be set
 * before the adapter is built, and the unlock controls are shown or hidden again on every resume.
 */
package com.norbelia.music.player.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.MainActivity;
import com.norbelia.music.player.R;
import com.norbelia.music.player.adapter.SongsAdapter;
import com.norbelia.music.player.viewmodel.MainViewModel;
import com.norbelia.total.utils.AGLogger;
import com.norbelia.total.utils.MemoryCache;
import com.norbelia.total.utils.MenuActions;
import com.norbelia.total.view.round.RoundTextView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import com.norbelia.music.player.model.SongItem;

import helper.DeleteHelper;
import helpers.ListUtils;
import helpers.Permissions;
import interfaces.MusicListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SongsFragment extends Fragment implements SearchView.OnQueryTextListener {

    private MainViewModel viewModel;

    /**
     * Handed to the adapter in onCreateView, so it is never reassigned; every change clears and
     * refills this same instance before notifying the adapter.
     */
    private final List<SongItem> displayedSongs = new ArrayList<>();
    /**
     * Last list published by the ViewModel; filtering always starts from it, so a wider query
     * never misses songs that a narrower one hid.
     */
    private List<SongItem> allSongs = new ArrayList<>();

    private Button unlockButton;
    private RoundTextView unlockTextView;
    private MaterialToolbar toolbar;
    private TextView emptyView;
    private ExtendedFloatingActionButton shuffleButton;
    private SongsAdapter adapter;


    /**
     * The listener goes into a static field shared by all instances. onCreateView replaces it when
     * the host activity implements MusicListener; onDestroy clears the host's.
     */
    public static SongsFragment newInstance(MusicListener listener) {
        callback = listener;
        return new SongsFragment();
    }

    private static MusicListener callback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so fragments of the same activity share this instance and its
        // songs LiveData.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l, container, false);
        toolbar = view.findViewById(R.id.k0);
        unlockButton = view.findViewById(R.id.t);
        emptyView = view.findViewById(R.id.E0);
        unlockTextView = view.findViewById(R.id.F0);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Permissions.requestPermission(requireActivity());
            }
        });
        unlockTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Permissions.requestExtraPermission(requireActivity());
            }
        });
        shuffleButton = view.findViewById(R.id.n0);

        RecyclerView songsRecyclerView = view.findViewById(R.id.x0);
        songsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 如果 Activity 实现了接口，则使用它作为回调
        if (getActivity() instanceof MusicListener){
            callback = (MusicListener) getActivity();
        }

        // Must follow the assignment above: the adapter receives the listener value current at
        // this moment, and a later change to the static field does not change what was passed
        // here.
        adapter = new SongsAdapter(callback, displayedSongs, requireActivity());
        songsRecyclerView.setAdapter(adapter);

        shuffleButton.setOnClickListener(this::shuffleSongs);


        // Tied to the view lifecycle, so the observer goes away with the view; each new list runs
        // updateSongs, which drops any search or sort.
        viewModel.getSongs().observe(getViewLifecycleOwner(), songs -> updateSongs(songs));

        setupToolbarListeners();

        return view;
    }

    private void shuffleSongs(View view) {
        // Use the already filtered `displayedSongs`, DO NOT generate new list
        Collections.shuffle(displayedSongs);
        adapter.notifyDataSetChanged();
        callback.setPlaylist(displayedSongs);
    }


    private void setupToolbarListeners() {
        toolbar.setOnMenuItemClickListener(item -> handleMenuItem(item));
        toolbar.setNavigationOnClickListener(v -> handleNavigationClick(v));
    }

    private boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.j0) {
            // The search view is taken from this item only when it is clicked, so searchView stays
            // null until then and the query listener is attached here.
            searchView = (SearchView) item.getActionView();
            setupSearchListener();
            return true;
        } else if (id == R.id.X) {
            // Sorts what is currently shown, so an active search filter stays applied; X and Y
            // differ only in the boolean passed to sortByName, as U and V do for sortByDate.
            displaySongs(ListUtils.sortByName(displayedSongs, false));
            return true;
        } else if (id == R.id.b0) {
            MenuActions.INSTANCE.showLibraryMenuPage(requireActivity());
            return true;
        } else if (id == R.id.Y) {
            displaySongs(ListUtils.sortByName(displayedSongs, true));
            return true;
        } else if (id == R.id.U) {
            displaySongs(ListUtils.sortByDate(displayedSongs, false));
            return true;
        } else if (id == R.id.V) {
            displaySongs(ListUtils.sortByDate(displayedSongs, true));
            return true;
        }
        return false;
    }

    private void handleNavigationClick(View v) {
        // While the search view is expanded the click does nothing; the activity finishes only
        // when search is collapsed or was never opened.
        if (searchView != null && !searchView.isIconified()) {
            return;
        }
        requireActivity().finish();
    }

    private SearchView searchView;

    private void setupSearchListener() {
        searchView.setOnQueryTextListener(this);
    }

    private void updateSongs(List<SongItem> songs) {
        // With 0 songs the empty view shows and the button reads 0; with 42 songs it is hidden and
        // the button reads 42.
        allSongs = songs;
        displayedSongs.clear();
        displayedSongs.addAll(allSongs);

        if (allSongs.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        shuffleButton.setText(String.valueOf(songs.size()));
        AGLogger.INSTANCE.i("SongsFragment", "musicList " + songs.size());
        adapter.notifyDataSetChanged();
    }

    private void displaySongs(List<SongItem> songs) {
        displayedSongs.clear();
        displayedSongs.addAll(songs);
        adapter.notifyDataSetChanged();
        // The button tracks the visible count, so a search matching 3 of 42 songs shows 3.
        shuffleButton.setText(String.valueOf(displayedSongs.size()));
    }

    public void handleActivityResult(MainActivity mainActivity, int requestCode, int resultCode) {
        AGLogger.INSTANCE.i("SongsFragment", "onMyActivityResult called");

        // adapter is null until onCreateView has run; then the result is only logged and dropped.
        if (adapter != null) {
            DeleteHelper.INSTANCE.onActivityResult(mainActivity, requestCode, resultCode, adapter);
            // For request code 1234 with RESULT_OK the song cached under delete_music is removed
            // in the ViewModel, and the new list reaches updateSongs through the observer.
            if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
                SongItem music = MemoryCache.INSTANCE.getObject("delete_music", SongItem.class);
                AGLogger.INSTANCE.i("SongsFragment", "music" + music);
                viewModel.removeSong(music);
            }
        } else {
            AGLogger.INSTANCE.i("SongsFragment", "songsAdapter is null. Cannot call deleteFile.");
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query.length() > 0) {
            displaySongs(ListUtils.filter(allSongs, query.toLowerCase()));
        } else {
            displaySongs(allSongs);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The lowercased text filters allSongs on each change; an empty box restores the full
        // list, undoing any earlier sort as well.
        if (newText.length() > 0) {
            displaySongs(ListUtils.filter(allSongs, newText.toLowerCase()));
        } else {
            displaySongs(allSongs);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so after returning from a permission prompt the unlock controls
        // hide once access is granted.
        if (Permissions.hasPermission(requireActivity())) {
            unlockButton.setVisibility(View.GONE);
        } else {
            unlockButton.setVisibility(View.VISIBLE);
        }

        if (Permissions.hasExtraPermission(requireActivity())) {
            unlockTextView.setVisibility(View.GONE);
        } else {
            unlockTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static listener would otherwise keep the destroyed activity reachable.
        if (callback == getActivity()) {
            // Only cleared when the stored listener is this fragment's own activity; a different
            // listener, such as one passed to newInstance, stays in place.
            callback = null;
        }
    }
}
