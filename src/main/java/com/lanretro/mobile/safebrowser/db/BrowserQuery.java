package com.lanretro.mobile.safebrowser.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.db.BrowserDB.BlockPageTable;
import com.lanretro.mobile.safebrowser.db.BrowserDB.HistoryTable;
import com.lanretro.mobile.safebrowser.db.BrowserDB.IgnoreListTable;
import com.lanretro.mobile.safebrowser.db.BrowserDB.WhiteListTable;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Access to the browser database, including initializing and checking the white list
 * 
 *
 */
public class BrowserQuery {
    /**
     * A relative path, resolved against the process working directory rather than app storage.
     * When no file exists there, initWhiteList falls back to the raw resource.
     */
    public static final String WHITE_LIST_FILE_PATH = "white_list.xml";
    private static BrowserQuery instance = null;
    private static Context appContext;
    private BrowserDB database;

    /**
     * Reads the static appContext, so init must have run first. getInstance enforces this.
     */
    private BrowserQuery() {
        database = new BrowserDB(appContext);
    }

    /**
     * Get the singleton intance of browser query.
     * 
     * @return The singleton of browser query
     */
    public static synchronized BrowserQuery getInstance() {
        if (appContext == null) {
            throw new IllegalStateException("Context was not set for BrowserQuery");
        }
        if (instance == null) {
            instance = new BrowserQuery();
        }
        return instance;
    }

    /**
     * Set the context for database, should be called before getInstance.
     * 
     * @param context
     *            The context of database
     */
    public static void init(Context context) {
        // The application context is kept rather than the caller's context, so a static field
        // never holds a short-lived component.
        appContext = context.getApplicationContext();
    }

