/*
 * Resizes a view that sits in a RelativeLayout to the height of the window's visible area, so its
 * content stays above the soft keyboard. A global layout listener compares the visible height with
 * the last one seen. When the height changes, it writes the new height into the view's layout
 * params.
 */
package jp.evrabex.ayakashi.webview;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class AdjustKeyboard {
    private View mContentView;

    public static void assistActivity(View contentView) {
        new AdjustKeyboard(contentView);
    }

    private int usableHeightPrevious;
    private RelativeLayout.LayoutParams frameLayoutParams;

    private AdjustKeyboard(View contentView) {
        // With a null view nothing is registered, so the instance does nothing.
        if (contentView == null)
            return;
        mContentView = contentView;
        // The cast needs the view's parent to be a RelativeLayout; any other parent makes the
        // constructor throw ClassCastException.
        frameLayoutParams = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass with a non-zero visible
        // height applies a height.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mContentView.getRootView()
                    .getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            // A gap above a quarter of the root height counts as the keyboard. With a root of 1920
            // and 1100 visible, 820 > 480, and the height becomes 1920 - 820 = 1100, the same as
            // usableHeightNow.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard
                        - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightNow;
            }
            mContentView.setLayoutParams(frameLayoutParams);
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mContentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
