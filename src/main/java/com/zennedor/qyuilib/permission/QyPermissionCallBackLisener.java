package com.zennedor.qyuilib.permission;

/**
 * Answer of QyPermissionUtil.requestPermission, on the main thread: granted() when every
 * permission asked for is held, denied() otherwise.
 */
public interface QyPermissionCallBackLisener {
    void granted();

    void denied();
}
