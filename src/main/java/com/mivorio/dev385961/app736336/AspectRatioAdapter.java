package com.mivorio.dev385961.app736336;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivorio.dev385961.app736336.databinding.ItemBinding;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows the feed rows of a cursor as cards: thumbnail, title and date. The thumbnail keeps the
 * ratio it is given ("16:9" is width to height); tapping a card opens that row's video.
 */
public class AspectRatioAdapter extends RecyclerView.Adapter<BindingViewHolder> {

    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    /** The screen; it names the views of a card through getItemBindingUtils(). */
    private final Context context;
    /** Height over width. */
    private final float ratio;
    private Cursor cursor;

    public AspectRatioAdapter(Context context, String ratio) {
        this.context = context;
        String[] sides = ratio.split(":");
        this.ratio = Float.parseFloat(sides[1]) / Float.parseFloat(sides[0]);
    }

    /** Shows the rows of the new cursor. The old one is not closed: its loader closes it. */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    private ViewLocator locator() {
        return ((MivorioRecyclerActivity) context).getItemBindingUtils();
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemBinding binding = ItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        final BindingViewHolder holder = new BindingViewHolder(binding);

        // The thumbnail's width comes from the grid; its height is only known once that width is,
        // so it is set before the card is drawn, and the frame is laid out again with it.
        final View icon = locator().getIconView(binding);
        icon.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = Math.round(icon.getWidth() * ratio);
                ViewGroup.LayoutParams params = icon.getLayoutParams();
                if (params.height == height) {
                    return true;
                }
                params.height = height;
                icon.setLayoutParams(params);
                return false;
            }
        });

        locator().getActionView(binding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cursor.moveToPosition(holder.getAdapterPosition());
                String videoId = cursor.getString(cursor.getColumnIndexOrThrow("video_id"));
                IntentFactory.openUrl(context, WATCH_URL + videoId);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        cursor.moveToPosition(position);
        ViewLocator locator = locator();
        ((TextView) locator.getHeaderView(holder.binding))
                .setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        ((TextView) locator.getFooterView(holder.binding))
                .setText(formatDate(cursor.getString(cursor.getColumnIndexOrThrow("pubdate"))));

        // Glide cancels the request this view had before; the new one is kept in the holder.
        String thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        ImageView icon = (ImageView) locator.getIconView(holder.binding);
        holder.setRequest(Glide.with(context).load(thumb).into(icon).getRequest());
    }

    /**
     * The feed's publish time ("2024-05-24T18:00:00Z") as a date in the device's language; a text
     * in another form is shown as it is.
     */
    private static String formatDate(String publishedAt) {
        SimpleDateFormat feedFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        feedFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = feedFormat.parse(publishedAt, new ParsePosition(0));
        return date == null ? publishedAt : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }
}
