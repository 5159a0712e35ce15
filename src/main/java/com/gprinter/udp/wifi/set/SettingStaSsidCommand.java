/*
 * Builds the AT+WSSSID command that sets an SSID and parses the device's UDP reply into a success
 * flag. The constructor checks the SSID once and stores the outcome in valid. getCommand returns
 * null when valid is false, so a null or empty SSID yields no command bytes.
 */
package com.gprinter.udp.wifi.set;

import android.text.TextUtils;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingStaSsidCommand extends CommandUDP {
    private String ssid;
    /**
     * Set once in the constructor. When it is false, ssid is left null and never formatted.
     */
    private boolean valid = false;

    public SettingStaSsidCommand(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            valid = false;
        } else {
            valid = true;
            this.ssid = ssid;
        }
    }

    @Override
    public byte[] getCommand() {
        if (valid) {
            return getAT_WSSSID(ssid).getBytes();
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
                // Success means the reply contains "+ok". An exception while decoding is printed,
                // and null is returned.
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
     * For "office" this returns "AT+WSSSID=office\r", ending in a carriage return.
     */
    public String getAT_WSSSID(String ssid) {
        String temp = "";
        if (!ssid.equals("")) {
            temp = "AT+WSSSID=";
            temp += ssid;
            temp += "\r";
        }
        return temp;
    }
}
