/*
 * AppCompatActivity that can be closed with a swipe through SwipeBackActivityHelper. The helper is
 * created in onCreate and completed in onPostCreate, and findViewById falls back to it for views
 * missing from the content. getSwipeBackLayout and setGestureEnabled use the helper, so they work
 * only after onCreate.
 */
package com.pribedex.superline.android.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

/*********************************
 * 滑动关闭
 *********************************/
public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackActivityHelper swipeHelper;

    public void setGestureEnabled(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public View findViewById(int id) {
        // The helper is asked only when the normal lookup finds nothing and the helper already
        // exists.
        View view = super.findViewById(id);
        if (view == null && swipeHelper != null)
            return swipeHelper.findViewById(id);
        return view;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeHelper.getSwipeBackLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created right after super.onCreate, so a subclass's onCreate can use getSwipeBackLayout
        // once its super call returns.
        swipeHelper = new SwipeBackActivityHelper(this);
        swipeHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeHelper.onPostCreate();
    }

}
