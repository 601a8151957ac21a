// Stand-in for vivo push's listener of turnOnPush and turnOffPush; state 0 is success.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
