/*
 * The reply of a Wi-Fi set-up command: whether the printer answered "+ok".
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.Response;

public class ResultResp extends Response {
    private boolean result;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
