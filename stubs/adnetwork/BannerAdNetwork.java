/*
 * Stand-in for the outside banner ad network, which this build cannot reach: no network, no real
 * ads. Like a real network it is started per application and becomes ready a moment after it is
 * first asked (a message posted to the main thread); then it hands out a plain placeholder banner
 * labelled as an ad.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class BannerAdNetwork {

    /** The application the network serves, and whether it is ready for it. */
    private static Context application;
    private static boolean ready;

    private static final List<Runnable> waiting = new ArrayList<>();

    private BannerAdNetwork() {
    }

    /** True once the network is ready; the first call starts it. */
    public static boolean isReady(Context context) {
        final Context asking = context.getApplicationContext();
        if (asking != application) {
            application = asking;
            ready = false;
            waiting.clear();
        }
        if (!ready) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (asking != application || ready) {
                        return;
                    }
                    ready = true;
                    List<Runnable> listeners = new ArrayList<>(waiting);
                    waiting.clear();
                    for (Runnable listener : listeners) {
                        listener.run();
                    }
                }
            });
        }
        return ready;
    }

    /** Runs the listener on the main thread once the network is ready. */
    public static void callWhenReady(Runnable listener) {
        waiting.add(listener);
    }

    /** A placeholder banner for the ad unit. */
    public static View createBanner(Context context, String adUnit) {
        TextView banner = new TextView(context);
        banner.setText("Ad: " + adUnit);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(0xFFFFE082);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        banner.setPadding(padding, padding, padding, padding);
        return banner;
    }
}
