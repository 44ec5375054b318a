/*
 * Stand-in for the Umeng feedback SDK's DevReply: a message from the app's developers.
 */
package com.umeng.fb.model;

public class DevReply extends Reply {
    public DevReply(String content) {
        super(content);
    }
}
