/*
 * Shows a horizontal row of numbered PageNumberView items and marks a leading run of them active.
 * setPaginationItemsCountAndColor() rebuilds the row and setActivePaginationItemIndex() sets how
 * many items are active. PaginationViewState saves the count, color and index so the row can be
 * rebuilt after a state restore.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ui.views.PageNumberView;

public class PaginationView extends LinearLayout {
  private ArrayList<PageNumberView> items;
  private int index = 0;
  private int count;
  private int colorResId;

  public PaginationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    setOrientation(HORIZONTAL);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    if (state instanceof PaginationViewState) {
      PaginationViewState cvs = (PaginationViewState) state;
      super.onRestoreInstanceState(cvs.getSuperState());
      cvs.restore(this);
    } else {
      super.onRestoreInstanceState(state);
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    return new PaginationViewState(super.onSaveInstanceState(), this);
  }

  public void setActivePaginationItemIndex(int index) {
    // Until items exist the call is ignored, and the stored index stays unchanged.
    if (items != null) {
      // The index is the number of active items. Values from 0 up to items.size() are kept, a
      // negative value becomes 0, and a larger one becomes items.size() - 1. Example: with 4
      // items, 2 activates items 0 and 1, and 9 becomes 3.
      if (index < 0 || index > items.size()) {
        if (index < 0) {
          index = 0;
        } else {
          index = items.size() - 1;
        }
      }

      this.index = index;
      for (int i = 0; i < items.size(); i++) {
        items.get(i).setActive(false);
      }

      for (int i = 0; i < index; i++) {
        items.get(i).setActive(true);
      }
    }
  }

  public void setPaginationItemsCountAndColor(int count, int colorResId) {
    // Every child view and item is replaced. The stored index is not applied again, so callers
    // must set it after rebuilding.
    removeAllViews();
    this.count = count;
    this.colorResId = colorResId;
    items = new ArrayList<PageNumberView>(count);
    PageNumberView pageNumberView;
    for (int i = 1; i <= count; i++) {
      pageNumberView = new PageNumberView(getContext(), i, colorResId);
      addView(pageNumberView);
      items.add(pageNumberView);
    }
  }

  static class PaginationViewState extends BaseSavedState {
    public static final Creator<PaginationViewState> CREATOR =
        new Creator<PaginationViewState>() {
          @Override
          public PaginationViewState createFromParcel(Parcel source) {
            return new PaginationViewState(source);
          }

          @Override
          public PaginationViewState[] newArray(int size) {
            return new PaginationViewState[size];
          }
        };

    int count;
    int colorRes;
    int index;

    public PaginationViewState(Parcel source) {
      super(source);
      count = source.readInt();
      colorRes = source.readInt();
      index = source.readInt();
    }

    void restore(PaginationView view) {
      // A count of zero means no row was built. The row must be rebuilt before the index is set,
      // because the index setter ignores calls while items is null.
      if (count != 0) {
        view.setPaginationItemsCountAndColor(count, colorRes);
        view.setActivePaginationItemIndex(index);
      }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      // The order of these writes must match the reads in the Parcel constructor.
      out.writeInt(count);
      out.writeInt(colorRes);
      out.writeInt(index);
    }

    public PaginationViewState(Parcelable state, PaginationView view) {
      super(state);
      count = view.count;
      colorRes = view.colorResId;
      index = view.index;
    }
  }
}
