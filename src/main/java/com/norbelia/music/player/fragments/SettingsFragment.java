/*
 * Runs the settings screen: dark mode, night mode, accent colours, the folder dialog and an about
 * message. One click handler dispatches on view ids to these actions. Dark mode and night mode are
 * stored through Settings2; the night mode is also applied through AppCompatDelegate and shown as
 * one of three icons. Folder data arrives from the activity-scoped MainViewModel and must have
 * arrived before the folder dialog can open, otherwise a toast is shown. A folder dialog still
 * open is closed in onDestroy without triggering the about message.
 */
package com.norbelia.music.player.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.R;
import com.norbelia.music.player.activities.FolderDialog;
import com.norbelia.music.player.adapter.AccentAdapter;
import com.norbelia.music.player.model.Folder;
import com.norbelia.music.player.viewmodel.MainViewModel;
import com.norbelia.total.utils.MenuActions;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.Settings2;
import prefs.PresetValues;

import toast.ToastUtils;

import helpers.AttrColors;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private MainViewModel viewModel;

    /**
     * Holds only the most recently shown dialog, which is the one onDestroy closes.
     */
    private FolderDialog folderDialog;
    /**
     * Stays null until the first folders update, which is how showFolderDialog tells that folders
     * have not arrived yet; later updates refill the same list object.
     */
    private List<Folder> folders;
    private RecyclerView accentList;
    private boolean darkMode;
    private LinearLayout accentPanel;
    private ImageView themeIcon;
    private MaterialToolbar toolbar;

    /**
     * Even an empty update creates the list, so showFolderDialog then opens a dialog with no
     * folders instead of showing the toast.
     */
    private void storeFolders(List<Folder> folders) {
        if (this.folders == null) {
            this.folders = new ArrayList<>();
        }

        this.folders.clear();
        this.folders.addAll(folders);
    }

    /**
     * Returning false leaves every other toolbar item unhandled.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id== R.id.l0){
          MenuActions.INSTANCE.showSettingsMenuPage(requireActivity());
            return true;
        }
        return false;
    }

    /**
     * Every dismissal of the folder dialog by the user shows the about message.
     */
    private void onFolderDialogDismissed(DialogInterface dialog) {
        showAbout();
    }

    public static SettingsFragment newInstance() {

        return new SettingsFragment();
    }
    
    /**
     * Reached from the about row and from each folder dialog dismissal; the toast is shown first
     * and then PresetValues records that it was shown.
     */
    private void showAbout() {
        ToastUtils.show(R.string.x);

        PresetValues.INSTANCE.notifyAboutShown();
    }

    /**
     * Applied to the running app and stored through Settings2, which updateThemeIcon reads back.
     * AppCompat recreates started activities only when the effective mode changes, so the icon is
     * refreshed here.
     */
    private void setNightMode(int newMode) {
        AppCompatDelegate.setDefaultNightMode(newMode);
        Settings2.setNightMode(requireActivity().getApplicationContext(), newMode);
        updateThemeIcon();
    }
    
    private void toggleDarkMode() {
        // Writes the opposite of the value read when the view was created, then reapplies the
        // colour attributes to the activity.
        Settings2.setDarkMode(requireActivity().getApplicationContext(), !darkMode);
        
        AttrColors.apply(getActivity());
    }

    private void updateThemeIcon() {
        // Reads the stored mode rather than asking AppCompatDelegate, so the icon matches what
        // setNightMode saved; any other value, for example MODE_NIGHT_FOLLOW_SYSTEM, gets the
        // third icon.
        int currentMode = Settings2.getNightMode(requireActivity().getApplicationContext());
        if (currentMode
                ==AppCompatDelegate.MODE_NIGHT_NO) {
            themeIcon.setImageResource(R.drawable.p);
        } else if (
                currentMode
                        ==AppCompatDelegate.MODE_NIGHT_YES) {
            themeIcon.setImageResource(R.drawable.q);
        } else {
            themeIcon.setImageResource(R.drawable.o);
        }
    }

    private void setupMenuListener() {
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
    }

    private void showFolderDialog() {
        // The dialog opens only after folders have arrived; before the first update only the toast
        // is shown.
        if (folders!=null) {
            // A new dialog is built on every call from the current folders list.
            folderDialog = new FolderDialog(requireActivity(), folders);
            folderDialog.show();
            // Set after show; any later dismissal, whether by the user or by code, runs
            // onFolderDialogDismissed unless onDestroy clears the listener first.
            folderDialog.setOnDismissListener(this::onFolderDialogDismissed);
        } else {
            ToastUtils.show(R.string.q);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.k, container, false);
        
        // Bound to the view lifecycle, so the folders list is kept current only while this view
        // exists.
        viewModel.getFolders().observe(getViewLifecycleOwner(), this::storeFolders);
        
        SwitchMaterial settingSwitch = view.findViewById(R.id.l);
        accentList = view.findViewById(R.id.c);
        accentPanel = view.findViewById(R.id.v);
        themeIcon = view.findViewById(R.id.H);
        toolbar = view.findViewById(R.id.C0);
        
        LinearLayout accentListToggle = view.findViewById(R.id.b);
        LinearLayout darkModeToggle = view.findViewById(R.id.j);
        LinearLayout accentPanelToggle = view.findViewById(R.id.A0);
        LinearLayout folderToggle = view.findViewById(R.id.L);
        LinearLayout aboutToggle = view.findViewById(R.id.h0);
        
        // Read once per view creation; both the switch state and toggleDarkMode work from this
        // value.
        darkMode = Settings2.isDarkMode(requireActivity().getApplicationContext());
        
        // Not restored from saved state, which would override the stored theme after a recreate.
        settingSwitch.setSaveEnabled(false);
        settingSwitch.setChecked(darkMode);
        
        updateThemeIcon();


        // Accent choices scroll horizontally in a single row.
        accentList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        accentList.setAdapter(new AccentAdapter(getActivity()));

        // Every clickable row and the switch share onClick, which tells them apart by view id.
        accentListToggle.setOnClickListener(this);
        darkModeToggle.setOnClickListener(this);
        settingSwitch.setOnClickListener(this);
        accentPanelToggle.setOnClickListener(this);
        folderToggle.setOnClickListener(this);
        aboutToggle.setOnClickListener(this);

        // These three night mode rows are not kept in fields, because onClick only needs their
        // ids.
        view.findViewById(R.id.d0).setOnClickListener(this);
        view.findViewById(R.id.N).setOnClickListener(this);
        view.findViewById(R.id.s).setOnClickListener(this);

        setupMenuListener();
        
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A dialog still showing when the fragment is destroyed would leak its window.
        // Its dismiss listener is dropped first, so this close shows no about message.
        if (folderDialog!=null) {
            folderDialog.setOnDismissListener(null);
            folderDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Any id not matched below is ignored.
        int id = view.getId();

        if (id== R.id.b) {
            // Flips between VISIBLE and GONE; a list that is INVISIBLE counts as not visible and
            // becomes VISIBLE.
            accentList.setVisibility(accentList.getVisibility()==View.VISIBLE
                    ? View.GONE
                    : View.VISIBLE);
            
        } else if (id==R.id.j) {
            toggleDarkMode();
        } else if (id==R.id.l) {
            // The switch and the dark mode row run the same toggle.
            toggleDarkMode();
            
        } else if (id==R.id.A0) {
            accentPanel.setVisibility(accentPanel.getVisibility()==View.VISIBLE
                    ? View.GONE
                    : View.VISIBLE);
            
        } else if (id==R.id.d0) {
            // Each of the three rows sets one fixed mode, and the icon follows through
            // setNightMode.
            setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            
        } else if (id==R.id.N) {
            setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            
        } else if (id==R.id.s) {
            setNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            
        } else if (id==R.id.L) {
            showFolderDialog();
            
        } else if (id==R.id.h0) {
            showAbout();
        }
    }
}
