// Stand-in for the channel SDK's callback type (the real SDK is not served by any registry).
package com.baidu.gamesdk;

public interface IResponse<T> {
    void onResponse(int resultCode, String resultDesc, T extraData);
}
