/*
 * Exposes string resource ids from the generated R class as constants of a plain class in another
 * package. Callers there read Res.text_yes and the rest instead of R.string directly. Each
 * constant takes the matching R.string field, so a renamed or removed string breaks compilation
 * here.
 */
package app.bridge;

import app.res.R;

/**
 * Flat resource ids for code outside the application package.
 */
public final class Res {
    public static final int app_name = R.string.app_name;
    public static final int language = R.string.language;
    public static final int text_installing = R.string.text_installing;
    public static final int text_no = R.string.text_no;
    public static final int text_notifications = R.string.text_notifications;
    public static final int text_permission_ask_read_storage = R.string.text_permission_ask_read_storage;
    public static final int text_please_wait = R.string.text_please_wait;
    public static final int text_quit = R.string.text_quit;
    public static final int text_really_quit = R.string.text_really_quit;
    public static final int text_yes = R.string.text_yes;
    public static final int v3x_content_provider = R.string.v3x_content_provider;
}
