// Stand-in for the SimpleRecyclerView library (com.jaychang.srv), written from the app's calls.
// The list keeps its cells in order; its adapter inflates each cell's layout, lets the cell make its
// view holder and bind its item, and reports clicks, recycling and attach/detach back to the cell.
// A layout picks the layout manager with RecyclerView's own attributes (app:layoutManager,
// app:spanCount, android:orientation); without one the list is a vertical LinearLayoutManager.
// While loading more, a progress row follows the cells.
package com.jaychang.srv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SimpleRecyclerView extends RecyclerView {

  private static final int LOADING_VIEW_TYPE = -1;

  private final List<SimpleCell> cells = new ArrayList<>();
  private final CellAdapter cellAdapter = new CellAdapter();
  private OnLoadMoreListener onLoadMoreListener;
  private boolean loadingMore;
  private boolean ended;
  private ItemDecoration spacing;

  public SimpleRecyclerView(@NonNull Context context) {
    super(context);
    init();
  }

  public SimpleRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SimpleRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    if (getLayoutManager() == null) {
      setLayoutManager(new LinearLayoutManager(getContext()));
    }
    setAdapter(cellAdapter);
  }

  /** A GridLayoutManager gives each cell its span size; the progress row spans the whole width. */
  @Override
  public void setLayoutManager(@Nullable LayoutManager layout) {
    if (layout instanceof GridLayoutManager) {
      final GridLayoutManager grid = (GridLayoutManager) layout;
      grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          int span = position < cells.size() ? cells.get(position).getSpanSize() : grid.getSpanCount();
          return Math.min(span, grid.getSpanCount());
        }
      });
    }
    super.setLayoutManager(layout);
  }

  public void addCell(SimpleCell cell) {
    addCell(cells.size(), cell);
  }

  public void addCell(int position, SimpleCell cell) {
    cells.add(position, cell);
    cellAdapter.notifyItemInserted(position);
  }

  public void addCells(SimpleCell... cells) {
    addCells(this.cells.size(), Arrays.asList(cells));
  }

  public void addCells(List<? extends SimpleCell> cells) {
    addCells(this.cells.size(), cells);
  }

  public void addCells(int position, List<? extends SimpleCell> cells) {
    if (cells.isEmpty()) return;
    this.cells.addAll(position, cells);
    cellAdapter.notifyItemRangeInserted(position, cells.size());
  }

  public void removeCell(SimpleCell cell) {
    int position = cells.indexOf(cell);
    if (position >= 0) removeCell(position);
  }

  public void removeCell(int position) {
    cells.remove(position);
    cellAdapter.notifyItemRemoved(position);
  }

  /** Removes the cells from fromPosition to toPosition, both included. */
  public void removeCells(int fromPosition, int toPosition) {
    toPosition = Math.min(toPosition, cells.size() - 1);
    if (fromPosition < 0 || fromPosition > toPosition) return;
    cells.subList(fromPosition, toPosition + 1).clear();
    cellAdapter.notifyItemRangeRemoved(fromPosition, toPosition - fromPosition + 1);
  }

  /** Removes the cells from fromPosition to the end. */
  public void removeCells(int fromPosition) {
    removeCells(fromPosition, cells.size() - 1);
  }

  /** Empties the list; a list that had shown its end state may load more again. */
  public void removeAllCells() {
    removeAllCells(false);
  }

  public void removeAllCells(boolean showEmptyStateView) {
    int count = cells.size();
    cells.clear();
    ended = false;
    cellAdapter.notifyItemRangeRemoved(0, count);
    if (showEmptyStateView) showEmptyStateView();
  }

  public void moveCell(int fromPosition, int toPosition) {
    cells.add(toPosition, cells.remove(fromPosition));
    cellAdapter.notifyItemMoved(fromPosition, toPosition);
  }

  public SimpleCell getCell(int position) {
    return cells.get(position);
  }

  /** A copy of the cells in list order. */
  public List<SimpleCell> getAllCells() {
    return new ArrayList<>(cells);
  }

  public boolean isEmpty() {
    return cells.isEmpty();
  }

  /** The number of cells. */
  public int getItemCount() {
    return cells.size();
  }

  public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
    this.onLoadMoreListener = onLoadMoreListener;
  }

  public boolean isLoadingMore() {
    return loadingMore;
  }

  /** Shows or hides the progress row; no more is asked for while it shows. */
  public void setLoadingMore(boolean loadingMore) {
    if (this.loadingMore == loadingMore) return;
    this.loadingMore = loadingMore;
    if (loadingMore) {
      cellAdapter.notifyItemInserted(cells.size());
    } else {
      cellAdapter.notifyItemRemoved(cells.size());
    }
  }

  /** The list has no empty-state view of its own: this ends the progress row. */
  public void showEmptyStateView() {
    setLoadingMore(false);
  }

  /** Nothing more to load: ends the progress row and asks no more until the cells are removed. */
  public void showEndStateView() {
    ended = true;
    setLoadingMore(false);
  }

  /** Scrolling that shows the last row asks the load-more listener, after this scroll step. */
  @Override
  public void onScrolled(int dx, int dy) {
    super.onScrolled(dx, dy);
    if (onLoadMoreListener == null || loadingMore || ended || (dx == 0 && dy == 0)) return;
    int last = -1;
    for (int i = 0; i < getChildCount(); i++) {
      last = Math.max(last, getChildAdapterPosition(getChildAt(i)));
    }
    if (last >= cellAdapter.getItemCount() - 1 && onLoadMoreListener.shouldLoadMore()) {
      final OnLoadMoreListener listener = onLoadMoreListener;
      post(new Runnable() {
        @Override
        public void run() {
          listener.onLoadMore();
        }
      });
    }
  }

  /** Space in pixels between neighbouring cells: horizontal between columns, vertical between rows. */
  public void setSpacingPixel(int horizontal, int vertical) {
    if (spacing != null) removeItemDecoration(spacing);
    spacing = new SpacingDecoration(horizontal, vertical);
    addItemDecoration(spacing);
  }

  /** Like setSpacingPixel, in dp, the same both ways. */
  public void setSpacing(int dp) {
    int px = Math.round(dp * getResources().getDisplayMetrics().density);
    setSpacingPixel(px, px);
  }

  public void removeAllItemDecoration() {
    while (getItemDecorationCount() > 0) {
      removeItemDecorationAt(0);
    }
    spacing = null;
  }

  private static class SpacingDecoration extends ItemDecoration {
    private final int horizontal;
    private final int vertical;

    SpacingDecoration(int horizontal, int vertical) {
      this.horizontal = horizontal;
      this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull State state) {
      int position = parent.getChildAdapterPosition(view);
      if (position == NO_POSITION) return;
      LayoutManager layoutManager = parent.getLayoutManager();
      if (layoutManager instanceof GridLayoutManager) {
        GridLayoutManager grid = (GridLayoutManager) layoutManager;
        GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
        if (lookup.getSpanIndex(position, grid.getSpanCount()) > 0) outRect.left = horizontal;
        if (lookup.getSpanGroupIndex(position, grid.getSpanCount()) > 0) outRect.top = vertical;
      } else if (position > 0) {
        boolean isHorizontal = layoutManager instanceof LinearLayoutManager
            && ((LinearLayoutManager) layoutManager).getOrientation() == HORIZONTAL;
        if (isHorizontal) {
          outRect.left = horizontal;
        } else {
          outRect.top = vertical;
        }
      }
    }
  }

  private class CellAdapter extends Adapter<ViewHolder> {
    // A view type per cell class and layout; the last cell seen of a type makes its holders.
    private final Map<String, Integer> viewTypes = new HashMap<>();
    private final Map<Integer, SimpleCell> cellsOfType = new HashMap<>();
    private final Map<ViewHolder, SimpleCell> boundCells = new WeakHashMap<>();
    private final Set<ViewHolder> clickHolders = Collections.newSetFromMap(new WeakHashMap<ViewHolder, Boolean>());

    @Override
    public int getItemCount() {
      return cells.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
      if (position >= cells.size()) return LOADING_VIEW_TYPE;
      SimpleCell cell = cells.get(position);
      String key = cell.getClass().getName() + ":" + cell.getLayoutRes();
      Integer type = viewTypes.get(key);
      if (type == null) {
        type = viewTypes.size();
        viewTypes.put(key, type);
      }
      cellsOfType.put(type, cell);
      return type;
    }

    @Override
    public long getItemId(int position) {
      return position < cells.size() ? cells.get(position).getItemId() : NO_ID;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      if (viewType == LOADING_VIEW_TYPE) {
        ProgressBar progressBar = new ProgressBar(parent.getContext());
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return new ViewHolder(progressBar) {
        };
      }
      SimpleCell cell = cellsOfType.get(viewType);
      View cellView = LayoutInflater.from(parent.getContext()).inflate(cell.getLayoutRes(), parent, false);
      return cell.onCreateViewHolder(parent, cellView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
      onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position, @NonNull List<Object> payloads) {
      if (position >= cells.size()) return;
      SimpleCell cell = cells.get(position);
      SimpleCell previous = boundCells.put(holder, cell);
      if (previous != null && previous != cell) previous.onUnbindViewHolder((SimpleViewHolder) holder);
      View view = holder.itemView;
      if (clickHolders.remove(holder)) {
        view.setOnClickListener(null);
        view.setClickable(false);
      }
      Object payload = payloads.isEmpty() ? null : payloads.get(payloads.size() - 1);
      cell.onBindViewHolder((SimpleViewHolder) holder, position, view.getContext(), payload);
      if (cell.hasClickListener()) {
        clickHolders.add(holder);
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            SimpleCell clicked = boundCells.get(holder);
            if (clicked != null) clicked.dispatchClick();
          }
        });
      }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
      SimpleCell cell = boundCells.remove(holder);
      if (cell != null) cell.onUnbindViewHolder((SimpleViewHolder) holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
      SimpleCell cell = boundCells.get(holder);
      if (cell != null) cell.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
      SimpleCell cell = boundCells.get(holder);
      if (cell != null) cell.onViewDetachedFromWindow();
    }
  }
}
