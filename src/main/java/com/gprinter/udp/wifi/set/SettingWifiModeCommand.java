/*
 * Builds the AT+WMODE command from a mode string and parses the UDP reply into a success flag. The
 * constructor stores the mode and marks the command valid only when the mode is non-empty.
 * getCommand then formats it, or returns null for an invalid mode.
 */
package com.gprinter.udp.wifi.set;

import android.text.TextUtils;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

/**
 * 设置WiFi模式
 */
public class SettingWifiModeCommand extends CommandUDP {
    /**
     * Stays false for a null or empty mode, which keeps getAT_WMODE from ever being called with
     * null.
     */
    private boolean valid = false;
    private String mode;

    public SettingWifiModeCommand(String mode) {
        if (TextUtils.isEmpty(mode)) {
            valid = false;
        } else {
            valid = true;
            this.mode = mode;
        }
    }

    @Override
    public byte[] getCommand() {
        if (valid) {
            return getAT_WMODE(mode).getBytes();
        } else {
            return null;
        }
    }

    @Override
    public Response resolveResponseData(long transactionId, byte[] data) {
        if (data != null) {
            try {
                String str = new String(data);
                //解析
                ResultResp resp = new ResultResp();
                // A reply without "+ok", such as an error reply, yields a response whose result is
                // false, not null.
                if (str.contains("+ok")) {
                    resp.setResult(true);
                } else {
                    resp.setResult(false);
                }
                return resp;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The mode is passed through unchecked, so "STA" becomes "AT+WMODE=STA\r".
     */
    public String getAT_WMODE(String mode) {
        String temp = "";
        if (!mode.equals("")) {
            temp = "AT+WMODE=" + mode;
            temp += "\r";
        }
        return temp;
    }
}
