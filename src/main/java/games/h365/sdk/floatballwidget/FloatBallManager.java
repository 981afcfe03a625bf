/*
 * Builds a ball and a vertical menu as views over the activity's content, both anchored at the
 * config's gravity corner and shifted by translation. The ball's touch listener consumes every
 * event and decides between a drag and a tap. A tap goes through performClick to the click
 * listener, which moves the menu onto the ball's offset and toggles it. A finished drag saves the
 * offset through SPUtils, and init restores it, so the ball reappears where it was left. The one
 * shared instance holds the views, so init must run before show or any menu update.
 */
package games.h365.sdk.floatballwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import games.h365.sdk.R;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;
import games.h365.sdk.floatballwidget.utils.SPUtils;

/** The float ball: a tap opens or closes its menu, a drag moves it, and it stays where it was left. */
public class FloatBallManager {
    public interface OnFloatBallClickListener {
        void onClick();
    }

    public interface OnFloatBallItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Index into float_ball_items; menu child 0 is the balance label, so this item is child 8.
     */
    private static final int NOTIFICATION_ITEM = 7;
    private static final FloatBallManager INSTANCE = new FloatBallManager();

    private TextView ball;
    private LinearLayout menu;
    private OnFloatBallClickListener ballClickListener;
    private OnFloatBallItemClickListener itemClickListener;
    /**
     * Raw screen coordinates of the last handled touch event, except moves that stay within the
     * touch slop.
     */
    private float lastX;
    private float lastY;
    /**
     * True once the current gesture has passed the touch slop; reset on each press.
     */
    private boolean dragged;

    public static FloatBallManager getInstance() {
        return INSTANCE;
    }

    /** Puts the ball, hidden until show(), and its closed menu over the activity's content. */
    public void init(Activity activity, FloatBallConfig config) {
        // A repeated init removes the previous ball and menu first, so views don't pile up; the
        // listeners and the saved offset carry over.
        if (ball != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
            ((ViewGroup) menu.getParent()).removeView(menu);
        }
        FrameLayout content = activity.findViewById(android.R.id.content);
        menu = new LinearLayout(activity);
        menu.setId(R.id.float_ball_menu);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(0xEE202020);
        menu.setVisibility(View.GONE);
        // Child 0, left blank until updateHCoinsBalanceText fills it.
        menu.addView(label(activity, "", Color.YELLOW));
        String[] items = activity.getResources().getStringArray(R.array.float_ball_items);
        for (int i = 0; i < items.length; i++) {
            // position is the index in the string array, one less than the view's child index.
            int position = i;
            TextView item = label(activity, items[i], Color.WHITE);
            // An item tap closes the menu before telling the listener, which must be set by then.
            item.setOnClickListener(v -> {
                menu.setVisibility(View.GONE);
                itemClickListener.onClick(v, position);
            });
            menu.addView(item);
        }
        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, config.gravity.value);
        // With LEFT_BOTTOM this lifts the menu one ball size above the corner, so it sits over the
        // ball rather than under it.
        menuParams.bottomMargin = config.sizePx;
        content.addView(menu, menuParams);

        ball = label(activity, activity.getString(R.string.platform), Color.WHITE);
        ball.setId(R.id.float_ball);
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());
        shape.getPaint().setColor(0xFFFF8800);
        ball.setBackground(shape);
        ball.setVisibility(View.GONE);
        // With nothing saved the offsets read 0, leaving the ball at its gravity corner.
        ball.setTranslationX(SPUtils.getFloat(activity, "x"));
        ball.setTranslationY(SPUtils.getFloat(activity, "y"));
        // drag returns true for every event, so taps reach the click listener only through its
        // performClick.
        ball.setOnTouchListener((v, event) -> drag(activity, v, event));
        ball.setOnClickListener(v -> {
            menu.setTranslationX(ball.getTranslationX());
            menu.setTranslationY(ball.getTranslationY());
            menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            // ballClickListener must be set before the first tap.
            ballClickListener.onClick();
        });
        // Added after the menu, so the ball draws on top.
        content.addView(ball, new FrameLayout.LayoutParams(config.sizePx, config.sizePx, config.gravity.value));
    }

    private static TextView label(Context context, String text, int color) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(color);
        label.setGravity(Gravity.CENTER);
        // Padding is in pixels, not dp.
        label.setPadding(24, 12, 24, 12);
        return label;
    }

    private boolean drag(Context context, View view, MotionEvent event) {
        float dx = event.getRawX() - lastX;
        float dy = event.getRawY() - lastY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds |dx| and |dy| and compares the sum with the touch slop; once crossed, it
                // stays true until the next press.
                dragged |= Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(context).getScaledTouchSlop();
                if (!dragged) {
                    // Returning here skips updating lastX and lastY, so small moves add up from
                    // the press point. If the slop were 16 px, moves to 5, 10 and 15 px from the
                    // press stay a tap, and a move to 20 px counts as a drag and shifts the ball
                    // 20 px at once.
                    return true;
                }
                view.setTranslationX(view.getTranslationX() + dx);
                view.setTranslationY(view.getTranslationY() + dy);
                break;
            case MotionEvent.ACTION_UP:
                // Only a finished drag saves the offset; a press that never crossed the slop
                // becomes a click. ACTION_CANCEL saves nothing.
                if (dragged) {
                    SPUtils.putFloat(context, "x", view.getTranslationX());
                    SPUtils.putFloat(context, "y", view.getTranslationY());
                } else {
                    view.performClick();
                }
                break;
            default:
                break;
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    public void show() {
        // Only reveals the ball; the menu stays closed until a tap.
        ball.setVisibility(View.VISIBLE);
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        ballClickListener = listener;
    }

    public void setOnFloatBallItemClickListener(OnFloatBallItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Writes menu child 0, the blank label that init adds first.
     */
    public void updateHCoinsBalanceText(String text) {
        ((TextView) menu.getChildAt(0)).setText(text);
    }

    /** A red dot at the notification item while count is above 0. */
    public void setNotificationItemRedDot(int count) {
        // Builds a new 24-pixel dot on each call and puts it at the end of menu child
        // NOTIFICATION_ITEM + 1, or clears it when count is 0 or less; float_ball_items needs at
        // least eight entries.
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.RED);
        dot.setIntrinsicWidth(24);
        dot.setIntrinsicHeight(24);
        ((TextView) menu.getChildAt(NOTIFICATION_ITEM + 1)).setCompoundDrawablesWithIntrinsicBounds(null, null, count > 0 ? dot : null, null);
    }
}
