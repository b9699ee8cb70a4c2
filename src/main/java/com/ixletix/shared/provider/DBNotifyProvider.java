/*
 * Declares a content provider authority and seven content URIs, one per data kind, and registers
 * each URI's last path segment with a UriMatcher under codes 1 to 7. Other code can name the URIs
 * through the public constants. Every provider operation returns an empty result: no cursor, no
 * type, no inserted URI and zero rows changed. The static block depends on the URI fields already
 * being set, which holds because Java runs static initializers in source order.
 */
package com.ixletix.shared.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

public class DBNotifyProvider extends ContentProvider {
    private static final String TAG = "DBNotifyProvider";
    private static final String AUTHORITY = "com.ixletix.provider.DBNotifyProvider";

    public static final Uri URI_User = Uri
            .parse("content://" + AUTHORITY + "/User");
    public static final Uri URI_UserRecommand = Uri.parse("content://" + AUTHORITY + "/URI_UserRecommand");
    public static final Uri URI_UserName = Uri
            .parse("content://" + AUTHORITY + "/URI_UserName");
    public static final Uri URI_Following = Uri
            .parse("content://" + AUTHORITY + "/Following");
    public static final Uri URI_Followers = Uri
            .parse("content://" + AUTHORITY + "/Followers");
    public static final Uri URI_DeckList = Uri
            .parse("content://" + AUTHORITY + "/DeckList");
    public static final Uri URI_DeckCardList = Uri
            .parse("content://" + AUTHORITY + "/DeckCardList");

    /**
     * Paths that were never registered match as UriMatcher.NO_MATCH (-1), so codes 1 to 7 are the
     * only positive results.
     */
    private static final UriMatcher matcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    private static final int User = 1;
    private static final int UserRecommand = 2;
    private static final int UserName = 3;
    private static final int Following = 4;
    private static final int Followers = 5;
    private static final int DeckList = 6;
    private static final int DeckCardList = 7;

    /**
     * Returns the text after the last slash of the whole URI string. For URI_UserRecommand that is
     * "URI_UserRecommand"; for a URI ending in a slash it is the empty string.
     */
    protected static final String GetUriPath(Uri uri) {

        String url = uri.toString();
        String path = url.substring(url.lastIndexOf("/") + 1, url.length());
        return path;
    }

    static {
        // Each path is taken from its URI constant, so changing a segment in a constant also
        // changes its match rule. This block must stay below those constants, or they would still
        // be null here.
        matcher.addURI(AUTHORITY, GetUriPath(URI_User), User);
        matcher.addURI(AUTHORITY, GetUriPath(URI_UserRecommand), UserRecommand);
        matcher.addURI(AUTHORITY, GetUriPath(URI_UserName), UserName);
        matcher.addURI(AUTHORITY, GetUriPath(URI_Following), Following);
        matcher.addURI(AUTHORITY, GetUriPath(URI_Followers), Followers);
        matcher.addURI(AUTHORITY, GetUriPath(URI_DeckList), DeckList);
        matcher.addURI(AUTHORITY, GetUriPath(URI_DeckCardList), DeckCardList);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
