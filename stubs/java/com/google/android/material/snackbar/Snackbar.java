package com.google.android.material.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.R;

/**
 * Stand-in for the material library's Snackbar under its shrunk member names: a bar built in code
 * (a text and an action button) that is added at the bottom of the window's content view and
 * removed on dismiss.
 */
public class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final Button action;
    private final int duration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());

        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(0xFF323232);
        view.setPadding(padding, padding, padding, padding);

        TextView textView = new TextView(context);
        textView.setId(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        view.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // Hidden until an action is set.
        action = new Button(context);
        action.setVisibility(View.GONE);
        view.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Make: the bar goes into the window's content view of the given view, or into its root when
     * there is none. Duration LENGTH_INDEFINITE keeps it until c(); a positive duration is in
     * milliseconds.
     */
    public static Snackbar a(View view, CharSequence text, int duration) {
        View root = view.getRootView();
        View content = root.findViewById(android.R.id.content);
        // The library walks up from the given view to find a suitable parent and throws when it
        // finds none; this stub looks only at the root's content view, then falls back to the root
        // itself.
        if (content instanceof ViewGroup)
            return new Snackbar((ViewGroup) content, text, duration);
        if (root instanceof ViewGroup)
            return new Snackbar((ViewGroup) root, text, duration);
        throw new IllegalArgumentException("No parent view for the snackbar");
    }

    /**
     * Action: shows the button with this text; a click runs the listener, then dismisses.
     */
    public Snackbar a(CharSequence text, final View.OnClickListener listener) {
        // The library hides the button when the text is empty or the listener is null; this stub
        // always shows it.
        action.setText(text);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                c();
            }
        });
        return this;
    }

    /**
     * Action text colour.
     */
    public Snackbar f(int color) {
        action.setTextColor(color);
        return this;
    }

    public View f() {
        return view;
    }

    /**
     * Show: adds the bar at the bottom of the parent; showing a shown bar does nothing.
     */
    public void j() {
        if (view.getParent() != null)
            return;
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Only a positive duration dismisses the bar here; the library's LENGTH_SHORT (-1) and
        // LENGTH_LONG (0) end on a timer there but stay until c() in this stub.
        if (duration > 0) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    c();
                }
            }, duration);
        }
    }

    /**
     * Dismiss: removes the bar; dismissing a hidden bar does nothing.
     */
    public void c() {
        ViewGroup current = (ViewGroup) view.getParent();
        if (current != null)
            current.removeView(view);
    }
}
