/*
 * Stand-in for the Gprinter SDK's com.gprinter.udp.Response (the vendor SDK is not served by any
 * registry): what a CommandUDP reads from a printer's reply.
 */
package com.gprinter.udp;

public class Response {
}
