/*
 * Fills and clears SettingActivity's three view fields. The constructor looks each view up by id
 * under source and casts it, and unbind sets the fields back to null. ButterKnife's
 * findRequiredViewAsType throws if a view is missing or has the wrong type, so the layout must
 * contain all three ids.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;
import com.pribedex.superline.android.ui.widget.MyScrollView;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", MyScrollView.class);
        target.view_lin = Utils.findRequiredViewAsType(source, R.id.view_lin, "field 'view_lin'", LinearLayout.class);
        target.btn_logut = Utils.findRequiredViewAsType(source, R.id.btn_logut, "field 'btn_logut'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later call hits the check above.
        this.target = null;

        target.scrollView = null;
        target.view_lin = null;
        target.btn_logut = null;
    }
}
