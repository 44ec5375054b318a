/*
 * Receives read progress: bytes so far, expected total, end flag.
 */
package com.bravoro.hexlink.http;

public interface ProgressListener {
    public void update(long read, long total, boolean done);
}
