// Replacement of the SDK base library's init listener (not served).
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
