package com.bravoro.hexlink.jsbridge;

public final class ScriptEntry {
    final String script;

    String loadedScript;
    boolean loading;
    interface ScriptCallback {
        void onScriptReady(String script);
    }
    public ScriptEntry(String domain, String script) {
        this.loadedScript = null;
        this.loading = false;
        this.domain = domain;
        this.script = script;
    }

    public final String domain;


}
