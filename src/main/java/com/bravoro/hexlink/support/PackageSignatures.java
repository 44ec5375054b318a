/*
 * Computes the SHA-1 fingerprint of a package's signing certificate as uppercase hex bytes joined
 * by colons, either for the platform package "android" or for this app's own package name.
 */
package com.bravoro.hexlink.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PackageSignatures {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Returns null when the package is not installed or does not have exactly one signature; a
     * missing SHA-1 implementation is rethrown unchecked.
     */
    private static String getSignatureHash(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length == 1) {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                byte[] hash = digest.digest(info.signatures[0].toByteArray());
                // A SHA-1 digest is 20 bytes, so the text is 40 hex digits plus 19 colons, 59
                // characters.
                StringBuilder builder = new StringBuilder(hash.length * 3 - 1);

                boolean first = true;
                for (byte b : hash) {
                    if (!first) {
                        builder.append(':');
                    } else {
                        first = false;
                    }
                    // The mask undoes sign extension: byte 0xAB is -85, shifting gives -6, and &
                    // 0x0f gives 10, so 'A'; the low nibble 11 then gives 'B'.
                    builder.append(HEX_DIGITS[(b >> 4) & 0x0f]);
                    builder.append(HEX_DIGITS[b & 0x0f]);
                }
                return builder.toString();
            } else {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getSystemSignature(Context context) {
        return getSignatureHash(context, "android");
    }

    public static String getAppSignature(Context context) {
        return getSignatureHash(context, "com.bravoro.hexlink");
    }
}
