// Stand-in for the alphabet fast-scroll RecyclerView library (not served here): draws the
// adapter's SectionIndexer sections as a bar at the right edge; touching a section scrolls its
// first position to the top.
package fastscroll.app.fastscrollalphabetindex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AlphabetIndexFastScrollRecyclerView extends RecyclerView {
    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;

    public AlphabetIndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barWidth = 24 * density;
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexBarColor(String color) {
        barPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setIndexBarTextColor(String color) {
        textPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    private Object[] sections() {
        return getAdapter() instanceof SectionIndexer ? ((SectionIndexer) getAdapter()).getSections() : new Object[0];
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) {
            return;
        }
        float left = getWidth() - barWidth;
        float step = (float) getHeight() / sections.length;
        canvas.drawRect(left, 0, getWidth(), getHeight(), barPaint);
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(sections[i].toString(), left + barWidth / 2, step * (i + 0.5f) + textPaint.getTextSize() / 3, textPaint);
        }
    }

    private boolean inBar(MotionEvent event) {
        return sections().length > 0 && event.getX() >= getWidth() - barWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return inBar(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inBar(event)) {
            return super.onTouchEvent(event);
        }
        int count = sections().length;
        int section = Math.max(0, Math.min(count - 1, (int) (event.getY() * count / getHeight())));
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        return true;
    }
}
