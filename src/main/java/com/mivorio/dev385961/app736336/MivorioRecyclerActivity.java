/*
 * Sets up a grid of cursor rows once super.onCreate has put the content view in place. onCreate
 * finds recycler_view, gives it a GridLayoutManager sized by getSpanCount, adds spacing when
 * getDecorationType() is 1, and installs the subclass's adapter last. Subclasses supply every
 * sizing value through the abstract getters, which are read during onCreate. Rows reach the grid
 * later through swapCursor, which goes through that same adapter.
 */
package com.mivorio.dev385961.app736336;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A screen that shows the rows of a cursor in a grid. The layout set by setContentView() holds
 * the RecyclerView (id recycler_view); the subclass picks the adapter and sizes the grid.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    protected RecyclerView recyclerView;

    /**
     * Called once, in onCreate; swapCursor casts the result to AspectRatioAdapter, so an adapter
     * of any other type makes it throw ClassCastException.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract float getDecorationSize();

    /** 1 spaces the items by getDecorationSize() dp; other types add no decoration. */
    protected abstract int getDecorationType();

    public abstract ViewLocator getItemBindingUtils();

    protected abstract int getLayoutColumns();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract int getLayoutMaxSpansPortrait();

    /** The narrowest a span may be, in dp. */
    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutStyle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns null, and the next line then throws, if the content view holds no recycler_view
        // by this point.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The span count is fixed here, from the configuration in force when the screen is
        // created.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount()));
        if (getDecorationType() == 1) {
            recyclerView.addItemDecoration(new SpacingDecoration(this, getDecorationSize()));
        }
        recyclerView.setAdapter(createAdapter());
    }

    /**
     * One span per getLayoutMinSpanSize() dp of screen width, but no fewer than
     * getLayoutMinSpans() and no more than the maximum for the current orientation.
     */
    private int getSpanCount() {
        Configuration config = getResources().getConfiguration();
        int maxSpans = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
        // Float division, then truncation: 411 dp of width with a 120 dp minimum gives 3.42, so 3
        // spans. A minimum of 0 divides to Infinity, which the cast turns into Integer.MAX_VALUE,
        // leaving the maximum in charge.
        int spans = (int) (config.screenWidthDp / getLayoutMinSpanSize());
        // max is applied last, so getLayoutMinSpans() wins when it exceeds the orientation's
        // maximum; with a minimum of 2 and a maximum of 4, the 3 above stands.
        return Math.max(getLayoutMinSpans(), Math.min(maxSpans, spans));
    }

    /** Shows the rows of the given cursor; null empties the grid. */
    protected void swapCursor(Cursor cursor) {
        ((AspectRatioAdapter) recyclerView.getAdapter()).swapCursor(cursor);
    }
}
