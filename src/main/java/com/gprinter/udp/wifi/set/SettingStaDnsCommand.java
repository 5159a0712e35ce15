/*
 * Builds the AT+WSDNS command carrying a DNS address and turns the UDP reply into a success flag.
 * getCommand sends the string from getAT_DNS as bytes, and resolveResponseData reports true only
 * when the reply contains "+ok".
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

/**
 * 设置STA模式DNS
 */
public class SettingStaDnsCommand extends CommandUDP {

    private String dns;

    public SettingStaDnsCommand(String dns) {
        this.dns = dns;
    }

    @Override
    public byte[] getCommand() {
        // There is no validity check here. dns must not be null, and an empty dns gives a
        // zero-length command.
        return getAT_DNS(dns).getBytes();
    }

    @Override
    public Response resolveResponseData(long transactionId, byte[] data) {
        if (data != null) {
            try {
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

    public String getAT_DNS(String DNS) {
        String temp = "";
        if (!DNS.equals("")) {
            temp = "AT+WSDNS=" + DNS;
            temp += "\r";
        }
        return temp;
    }
}
