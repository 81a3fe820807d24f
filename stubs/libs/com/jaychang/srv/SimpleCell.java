// Stand-in for the SimpleRecyclerView library (com.jaychang.srv), written from the app's calls.
// Java, like the library's API: the app's Kotlin cells override these methods with holders that
// are non-null (also where VH is given as nullable) and with platform-typed parent, view and context.
package com.jaychang.srv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * One row of a {@link SimpleRecyclerView}: holds its item, inflates its own layout and binds the
 * item to its own view holder.
 */
public abstract class SimpleCell<T, VH extends SimpleViewHolder> {

  public interface OnCellClickListener<T> {
    void onCellClicked(T item);
  }

  public interface OnWholeCellClickListener {
    void onWholeCellClick(SimpleCell<Object, SimpleViewHolder> cell);
  }

  private T item;
  private int spanSize = 1;
  private OnCellClickListener<? super T> onCellClickListener;
  private OnWholeCellClickListener onWholeCellClickListener;

  public SimpleCell(T item) {
    this.item = item;
  }

  public T getItem() {
    return item;
  }

  public void setItem(T item) {
    this.item = item;
  }

  /** Columns this cell takes when the list uses a GridLayoutManager. */
  public int getSpanSize() {
    return spanSize;
  }

  public void setSpanSize(int spanSize) {
    this.spanSize = spanSize;
  }

  public long getItemId() {
    return item == null ? 0 : item.hashCode();
  }

  public OnCellClickListener<? super T> getOnCellClickListener() {
    return onCellClickListener;
  }

  /** Called with the item when the cell's view is clicked. */
  public void setOnCellClickListener(OnCellClickListener<? super T> onCellClickListener) {
    this.onCellClickListener = onCellClickListener;
  }

  public OnWholeCellClickListener getOnWholeCellClickListener() {
    return onWholeCellClickListener;
  }

  /** Called with the cell itself when the cell's view is clicked. */
  public void setOnWholeCellClickListener(OnWholeCellClickListener onWholeCellClickListener) {
    this.onWholeCellClickListener = onWholeCellClickListener;
  }

  boolean hasClickListener() {
    return onCellClickListener != null || onWholeCellClickListener != null;
  }

  @SuppressWarnings("unchecked")
  void dispatchClick() {
    if (onCellClickListener != null) {
      onCellClickListener.onCellClicked(item);
    }
    if (onWholeCellClickListener != null) {
      onWholeCellClickListener.onWholeCellClick((SimpleCell<Object, SimpleViewHolder>) this);
    }
  }

  @LayoutRes
  protected abstract int getLayoutRes();

  /** cellView is the view inflated from getLayoutRes() into parent (not attached). */
  protected abstract VH onCreateViewHolder(ViewGroup parent, View cellView);

  protected abstract void onBindViewHolder(@NonNull VH holder, int position, Context context, Object payload);

  /** Called when the holder that showed this cell is recycled or taken by another cell. */
  protected void onUnbindViewHolder(@NonNull VH holder) {
  }

  protected void onViewAttachedToWindow() {
  }

  protected void onViewDetachedFromWindow() {
  }
}
