/*
 * Shows the list of blocked page URLs and lets the user unblock one or all of them from a
 * long-press menu. onCreate builds the adapter with no cursor and starts a background thread that
 * queries the block-page table. The thread posts the cursor to a Handler, which swaps it into the
 * adapter on the thread that created the activity. bindView stores each row's URL and row id in a
 * tag, so onContextItemSelected can delete by id and then requery the same cursor. onPause and
 * onResume record the background start time and start or stop the auto-logout timer.
 */
package com.lanretro.mobile.idsafe.ui.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.TimeBasedEventManager;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.safebrowser.db.BrowserQuery;

import io.sentry.android.core.SentryLogcatAdapter;

public class BlockPagesActivity extends Activity {
    public static final String TAG = "BlockPagesActivity";
    private BlockPageCursorAdapter adapter;

    private ListView listView;
    private View headerView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.v(TAG, "enter onCreate");
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.phone_blockpages);
        
        // The adapter starts with a null cursor, so no rows appear until handler delivers the
        // query result. It must exist before loadThread runs, because handleMessage calls
        // adapter.changeCursor.
        adapter = new BlockPageCursorAdapter(this);
        loadThread.start();
        
        listView = (ListView)findViewById(R.id.listView1);
        listView.setOnCreateContextMenuListener(contextMenuListener);
        
        if(headerView == null) {
        	Log.v(TAG, "have been here");
            // Inflated with listView as parent only for layout params; the false flag keeps it
            // detached so addHeaderView can attach it.
            headerView = LayoutInflater.from(BlockPagesActivity.this).inflate(R.layout.phone_blockpage_list_header, listView, false);
        }
        // The header takes adapter position 0, which the context-menu listener skips. It is added
        // before setAdapter, which older Android versions require.
        listView.addHeaderView(headerView, null, true);
        
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(0);	
        listView.setAdapter(adapter);   
        Log.v(TAG, "leave onCreate");
		}
    
    /**
     * load blockpages in a background thread.
     */
    Thread loadThread = new Thread(new Runnable() {

		@Override
    		public void run()
    		{
        	// Runs off the main thread. Only _id and block_url are selected, and bindView reads
        	// both columns by name.
        	Cursor c = BrowserQuery.getInstance().queryBlockPageTable(new String[]{"_id", "block_url"}, null, null, null,null,null);  
        	// The cursor is passed through the handler instead of being set here, because adapter
        	// changes must happen on the UI thread.
        	Message msg = handler.obtainMessage();
        	msg.obj = c;
        	handler.sendMessage(msg);	
    		}
    	});
    
    /**
     * A Handler built without a Looper binds to the thread constructing the activity, so
     * handleMessage runs on the main thread.
     */
    Handler handler = new Handler() {

		public void handleMessage(Message msg) 
    		{
        	Cursor c = (Cursor)msg.obj;
        	// CursorAdapter.changeCursor closes any previous cursor before switching to the new
        	// one.
        	adapter.changeCursor(c);
    		}
    	};

    @Override
	protected void onDestroy() 
    {
    	Log.v(TAG, "enter onDestory");
        super.onDestroy();
        // The adapter is detached before the cursor is closed, so the list cannot read from a
        // closed cursor.
        listView.setAdapter(null);
        unregisterForContextMenu(listView);
        Cursor cursor = adapter.getCursor();
        if (cursor != null) {
            cursor.close();
        }
        Log.v(TAG, "leave onDestory");
    }

    @Override
    protected void onPause() 
    {
        super.onPause();
        
        // Records when the app left the foreground. onResume resets this to -1, so the two calls
        // must stay paired with the timer start and stop.
        ConfigurationManager.getInstance().setAppBackgroundStartTime(SystemClock.elapsedRealtime());
        TimeBasedEventManager.INSTANCE.startAutoLogoutTimer();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        
        // clean the app background start time
        ConfigurationManager.getInstance().setAppBackgroundStartTime(-1L);
        // Undoes the auto-logout timer started in onPause.
        TimeBasedEventManager.INSTANCE.stopAutoLogoutTimer();
    }
    
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() 
    {
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
        {
            AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Position 0 is the header view added in onCreate. Headers count toward this position,
            // and the header gets no menu.
            if (adapterMenuInfo.position == 0) {
                return;
            }
            View targetView = adapterMenuInfo.targetView;
            TextView titleView = (TextView) targetView.findViewById(R.id.blockpage_title);
            ImageView favicon = (ImageView) targetView.findViewById(R.id.bookmark_favicon);
            menu.setHeaderIcon(favicon.getDrawable());
            // The title is the row's full URL, set in bindView.
            menu.setHeaderTitle(titleView.getText());
            BlockPagesActivity.this.getMenuInflater().inflate(R.menu.phone_blockpagelist_menu, menu);
        }
    };
    
    public boolean onContextItemSelected(MenuItem item) 
    {
        Log.v(TAG,"enter onContextItemSelected");
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Returning false lets other handlers see a menu item that has no adapter info.
        if (info == null)
            return false;

        // bindView sets this tag on every row, and the header never reaches here because it gets
        // no menu.
        BlockPageTag tag = (BlockPageTag) info.targetView.getTag();
        Integer pageId = tag.pageId;
        
        
        switch (item.getItemId()) {       		    
	case R.id.blockpagelist_menu_unblock:
	    // Deletes by the row's _id, then requeries so the list drops the row.
	    BrowserQuery.getInstance().deleteBlockPageTableById(pageId);
            adapter.requeryCursor();
	    break;
	case R.id.blockpagelist_menu_unblock_all:
	    // The deletion happens only in the positive-button callback. Cancel does nothing. The
	    // method returns true right away, before the user answers.
	    new AlertDialog.Builder(this)
	        .setTitle(getString(R.string.delete_all_block_list))
	        .setCancelable(true)
	        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) 
	            {
	                BrowserQuery.getInstance().deleteAllBlockPageTable();
	                adapter.requeryCursor();
	            }
	        })
	        .setNegativeButton(R.string.cancel, null)
	        .show();
	    break;	    
	default:
	    return super.onContextItemSelected(item);
            }

        Log.v(TAG,"leave onContextItemSelected");
        return true;
    }
 	
     /**
      * Per-row data attached to each list row view so the menu handler can reach the row id
      * without touching the cursor.
      */
     private static class BlockPageTag 
     {
        String url;
        Integer pageId;

        BlockPageTag(String u, Integer id) 
        {
            this.url = u;
            this.pageId = id;
        }
    }
     
    private class BlockPageCursorAdapter extends CursorAdapter 
    {
        public BlockPageCursorAdapter(Context context) 
        {
            super(context, null);
        }        

        /**
         * Reruns the cursor's own query in place and redraws the list. It does nothing while the
         * cursor is still null, that is, before the background load finishes.
         */
        public void requeryCursor() 
        {
            Cursor cursor = getCursor();
            if (cursor != null) {
                cursor.requery();
                notifyDataSetChanged();
            }
        }

        public void bindView(View view, Context context, Cursor cursor) 
        {
            Log.v(TAG, "enter bindView");
            int urlIndex = cursor.getColumnIndex("block_url");
            int pageIdIndex = cursor.getColumnIndex("_id");
            String url = cursor.getString(urlIndex);
            Integer pageId = cursor.getInt(pageIdIndex);
            
            TextView title = (TextView) view.findViewById(R.id.blockpage_title);
            title.setText(url);
            TextView host = (TextView) view.findViewById(R.id.blockpage_host);
            String title_url;
            try {
                Uri uri = Uri.parse(url);
				title_url = uri.getHost();
			} catch (NullPointerException e) {
				SentryLogcatAdapter.e(TAG, "get host of blocked page error.", e);
				title_url = url;
			}
			host.setText(title_url);

            view.setTag(new BlockPageTag(url, pageId));
            Log.v(TAG, "leave bindView");
        }

        /**
         * Every row uses the same layout whatever its position. The view is returned unbound, and
         * CursorAdapter calls bindView on it afterwards.
         */
        public View newView(Context context, Cursor cursor, ViewGroup parent) 
        {
        	Log.v(TAG, "enter newView");
            final LayoutInflater flater = LayoutInflater.from(BlockPagesActivity.this);
            View v;
            
            Log.d(TAG, "create view for position: " + cursor.getPosition());
            
            Log.d(TAG, "create group start view");
            v = flater.inflate(R.layout.phone_blockpage_list_group_start, parent, false);

            Log.v(TAG, "leave newView");
            return v;
        }
    }

    /**
     * Public entry for other code to reload the list from the current cursor.
     */
    public void refreshList() {
        adapter.requeryCursor();
    }
}
