/*
 * An immutable pair of a message and the local time it was created, formatted like
 * yyyy-MM-dd_HH:mm:ss; toString shows both.
 */
package com.bravoro.hexlink.support.feedback;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DiagnosticMessage {
    public final String time;
    public final String message;

    public DiagnosticMessage(String msg) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        this.time = format.format(new Date());
        this.message = msg;
    }

    @Override
    public String toString() {
        return "DiagnosticMessage{" +
                "time='" + time + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
