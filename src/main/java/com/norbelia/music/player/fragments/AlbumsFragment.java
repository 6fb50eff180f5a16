/*
 * Shows albums in a two-column grid, fed by a MainViewModel shared with the host activity. Each
 * songs update asks the view model to build albums, and each albums update replaces allAlbums and
 * copies it into the list the adapter draws. Toolbar items either sort the shown list or attach
 * the search field, whose text filters allAlbums again on every change. Two buttons ask for
 * permissions and are hidden in onResume once those are granted, and clicking an album opens
 * SelectedAlbumActivity with that album as an extra.
 */
package com.norbelia.music.player.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.R;
import com.norbelia.music.player.activities.SelectedAlbumActivity;
import com.norbelia.music.player.adapter.AlbumsAdapter;
import com.norbelia.music.player.viewmodel.MainViewModel;
import com.norbelia.total.utils.MenuActions;
import com.norbelia.total.view.round.RoundTextView;
import com.google.android.material.appbar.MaterialToolbar;

import helpers.ListUtils;
import helpers.Permissions;

import java.util.ArrayList;
import java.util.List;

import com.norbelia.music.player.model.Album;
import com.norbelia.music.player.model.SongItem;

import listeners.AlbumClickListener;

public class AlbumsFragment extends Fragment implements 
        AlbumClickListener, SearchView.OnQueryTextListener {

    /**
     * Handed to the adapter once in onCreateView and afterwards only changed in place by
     * displayAlbums, so the adapter and this field never point at different lists.
     */
    private final List<Album> albums = new ArrayList<>();

    private MainViewModel viewModel;
    private AlbumsAdapter adapter;
    private MaterialToolbar toolbar;
    private SearchView searchView;
    /**
     * Unfiltered list from the last albums update; searches always start from it, while sorts
     * start from the shown albums list.
     */
    private List<Album> allAlbums = new ArrayList<>();
    private Button actionButton;
    private TextView emptyView;
    private RoundTextView roundAction;

    /**
     * Returns nothing to this fragment; built albums are only seen through the getAlbums observer
     * registered in onCreateView.
     */
    private void storeAlbums(List<SongItem> songs) {
        viewModel.buildAlbums(songs);
    }

    /**
     * Returns true for each id handled below and false for any other, so the toolbar treats
     * unknown items as unhandled. Each sort helper gets a boolean that picks one of two directions
     * for the same key.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id==R.id.j0) {
            // The query listener is attached when the search item is selected rather than at view
            // creation, and it is attached again on each later selection.
            searchView = (SearchView) item.getActionView();
            setupSearch();
        }
        else if (id==R.id.X) {
            // Sorting starts from the shown albums, so sorting after a search keeps the filter.
            // Because displayAlbums clears albums before copying, each sort helper must return a
            // list separate from albums.
            displayAlbums(ListUtils.sortAlbumsByName(albums,false));
        } else if (id==R.id.b0) {
            MenuActions.INSTANCE.showLibraryMenuPage(requireActivity());
        } else if (id==R.id.Y) {
            displayAlbums(ListUtils.sortAlbumsByName(albums,true));
        } else if (id==R.id.T) {
            displayAlbums(ListUtils.sortAlbumsBySongCount(albums,false));
        } else if (id==R.id.Q) {
            displayAlbums(ListUtils.sortAlbumsBySongCount(albums,true));
        } else if (id==R.id.R) {
            displayAlbums(ListUtils.sortAlbumsByYear(albums,false));
        } else if (id==R.id.W) {
            displayAlbums(ListUtils.sortAlbumsByYear(albums,true));
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Repeats the same filtering as onQueryTextChange, so submitting only reapplies the
        // current text.
        displayAlbums(ListUtils.filterAlbums(allAlbums, query.toLowerCase()));

        return true;
    }

    public static AlbumsFragment newInstance() {

        return new AlbumsFragment();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering starts from allAlbums each time, so deleting characters widens the result
        // again; for example, going from "ab" back to "a" shows every album that matches "a".
        displayAlbums(ListUtils.filterAlbums(allAlbums, newText.toLowerCase()));

        return true;
    }

    /**
     * The new list replaces the previous one without reapplying any search text or sort order, so
     * an update shows albums in the view model's order.
     */
    private void onAlbumsLoaded(List<Album> albums) {
        allAlbums = albums;

        displayAlbums(allAlbums);
    }

    private void setupMenuListener() {
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
    }

    private void setupSearch() {
        searchView.setOnQueryTextListener(this);
    }

    /**
     * Copies into the existing list rather than replacing it, so the adapter keeps working on the
     * same object. The empty view appears only when the result has no albums, such as a search
     * with no match.
     */
    private void displayAlbums(List<Album> newAlbums) {
        albums.clear();
        albums.addAll(newAlbums);

        adapter.notifyDataSetChanged();
        if (albums.size()>0) {
            emptyView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so this fragment shares one MainViewModel instance with the
        // other fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.i, container, false);
        actionButton = view.findViewById(R.id.t);
        emptyView = view.findViewById(R.id.E0);
        roundAction = view.findViewById(R.id.F0);
        // These requests do not change the buttons themselves; their visibility is checked again
        // only in onResume.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permissions.requestPermission(requireActivity());
            }
        });
        roundAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permissions.requestExtraPermission(requireActivity());
            }
        });
        toolbar = view.findViewById(R.id.k0);
        RecyclerView recyclerView = view.findViewById(R.id.n);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
        // The adapter must exist before either observer can call displayAlbums, which calls
        // notifyDataSetChanged on it.
        recyclerView.setAdapter(adapter = new AlbumsAdapter(albums, this, requireActivity()));

        // Both observers are bound to the view lifecycle, so they stop when the view is destroyed
        // and are registered again each time a new view is created.
        viewModel.getAlbums().observe(getViewLifecycleOwner(), this::onAlbumsLoaded);
        viewModel.getSongs().observe(getViewLifecycleOwner(), this::storeAlbums);

        setupMenuListener();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning from a permission request hides whichever buttons
        // are no longer needed.
        if (Permissions.hasPermission(requireActivity())){
            actionButton.setVisibility(View.GONE);
        }else {
            actionButton.setVisibility(View.VISIBLE);
        }

        if (Permissions.hasExtraPermission(requireActivity())){
            roundAction.setVisibility(View.GONE);
        }else {
            roundAction.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAlbumClicked(Album album) {
        // Album is passed through putExtra, so it must be Parcelable or Serializable for this call
        // to compile.
        Intent openAlbum = new Intent(getActivity(), SelectedAlbumActivity.class);

        openAlbum.putExtra("album", album);

        requireActivity().startActivity(openAlbum);
    }
}
