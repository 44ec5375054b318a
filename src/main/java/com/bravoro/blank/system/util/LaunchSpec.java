package com.bravoro.blank.system.util;

import com.google.common.base.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed launch target for the TV. The text form is
 * {@code [service:]<package>/[<class>][?action=<a>&uri=<u>&<extra>=<v>...]}, e.g. "com.foo/" or
 * "com.foo/com.foo.Main"; without a prefix the target is an activity. The web page's bridge and the
 * home items give the target as "//" followed by a JSON object instead, e.g.
 * {@code //{"action":"com.foo.PLAY","packageName":"com.foo","className":"com.foo.Main","uri":"…","extras":{…}}};
 * SoftwareFilter.resolveAction reads the same form.
 */
public final class LaunchSpec {

    public enum StartType {
        ACTIVITY,
        SERVICE
    }

    /** The text this spec was parsed from. */
    public final String source;
    public final StartType startType;
    /** The package. */
    public final Optional<String> component;
    /** The class inside the package. */
    public final Optional<String> data;
    public final Optional<String> action;
    public final Optional<String> uri;
    public final boolean hasExtras;

    private LaunchSpec(String source, StartType startType, String component, String data, String action,
                       String uri, boolean hasExtras) {
        this.source = source;
        this.startType = startType;
        this.component = present(component);
        this.data = present(data);
        this.action = present(action);
        this.uri = present(uri);
        this.hasExtras = hasExtras;
    }

    private static Optional<String> present(String value) {
        return value == null || value.isEmpty() ? Optional.<String>absent() : Optional.of(value);
    }

    public static LaunchSpec parse(String text) {
        String rest = text;
        StartType startType = StartType.ACTIVITY;
        if (rest.startsWith("service:")) {
            startType = StartType.SERVICE;
            rest = rest.substring("service:".length());
        }
        if (rest.startsWith("//")) {
            try {
                JSONObject json = new JSONObject(rest.substring(2));
                return new LaunchSpec(text, startType, json.optString("packageName"), json.optString("className"),
                        json.optString("action"), json.optString("uri"), json.has("extras"));
            } catch (JSONException e) {
                // not JSON: read as the text form
            }
        }
        String query = "";
        int q = rest.indexOf('?');
        if (q >= 0) {
            query = rest.substring(q + 1);
            rest = rest.substring(0, q);
        }
        int slash = rest.indexOf('/');
        String component = slash >= 0 ? rest.substring(0, slash) : rest;
        String data = slash >= 0 ? rest.substring(slash + 1) : null;
        String action = null;
        String uri = null;
        boolean hasExtras = false;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            if ("action".equals(key)) {
                action = value;
            } else if ("uri".equals(key)) {
                uri = value;
            } else {
                hasExtras = true;
            }
        }
        return new LaunchSpec(text, startType, component, data, action, uri, hasExtras);
    }

    /** True when both the package and the class are given. */
    public boolean hasComponentAndData() {
        return component.isPresent() && data.isPresent();
    }

    /** True when an action, a URI or extras come with the target. */
    public boolean hasOptionalParts() {
        return action.isPresent() || uri.isPresent() || hasExtras;
    }

    @Override
    public String toString() {
        return source;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LaunchSpec && source.equals(((LaunchSpec) o).source);
    }

    @Override
    public int hashCode() {
        return source.hashCode();
    }
}
