/*
 * Narrows the third-party file picker to directories and to .lxf or .xls files, and binds its rows
 * with the app's own layouts and checkbox handling.
 */
package com.syladex.fc.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syladex.fc.R;
import com.nononsenseapps.filepicker.FilePickerFragment;

import java.io.File;

public class SyladexPickerFragment extends FilePickerFragment {

    /**
     * Takes everything from the last dot, dot included: "words.LXF" gives ".LXF", but
     * "/sdcard/a.b/words" gives ".b/words", which matches neither extension, so that file is
     * hidden.
     */
    private String getExtension(File file) {
        String path = file.getPath();
        int i = path.lastIndexOf(".");
        if(i < 0) {
            return null;
        } else {
            return path.substring(i);
        }
    }

    @Override
    protected boolean isItemVisible(final File file) {
        boolean ret = super.isItemVisible(file);
        // Only non-directory entries in the two file modes are filtered by extension,
        // case-insensitively; directories and other modes keep the parent's answer.
        if(ret && !isDir(file) && (mode == MODE_FILE || mode == MODE_FILE_AND_DIR)) {
            String ext = getExtension(file);

            return ext != null
                    && (".lxf".equalsIgnoreCase(ext)
                        || ".xls".equalsIgnoreCase(ext));
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(DirViewHolder holder, int position, final File item)
    {
        holder.file = item;
        holder.text.setText(getName(item));

        // In MODE_FILE_AND_DIR the checkbox is hidden; checked state still tracks mCheckedItems,
        // and recycled holders are added to or removed from mCheckedVisibleViewHolders to stay in
        // sync.
        if(isCheckable(item)) {
            if(mode == MODE_FILE_AND_DIR) {
                ((CheckableViewHolder) holder).checkbox
                        .setVisibility(View.GONE);
            }
            if(mCheckedItems.contains(item)) {
                mCheckedVisibleViewHolders
                        .add((CheckableViewHolder) holder);

                ((CheckableViewHolder) holder).checkbox
                        .setChecked(true);
            } else {
                mCheckedVisibleViewHolders.remove(holder);

                ((CheckableViewHolder) holder).checkbox
                        .setChecked(false);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        // 0: header, 2: checkable file, anything else: directory
        switch(viewType) {
            // The header reuses the directory row layout.
            case 0:
                return new HeaderViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.nnf_dirview,
                                parent, false));
            case 2:
                return new CheckableViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.nnf_fileview_checkable,
                                parent, false));

            default:
                return new DirViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.nnf_dirview,
                                parent, false));

        }
    }
}
