package com.zennedor.qyuilib.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennedor.qyuilib.R;

/**
 * Page states of a QyBaseActivity / QyBaseFragment: a FrameLayout root holding the page content
 * and the loading, empty, error and network-error views, one of them shown at a time (content
 * first). The two error views carry a retry button (R.id.qy_tv_retry) that runs the given action,
 * and a pull down on the empty view runs it too.
 * Views that callers add to getRootView() afterwards stay on top through every state.
 */
public class QyStatusLayoutManager {

    private final FrameLayout rootView;
    private final View contentView;
    private final View loadingView;
    private final View emptyView;
    private final View errorView;
    private final View netWorkErrorView;

    public QyStatusLayoutManager(Context context, int contentLayoutId, final Runnable retry) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated against rootView but not attached, so each layout's own root size and margins
        // are read as FrameLayout params; the addView calls below attach them in a fixed order.
        contentView = inflater.inflate(contentLayoutId, rootView, false);
        loadingView = inflater.inflate(R.layout.qy_status_loading, rootView, false);
        emptyView = inflater.inflate(R.layout.qy_status_empty, rootView, false);
        errorView = inflater.inflate(R.layout.qy_status_error, rootView, false);
        netWorkErrorView = inflater.inflate(R.layout.qy_status_network_error, rootView, false);
        View.OnClickListener onRetry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry.run();
            }
        };
        // Both error layouts must contain R.id.qy_tv_retry, or findViewById returns null and the
        // constructor throws.
        errorView.findViewById(R.id.qy_tv_retry).setOnClickListener(onRetry);
        netWorkErrorView.findViewById(R.id.qy_tv_retry).setOnClickListener(onRetry);
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A pull down is a release more than touchSlop below the press. For example, with a slop
        // of 24 px, a 40 px downward drag retries; any upward drag does not.
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getY() - downY > touchSlop) {
                    retry.run();
                }
                // Consuming ACTION_DOWN is what brings the later MOVE and UP events here. It also
                // keeps touches from reaching anything under the empty view.
                return true;
            }
        });
        // Children added later are drawn above earlier ones. Views callers add to rootView
        // afterwards therefore sit over all five states.
        rootView.addView(contentView);
        rootView.addView(loadingView);
        rootView.addView(emptyView);
        rootView.addView(errorView);
        rootView.addView(netWorkErrorView);
        show(contentView);
    }

    /**
     * The FrameLayout that hosts the content and every state view.
     */
    public ViewGroup getRootView() {
        return rootView;
    }

    public View getContentView() {
        return contentView;
    }

    public void showContent() {
        show(contentView);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmptyData() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    public void showNetWorkError() {
        show(netWorkErrorView);
    }

    private void show(View shown) {
        // Only these five are toggled, so other children of rootView are never hidden. GONE rather
        // than INVISIBLE makes a hidden state take no space and no touches.
        View[] states = {contentView, loadingView, emptyView, errorView, netWorkErrorView};
        for (View v : states) {
            v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
        }
    }
}
