/*
 * Pairs a lock result with a capture result; both fields start null and are assigned directly.
 */
package com.autonavi.dvr.match.model;

public class MatchResultInter {
    public MatchResultLock matchResultLock;
    public MatchResultCapture matchResultCapture;
}
