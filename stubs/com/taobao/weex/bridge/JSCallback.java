// Stand-in for the uni-app runtime's callback into JS, which takes one result.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
