/*
 * Stand-in for the SmartFox 2X exception (com.smartfoxserver.v2.exceptions.SFSException), which an
 * event listener's dispatch may throw.
 */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
    public SFSException() {
    }

    public SFSException(String message) {
        super(message);
    }
}
