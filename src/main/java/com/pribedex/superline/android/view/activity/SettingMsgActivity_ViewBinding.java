/*
 * Fills and clears SettingMsgActivity's three switch fields. The constructor finds each
 * SwitchCompat by id under source, and findRequiredViewAsType throws if one is missing or of
 * another type. unbind sets the fields back to null and can run only once.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class SettingMsgActivity_ViewBinding implements Unbinder {
    private SettingMsgActivity target;

    @UiThread
    public SettingMsgActivity_ViewBinding(SettingMsgActivity target, View source) {
        this.target = target;

        target.switch_msg = Utils.findRequiredViewAsType(source, R.id.switch_msg, "field 'switch_msg'", SwitchCompat.class);
        target.switch_ring = Utils.findRequiredViewAsType(source, R.id.switch_ring, "field 'switch_ring'", SwitchCompat.class);
        target.switch_vibrate = Utils.findRequiredViewAsType(source, R.id.switch_vibrate, "field 'switch_vibrate'", SwitchCompat.class);
    }

    @Override
    public void unbind() {
        SettingMsgActivity target = this.target;
        // A second unbind throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any repeated call fails at the check above.
        this.target = null;

        target.switch_msg = null;
        target.switch_ring = null;
        target.switch_vibrate = null;
    }
}
