// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): item and child clicks of a
// BaseQuickAdapter, detected from the RecyclerView's touches.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Set;

/**
 * Add with RecyclerView.addOnItemTouchListener. Only data rows are reported, with positions
 * counted without the header row. A tap or long press on a shown, enabled child whose id the
 * holder registered (addOnClickListener / addOnLongClickListener) goes to the child callback, any
 * other one to the item callback. Touches are only watched, never consumed.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
  private RecyclerView recyclerView;
  private GestureDetector detector;

  public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

  public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
  }

  public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
  }

  public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
    if (rv != recyclerView) {
      recyclerView = rv;
      detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
          dispatch(e, false);
          return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
          dispatch(e, true);
        }
      });
    }
    detector.onTouchEvent(e);
    return false;
  }

  @Override
  public void onTouchEvent(RecyclerView rv, MotionEvent e) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }

  /** Hit tests use the event's raw (on-screen) coordinates against the views' screen positions. */
  private void dispatch(MotionEvent e, boolean longPress) {
    View item = null;
    for (int i = recyclerView.getChildCount() - 1; i >= 0 && item == null; i--) {
      if (hit(recyclerView.getChildAt(i), e)) item = recyclerView.getChildAt(i);
    }
    if (item == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) return;
    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(item);
    BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
    int position = holder.getAdapterPosition() - adapter.getHeaderLayoutCount();
    // Data rows have view type 0; header, footer, empty and load-more rows do not.
    if (holder.getItemViewType() != 0 || position < 0 || !(holder instanceof BaseViewHolder)) return;
    BaseViewHolder baseHolder = (BaseViewHolder) holder;
    Set<Integer> ids = longPress ? baseHolder.getItemChildLongClickViewIds() : baseHolder.getChildClickViewIds();
    for (int id : ids) {
      View child = item.findViewById(id);
      if (child != null && child.isShown() && child.isEnabled() && hit(child, e)) {
        if (longPress) onItemChildLongClick(adapter, child, position);
        else onItemChildClick(adapter, child, position);
        return;
      }
    }
    if (longPress) onItemLongClick(adapter, item, position);
    else onSimpleItemClick(adapter, item, position);
  }

  private static boolean hit(View view, MotionEvent e) {
    int[] at = new int[2];
    view.getLocationOnScreen(at);
    float x = e.getRawX() - at[0];
    float y = e.getRawY() - at[1];
    return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
  }
}
