/*
 * Draws a titled header for each group of a RecyclerView list that sticks to the top while
 * scrolling. For each item the ItemGroupCallback supplies an ItemGroup; getItemOffsets reserves
 * headerHeight above a group's first item and dividerHeight above the others, and onDrawOver
 * paints headers into that space. The first attached child always gets a header pinned at the top
 * padding, shifted upward when that child is the last of its group, so the next group's header
 * seems to push it out.
 */
package com.autonavi.dvr.mytaskpackages.upload.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import com.autonavi.dvr.R;

/**
 * RecycleView 分组悬停头部
 */
public class StickySectionDecoration extends RecyclerView.ItemDecoration {

    private TextPaint textPaint;
    private Paint.FontMetrics fontMetrics;
    private Paint paint;
    private StickySectionDecoration.ItemGroupCallback itemGroupCallback;
    private int headerHeight; // 头部高度
    private int dividerHeight; // 分割部分高度
    private float textOffsetX; // 文字距离左侧的偏移量

    public StickySectionDecoration(Context context, StickySectionDecoration.ItemGroupCallback groupCallback) {
        // With a null context no callback is kept, so both the offset and the drawing methods do
        // nothing.
        if (context == null) {
            return;
        }
        this.itemGroupCallback = groupCallback;
        dividerHeight = context.getResources().getDimensionPixelOffset(R.dimen.header_divider_height);
        headerHeight = context.getResources().getDimensionPixelOffset(R.dimen.header_height);
        float headerTextSize = context.getResources().getDimensionPixelOffset(R.dimen.header_textsize);
        // The header is at least as tall as the text size, e.g. a 30px height with 36px text gives
        // 36px.
        headerHeight = (int) Math.max(headerHeight, headerTextSize);
        textPaint = new TextPaint();
        textPaint.setColor(Color.parseColor("#4287FF"));
        textPaint.setTextSize(headerTextSize); // 字体大小
        textPaint.setFakeBoldText(true); // 字体是否粗体
        // Metrics are cached once, since they depend only on the text size set above, and are
        // reused to center every title.
        fontMetrics = textPaint.getFontMetrics();
        textOffsetX = context.getResources().getDimensionPixelOffset(R.dimen.header_text_padding_left);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        //获得child对应的Item位置
        int posInGroup = parent.getChildAdapterPosition(view);
        // Without a callback outRect stays as the superclass set it; a null group gets the divider
        // gap.
        if (itemGroupCallback != null) {
            // 是否是某个Group的首个View, 如果是首个view,顶部留白
            ItemGroup itemGroup = itemGroupCallback.getItemGroup(posInGroup);
            if (itemGroup != null && itemGroup.isFirstViewInGroup()) {
                outRect.top = headerHeight;
            } else {
                outRect.top = dividerHeight;
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int count = parent.getChildCount();
        for (int layoutPos = 0; layoutPos < count; layoutPos++) {
            final View view = parent.getChildAt(layoutPos);
            //获得child对应的Item位置
            int posInGroup = parent.getChildAdapterPosition(view);
            if (itemGroupCallback != null) {
                ItemGroup itemGroup = itemGroupCallback.getItemGroup(posInGroup);
                if (itemGroup == null) {
                    continue;
                }
                // 左侧水平偏移量
                final int left = parent.getPaddingLeft();
                // 右侧水平偏移量
                final int right = parent.getWidth() - parent.getPaddingRight();
                // Index 0 is the first attached child, not adapter position 0, so the sticky
                // header follows scrolling.
                if (layoutPos != 0) {
                    if (itemGroup.isFirstViewInGroup()) {
                        // 当前的view 是组的首个, 在其上方绘制头部
                        int top = view.getTop() - headerHeight;
                        int bottom = view.getTop();
                        drawHeaderRect(c, itemGroup, left, top, right, bottom);
                    }
                } else {
                    // 最顶部的View 始终绘制悬停的头部
                    int top = parent.getPaddingTop() ;
                    // 如果顶部的Item是分组最后一个且已滚动到 bottom-headerHeight < parent.getPaddingTop()
                    // 头部跟随被向上推出
                    if(itemGroup.isLastViewInGroup()){
                        // Example: a 40px header, top padding 0 and a last item whose bottom is at
                        // 30 give moveTop -10, so the header is drawn from -10 to 30.
                        int moveTop = view.getBottom() - headerHeight;
                        if(moveTop < top){ // 被挤出去的时候
                            top = moveTop ;
                        }
                    }
                    int bottom = top + headerHeight;
                    drawHeaderRect(c, itemGroup, left, top, right, bottom);
                }
            }
        }
    }

    private void drawHeaderRect(Canvas c, ItemGroup itemGroup, int left, int top, int right, int bottom) {
        c.drawRect(left, top, right, bottom, paint);
        // 头部底部的分割线
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(5.f);
        c.drawLine(left+20, bottom -2, right -20, bottom, paint);
        paint.setColor(Color.WHITE);
        float textX = left + textOffsetX; //文字
        // Centers the baseline: top 0, bottom 40, metrics top -28 and bottom 8 give textY = 20 -
        // 18 + 28 = 30.
        float textY = top + ((bottom - top) / 2 - ((fontMetrics.bottom - fontMetrics.top) / 2) - fontMetrics.top);
        c.drawText(itemGroup.getTitle(), textX, textY, textPaint);
    }

    public interface ItemGroupCallback {
        ItemGroup getItemGroup(int pos); // 通过某个Item的位置，询问这个Item属于哪个group
    }
}
