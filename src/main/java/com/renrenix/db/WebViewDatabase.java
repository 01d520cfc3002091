/*
 * Holds only the file name of the web view database.
 */
package com.renrenix.db;

public class WebViewDatabase {

    public static final String DB_NAME = "webview.db";
}
