/*
 * An ActionMode callback that refuses every text-selection action mode: returning false from
 * onCreateActionMode cancels the mode, so no cut, copy or paste menu appears and the other
 * callbacks never take part.
 */
package com.gallavik.camera.velrevia.widget;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/** Offers no copy or paste: the selection action mode is never created. */
public class NotCopyAndPaste implements ActionMode.Callback {
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
