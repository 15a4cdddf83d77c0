/*
 * Adapts ListView item clicks to one of two popup builders. The builder is held as Object and cast
 * inside onItemClick according to the tag, so a mismatched pair compiles but throws
 * ClassCastException on the first item click.
 */
package com.syladex.fc.presentation.dialogs.popup;

import android.view.View;
import android.widget.AdapterView;

/**
 * Type 0 expects a SyladexPopupEnumListDialog.Builder. Any other value expects a
 * SyladexPopupListDialog.Builder, which passes 1. The position and row id are forwarded
 * unchanged.
 */
public final class PopupItemClickListener implements AdapterView.OnItemClickListener {
    public final Object builder;
    public final int type;

    public PopupItemClickListener(Object builder, int type) {
        this.type = type;
        this.builder = builder;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // SyladexPopupListDialog.build registers this listener with tag 1, which takes the default
        // branch to handleItemClick.
        switch (this.type) {
            case 0:
                SyladexPopupEnumListDialog.Builder.onItemClick((SyladexPopupEnumListDialog.Builder) this.builder, adapterView, view, position, id);
                return;
            default:
                SyladexPopupListDialog.Builder.handleItemClick((SyladexPopupListDialog.Builder) this.builder, adapterView, view, position, id);
                return;
        }
    }
}
