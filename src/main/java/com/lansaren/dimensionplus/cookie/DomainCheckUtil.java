/*
 * Decides whether a host or a URL belongs to a fixed set of allowed domains, which the static
 * block builds once. isAllowedUrl takes the host with Uri and hands it to isAllowedDomain, which
 * normalizes the host and tests it against each entry.
 */
package com.lansaren.dimensionplus.cookie;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@Deprecated
public class DomainCheckUtil {

    /**
     * Entries take two forms: one with a leading dot matches the bare domain and any subdomain,
     * and one without a dot matches only that exact host.
     */
    public static final Set<String> domainWhitelist = new HashSet<>();

    static {
        domainWhitelist.add(".site-a.example");
        domainWhitelist.add(".site-b.example");
        domainWhitelist.add(".site-c.example");
        domainWhitelist.add(".site-d.example");
        domainWhitelist.add(".site-e.example");
        domainWhitelist.add(".site-f.example");
        domainWhitelist.add(".site-g.example");
        domainWhitelist.add(".site-g-cn.example");
        domainWhitelist.add(".site-f-cn.example");
        domainWhitelist.add(".site-h.example");
        domainWhitelist.add(".vendor.example");
        domainWhitelist.add("vendor.example");
        domainWhitelist.add("vendor-cn.example");
        domainWhitelist.add("vr.vendor-cn.example");
        domainWhitelist.add("test1-vr.vendor-cn.example");
        domainWhitelist.add("test1-vr.vendor-jp.example");
        domainWhitelist.add("test-global-workshop-m.vendor-cn.example");
        domainWhitelist.add("test-global-workshop-m.vendor-jp.example");
        domainWhitelist.add("global-workshop-m.vendor-cn.example");
        domainWhitelist.add("workshop-m.vendor-cn.example");
        domainWhitelist.add("workshop-m.vendor-jp.example");
        domainWhitelist.add("global-workshop-m.vendor-jp.example");

    }

    public static boolean isAllowedDomain(@NonNull String host) {
        // 仅允许白名单中的域名及其子域名
        String normalizedHost = host.trim().toLowerCase(Locale.ROOT);
        // After trimming and lowercasing, dropping one trailing root dot makes "A.Site-a.Example."
        // compare as "a.site-a.example".
        if (normalizedHost.endsWith(".")) {
            normalizedHost = normalizedHost.substring(0, normalizedHost.length() - 1);
        }
        // A host of only spaces, or a lone dot, ends up empty and is refused.
        if (normalizedHost.isEmpty()) {
            return false;
        }
        for (String domain : domainWhitelist) {
            // Entries are lowercased too, so an entry added in mixed case still matches.
            String entry = domain.toLowerCase(Locale.ROOT);
            if (entry.startsWith(".")) {
                // Example: ".site-a.example" accepts "m.site-a.example" and "site-a.example" but
                // not "xsite-a.example", which lacks the dot boundary.
                if (normalizedHost.endsWith(entry) || normalizedHost.equals(entry.substring(1))) {
                    return true;
                }
            } else if (normalizedHost.equals(entry)) {
                // Exact entries allow no subdomains: "vendor-cn.example" does not accept
                // "x.vendor-cn.example".
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the URL's host as isAllowedDomain does. A null URL, or one without a host, is not
     * allowed.
     */
    public static boolean isAllowedUrl(@Nullable String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && isAllowedDomain(host);
    }
}