    /**
     * Check whether url is in white list.
     * 
     * @param url
     *            URL to be filtered
     * @return true if url is in white list, otherwise false
     */
    public synchronized boolean check(String url) {
        // Each stored entry is a Java regular expression, and String.matches needs it to match the
        // whole URL.
        String[] whiteList = getWhiteList();
        for (int i = 0; i < whiteList.length; ++i) {
            if (url.matches(whiteList[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove all URL in white list.
     * 
     * @return true if database is deleted, otherwise false
     */
    public synchronized boolean deleteAllWhiteList() {
        // Returns false when the table was already empty, even though the delete succeeded.
        return database.delete2(WhiteListTable.TABLE_NAME, null, null) > 0;
    }

    /**
     * Remove all URLs in white list and add new URLs in white list.
     * 
     * @return true if white list is initialized successfully, otherwise false
     */
    public synchronized boolean initWhiteList() {
        // The file at WHITE_LIST_FILE_PATH takes precedence over the bundled raw resource.
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setFeature("http://xml.org/sax/features/namespaces",
                    true);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            File whiteFile = new File(WHITE_LIST_FILE_PATH);
            Document doc = whiteFile.exists() ?
                    docBuilder.parse(SentryFileInputStream.Factory.create(new FileInputStream(whiteFile),whiteFile)) :
                    docBuilder.parse(appContext.getResources().openRawResource(R.raw.white_list));
            // getTextContent includes surrounding whitespace. Untrimmed text takes part in the
            // later regex match.
            NodeList urlNames = doc.getElementsByTagName("url");
            String[] whiteList = new String[urlNames.getLength()];
            for (int i = 0; i < urlNames.getLength(); ++i) {
                whiteList[i] = urlNames.item(i).getTextContent();
            }
            // Delete and insert run as separate writes with no transaction. A failed insert can
            // leave the list partly filled or empty.
            deleteAllWhiteList();
            insertWhiteList(whiteList);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the text of the first element with the given tag name.
     */
    protected String getParam(Document doc, String name)
            throws ParserConfigurationException, SAXException, IOException {

        return doc.getElementsByTagName(name).item(0).getTextContent();
    }

    /**
     * Insert URLs in white list.
     * 
     * @param urlString
     *            URL to insert into white list
     * @return true if insertion succeed if false
     */
    public synchronized boolean insertWhiteList(String[] urlString) {
        // One ContentValues per URL, all put in the white_url column.
        ContentValues[] values = new ContentValues[urlString.length];
        for (int i = 0; i < urlString.length; ++i) {
            values[i] = new ContentValues();
            values[i].put(WhiteListTable.COLUMN_WHITE_URL,
                    urlString[i]);
        }
        return database.insertAll(WhiteListTable.TABLE_NAME, values);
    }

    /**
     * Returns all URL patterns stored in the white list.
     */
    public synchronized String[] getWhiteList() {
        Cursor cursor = database
                .query2(WhiteListTable.TABLE_NAME, new String[] { WhiteListTable.COLUMN_WHITE_URL },
                        null, null, null, null, null);
        // On an empty table moveToFirst fails, but the count is 0, so the loop never reads.
        cursor.moveToFirst();
        // The array has exactly one slot per row. The column index is looked up on each row.
        String[] whiteList = new String[cursor.getCount()];
        for (int i = 0; i < cursor.getCount(); ++i) {
            whiteList[i] = cursor.getString(cursor
                    .getColumnIndexOrThrow(WhiteListTable.COLUMN_WHITE_URL));
            cursor.moveToNext();
        }
        cursor.close();
        return whiteList;
    }

    /**
     * Open database
     */
    public void openDB() {
        // Forces the key-based open, so any migration or schema upgrade happens now rather than on
        // the first query.
        database.open();
    }

    /**
     * Close database
     */
    public void closeDB() {
        database.close();
    }

    /**
     * Delete history record from history table with given condition
     * 
     * @param whereClause
     *            Condition to delete the history record, null to delete all
     *            records
     * @param whereArgs
     *            Arguments to delete the history record, null to delete all
     *            records
     * 
     * @return Number of history records removed
     */
    public int deleteHistory(String whereClause, String[] whereArgs) {
        // Whole-table deletes with a null clause clear bookmarks too, since bookmarks share the
        // history table.
        return database.delete2(HistoryTable.TABLE_NAME, whereClause,
                whereArgs);
    }

    public int deleteAllBlockPageTable() {
        return database.delete2(BlockPageTable.TABLE_NAME, null, null);
    }

    /**
     * Matches with LIKE, so % and _ in url act as wildcards. Matching is case-insensitive for
     * ASCII letters.
     */
    public int deleteBlockPageTableByUrl(String url) {
        return database.delete2(BlockPageTable.TABLE_NAME,
            BlockPageTable.COLUMN_BLOCK_PAGE_URL + " like ?", new String[]{url});
    }

    /**
     * The id is passed as a bound string argument, not concatenated into the SQL.
     */
    public int deleteBlockPageTableById(int index) {
        String whereClause = BlockPageTable.COLUMN_ID + " = ?";
        String[] whereArgs = {String.valueOf(index)};
        return database.delete2(BlockPageTable.TABLE_NAME,
                whereClause, whereArgs);
    }

    /**
     * Delete bookmark from history table with given condition
     * 
     * @param whereClause
     *            Condition to delete the bookmark, null to delete all
     *            bookmark records
     * @param whereArgs
     *            Arguments to delete the bookmark, null to delete all
     *            bookmark records
     * 
     * @return Number of bookmark records removed
     */
    public int deleteBookmarks(String whereClause, String[] whereArgs) {
        // Bookmarks live in the history table with type 1. A clause without a type condition also
        // removes plain history rows.
        return database.delete2(HistoryTable.TABLE_NAME, whereClause,
                whereArgs);
    }

    /**
     * Insert record into history table
     * 
     * @param values
     *            Value to insert into the history table
     * @return row ID of content inserted
     */
    public long insertHistoryTable(ContentValues values) {
        // Returns -1 on failure, for example when the NOT NULL url or hostname column is missing.
        return database.insert(HistoryTable.TABLE_NAME, values);
    }

    public long insertBlockPageTable(ContentValues values) {
        return database.insert(BlockPageTable.TABLE_NAME, values);
    }

    /**
     * Query records from history table with given conditions
     * 
     * @param columns
     *            Column name to query from history table
     * @param whereClause
     *            Condition to query history records
     * @param groupBy
     *            Group by specifier
     * @param having
     *            Having specifier
     * @param orderBy
     *            Order by specifier
     * @param whereArgs
     *            Arguments with specified condition
     * 
     * @return A set of records with within conditions
     */
    public Cursor queryHistoryTable(String[] columns, String whereClause,
                                    String[] whereArgs, String groupBy, String having, String orderBy) {
        // The returned cursor keeps the database handle open until the caller closes it.
        return database.query2(HistoryTable.TABLE_NAME, columns,
                whereClause, whereArgs, groupBy, having, orderBy);
    }

    /**
     * Query records from block page table with given conditions
     * 
     * @param columns
     *            Column name to query from block page table
     * @param selection
     *            Condition to query block page records
     * @param groupBy
     *            Group by specifier
     * @param having
     *            Having specifier
     * @param orderBy
     *            Order by specifier
     * @param selectionArgs
     *            Arguments with specified condition
     *
     * @return A set of records with within conditions
     */
    public Cursor queryBlockPageTable(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query2(BlockPageTable.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Update records with given conditions from history table
     * 
     * @param values
     *            Value to update
     * @param whereClause
     *            Condition to update
     * @param whereArgs
     *            Arguments with specified condition
     * 
     * @return The number of records updated successfully
     */
    public long updateHistoryTable(ContentValues values, String whereClause, String[] whereArgs) {
        // The int row count from BrowserDB is widened to long.
        return database.update(HistoryTable.TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     * Insert record into url ignore list.
     *
     * @param values
     *            Value to insert into the url ignore list.
     * @return row ID of content inserted
     */
    public long insertIgnoreUrlTable(ContentValues values) {
        // ignore_url is NOT NULL, so a row without it fails and returns -1.
        return database.insert(IgnoreListTable.TABLE_NAME, values);
    }

    /**
     * Delete record from url ignore list with given condition
     *
     * @param whereClause
     *            Condition to delete
     * @param whereArgs
     *            Arguments with specified condition
     *
     * @return The number of records deleted successfully
     */
    public int deleteIgnoreUrlTable(String whereClause, String[] whereArgs) {
        return database.delete2(IgnoreListTable.TABLE_NAME, whereClause,
                whereArgs);
    }

    /**
     * Query records from history table with given conditions
     *
     * @param columns
     *            Column name to query from history table
     * @param whereClause
     *            Condition to query history records
     * @param groupBy
     *            Group by specifier
     * @param having
     *            Having specifier
     * @param orderBy
     *            Order by specifier
     * @param whereArgs
     *            Arguments with specified condition
     * @param limit
     *            LIMIT to get smaller amount records.
     *
     * @return A set of records with within conditions
     */
    public Cursor queryHistoryTable(String[] columns, String whereClause,
                                    String[] whereArgs, String groupBy, String having, String orderBy,
                                    String limit) {
        // limit is passed as a raw LIMIT string, for example "10" or "5,10" for an offset of 5.
        return database.queryWithLimit(HistoryTable.TABLE_NAME, columns,
                whereClause, whereArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Query records from block page table with given conditions
     *
     * @param columns
     *            Column name to query from block page table
     * @param selection
     *            Condition to query block page records
     * @param groupBy
     *            Group by specifier
     * @param having
     *            Having specifier
     * @param orderBy
     *            Order by specifier
     * @param selectionArgs
     *            Arguments with specified condition
     * @param limit
     *            LIMIT to get smaller amount records.
     *
     * @return A set of records with within conditions
     */
    public Cursor queryBlockPageTable(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return database.queryWithLimit(BlockPageTable.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Query records from history table with given conditions
     *
     * @param columns
     *            Column name to query from history table
     * @param whereClause
     *            Condition to query history records
     * @param groupBy
     *            Group by specifier
     * @param having
     *            Having specifier
     * @param orderBy
     *            Order by specifier
     * @param whereArgs
     *            Arguments with specified condition
     * @param limit
     *            LIMIT to get smaller amount records.
     * @param distinct
     *            true: contain only one of each group of duplicate rows
     *
     * @return A set of records with within conditions
     */
    public Cursor queryHistoryTable(String[] columns, String whereClause,
                                    String[] whereArgs, String groupBy, String having, String orderBy,
                                    String limit, boolean distinct) {
        // distinct true drops duplicate result rows before LIMIT is applied.
        return database.queryDistinct(HistoryTable.TABLE_NAME, columns,
                whereClause, whereArgs, groupBy, having, orderBy, limit, distinct);
    }

    /**
     * Query records from url ignore list table with given conditions
     *
     * @param columns
     *            Column name to query from url ignore list table
     * @param whereClause
     *            Condition to query url ignore list records
     * @param groupBy
     *            Group by specifier
     * @param having
     *            Having specifier
     * @param orderBy
     *            Order by specifier
     * @param whereArgs
     *            Arguments with specified condition
     *
     * @return A set of records with within conditions
     */
    public Cursor queryIgnoreUrlTable(String[] columns, String whereClause,
                                    String[] whereArgs, String groupBy, String having, String orderBy) {
        return database.query2(IgnoreListTable.TABLE_NAME, columns,
                whereClause, whereArgs, groupBy, having, orderBy);
    }

    /**
     * Query records from url ignore list table with given conditions
     *
     * @param columns
     *            Column name to query from url ignore list table
     * @param whereClause
     *            Condition to query url ignore list records
     * @param groupBy
     *            Group by specifier
     * @param having
     *            Having specifier
     * @param orderBy
     *            Order by specifier
     * @param whereArgs
     *            Arguments with specified condition
     * @param limit
     *            LIMIT to get smaller amount records.
     *
     * @return A set of records with within conditions
     */
    public Cursor queryIgnoreUrlTable(String[] columns, String whereClause,
                                    String[] whereArgs, String groupBy, String having, String orderBy,
                                    String limit) {
        return database.queryWithLimit(IgnoreListTable.TABLE_NAME, columns,
                whereClause, whereArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Clean all data in the database.
     */
    public void cleanup() {
        // Removes only the main database file through BrowserDB. The stored key stays, so a later
        // instance reuses it on a fresh database.
        database.deleteDatabase();
    }

}
