/*
 * Builds an AT+LANN text command from an IP address and mask, and reads the device's UDP reply to
 * it. getCommand encodes the command string as bytes, and resolveResponseData turns any reply into
 * a success flag.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingApLannCommand extends CommandUDP {
    private String ip;
    private String mask;

    public SettingApLannCommand(String ip, String mask) {
        this.ip = ip;
        this.mask = mask;
    }

    @Override
    public byte[] getCommand() {
        // An empty ip makes getAT_LANN return an empty string, so the command becomes a
        // zero-length byte array.
        return getAT_LANN(ip, mask).getBytes();
    }

    @Override
    public Response resolveResponseData(long transactionId, byte[] data) {
        if (data != null) {
            try {
                String str = new String(data);
                //解析
                ResultResp resp = new ResultResp();
                // A reply containing "+ok" anywhere counts as success; any other non-null reply
                // counts as failure.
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

    public String getAT_LANN(String ip, String mask) {
        String temp = "";
        if (!ip.equals("")) {
            temp = "AT+LANN=" + ip;
            temp += ",";
            temp += mask;
            temp += "\r";
        }
        return temp;
    }
}
