/*
 * Stand-in for the Gprinter SDK's com.gprinter.udp.CommandUDP (the vendor SDK is not served by any
 * registry): a command sent to a printer over UDP gives its bytes, and reads the printer's reply
 * to it into a Response (null when there is nothing to read). Sending is the SDK's and is not
 * rebuilt here.
 */
package com.gprinter.udp;

public abstract class CommandUDP {
    public abstract byte[] getCommand();

    public abstract Response resolveResponseData(long transactionId, byte[] data);
}
