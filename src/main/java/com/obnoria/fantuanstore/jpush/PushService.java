/*
 * Subclasses the JPush SDK's JCommonService with no changes.
 */
package com.obnoria.fantuanstore.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
