/*
 * An ordered, unsynchronized list of attachments, which reportCollection sends as form parts in
 * insertion order.
 */
package com.bravoro.hexlink.support.feedback;

import java.util.ArrayList;

public final class ReportCollection {
    final ArrayList<ReportAttachment> attachments = new ArrayList<>();

    public final void addAttachment(ReportAttachment attach){
        attachments.add(attach);
    }
}
