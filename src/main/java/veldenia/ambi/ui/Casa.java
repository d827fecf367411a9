package veldenia.ambi.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import app.cloud.ServerConfig;
import app.factory.ProvidingFragmentFactory;
import app.factory.ViewModelFactory;
import app.model.DomainRefreshListener;
import app.model.VariantRegistry;
import app.ui.base.ViewModelActivity;
import app.ui.handlers.ActionBarHost;
import app.ui.handlers.BasePage;
import app.ui.handlers.DolphinFragment;
import app.ui.wiring.CrashHandler;
import app.ui.wiring.DefaultViewModel;
import app.util.CasaLog;
import app.util.PermissionChecker;
import veldenia.ambi.CasaApplication;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.gateway.remote.CloudStream;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.UI;
import veldenia.tridonic.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one activity. It is injected from the graph, shows the main screen and hands the back
 * key to the shown page first.
 */
public class Casa extends ViewModelActivity<DefaultViewModel> implements HasAndroidInjector {
    public static Casa instance;

    public DispatchingAndroidInjector<Object> dispatchingAndroidInjector;
    public ConnectivityManager connectivityManager;
    public PermissionChecker permissionChecker;
    public BluetoothAdapter bluetoothAdapter;
    public NfcAdapter nfcAdapter;
    public ViewModelFactory viewModelFactory;
    public ProvidingFragmentFactory providingFragmentFactory;
    public VariantRegistry deviceProfiles;
    public VariantRegistry.VariantEntry variantEntry;
    public UI ui;
    public final app.ui.handlers.DisplaySettings settings = new app.ui.handlers.DisplaySettings(this);
    public Domain domain;
    public BluetoothConnector bluetoothConnector;
    public CloudConnector cloudConnector;
    public HueConnector hueConnector;
    public ServerConfig config;
    /** The stream to the app's cloud; cloudStreams holds it and those to foreign bridges, by key. */
    public CloudStream client;
    public final Map<String, CloudStream> cloudStreams = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        config = new ServerConfig(((CasaApplication) getApplication()).appService);
        client = createCloudStream(config.streamUrl, config.streamUrl);
        client.onStart();
        AndroidInjection.inject(this);
        // Fragments with injected constructors are restored through this factory.
        getSupportFragmentManager().setFragmentFactory(providingFragmentFactory);
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
        setContentView(R.layout.casa);
        ui.actionBarHost = new ActionBarHost(this, getSupportActionBar());
        // Camera, storage and location are asked for once at start, as far as they are missing.
        String[] missing = permissionChecker.getMissingPermissions(PermissionChecker.allPermissions.toArray(new String[0]));
        if (missing.length > 0) {
            ActivityCompat.requestPermissions(this, missing, 1);
        }
        if (savedInstanceState == null) {
            ui.showMain();
        }
    }

    /**
     * The streams of this activity stop with it; a recreated activity starts its own.
     */
    @Override
    public void onDestroy() {
        for (CloudStream stream : cloudStreams.values()) {
            stream.onStop();
        }
        super.onDestroy();
    }

    @Override
    public DefaultViewModel createViewModel() {
        return new ViewModelProvider(this, viewModelFactory).get(DefaultViewModel.class);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return dispatchingAndroidInjector;
    }

    @Override
    public void onBackPressed() {
        BasePage page = ui.getCurrentPage();
        if (page != null && page.handleBack(true)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Tags that the NFC page's foreground dispatch brings in go to that page. Reading an EnOcean
     * tag needs its data layout, which this app lacks, so the page says it can't read it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BasePage page = ui.getCurrentPage();
        if (page instanceof DolphinFragment && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            ((DolphinFragment) page).showError(R.string.dolphin_unreadable);
        }
    }

    /**
     * The fragment manager that help sheets and popups are shown with.
     */
    public FragmentManager getHelpManager() {
        return getSupportFragmentManager();
    }

    /**
     * Loads the signed-in account again, with its sites and networks, and redraws the shown page.
     */
    public void refresh() {
        if (domain.user != null) {
            cloudConnector.refreshSites(domain.user, new DomainRefreshListener(domain));
        }
    }

    public boolean isClosing() {
        return isFinishing() || isDestroyed();
    }

    public boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CasaLog.error("getVersionName", e);
            return "";
        }
    }

    public CloudStream createCloudStream(String key, String url) {
        CloudStream stream = new CloudStream(this, url);
        cloudStreams.put(key, stream);
        return stream;
    }

    public String getDeviceName() {
        return bluetoothAdapter != null && bluetoothAdapter.getName() != null ? bluetoothAdapter.getName() : android.os.Build.MODEL;
    }
}
