/*
 * Drives a feed screen. It finds or creates a channel row for the subclass's feed URL, decides
 * whether that feed needs a refresh, asks YouTubeService to fetch it, and shows the channel's
 * items through a cursor loader. Two broadcast receivers only act on intents whose URL equals
 * feedUrl, except that the response receiver's first branch also fires on a FEED_STARTING action.
 * The start receiver is registered in onCreate and onResume, while the response receiver exists
 * only while a refresh started by refreshFeed is running. onPause tears both down, ends the
 * indicator and stops the service.
 */
package com.mivorio.dev385961.app736336;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

public abstract class YouTubeActivityBase extends MivorioRecyclerActivity
implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * -1 means not yet resolved; onCreate fills it through ResourceResolver unless a subclass set
	 * it first.
	 */
	int layoutId = -1;
	/**
	 * Set in onCreate for this instance. Both receivers match broadcasts against this value.
	 */
	private String feedUrl;
	/**
	 * Stays -1 until refreshFeed reads the channel row successfully. It is used as the selection
	 * argument for channel and item queries.
	 */
	private long channelId = -1;
	/**
	 * Records a beginRefresh that arrived before the menu existed, so onCreateOptionsMenu can
	 * replay it.
	 */
	private boolean refreshPending;
	private YouTubeResponseReceiver responseReceiver;
	private YouTubeStartReceiver startReceiver;
	private MenuItem refreshItem;
	
	protected abstract String getFeedUrl();
	
    // Broadcast receiver for receiving status updates from YouTubeService
    public class YouTubeResponseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
    		String url = intent.getStringExtra("URL");
    		
    		boolean starting = intent.getBooleanExtra("STARTING", false);
    		// Either a FEED_STARTING action, or a starting flag on this feed's URL, only turns the
    		// indicator on; any other intent is treated as completion.
    		if(intent.getAction().equals("com.mivorio.dev385961.app736336.intent.action.FEED_STARTING") ||
   				  (starting && url != null && url.equals(feedUrl)))
   			{
    			beginRefresh();
   			}
    		else
    		{
    			// Completion broadcasts for other feeds are ignored, which leaves this receiver
    			// registered.
    			if(url == null || !url.equals(feedUrl)) return;
    			endRefresh();
   				// Clearing responseReceiver here lets the next refreshFeed call proceed past its
   				// in-progress guard.
   				unregisterResponseReceiver();
   			
	   			// Update the refresh timestamp.
	   			String timestamp = FeedDates.currentTimestamp();
	   			
	   			// Update the refresh timestamp in the channel.
	   			ContentResolver resolver = getContentResolver();
	   			ContentValues values = new ContentValues();
	   			values.put("last_update", timestamp);
	   			
	   	        resolver.update(
	   	        		FeedContract.ChannelContract.CONTENT_URI, 
	                values, 
	                "_id=?", 
	                new String[] {channelId + ""});	
    		}
	    }
    }
    
    // Broadcast receiver for receiving status updates from YouTubeService
    public class YouTubeStartReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
    		String url = intent.getStringExtra("URL");
    		// Broadcasts for other feeds are dropped.
    		if(url == null || !url.equals(feedUrl)) return;
    		beginRefresh();
	    }
    }
    
    private void registerStartReceiver()
    {
        // The null check keeps onCreate followed by onResume from registering a second receiver.
        if(startReceiver == null)
        {
            // The filter's action is FEED_STARTING
            IntentFilter statusIntentFilter = new IntentFilter("com.mivorio.dev385961.app736336.intent.action.FEED_STARTING");
    		statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            // Instantiates a new YouTubeStartReceiver
            startReceiver = new YouTubeStartReceiver();
        	registerReceiver(startReceiver, statusIntentFilter);
        }
    }
    
	public final void refreshFeed(boolean overrideDate, boolean nextPage) 
	{
		// Don't refresh if we're already refreshing.
		if(responseReceiver != null) return;
		// With no URL there is no channel to key on, so nothing is inserted or started.
		if(feedUrl == null || feedUrl.equals("")) return;
		
		// Get/create a channel with our link as the title.
		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();
		values.put("title", feedUrl);
		values.put("link", feedUrl);
		Uri channelUri = resolver.insert(FeedContract.ChannelContract.CONTENT_URI, values);
		
		boolean shouldRun = false;
		
		// Get the timestamp we'll be using.
		String timestamp = FeedDates.currentTimestamp();
		
		// Found/created the channel OK?
		Cursor c = resolver.query(channelUri, null, null, null, null);
		if(c != null && c.moveToFirst())
		{
			// The id comes from the URI returned by insert, not from a cursor column.
			channelId = ContentUris.parseId(channelUri);
			
			if(overrideDate)
				shouldRun = true;
			else
			{
				shouldRun = false;
				// Get the last time this feed was updated.
				String lastUpdate = c.getString(c.getColumnIndexOrThrow("last_update"));
					
				// If the last update was less than five minutes ago, don't run.
				if(lastUpdate == null || lastUpdate.equals("")) 
					shouldRun = true;
				else
				{
					Date dtLastUpdate = FeedDates.parseDate(lastUpdate);
					if(dtLastUpdate != null)
					{
						Calendar cal = Calendar.getInstance();
						cal.setTime(dtLastUpdate);
						// Example: last_update 10:00 becomes 10:05. At 10:03 compareTo gives a
						// positive value, so the refresh is skipped. At 10:06 it is negative, so
						// the refresh runs.
						cal.add(Calendar.MINUTE, 5); // next update check earliest allowed
						dtLastUpdate = cal.getTime();
						
						Date dtNow = FeedDates.parseDate(timestamp);
						// If either date fails to parse, compare stays -1 and the refresh runs.
						int compare = -1;
						if(dtLastUpdate != null && dtNow != null)
						{
							compare = dtLastUpdate.compareTo(dtNow);
						}
						shouldRun = (compare < 0);
					}
					else
						shouldRun = true;
				}
			}
		}
		if(c != null)
			c.close();
		
		// Reached when the channel row was not found, or when the five-minute window has not
		// passed.
		if(!shouldRun)
		{
			// No refresh to be done. Unregister.
			unregisterResponseReceiver();
			return;
		}
		
		// Only the automatic, date-checked path tells the subclass here; forced calls from the
		// menu or refresh() skip this notice.
		if(!overrideDate)
			onRefreshStarted();
		
		// The filter's action is FEED_PROCESSED
       IntentFilter statusIntentFilter = new IntentFilter("com.mivorio.dev385961.app736336.intent.action.FEED_PROCESSED");
 		statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        
        // Instantiates a new YouTubeResponseReceiver
        responseReceiver = new YouTubeResponseReceiver();
    	registerReceiver(responseReceiver, statusIntentFilter);

        // Clear the last update timestamp.
		values = new ContentValues();
		// An empty last_update while the service runs means an interrupted refresh leaves no
		// timestamp. The next date-checked call then sees the empty value and runs at once.
		values.put("last_update", "");
			
        resolver.update(
        	FeedContract.ChannelContract.CONTENT_URI, 
        	values, 
        	"_id=?", 
        	new String[] {channelId + ""});

		Intent msgIntent = new Intent(this, YouTubeService.class);
		msgIntent.putExtra("URL", feedUrl);
		msgIntent.putExtra("CHANNEL_ID", channelId);
		msgIntent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
		msgIntent.putExtra("NEXT_PAGE", nextPage);
		
		startService(msgIntent);
	}

	protected abstract void onRefreshStopped();

	protected abstract void onRefreshStarted();

	protected final void unregisterResponseReceiver()
	{
		if(responseReceiver != null)
		{
			unregisterReceiver(responseReceiver);
			responseReceiver = null;
		}
	}
	
	public final void refresh() 
	{
		refreshFeed(true, false);
	}
	
	protected final void beginRefresh()
	{
		if(refreshItem != null)
		{
			MenuItemCompat.expandActionView(refreshItem);
			// Once the indicator is actually expanded, nothing remains to replay.
			refreshPending = false;
		}
		else
			refreshPending = true;
	}
	
	protected final void endRefresh()
	{
		if(refreshItem != null)
			MenuItemCompat.collapseActionView(refreshItem);
		// The subclass is notified even when no menu item exists.
		onRefreshStopped();
		refreshPending = false;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		feedUrl = getFeedUrl();
		
		if(layoutId == -1)
			layoutId = ResourceResolver.resolveLayoutId(this);
		registerStartReceiver();
		// This runs before initLoader, so onCreateLoader sees channelId if the channel lookup
		// succeeded.
		refreshFeed(false, false);
		if(feedUrl != null && !feedUrl.equals(""))
			getSupportLoaderManager().initLoader(1, null, this);
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPosition.NONE);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle params) {
		String[] cols = new String[] { 
				"_id",
				"title", 
				"video_id",
				"description",
				"pubdate",
				"thumb"
		};
        
		// Filter on the channel we've created.
		String selection = "channel_id = ?";
		// Example: channelId 7 gives the argument "7", which is also the key looked up in the
		// refresh-dates preferences.
		String[] selectionArgs = {Long.toString(channelId)};
		
		// If we can find a last refresh date for this channel, only
		// include items updated since then.
		SharedPreferences settings = 
				getSharedPreferences("com.mivorio.dev385961.app736336.YouTubeRefreshDates", 0);
		String refreshDate = null;
		if (settings != null)
			refreshDate = settings.getString(selectionArgs[0], null);
		
		// When a date is stored for this channel, a second placeholder and argument are appended
		// together so their counts stay equal.
		if(refreshDate != null)
		{
			selection += " AND last_update >= ?";
			selectionArgs = new String[] {selectionArgs[0], refreshDate};
		}
        
		return new CursorLoader(this,
			FeedContract.ItemContract.CONTENT_URI,
		    cols,
		    selection,
		    selectionArgs, null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        refreshItem = menu.findItem(R.id.refresh);
		// Replays a refresh start that arrived before the menu item could be found.
		if(refreshPending)
			beginRefresh();
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPosition.NONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Take the new cursor if it belongs to our loader.
		if(loader.getId() == 1)
		{
			swapCursor(data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	
    	if(id == R.id.refresh)
    	{
    		refreshFeed(true, false);
    		return true;
    	}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

	    // Unregister the broadcast receiver.
	    if(startReceiver != null)
	    {
	    	unregisterReceiver(startReceiver);
	    	startReceiver = null;
	    }
		
		// Unregister the response receiver.
		unregisterResponseReceiver();
		
		// End the refresh indicator and stop the service if we navigate away.
		endRefresh();
		
		// An explicit intent for the service class is enough to stop it; no extras are needed.
		Intent msgIntent = new Intent(this, YouTubeService.class);
		stopService(msgIntent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-registers what onPause removed, then applies the five-minute check again.
		registerStartReceiver();
		refreshFeed(false, false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
