/*
 * Size in pixels and anchoring corner for the float ball and its menu; the sole gravity,
 * LEFT_BOTTOM, carries the Android gravity flags that FloatBallManager applies.
 */
package games.h365.sdk.floatballwidget.floatball;

public class FloatBallConfig {
    public enum Gravity {
        LEFT_BOTTOM(android.view.Gravity.LEFT | android.view.Gravity.BOTTOM);

        public final int value;

        Gravity(int value) {
            this.value = value;
        }
    }

    public final int sizePx;
    public final Gravity gravity;

    public FloatBallConfig(int sizePx, boolean hideHalfLater, Gravity gravity) {
        this.sizePx = sizePx;
        this.gravity = gravity;
    }
}
