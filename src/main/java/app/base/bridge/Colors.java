/*
 * Re-exports the colour resource id R.color.ic_color under the same name.
 */
package app.base.bridge;

import app.res.R;

/**
 * Flat colour resource ids.
 */
public final class Colors {
    public static final int ic_color = R.color.ic_color;
}
