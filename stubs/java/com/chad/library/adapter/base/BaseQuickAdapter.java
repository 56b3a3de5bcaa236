// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): a RecyclerView adapter with
// header, footer, empty and load-more rows.
package com.chad.library.adapter.base;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows, in order: one header row (a LinearLayout holding every header view), the data rows, one
 * footer row, and one load-more row. With no data and an empty view set, only the empty row shows
 * (plus the header and footer rows if setHeaderFooterEmpty allows them). Data rows have view type
 * 0; the others use the constants below.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
  public static final int HEADER_VIEW = 0x111;
  public static final int LOADING_VIEW = 0x222;
  public static final int FOOTER_VIEW = 0x333;
  public static final int EMPTY_VIEW = 0x555;

  protected Context mContext;
  protected List<T> mData;
  private final int layoutResId;
  private LinearLayout headerLayout;
  private LinearLayout footerLayout;
  private FrameLayout emptyLayout;
  private boolean headerAndEmpty;
  private boolean footerAndEmpty;
  private boolean footerAsFlow;
  private RequestLoadMoreListener loadMoreListener;
  private RecyclerView recyclerView;
  private boolean loadMoreEnable;
  private boolean loading;
  private boolean loadMoreFailed;

  public interface RequestLoadMoreListener {
    void onLoadMoreRequested();
  }

  /** The list is kept, not copied: later changes to it are the adapter's data. */
  public BaseQuickAdapter(int layoutResId, List<T> data) {
    this.layoutResId = layoutResId;
    this.mData = data == null ? new ArrayList<T>() : data;
  }

  protected abstract void convert(K helper, T item);

  public List<T> getData() {
    return mData;
  }

  public void setNewData(List<T> data) {
    mData = data == null ? new ArrayList<T>() : data;
    if (loadMoreListener != null) {
      loadMoreEnable = true;
      loading = false;
      loadMoreFailed = false;
    }
    notifyDataSetChanged();
  }

  public void addData(T data) {
    mData.add(data);
    notifyItemInserted(mData.size() - 1 + getHeaderLayoutCount());
    afterSizeChange(1);
  }

  public void addData(Collection<? extends T> data) {
    mData.addAll(data);
    notifyItemRangeInserted(mData.size() - data.size() + getHeaderLayoutCount(), data.size());
    afterSizeChange(data.size());
  }

  public void addData(int position, Collection<? extends T> data) {
    mData.addAll(position, data);
    notifyItemRangeInserted(position + getHeaderLayoutCount(), data.size());
    afterSizeChange(data.size());
  }

  public void remove(int position) {
    mData.remove(position);
    notifyItemRemoved(position + getHeaderLayoutCount());
    afterSizeChange(0);
  }

  public void setData(int index, T data) {
    mData.set(index, data);
    notifyItemChanged(index + getHeaderLayoutCount());
  }

  /** The empty and load-more rows come and go when the data turns empty or non-empty. */
  private void afterSizeChange(int size) {
    if (mData.size() == size) notifyDataSetChanged();
  }

  public void addHeaderView(View header) {
    if (headerLayout == null) headerLayout = rowLayout(header.getContext(), LinearLayout.VERTICAL);
    headerLayout.addView(header);
    notifyDataSetChanged();
  }

  public void addFooterView(View footer) {
    addFooterView(footer, -1, LinearLayout.VERTICAL);
  }

  public void addFooterView(View footer, int index) {
    addFooterView(footer, index, LinearLayout.VERTICAL);
  }

  /** An index outside the footers appends; the orientation applies when the footer row is made. */
  public void addFooterView(View footer, int index, int orientation) {
    if (footerLayout == null) footerLayout = rowLayout(footer.getContext(), orientation);
    int count = footerLayout.getChildCount();
    footerLayout.addView(footer, index < 0 || index > count ? count : index);
    notifyDataSetChanged();
  }

  public void removeAllFooterView() {
    if (getFooterLayoutCount() == 0) return;
    footerLayout.removeAllViews();
    notifyDataSetChanged();
  }

  /** In a grid, true makes the footer row one cell instead of a full-width row. */
  public void setFooterViewAsFlow(boolean footerViewAsFlow) {
    footerAsFlow = footerViewAsFlow;
  }

  public int getHeaderLayoutCount() {
    return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
  }

  public int getFooterLayoutCount() {
    return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
  }

  public void setEmptyView(View emptyView) {
    if (emptyLayout == null) {
      emptyLayout = new FrameLayout(emptyView.getContext());
      emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    }
    emptyLayout.removeAllViews();
    emptyLayout.addView(emptyView);
    notifyDataSetChanged();
  }

  /** Whether the header and footer rows stay while the empty view shows. */
  public void setHeaderFooterEmpty(boolean isHeadAndEmpty, boolean isFootAndEmpty) {
    headerAndEmpty = isHeadAndEmpty;
    footerAndEmpty = isFootAndEmpty;
    notifyDataSetChanged();
  }

  public int getEmptyViewCount() {
    return emptyLayout != null && emptyLayout.getChildCount() > 0 && mData.isEmpty() ? 1 : 0;
  }

  /** Turns load-more on; the listener is called when the load-more row is bound. */
  public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
    loadMoreListener = listener;
    loadMoreEnable = true;
    loading = false;
    if (this.recyclerView == null) this.recyclerView = recyclerView;
    notifyDataSetChanged();
  }

  public void setEnableLoadMore(boolean enable) {
    int old = getLoadMoreViewCount();
    loadMoreEnable = enable;
    int now = getLoadMoreViewCount();
    if (old == 1 && now == 0) notifyItemRemoved(getItemCount());
    else if (old == 0 && now == 1) notifyItemInserted(getItemCount() - 1);
  }

  /** Ends the current load; the load-more row may ask again when it is bound again. */
  public void loadMoreComplete() {
    loading = false;
    loadMoreFailed = false;
    if (getLoadMoreViewCount() == 1) notifyItemChanged(getItemCount() - 1);
  }

  /** Ends the current load as failed: the load-more row offers a retry, and a tap on it asks again. */
  public void loadMoreFail() {
    if (getLoadMoreViewCount() == 0) return;
    loading = false;
    loadMoreFailed = true;
    notifyItemChanged(getItemCount() - 1);
  }

  private int getLoadMoreViewCount() {
    return loadMoreListener != null && loadMoreEnable && !mData.isEmpty() ? 1 : 0;
  }

  private static LinearLayout rowLayout(Context context, int orientation) {
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(orientation);
    layout.setLayoutParams(orientation == LinearLayout.VERTICAL
        ? new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        : new RecyclerView.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
    return layout;
  }

  @Override
  public int getItemCount() {
    if (getEmptyViewCount() == 1) {
      int count = 1;
      if (headerAndEmpty) count += getHeaderLayoutCount();
      if (footerAndEmpty) count += getFooterLayoutCount();
      return count;
    }
    return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
  }

  @Override
  public int getItemViewType(int position) {
    if (getEmptyViewCount() == 1) {
      boolean header = headerAndEmpty && getHeaderLayoutCount() == 1;
      if (header && position == 0) return HEADER_VIEW;
      return position == (header ? 1 : 0) ? EMPTY_VIEW : FOOTER_VIEW;
    }
    int pos = position - getHeaderLayoutCount();
    if (pos < 0) return HEADER_VIEW;
    if (pos < mData.size()) return 0;
    return pos - mData.size() < getFooterLayoutCount() ? FOOTER_VIEW : LOADING_VIEW;
  }

  @SuppressWarnings("unchecked")
  @Override
  public K onCreateViewHolder(ViewGroup parent, int viewType) {
    mContext = parent.getContext();
    View view;
    if (viewType == HEADER_VIEW) {
      view = headerLayout;
    } else if (viewType == FOOTER_VIEW) {
      view = footerLayout;
    } else if (viewType == EMPTY_VIEW) {
      view = emptyLayout;
    } else if (viewType == LOADING_VIEW) {
      TextView loadingView = new TextView(mContext);
      loadingView.setGravity(Gravity.CENTER);
      loadingView.setPadding(0, 30, 0, 30);
      loadingView.setText("加载中...");
      view = loadingView;
    } else {
      view = LayoutInflater.from(mContext).inflate(layoutResId, parent, false);
    }
    return (K) new BaseViewHolder(view);
  }

  @Override
  public void onBindViewHolder(K holder, int position) {
    int type = holder.getItemViewType();
    if (type == 0) {
      convert(holder, mData.get(position - getHeaderLayoutCount()));
    } else if (type == LOADING_VIEW && loadMoreFailed) {
      ((TextView) holder.itemView).setText("加载失败，请点我重试");
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          loadMoreFailed = false;
          notifyItemChanged(getItemCount() - 1);
        }
      });
    } else if (type == LOADING_VIEW && getLoadMoreViewCount() == 1 && !loading) {
      ((TextView) holder.itemView).setText("加载中...");
      holder.itemView.setOnClickListener(null);
      holder.itemView.setClickable(false);
      loading = true;
      final RequestLoadMoreListener listener = loadMoreListener;
      // Posted: the listener may change the data, which is not allowed during layout.
      recyclerView.post(new Runnable() {
        @Override
        public void run() {
          listener.onLoadMoreRequested();
        }
      });
    }
  }

  /** In a grid, every row but the data rows (and a flow footer) spans the full width. */
  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    if (this.recyclerView == null) this.recyclerView = recyclerView;
    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
      final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
      grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          int type = getItemViewType(position);
          return type == 0 || (type == FOOTER_VIEW && footerAsFlow) ? 1 : grid.getSpanCount();
        }
      });
    }
  }
}
