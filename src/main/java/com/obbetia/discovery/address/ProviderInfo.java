/*
 * Holds a service provider's version, name and description and renders them as a JSON object
 * string.
 */
package com.obbetia.discovery.address;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProviderInfo {
    
    public int    version;
    public String name;
    public String description;
    
    /**
     * Fields go under the keys spDesc, spName and version; a failed put is printed and skipped, so
     * the remaining keys are still written.
     */
    public final String toString(){
        JSONObject jo = new JSONObject();

        try {
            jo.put("spDesc", this.description);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jo.put("spName", this.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jo.put("version", this.version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
            
        return jo.toString();
    }
}
