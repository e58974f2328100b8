// Stand-in for XUpdate's IUpdateParseCallback (com.xuexiang.xupdate.listener): the callback of the
// asynchronous parseJson, which the app's parser leaves empty.
package com.xuexiang.xupdate.listener;

/**
 * XUpdate's IUpdateParseCallback declares onParseResult(UpdateEntity); this stub declares nothing.
 */
public interface IUpdateParseCallback {
}
