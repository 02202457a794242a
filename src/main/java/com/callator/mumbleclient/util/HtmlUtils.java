/*
 * Extracts the host name from a link: input without "://", input URI.create rejects, or a parsed
 * host that is empty all yield null instead of throwing.
 */
package com.callator.mumbleclient.util;

import android.text.TextUtils;

import java.net.URI;

public class HtmlUtils {

    public static String getHostnameFromLink(String link) {
        // Only links with a scheme are parsed for a host
        if(link.contains("://")) {
            try {
                URI uri = URI.create(link);
                if(!TextUtils.isEmpty(uri.getHost())) {
                    return uri.getHost();
                }
            } catch (IllegalArgumentException e) {
            }
        }

        return null;
    }
}
