// Stand-in for the platform SDK's result callback (the platform SDK is not served).
package com.game37.sdk.platform;

import java.util.Map;

public interface Game37Callback<T> {
    void callback(Map<String, T> params);
}
