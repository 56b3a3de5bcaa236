// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): the view holder its adapters bind.
package com.chad.library.adapter.base;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashSet;

/** Caches child views and records which children report clicks and long clicks. */
public class BaseViewHolder extends RecyclerView.ViewHolder {
  private final SparseArray<View> views = new SparseArray<>();
  private final LinkedHashSet<Integer> childClickViewIds = new LinkedHashSet<>();
  private final LinkedHashSet<Integer> childLongClickViewIds = new LinkedHashSet<>();

  public BaseViewHolder(View view) {
    super(view);
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T getView(int viewId) {
    View view = views.get(viewId);
    if (view == null) {
      view = itemView.findViewById(viewId);
      views.put(viewId, view);
    }
    return (T) view;
  }

  public BaseViewHolder setText(int viewId, CharSequence value) {
    TextView view = getView(viewId);
    view.setText(value);
    return this;
  }

  public BaseViewHolder setText(int viewId, @StringRes int strId) {
    TextView view = getView(viewId);
    view.setText(strId);
    return this;
  }

  /** VISIBLE or INVISIBLE (the view keeps its space). */
  public BaseViewHolder setVisible(int viewId, boolean visible) {
    getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    return this;
  }

  /** VISIBLE or GONE (the view gives up its space). */
  public BaseViewHolder setGone(int viewId, boolean visible) {
    getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    return this;
  }

  /** Taps on these children reach OnItemClickListener.onItemChildClick. */
  public BaseViewHolder addOnClickListener(int... viewIds) {
    for (int id : viewIds) childClickViewIds.add(id);
    return this;
  }

  /** Long presses on these children reach OnItemClickListener.onItemChildLongClick. */
  public BaseViewHolder addOnLongClickListener(int... viewIds) {
    for (int id : viewIds) childLongClickViewIds.add(id);
    return this;
  }

  public LinkedHashSet<Integer> getChildClickViewIds() {
    return childClickViewIds;
  }

  public LinkedHashSet<Integer> getItemChildLongClickViewIds() {
    return childLongClickViewIds;
  }
}
