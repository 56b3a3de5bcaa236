/*
 * Binds the three fields of ContactFragment to views found by id in the inflated layout, and
 * clears them again on unbind. Each lookup is required, so a missing view or wrong type fails at
 * bind time.
 */
package com.pribedex.superline.android.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.pribedex.superline.android.R;
import com.pribedex.superline.android.ui.indextool.SideBar;

public class ContactFragment_ViewBinding implements Unbinder {
    private ContactFragment target;

    @UiThread
    public ContactFragment_ViewBinding(ContactFragment target, View source) {
        this.target = target;

        target.swipeRefreshLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView_contact = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerView_contact, "field 'recyclerView_contact'", RecyclerView.class);
        target.sideBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sideBar, "field 'sideBar'", SideBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactFragment target = this.target;
        // Clearing target makes a second unbind throw instead of silently nulling the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefreshLayout = null;
        target.recyclerView_contact = null;
        target.sideBar = null;
    }
}
