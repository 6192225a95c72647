/*
 * Holds one redirect rule: a destination address and port, and its replacement port.
 */
package com.evtevia.epri.iscp;

import java.net.InetAddress;

class AddressMapping {
    InetAddress address;
    int port;
    int mappedPort;
}
