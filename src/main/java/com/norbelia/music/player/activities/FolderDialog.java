/*
 * Shows a bottom sheet where the user ticks or unticks music folders, and saves each change
 * immediately. The constructor loads the saved selection from Settings2 and hands that same list
 * to the nested adapter, which reads it to decide each checkbox's state. Toggling a checkbox goes
 * from the view holder through the FolderActionListener to addFolder or removeFolder. Those
 * methods change the shared list and write the whole list back through Settings2.saveFolders, so
 * the adapter and the stored setting stay in step.
 */
package com.norbelia.music.player.activities;

import app.Settings2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.music.player.App;
import com.norbelia.music.player.R;
import com.norbelia.music.player.model.Folder;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

public class FolderDialog extends BottomSheetDialog {

    /**
     * Holds the saved folder paths. The adapter's selected field is this same list, so changes
     * made here show up in later binds.
     */
    private final List<String> selectedFolders;

    public FolderDialog(Context context, List<Folder> folders) {
        super(context);
        setContentView(R.layout.dialog_folder);
        selectedFolders = Settings2.getSelectedFolders(context);

        RecyclerView folderList = findViewById(R.id.folderList);

        // Connects checkbox events from the adapter back to this dialog, which owns the selection
        // and the saving.
        FolderAdapter.FolderActionListener listener = new FolderAdapter.FolderActionListener() {
            @Override
            public void onFolderAdded(String path) {
                addFolder(path);
            }

            @Override
            public void remove(String path) {
                removeFolder(path);
            }
        };

        FolderAdapter adapter = new FolderAdapter(folders, selectedFolders, listener);

        folderList.setLayoutManager(new LinearLayoutManager(getContext()));
        folderList.setAdapter(adapter);
    }

    /**
     * Adds a path at most once, so ticking an already saved folder does not create a duplicate
     * entry. The list is saved even when nothing changed.
     */
    private void addFolder(String path) {
        if (!selectedFolders.contains(path)) {
            selectedFolders.add(path);
        }
        Settings2.saveFolders(App.getContext(), selectedFolders);
    }

    private void removeFolder(String path) {
        // List.remove(Object) leaves the list unchanged if the path is absent, and the list is
        // still saved afterwards.
        selectedFolders.remove(path);
        Settings2.saveFolders(App.getContext(), selectedFolders);
    }

    /**
     * Lists every given folder as a checkbox, labelled with the folder's path.
     */
    static class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

        public interface FolderActionListener {
            void onFolderAdded(String path);

            void remove(String path);
        }


        private final List<Folder> folders;
        private final List<String> selected;
        private final FolderActionListener listener;

        public FolderAdapter(List<Folder> folders, List<String> selected, FolderActionListener listener) {
            this.folders = folders;
            this.selected = selected;
            this.listener = listener;
        }


        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_folder, parent, false);

            return new FolderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, int position) {
            // A row is checked only if its folder's path is already in the shared selection list.
            holder.checkBox.setChecked(selected.contains(folders.get(position).path));

            holder.checkBox.setText(folders.get(position).path);
        }

        class FolderViewHolder extends RecyclerView.ViewHolder {

            private final CheckBox checkBox;

            public FolderViewHolder(View view) {
                super(view);
                checkBox = view.findViewById(R.id.folderCheckBox);

                // Toggles are handled per holder. The folder is looked up from the holder's
                // current adapter position when the event fires, not from the position it was
                // bound to.
                checkBox.setOnCheckedChangeListener(this::onCheckChanged);
            }

            private void onCheckChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    listener.onFolderAdded(folders.get(getAbsoluteAdapterPosition()).path);
                } else {
                    listener.remove(folders.get(getAbsoluteAdapterPosition()).path);
                }
            }
        }
    }

}
