/*
 * Shows a centered dialog that loads a given content string into a WebView and closes on either of
 * its two buttons. The static Show builds a new instance on each call; the base dialog then calls
 * onBindView, which sizes the root, prepares the WebView and wires the buttons.
 */
package com.obnoria.fantuanstore.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zennedor.qyuilib.dialog.QyBaseDialog;
import com.zennedor.qyuilib.dialog.QyViewHolder;
import com.zennedor.qyuilib.util.QyScreenUtil;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.util.WebViewUtil;

//展示协议弹窗
public class ShowAgreementDialog  extends QyBaseDialog implements WebViewUtil.WebViewCallBackLisener {

    private Context mContext;
    private String content;
    /**
     * The context is kept because onBindView needs it to measure the window, and the content is
     * only read later, when the view is bound.
     */
    public ShowAgreementDialog(Context context,String conent) {
        super(context, R.style.qy_normal_dialog, R.layout.agreement_dialog_layout);
        this.content=conent;
        this.mContext=context;
    }

    public static void Show(Context context,String content){
        ShowAgreementDialog  show = new ShowAgreementDialog(context,content);
        show.setGravity(Gravity.CENTER);
        show.show();
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        RelativeLayout  re_root=holder.getView(R.id.re_root);
        ViewGroup.LayoutParams params = re_root.getLayoutParams();
        int[] windowSize = QyScreenUtil.getWindowSize(mContext);
        // The root height is set to 80% of the window height, so a 2000 px tall window gives 1600
        // px; the cast drops any fraction.
        params.height= (int) (windowSize[1]*0.8);
        WebView mWebView = holder.getView(R.id.webView);
        // initView runs before InitData, so the WebView is set up with this dialog as its callback
        // before content is loaded into it.
        WebViewUtil.initView(mWebView,this);
        WebViewUtil.InitData(mWebView,this.content);
        // Cancel and confirm both only dismiss, and neither reports a result to the caller.
        holder.setOnClickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.setOnClickListener(R.id.tv_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Image taps reported here are ignored.
     */
    @Override
    public void callBack(String url) {

    }
}
