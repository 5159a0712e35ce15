/*
 * Builds the AT+WAP command that sets an SSID and parses the UDP reply into a success flag. The
 * constructor records whether the SSID is non-empty. getCommand produces bytes only when it is,
 * and returns null otherwise.
 */
package com.gprinter.udp.wifi.set;

import android.text.TextUtils;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingApSsidCommand extends CommandUDP {
    private String ssid;
    /**
     * False for a null or empty SSID; ssid then stays null and is never formatted.
     */
    private boolean valid = false;

    public SettingApSsidCommand(String ssid) {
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
            return getAT_WAP(ssid).getBytes();
        } else {
            return null;
        }
    }

    @Override
    public Response resolveResponseData(long transactionId, byte[] data) {
        if (data != null) {
            try {
                // Bytes are decoded with the platform default charset. A null data skips this
                // block and returns null rather than a failure response.
                String str = new String(data);
                //解析
                ResultResp resp = new ResultResp();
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
     * Mode and channel are fixed, so ssid "home" becomes "AT+WAP=11BGN,home,CH1\r". An empty SSID
     * returns an empty string.
     */
    public String getAT_WAP(String ssid) {
        String temp = "";
        if (!ssid.equals("")) {
            temp = "AT+WAP=11BGN,";
            temp += ssid;
            temp += ",";
            temp += "CH1";
            temp += "\r";
        }
        return temp;
    }
}
