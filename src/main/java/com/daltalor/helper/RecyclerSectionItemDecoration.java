/*
 * getItemOffsets reserves headerHeight pixels above every row the SectionCallback marks as a
 * section start. onDrawOver paints one reusable TextView header into that gap for each visible
 * section row. The header view is built on the first draw, measured and laid out once to the
 * list's width at that moment; after that, only its text changes between draws. Both passes ask
 * the callback by adapter position and skip children that have none.
 */
package com.daltalor.helper;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalor.R;

/**
 * Draws a section header (such as a date) above each row where the callback says a section
 * starts, and leaves room for it. With sticky headers, the header of the topmost visible row stays
 * at the top of the list until the next section pushes it away.
 */
public class RecyclerSectionItemDecoration extends RecyclerView.ItemDecoration {
    private final int headerHeight;
    private final boolean sticky;
    private final SectionCallback sectionCallback;
    /**
     * Created on the first onDrawOver, and its width is taken from the parent at that draw.
     */
    private TextView header;

    public RecyclerSectionItemDecoration(int headerHeight, boolean sticky, SectionCallback sectionCallback) {
        this.headerHeight = headerHeight;
        this.sticky = sticky;
        this.sectionCallback = sectionCallback;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && sectionCallback.isSection(position)) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        if (header == null) {
            header = createHeader(parent);
        }
        // Stays true until the first child with a valid adapter position has been handled.
        boolean topmost = true;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (sectionCallback.isSection(position) || (sticky && topmost)) {
                header.setText(sectionCallback.getSectionHeader(position));
                // The header sits in the gap reserved above the row. For example, a row whose top
                // is 300 with a headerHeight of 60 draws its header from 240.
                int top = child.getTop() - headerHeight;
                // save and restore keep this header's translation from shifting later draws.
                canvas.save();
                // For the sticky topmost header, a negative top is clamped to 0 so it stays
                // pinned. For example, a top of -40 draws at 0.
                canvas.translate(0, sticky && topmost ? Math.max(0, top) : top);
                header.draw(canvas);
                canvas.restore();
            }
            topmost = false;
        }
    }

    private TextView createHeader(RecyclerView parent) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER_VERTICAL);
        // The left padding adds the list's own left padding. Each side also gets a third of the
        // height, for example 20 px for a 60 px header.
        view.setPadding(parent.getPaddingLeft() + headerHeight / 3, 0, headerHeight / 3, 0);
        view.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.white));
        view.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.colorPrimary));
        view.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth(), headerHeight));
        // A view that is never added to a hierarchy has to be measured and laid out by hand;
        // otherwise it has zero size and draws nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    public interface SectionCallback {
        boolean isSection(int position);

        CharSequence getSectionHeader(int position);
    }
}
