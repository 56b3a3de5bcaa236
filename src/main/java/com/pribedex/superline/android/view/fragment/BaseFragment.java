/*
 * Shared base for the app's fragments. It keeps the host activity once that exists, fills a list
 * header's title, subtitle and left button before adding the header to a BaseQuickAdapter, and
 * starts activities from a class with optional extras. Both openActivity overloads build their
 * Intent through createIntent, which uses getActivity() as its context, so they must run while the
 * fragment is attached. onCreateView returns null here, so a subclass that shows a screen
 * overrides it.
 */
package com.pribedex.superline.android.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pribedex.superline.android.R;

public abstract class BaseFragment extends Fragment {
    /**
     * Set only in onActivityCreated, so it is null before that callback; subclasses use it for
     * dialogs, inflating and starting activities.
     */
    protected Activity activity;
    protected ImageView btnLeft;
    protected ImageView btnRight;
    protected TextView tvTitle;
    protected TextView tvSubtitle;

    /**
     * title and subtitle may each be a string resource id (Integer) or a String; any other value,
     * null included, leaves that TextView as inflated. btn_left always gets the back icon, so head
     * must contain it, and a subclass can swap the icon afterwards.
     */
    public void bindHeaderView(BaseQuickAdapter adapter, View head, Object title, Object subtitle) {
        btnLeft = head.findViewById(R.id.btn_left);
        btnRight = head.findViewById(R.id.btn_right);
        tvTitle = head.findViewById(R.id.tv_title);
        tvSubtitle = head.findViewById(R.id.tv_subtitle);
        if (title instanceof Integer)
            tvTitle.setText(((Integer) title).intValue());
        else if (title instanceof String)
            tvTitle.setText(title + "");
        if (subtitle instanceof Integer)
            tvSubtitle.setText(((Integer) subtitle).intValue());
        else if (subtitle instanceof String)
            tvSubtitle.setText(subtitle + "");

        btnLeft.setImageResource(R.drawable.icon_back);
        adapter.addHeaderView(head);

    }

    public void openActivity(Class<? extends Activity> cls) {
        startActivity(createIntent(cls, null));
    }

    public void openActivity(Class<? extends Activity> cls, Bundle extras) {
        startActivity(createIntent(cls, extras));
    }

    /**
     * Accepts any Context subclass, not only activities; a null extras leaves the intent without
     * extras.
     */
    public Intent createIntent(Class<? extends Context> cls, Bundle extras) {
        Intent intent = new Intent(getActivity(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }
}
