/*
 * Single-method callback that is handed a ServiceInfo.
 */
package com.obbetia.discovery.result;

public interface ServiceInfoCallback {

    public void onServiceInfo(ServiceInfo service);
    
}
