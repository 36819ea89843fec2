/*
 * Static UI helpers: drawables wrapped in a LayerDrawable that rotate or add a pie-shaped progress
 * fill when drawn, a connectivity check, a lazily created shared analytics Tracker, and an
 * animated fragment transaction.
 */
package org.velbemex.askislam.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.velbemex.askislam.R;

public class Utilities {
    public static Drawable rotateDrawable(Drawable d, float angle) {
        // The integer division happens before the float conversion, and the same value serves both
        // axes, so the pivot is the centre of a square drawable; a width of 25 gives a pivot of
        // (12, 12).
        float pX = d.getIntrinsicWidth() / 2;
        float pY = pX;
        return rotateDrawable(d, angle, pX, pY);
    }

    public static Drawable rotateDrawable(Drawable d, final float angle, final float pX, final float pY) {
        return new LayerDrawable(new Drawable[] { d }) {

            public void draw(Canvas canvas) {
                canvas.save();
                // The save and restore around the rotation keep it from affecting whatever is
                // drawn on the canvas afterwards.
                canvas.rotate(angle, pX, pY);
                super.draw(canvas);
                canvas.restore();
            }
        };
    }

    public static Drawable addProgressDrawable(Context context, Drawable d, final float percentage) {
        final int width = d.getIntrinsicWidth();
        final RectF rect = new RectF();
        final Paint paint = new Paint();

        paint.setColor(context.getResources().getColor(R.color.green_light));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        return new LayerDrawable(new Drawable[] { d }) {

            public void draw(Canvas canvas) {
                canvas.save();
                // The pie bounds are a width-by-width square at the origin, so a non-square
                // drawable uses its width for both sides.
                rect.set(0, 0, width, width);
                // The sweep starts at -90 degrees, the top, and runs clockwise 3.6 degrees per
                // percent, so 25 fills the quarter from twelve to three o'clock and 100 a full
                // circle; it is drawn before the wrapped drawable, so it sits behind it.
                canvas.drawArc(rect, -90, percentage * 3.6f, true, paint);
                super.draw(canvas);
                canvas.restore();
            }
        };
    }

    public static boolean hasNetwork(Activity activity) {
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // Returns false both when there is no active network and when the active one is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    private static Tracker mTracker;

    /**
     * Synchronized so that concurrent first calls create only one Tracker; every later call
     * returns that instance, whatever context it passes.
     */
    synchronized public static Tracker getTracker(Context context) {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, int containerID,
                                     String tag, boolean useReplace, boolean addToBackStack) {

        // If it is already shown, did not do anything.
        if (fragment.isVisible()) {
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The same slide animations are used for entering, exiting and both back-stack pops.
        ft.setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom, R.anim.enter_bottom, R.anim.exit_bottom);

        if (useReplace) {
            ft.replace(containerID, fragment);
        } else {
            ft.add(containerID, fragment);
        }

        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commit();
    }
}
