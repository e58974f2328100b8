/*
 * Turns the update server's JSON into an XUpdate UpdateEntity by comparing the server's version
 * string with the installed versionName. The isTip flag decides whether a toast reports that the
 * app is already current. Parsing is synchronous, so the callback-based parseJson overload is
 * never selected.
 */
package com.obnoria.fantuanstore.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.zennedor.qyuilib.util.GsonUtil;
import com.zennedor.qyuilib.util.ToastUtils;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.obnoria.fantuanstore.entity.MyUpdateAppEntity;

/**
 * 自定义更新解析
 */
public class CustomUpdateParser implements IUpdateParser {
    private Context context;
    private boolean isTip;

    public CustomUpdateParser(Context context,boolean isTip) {
        this.context = context;
        this.isTip=isTip;
    }

    @Override
    public UpdateEntity parseJson(String json) throws Exception {
            Log.v("map","后台返回="+json);
            MyUpdateAppEntity updateAppEntity = GsonUtil.fromJson(json, MyUpdateAppEntity.class);
            // When the JSON yields no entity or no data, the returned entity keeps its default
            // values.
            UpdateAppEntity data = updateAppEntity != null ? updateAppEntity.getData() : null;
            UpdateEntity updateEntity = new UpdateEntity();
            if(data!=null){
            // Any difference between the strings counts as an update, including a server version
            // older than the installed one.
            if(!data.getNew_version().equals(getVerName(context))){
                //更新
                updateEntity.setHasUpdate(true);
                // A forced update (constraint true) cannot be ignored.
                updateEntity.setIsIgnorable(!data.isConstraint());
                updateEntity.setVersionName(data.getNew_version());
                updateEntity.setUpdateContent(data.getUpdate_log());//设置更新内容
                updateEntity.setDownloadUrl(data.getApk_file_url());//设置更新下载链接
                // The size is divided by 1024 using the field's own arithmetic; for example, 2048
                // gives 2.
                updateEntity.setSize(data.getTarget_size()/1024);//设置更新包的大小
            }else {
                updateEntity.setHasUpdate(false);
                if(isTip){
                    ToastUtils.showToast("当前已是最新版本",Toast.LENGTH_LONG);
                }
            }
            }

            return updateEntity;
    }

    public String getVerName(Context context) {
        // Returns an empty string if the package lookup fails, which never equals a non-empty
        // server version.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
    @Override
    public void parseJson(String json, IUpdateParseCallback callback) throws Exception {

    }

    @Override
    public boolean isAsyncParser() {
        // Returning false makes the library call the synchronous parseJson(String).
        return false;
    }
}
