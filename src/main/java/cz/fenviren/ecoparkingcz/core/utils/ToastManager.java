package cz.fenviren.ecoparkingcz.core.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.interfaces.DownloadImageInterface;
import cz.fenviren.ecoparkingcz.core.thread.DownloadImagesTask;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hints and messages shown over the main screen. A "toast" here is a small panel at the bottom of
 * the PexesoActivity window: an optional icon, an optional bold title and a text, which closes
 * itself after the given time or when tapped. The commercial variant shows a banner image that
 * opens its web page when tapped. All panels still shown can be removed at once, e.g. on logout.
 * Callable from any thread; the views are always handled on the UI thread.
 */
public class ToastManager {

    private static final int SHORT_MS = 2000;
    private static final int LONG_MS = 3500;
    private static final int COMERCIAL_MS = 10000;

    /**
     * Panels currently attached to a window; touched on the UI thread only.
     */
    private static final List<View> sShown = new ArrayList<>();

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a panel with a title, a text and an icon for the given number of seconds. An empty or
     * null title or text is left out, and icon -1 means no icon. replace removes the panels still
     * shown before this one appears, so hints do not pile up.
     */
    public static void addToast(final PexesoActivity activity, final String title, final String text,
                                final int icon, final int seconds, final boolean replace) {
        show(activity, title, text, icon, seconds * 1000L, replace);
    }

    /**
     * Shows a text from the resources like a Toast: length is Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void addToast(final PexesoActivity activity, final int textRes, final int length, final boolean replace) {
        if (activity == null) {
            return;
        }
        show(activity, null, activity.getString(textRes), -1,
                length == Toast.LENGTH_LONG ? LONG_MS : SHORT_MS, replace);
    }

    /**
     * Shows the banner image found at banner; a tap opens url in the browser and closes the
     * panel.
     */
    public static void addToastComercial(final PexesoActivity activity, final String url, final String banner, final boolean replace) {
        if (activity == null || banner == null) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (replace) {
                    removeAll();
                }
                final ImageView image = new ImageView(activity);
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                final View panel = wrap(activity, image);
                panel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove(panel);
                        if (url != null && !url.isEmpty()) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                App.log(e);
                            }
                        }
                    }
                });
                attach(activity, panel, COMERCIAL_MS);
                new DownloadImagesTask(new DownloadImageInterface() {
                    @Override
                    public void onAccept(Bitmap resource) {
                        if (resource == null) {
                            // Nothing to show without the banner.
                            remove(panel);
                        } else {
                            image.setImageBitmap(resource);
                        }
                    }
                }).execute(banner);
            }
        });
    }

    /**
     * Removes every panel still shown.
     */
    public static void cancelAllToast() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                removeAll();
            }
        });
    }

    private static void show(final PexesoActivity activity, final String title, final String text,
                             final int icon, final long durationMs, final boolean replace) {
        if (activity == null) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (replace) {
                    removeAll();
                }
                float density = activity.getResources().getDisplayMetrics().density;

                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);

                if (icon != -1 && icon != 0) {
                    ImageView image = new ImageView(activity);
                    image.setImageResource(icon);
                    int size = (int) (40 * density);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                    lp.rightMargin = (int) (12 * density);
                    row.addView(image, lp);
                }

                LinearLayout texts = new LinearLayout(activity);
                texts.setOrientation(LinearLayout.VERTICAL);
                if (title != null && !title.trim().isEmpty()) {
                    TextView titleView = new TextView(activity);
                    titleView.setText(title);
                    titleView.setTextColor(Color.WHITE);
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    titleView.setTextSize(16);
                    texts.addView(titleView);
                }
                if (text != null && !text.trim().isEmpty()) {
                    TextView textView = new TextView(activity);
                    textView.setText(text);
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(15);
                    texts.addView(textView);
                }
                if (texts.getChildCount() == 0 && row.getChildCount() == 0) {
                    return;
                }
                row.addView(texts);

                final View panel = wrap(activity, row);
                panel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove(panel);
                    }
                });
                attach(activity, panel, durationMs);
            }
        });
    }

    /**
     * Dark rounded panel around the content.
     */
    private static View wrap(PexesoActivity activity, View content) {
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout panel = new FrameLayout(activity);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(220, 40, 40, 40));
        background.setCornerRadius(8 * density);
        panel.setBackground(background);
        int padding = (int) (12 * density);
        panel.setPadding(padding, padding, padding, padding);
        panel.addView(content);
        return panel;
    }

    /**
     * Puts the panel at the bottom centre of the activity's content and schedules its removal.
     */
    private static void attach(PexesoActivity activity, final View panel, long durationMs) {
        if (activity.isFinishing()) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (48 * density);
        lp.leftMargin = lp.rightMargin = (int) (16 * density);
        content.addView(panel, lp);
        sShown.add(panel);
        sMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                remove(panel);
            }
        }, durationMs);
    }

    private static void remove(View panel) {
        sShown.remove(panel);
        ViewGroup parent = (ViewGroup) panel.getParent();
        if (parent != null) {
            parent.removeView(panel);
        }
    }

    private static void removeAll() {
        for (View panel : new ArrayList<>(sShown)) {
            remove(panel);
        }
    }

    private static void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }
}
