/*
 * Presents a focusable popup of four buttons over an Activity and forwards each tap to a
 * caller-supplied ButtonClickListener. The constructor inflates the layout, builds the PopupWindow
 * and wires the buttons; setState later rewrites two button labels to match the current monitor
 * state. Showing dims the host window to 0.6 alpha, and the dismiss listener restores full opacity
 * however the popup closes. Every button notifies the listener when one is set and then closes the
 * popup.
 */
package com.zallarix.monitor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zallarix.monitor.R;

public class QAMonitorChoicePopupWindow {
    /**
     * One callback per button, each called just before the popup dismisses itself.
     */
    public interface ButtonClickListener {
        void onStartQAMonitorClick();

        void onCancelButtonClickListener();
        void onShowMonitorViewClick();
        void onAdbConnect();
    }

    /**
     * Cast to Activity whenever the window is dimmed or restored, so a non-Activity Context fails
     * there with ClassCastException.
     */
    private Context mContext;
    private ButtonClickListener buttonClickListener;

    private View contentView;
    private PopupWindow mPopWindow;
    private Button btShowMonitorViewItem, btCancle;

    private Button btStartMonitor;
    private Button btAdbConnect;
    private boolean isShowMonitorView;
    private boolean isStartMonitor;

    public QAMonitorChoicePopupWindow(Context context) {
        mContext = context;

        contentView = LayoutInflater.from(context).inflate(
                R.layout.apm_sdk_qa_popwindow, null);

        // Full width and content height; focusable so the popup takes key and touch input.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setFocusable(true);
        // A non-null background lets outside touches and the back key dismiss the popup on older
        // Android releases.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismissal (button, outside touch, back key or dismiss()), undoing
                // the 0.6 alpha set by setShowBackground.
                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(lp);

            }
        });

        initViews();
    }

    private void initViews() {
        btShowMonitorViewItem = (Button) contentView.findViewById(R.id.btShowMonitorViewItem);
        btCancle = (Button) contentView.findViewById(R.id.btCancel);

        btStartMonitor = (Button) contentView.findViewById(R.id.btStartMonitor);
        btAdbConnect = (Button) contentView.findViewById(R.id.btAdbConnect);

        // Called from the constructor, so both flags are still false here and the buttons start
        // with their show and start labels until setState runs.
        if (isShowMonitorView) {
            btShowMonitorViewItem.setText("隐藏监控指示器");
        } else {
            btShowMonitorViewItem.setText("显示监控指示器");
        }

        if (isStartMonitor) {
            btStartMonitor.setText("停止记录");
        } else {
            btStartMonitor.setText("开始记录");
        }

        btShowMonitorViewItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onShowMonitorViewClick();
                }

                // Dismissal happens even with no listener set, so a tap always closes the popup.
                mPopWindow.dismiss();
            }
        });

        btCancle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onCancelButtonClickListener();
                }
                mPopWindow.dismiss();
            }
        });

        btStartMonitor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onStartQAMonitorClick();
                }
                mPopWindow.dismiss();
            }
        });

        btAdbConnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onAdbConnect();
                }
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Repeats the label logic of initViews; the views exist after construction, so this can be
     * called before or while the popup is showing.
     */
    public void setState(boolean isShowMonitorView, boolean isStartMonitor) {
        this.isShowMonitorView = isShowMonitorView;
        this.isStartMonitor = isStartMonitor;

        if (isShowMonitorView) {
            btShowMonitorViewItem.setText("隐藏监控指示器");
        } else {
            btShowMonitorViewItem.setText("显示监控指示器");
        }

        if (isStartMonitor) {
            btStartMonitor.setText("停止记录");
        } else {
            btStartMonitor.setText("开始记录");
        }
    }

    private void setShowBackground() {
        // Lowers the whole host window to 60% opacity; it stays dimmed until the dismiss listener
        // resets alpha to 1.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = 0.6f;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * v is a layout resource id, no longer used: the popup shows over the activity's window. The
     * dim is applied before showing, so the dismiss listener always has an
     * alpha to restore.
     */
    public void showAtLocation(int v, int gravity, int x, int y) {
        setShowBackground();

        // Anchoring on the decor view makes gravity and the x/y offsets relative to the activity's
        // whole window.
        mPopWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), gravity, x, y);
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void dismiss() {
        // Guarded by isShowing, so calling this while hidden does nothing.
        if (mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

}
