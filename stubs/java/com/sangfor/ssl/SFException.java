// Stand-in for the Sangfor SSL VPN SDK, which no registry serves: its checked exception.
package com.sangfor.ssl;

public class SFException extends Exception {
    public SFException(String message) {
        super(message);
    }
}
