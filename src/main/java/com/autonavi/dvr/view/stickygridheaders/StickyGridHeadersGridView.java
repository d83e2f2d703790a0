package com.autonavi.dvr.view.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组表格：适配器为 {@link StickyGridHeadersSimpleAdapter} 时，每组前插入占满一整行的标题，
 * 组尾补齐空格；点击回调中的 position 是原适配器中的位置。
 */
public class StickyGridHeadersGridView extends GridView {

    private HeadersAdapter mHeadersAdapter;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            mHeadersAdapter = new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter);
            super.setAdapter(mHeadersAdapter);
        } else {
            mHeadersAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mHeadersAdapter == null) {
                    listener.onItemClick(parent, view, position, id);
                    return;
                }
                int original = mHeadersAdapter.toOriginal(position);
                if (original >= 0) {
                    listener.onItemClick(parent, view, original, id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeadersAdapter != null && mHeadersAdapter.columns != columns()) {
            mHeadersAdapter.notifyDataSetChanged();
        }
    }

    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    /** Cells: >= 0 an original item, HEADER a group title, FILLER an empty cell. */
    private class HeadersAdapter extends BaseAdapter {
        private static final int HEADER = -1;
        private static final int FILLER = -2;
        private final StickyGridHeadersSimpleAdapter mInner;
        private final List<Integer> mCells = new ArrayList<Integer>();
        private final List<Integer> mHeaderOf = new ArrayList<Integer>();
        int columns;
        private int mObservers;
        private final DataSetObserver mInnerObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeadersAdapter(StickyGridHeadersSimpleAdapter inner) {
            mInner = inner;
            build();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            if (mObservers++ == 0) {
                mInner.registerDataSetObserver(mInnerObserver);
                build();
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (--mObservers == 0) {
                mInner.unregisterDataSetObserver(mInnerObserver);
            }
        }

        private void build() {
            columns = columns();
            mCells.clear();
            mHeaderOf.clear();
            int count = mInner.getCount();
            for (int i = 0; i < count; i++) {
                if (i == 0 || mInner.getHeaderId(i) != mInner.getHeaderId(i - 1)) {
                    pad(i);
                    add(HEADER, i);
                    pad(i);
                }
                add(i, i);
            }
            pad(count);
        }

        private void add(int cell, int item) {
            mCells.add(cell);
            mHeaderOf.add(item);
        }

        private void pad(int item) {
            while (mCells.size() % columns != 0) {
                add(FILLER, item);
            }
        }

        int toOriginal(int position) {
            return position >= 0 && position < mCells.size() ? mCells.get(position) : -1;
        }

        @Override
        public void notifyDataSetChanged() {
            build();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCells.size();
        }

        @Override
        public Object getItem(int position) {
            int original = toOriginal(position);
            return original >= 0 ? mInner.getItem(original) : null;
        }

        @Override
        public long getItemId(int position) {
            int original = toOriginal(position);
            return original >= 0 ? mInner.getItemId(original) : original;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int original = toOriginal(position);
            return original >= 0 && mInner.isEnabled(original);
        }

        @Override
        public int getViewTypeCount() {
            return mInner.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int original = toOriginal(position);
            if (original >= 0) {
                int type = mInner.getItemViewType(original);
                return type < 0 ? type : type + 2;
            }
            return original == HEADER ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int original = toOriginal(position);
            if (original >= 0) {
                return mInner.getView(original, convertView, parent);
            }
            if (original == FILLER) {
                if (convertView == null) {
                    convertView = new View(parent.getContext());
                }
                return convertView;
            }
            HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
            View header = mInner.getHeaderView(mHeaderOf.get(position), cell.getChildCount() > 0 ? cell.getChildAt(0) : null, cell);
            if (cell.getChildCount() == 0 || cell.getChildAt(0) != header) {
                cell.removeAllViews();
                cell.addView(header);
            }
            return cell;
        }
    }

    /** A header cell as wide as the whole grid, drawn across the row's empty cells. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
