package veldenia.ambi.gateway.hue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import app.cloud.callback.HttpRequest;
import app.hue.HueBridge;
import app.hue.HueDiscoveryCallback;
import app.hue.HueDiscoveryErrorCallback;
import app.hue.HueRefreshTask;
import app.model.VariantRegistry;
import app.util.CasaLog;
import veldenia.ambi.model.Domain;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Finds Hue bridges on the local network and keeps their lights in step with the networks.
 * While the activity is resumed, bridges are discovered (at the variant's hueDiscovery address)
 * and refreshed every REFRESH_INTERVAL ms.
 */
public class HueConnector {
    public static final long REFRESH_INTERVAL = 3000;

    public final Lifecycle lifecycle;
    public final Domain domain;
    public final VariantRegistry.VariantEntry variant;
    public final List<HueBridge> bridges = new ArrayList<>();
    public String discoveryUrl;
    /**
     * Start of the discovery in flight; 0 when none is.
     */
    public long discoveryTime;
    public boolean forceLookup;
    public boolean refreshing;
    public Timer refreshTimer;

    public HueConnector(Lifecycle lifecycle, Domain domain, VariantRegistry.VariantEntry variant) {
        this.lifecycle = lifecycle;
        this.domain = domain;
        this.variant = variant;
        this.discoveryUrl = variant.config.hueDiscovery;
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                start();
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                stop();
            }
        });
    }

    public List<HueBridge> getBridges() {
        synchronized (bridges) {
            return new ArrayList<>(bridges);
        }
    }

    public void start() {
        discover();
        if (refreshTimer == null) {
            refreshTimer = new Timer("hue", true);
            refreshTimer.schedule(new HueRefreshTask(this), REFRESH_INTERVAL, REFRESH_INTERVAL);
        }
    }

    public void stop() {
        Timer timer = refreshTimer;
        refreshTimer = null;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Asks the discovery service for the bridges on this network; one request at a time.
     */
    public void discover() {
        if (discoveryTime != 0 || discoveryUrl == null) {
            return;
        }
        discoveryTime = System.currentTimeMillis();
        try {
            HttpRequest request = new HttpRequest(new URL(discoveryUrl), null);
            request.method = "GET";
            request.responseCallback = new HueDiscoveryCallback(this);
            request.errorCallback = new HueDiscoveryErrorCallback(this);
            request.start2();
        } catch (Exception e) {
            discoveryTime = 0;
            CasaLog.error(this + " discover " + e, e);
        }
    }

    @Override
    public String toString() {
        return "HueConnector ";
    }
}
