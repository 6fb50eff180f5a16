/*
 * Lists artists in a single vertical list, backed by the MainViewModel that the host activity
 * shares. Each albums update asks the view model to build artists, and each artists update
 * replaces allArtists and copies it into the list the adapter draws. Toolbar items sort the shown
 * list by name, song count or album count, or attach the search field, whose text filters
 * allArtists. Permission buttons are hidden on resume once permissions are granted, and clicking
 * an artist opens SelectedArtistActivity with that artist as an extra.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.R;
import com.norbelia.music.player.activities.SelectedArtistActivity;
import com.norbelia.music.player.adapter.ArtistAdapter;
import com.norbelia.music.player.viewmodel.MainViewModel;
import com.norbelia.total.utils.MenuActions;
import com.norbelia.total.view.round.RoundTextView;
import com.google.android.material.appbar.MaterialToolbar;

import helpers.ListUtils;
import helpers.Permissions;

import java.util.ArrayList;
import java.util.List;

import com.norbelia.music.player.model.Album;
import com.norbelia.music.player.model.Artist;

import listeners.ArtistClickListener;

public class ArtistsFragment extends Fragment implements SearchView.OnQueryTextListener, ArtistClickListener {

    /**
     * Given to the adapter once in onCreateView and afterwards only refilled in place by
     * displayArtists, so the adapter always works on this same list.
     */
    private final List<Artist> artists = new ArrayList<>();

    private MainViewModel viewModel;
    private ArtistAdapter adapter;
    private MaterialToolbar toolbar;
    private SearchView searchView;
    /**
     * Unfiltered list from the last artists update; searches start from it, while sorts start from
     * the shown artists list.
     */
    private List<Artist> allArtists = new ArrayList<>();
    private Button actionButton;
    private TextView emptyView;
    private RoundTextView roundAction;

    /**
     * Replaces the unfiltered list and shows it in full; any active search text or sort order is
     * not reapplied.
     */
    private void onAllArtistsLoaded(List<Artist> artists) {
        allArtists = artists;

        displayArtists(allArtists);
    }

    /**
     * Triggers artist building in the view model; the result reaches this fragment only through
     * the getArtists observer.
     */
    private void storeArtists(List<Album> albums) {
        viewModel.buildArtists(albums);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filters from allArtists every time, so shortening the query widens the result again. The
        // query is lowercased here, and the matching itself is done by ListUtils.
        displayArtists(ListUtils.filterArtists(allArtists, query.toLowerCase()));

        return true;
    }

    /**
     * Returns true for each handled id and false otherwise. Each sort helper's boolean picks one
     * of two directions for the same key.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id==R.id.j0) {
            // The query listener is attached when the search item is selected, and again on every
            // later selection.
            searchView = (SearchView) item.getActionView();
            setupSearch();
        }
        else if (id==R.id.X) {
            // Sorts start from the shown artists, so a sort after a search keeps the filter.
            // Because displayArtists clears artists before copying, each sort helper must return a
            // list separate from artists.
            displayArtists(ListUtils.sortArtistsByName(artists,false));
        } else if (id==R.id.b0) {
            MenuActions.INSTANCE.showLibraryMenuPage(requireActivity());
        }
        else if (id==R.id.Y) {
            displayArtists(ListUtils.sortArtistsByName(artists,true));
        } else if (id==R.id.T) {
            displayArtists(ListUtils.sortArtistsBySongCount(artists,false));
        } else if (id==R.id.Q) {
            displayArtists(ListUtils.sortArtistsBySongCount(artists,true));
        } else if (id==R.id.S) {
            displayArtists(ListUtils.sortArtistsByAlbumCount(artists,false));
        } else if (id==R.id.P) {
            displayArtists(ListUtils.sortArtistsByAlbumCount(artists,true));
        } else {
            return false;
        }

        return true;
    }

    public static ArtistsFragment newInstance() {

        return new ArtistsFragment();
    }

    private void setupMenuListener() {
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
    }

    private void setupSearch() {
        searchView.setOnQueryTextListener(this);
    }

    /**
     * Copies into the existing list so the adapter's list object stays the same; the empty view
     * appears only when the result has no artists.
     */
    private void displayArtists(List<Artist> newArtists) {
        artists.clear();
        artists.addAll(newArtists);

        // The whole list is redrawn because the new contents can differ anywhere.
        adapter.notifyDataSetChanged();
        if (artists.size()>0) {
            emptyView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting runs the same filter as typing, so it only reapplies the current text.
        displayArtists(ListUtils.filterArtists(allArtists, query.toLowerCase()));

        return true;
    }

    @Override
    public void onArtistClicked(Artist artist) {
        Intent openArtist = new Intent(getActivity(), SelectedArtistActivity.class);

        // Artist is passed through putExtra, so it must be Parcelable or Serializable for this
        // call to compile.
        openArtist.putExtra("artist", artist);

        requireActivity().startActivity(openArtist);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so the artists built here come from the same MainViewModel
        // instance the other fragments use.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.j, container, false);
        toolbar = view.findViewById(R.id.k0);


        toolbar = view.findViewById(R.id.k0);
        actionButton = view.findViewById(R.id.t);
        emptyView = view.findViewById(R.id.E0);
        roundAction = view.findViewById(R.id.F0);
        // The permission requests do not change the buttons; their visibility is checked again in
        // onResume.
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
        RecyclerView recyclerView = view.findViewById(R.id.p);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created on the artists field before the observers below are registered,
        // since their updates call notifyDataSetChanged on it.
        recyclerView.setAdapter(adapter = new ArtistAdapter(this, artists, requireActivity()));

        // Both observers follow the view lifecycle and are registered again each time the view is
        // recreated.
        viewModel.getArtists().observe(getViewLifecycleOwner(), this::onAllArtistsLoaded);
        viewModel.getAlbums().observe(getViewLifecycleOwner(), this::storeArtists);

        setupMenuListener();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning from a permission request updates both buttons.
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
}
