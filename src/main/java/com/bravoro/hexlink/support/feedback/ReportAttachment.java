/*
 * Pairs a report file with the multipart part headers it is uploaded under. Every attachment is
 * marked gzipped, so the headers always hold Content-Encoding: gzip next to a Content-Disposition
 * that names the form field and file. For example, the name and display name report.json give
 * form-data; name="report.json"; filename="report.json".
 */
package com.bravoro.hexlink.support.feedback;

import okhttp3.Headers;

import java.io.File;

public final class ReportAttachment {
    final File file;
    final String name;
    final String displayName;
    final boolean gzipped;
    final Headers headers;

    public ReportAttachment(File file, String name, String displayName) {
        this.file = file;
        this.name = name;
        this.displayName = displayName;
        this.gzipped = true;

        Headers.Builder headersBuilder = new Headers.Builder()
                .add("Content-Disposition",
                        String.format("form-data; name=\"%s\"; filename=\"%s\"", name, displayName));
        if (this.gzipped) {
            headersBuilder.add("Content-Encoding", "gzip");
        }
        this.headers = headersBuilder.build();
    }
}
