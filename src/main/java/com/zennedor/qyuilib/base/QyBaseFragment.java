package com.zennedor.qyuilib.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennedor.qyuilib.interfaces.ResultActivityCallBackListener;
import com.zennedor.qyuilib.loadstatus.QySubmitCallBackListener;
import com.zennedor.qyuilib.loadstatus.QySubmitDialog;

import java.util.HashMap;

/**
 * Base of every page fragment; the same model as QyBaseActivity. Each time the view is created
 * the page (getContentLayoutId) is put into its own status layout (statusLayoutManage) and
 * initView, addListener and initData run in that order.
 */
public abstract class QyBaseFragment extends Fragment {

    /**
     * The fragment's status layout; its getRootView() hosts the content and the state views.
     */
    protected QyStatusLayoutManager statusLayoutManage;

    private QySubmitDialog submitDialog;
    private final HashMap<Integer, ResultActivityCallBackListener> resultListeners = new HashMap<>();

    protected abstract int getContentLayoutId();

    /**
     * contentView is the inflated page layout.
     */
    protected abstract void initView(Bundle savedInstanceState, View contentView);

    protected void addListener(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Called by the retry button of the error and network-error views.
     */
    public abstract void onRetry();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A new status layout is made each time the view is created. The field therefore points at
        // the current view's layout, and calls made before onCreateView find null.
        statusLayoutManage = new QyStatusLayoutManager(inflater.getContext(), getContentLayoutId(), new Runnable() {
            @Override
            public void run() {
                onRetry();
            }
        });
        return statusLayoutManage.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Receives the inflated page itself, not the status root that was returned as the
        // fragment's view.
        initView(savedInstanceState, statusLayoutManage.getContentView());
        addListener(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The overlay belongs to the host screen's window, so it is closed with the view and
        // created again on the next showSubmit.
        if (submitDialog != null) {
            submitDialog.dismiss();
            submitDialog = null;
        }
        super.onDestroyView();
    }

    // ---------------------------------------------------------------- starting screens

    protected void mystartActivity(Class<?> cls) {
        mystartActivity(cls, null);
    }

    protected void mystartActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(requireContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Starts cls for a result that comes back to this fragment; the listener is called with every
     * result for requestCode, including a cancel with null data.
     */
    protected void mystartActivityForResult(Class<?> cls, Bundle bundle, int requestCode,
                                            ResultActivityCallBackListener listener) {
        Intent intent = new Intent(requireContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        resultListeners.put(requestCode, listener);
        // Started through the fragment, so the result comes back to this onActivityResult rather
        // than to the host's listener map.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The map is a field of the fragment, not of its view, so a listener survives the view
        // being destroyed and recreated.
        ResultActivityCallBackListener listener = resultListeners.remove(requestCode);
        if (listener != null) {
            listener.callBack(requestCode, resultCode, data);
        }
    }

    // ---------------------------------------------------------------- status bar (host window)

    /**
     * Transparent status bar over the host screen, and this title bar offset below it.
     */
    protected void setStateBarTranslucent(View titleBar, boolean darkFont) {
        // Changes the whole host window, so every page shown in it is drawn under the status bar.
        QyBaseActivity.applyStateBarTranslucent(requireActivity(), darkFont);
        QyBaseActivity.offsetView(requireActivity(), titleBar);
    }

    // ---------------------------------------------------------------- page states

    protected void showLoading() {
        statusLayoutManage.showLoading();
    }

    protected void showContent() {
        statusLayoutManage.showContent();
    }

    protected void showError() {
        statusLayoutManage.showError();
    }

    protected void showEmptyData() {
        statusLayoutManage.showEmptyData();
    }

    protected void showNetWorkError() {
        statusLayoutManage.showNetWorkError();
    }

    // ---------------------------------------------------------------- submit overlay

    protected void showSubmit() {
        showSubmit(null);
    }

    protected void showSubmit(QySubmitCallBackListener listener) {
        if (submitDialog == null) {
            // Created on first use and bound to the host screen, which requireActivity() demands
            // to exist.
            submitDialog = new QySubmitDialog(requireActivity());
        }
        submitDialog.show(listener);
    }

    /**
     * Dismisses the overlay, then calls the pending listener once; safe when nothing shows.
     */
    protected void closeSubmit(boolean success) {
        if (submitDialog != null) {
            submitDialog.close(success);
        }
    }
}
