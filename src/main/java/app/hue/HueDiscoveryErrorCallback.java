/*
 * On a failed discovery request, this clears the connector's discoveryTime, as a successful
 * response also does, and logs the failure text.
 */
package app.hue;

import veldenia.ambi.gateway.hue.HueConnector;

import app.cloud.callback.ErrorCallback;
import app.util.CasaLog;

public class HueDiscoveryErrorCallback implements ErrorCallback {

    public final HueConnector connector;

    public HueDiscoveryErrorCallback(HueConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onError(int i, String str) {
        connector.discoveryTime = 0;
        CasaLog.info(this + " MeetHUEDiscovery failure " + str);
    }

} // class
