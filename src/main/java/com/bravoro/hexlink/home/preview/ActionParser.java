/*
 * Turns a preview url into a PreviewAction made of an action type and a data string. Urls
 * beginning with nativePrefix become _START_INTENT_FROM_NATIVE with everything after the prefix,
 * and http or https urls open a webview with the whole url. hexlink urls pick the action from the
 * host and take data from the datauri query parameter, Base64-decoded for every type except
 * OPEN_TAG. Empty input, other schemes or a missing datauri give UNRECOGNIZED with empty data.
 */
package com.bravoro.hexlink.home.preview;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

final public class ActionParser {
    // Random per-process prefix marking urls that start an intent from native code
    public static final String nativePrefix = newNativePrefix();

    /**
     * Two random doubles joined by "/", e.g. "0.18.../0.77...", so the value is new on each
     * process start.
     */
    private static String newNativePrefix() {
        SecureRandom random = new SecureRandom();
        return random.nextDouble() + "/" + random.nextDouble();
    }

    public static PreviewAction parse(String url) {
        PreviewAction result;
        // Covers both null and "".
        if (TextUtils.isEmpty(url)) {
            result = new PreviewAction(ActionType.UNRECOGNIZED, "");
        }
        else if (url.startsWith(nativePrefix)) {
            // Checked before Uri parsing, because the prefix is not a url scheme and would
            // otherwise land in the UNRECOGNIZED branch.
            result = new PreviewAction(ActionType._START_INTENT_FROM_NATIVE, url.substring(nativePrefix.length()));
        }
        else {
            ActionType type;
            Uri uri = Uri.parse(url);
            // A relative url has a null scheme; mapping it to "" keeps the string switch from
            // throwing NullPointerException.
            switch (uri.getScheme() == null ? "" : uri.getScheme()) {
                case "http":
                case "https":
                    type = ActionType.OPEN_WEBVIEW;
                    result = new PreviewAction(type, url);
                    // Returns early, so web urls need no datauri parameter.
                    return result;
                case "hexlink":
                    switch (uri.getHost() == null ? "" : uri.getHost()) {
                        case "start":
                            type = ActionType.START_INTENT;
                            break;
                        case "native":
                            type = ActionType.OPEN_TAG;
                            break;
                        case "appstore":
                            type = ActionType.OPEN_APP_DETAIL;
                            break;
                        default:
                            type = ActionType.UNRECOGNIZED;
                            break;
                    }
                    break;
                default:
                    type = ActionType.UNRECOGNIZED;
                    break;
            }
            // Opaque uris such as "mailto:x" have no query part and Uri.getQueryParameter would
            // throw on them, so they get null and fall to UNRECOGNIZED.
            String data = uri.isOpaque() ? null : uri.getQueryParameter("datauri");
            if (TextUtils.isEmpty(data)) {
                result = new PreviewAction(ActionType.UNRECOGNIZED, "");
            }
            else if (type == ActionType.OPEN_TAG) {
                result = new PreviewAction(type, data);
            }
            else {
                // Data of all other actions is Base64 encoded
                data = new String(Base64.decode(data, Base64.DEFAULT));
                // A hexlink url with an unknown host still reaches here with type UNRECOGNIZED but
                // keeps its decoded data.
                result = new PreviewAction(type, data);
            }
        }
        return result;
    }

    public enum ActionType {
        UNRECOGNIZED, START_INTENT, OPEN_APP_DETAIL, OPEN_WEBVIEW, OPEN_TAG, _START_INTENT_FROM_NATIVE
    }

    /**
     * Immutable pair of the parsed type and its data; data is "" rather than null on every
     * UNRECOGNIZED path that returns early.
     */
    public static final class PreviewAction {
        public final ActionType type;
        public final String data;

        public PreviewAction(ActionType type, String data) {
            this.type = type;
            this.data = data;
        }

        @Override public final String toString() {
            return "PreviewAction:" + type + ",data=" + data;
        }
    }

}
