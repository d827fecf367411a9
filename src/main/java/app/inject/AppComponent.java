/*
 * Builds the application's object graph by hand. The constructor creates application-wide
 * providers, most of them memoized with DoubleCheck so that each one hands out a single shared
 * instance. androidInjector maps nine Android classes to injector-factory providers and wraps them
 * in a DispatchingAndroidInjector, which inject stores on the application. The per-class injectors
 * then fill fields from the shared providers. For Casa, CasaSubcomponentImpl builds a second layer
 * of providers, cached per subcomponent, that reads the outer component's providers through
 * AppComponent.this. The outer constructor must therefore finish before any injector runs.
 */
package app.inject;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.ImmutableMap;
import com.typesafe.config.Config;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DaggerCollections;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

import app.factory.ProvidingFragmentFactory;
import app.factory.ProvidingFragmentFactory_Factory;
import app.factory.ViewModelFactory;
import app.factory.ViewModelFactory_Factory;
import app.provider.AnalyticsTrackerProvider;
import app.provider.AppServiceProvider;
import app.provider.BluetoothAdapterProvider;
import app.provider.BluetoothManagerProvider;
import app.provider.ConnectivityManagerProvider;
import app.provider.DeviceProfilesProvider;
import app.provider.FragmentManagerProvider;
import app.provider.LifecycleOwnerProvider;
import app.provider.LocationManagerProvider;
import app.provider.NfcAdapterProvider;
import app.provider.SharedPreferencesProvider;
import app.provider.VariantEntryProvider;
import app.ble.gateway.core.BluetoothConnectorFactory;
import app.cloud.callback.CloudConnectorFactory;
import app.hue.HueConnectorFactory;
import app.gcm.GcmFactory;
import app.model.DomainProvider;
import app.model.EventDispatcherProvider;
import app.model.VariantRegistry;
import app.core.pages.UIFactory;
import app.ui.wiring.DefaultViewModel;
import app.ui.wiring.ViewModelSupplier;
import app.ui.help.factory.HelpDialogFragmentProvider;
import h.a.i.h.a.drag.DeviceRootFragmentFactory;
import h.a.i.h.a.drag.DeviceViewModel;
import h.a.i.h.a.drag.DeviceViewModelFactory;
import app.util.DocumentDirectoryProvider;
import app.util.DocumentDirectoryProviderFactory;
import app.util.PermissionChecker;
import app.util.PermissionCheckerFactory;

import veldenia.ambi.CasaApplication;
import veldenia.ambi.MyBroadcastReceiver;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.gcm.Gcm;
import veldenia.ambi.gcm.GcmListenerService;
import veldenia.ambi.model.Domain;
import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.help.view.HelpDialogFragment;
import veldenia.ambi.ui.main.devices.renderer.AllUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.ChildUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.EmptyViewRenderer;
import veldenia.ambi.ui.main.devices.renderer.GroupUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.NearbyUniRenderer;
import veldenia.ambi.ui.main.devices.renderer.SingleUnitRenderer;
import veldenia.ambi.ui.main.devices.view.DeviceRootFragment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.inject.Provider;

public final class AppComponent implements ApplicationBinding {

  /**
   * These nine providers are created in field initializers, which run before the constructor body,
   * so each receives this component before any of the application-level providers below have been
   * assigned.
   */
  public Provider<Object> casaInjectorFactoryProvider = new CasaInjectorFactoryProvider(this);
  public Provider<Object> myBroadcastReceiverInjectorFactoryProvider = new MyBroadcastReceiverInjectorFactoryProvider(this);
  public Provider<Object> gcmListenerServiceInjectorFactoryProvider = new GcmListenerServiceInjectorFactoryProvider(this);
  public Provider<Object> emptyViewRendererInjectorFactoryProvider = new EmptyViewRendererInjectorFactoryProvider(this);
  public Provider<Object> allUnitRendererInjectorFactoryProvider = new AllUnitRendererInjectorFactoryProvider(this);
  public Provider<Object> childUnitRendererInjectorFactoryProvider = new ChildUnitRendererInjectorFactoryProvider(this);
  public Provider<Object> groupUnitRendererInjectorFactoryProvider = new GroupUnitRendererInjectorFactoryProvider(this);
  public Provider<Object> nearbyUniRendererInjectorFactoryProvider = new NearbyUniRendererInjectorFactoryProvider(this);
  public Provider<Object> singleUnitRendererInjectorFactoryProvider = new SingleUnitRendererInjectorFactoryProvider(this);
  public Provider<CasaApplication> applicationProvider;
  public Provider<ConnectivityManager> connectivityManagerProvider;
  public Provider<Context> contextProvider;
  public Provider<BluetoothManager> bluetoothManagerProvider;
  public Provider<BluetoothAdapter> bluetoothAdapterProvider;
  public Provider<Config> appServiceProvider;
  public Provider<VariantRegistry> deviceProfilesProvider;
  public Provider<VariantRegistry.VariantEntry> variantEntryProvider;
  public Provider<SharedPreferences> sharedPreferencesProvider;
  public Provider<LocationManager> locationManagerProvider;
  public Provider<Tracker> analyticsTrackerProvider;

  /**
   * Steps run in dependency order, because each provider is passed to its dependents' constructors
   * and must already be assigned and wrapped. The marker argument is ignored; the static Factory
   * passes null.
   */
  public AppComponent(CasaApplication application, Context context, CasaInjectorFactoryProvider marker) {
    // The application and context instances are held directly and are not wrapped in DoubleCheck like
    // the providers below.
    Provider applicationInstance = this.applicationProvider = InstanceFactory.create(application);
    // applicationInstance is the same InstanceFactory just stored in applicationProvider, so this
    // and the later this.applicationProvider uses all read one application object.
    Provider connectivityManager = new ConnectivityManagerProvider(applicationInstance);
    // Each provider is wrapped in a double-check cache unless it already is one
    connectivityManagerProvider = !(connectivityManager instanceof DoubleCheck) ? DoubleCheck.provider(connectivityManager) : connectivityManager;
    // Only the Casa subcomponent reads this one, through its permission checker factory.
    contextProvider = InstanceFactory.create(context);
    Provider bluetoothManager = new BluetoothManagerProvider(this.applicationProvider);
    if (!(bluetoothManager instanceof DoubleCheck)) {
      bluetoothManager = DoubleCheck.provider(bluetoothManager);
    }
    bluetoothManagerProvider = bluetoothManager;
    // The adapter provider receives the already wrapped manager, so building the adapter reuses
    // the single cached BluetoothManager instead of creating its own.
    Provider bluetoothAdapter = new BluetoothAdapterProvider(bluetoothManager);
    bluetoothAdapterProvider = !(bluetoothAdapter instanceof DoubleCheck) ? DoubleCheck.provider(bluetoothAdapter) : bluetoothAdapter;
    Provider appService = new AppServiceProvider(this.applicationProvider);
    if (!(appService instanceof DoubleCheck)) {
      appService = DoubleCheck.provider(appService);
    }
    appServiceProvider = appService;
    // This forms a chain: the cached Config feeds the VariantRegistry provider, which feeds the
    // VariantEntry provider. The first variantEntryProvider.get() builds all three once, and later
    // gets anywhere in the graph reuse them.
    Provider deviceProfiles = new DeviceProfilesProvider(appService);
    if (!(deviceProfiles instanceof DoubleCheck)) {
      deviceProfiles = DoubleCheck.provider(deviceProfiles);
    }
    deviceProfilesProvider = deviceProfiles;
    Provider variantEntry = new VariantEntryProvider(deviceProfiles);
    variantEntryProvider = !(variantEntry instanceof DoubleCheck) ? DoubleCheck.provider(variantEntry) : variantEntry;
    // The next three providers depend only on the application, so their relative order does not
    // matter.
    Provider sharedPreferences = new SharedPreferencesProvider(this.applicationProvider);
    sharedPreferencesProvider = !(sharedPreferences instanceof DoubleCheck) ? DoubleCheck.provider(sharedPreferences) : sharedPreferences;
    Provider locationManager = new LocationManagerProvider(this.applicationProvider);
    locationManagerProvider = !(locationManager instanceof DoubleCheck) ? DoubleCheck.provider(locationManager) : locationManager;
    Provider analyticsTracker = new AnalyticsTrackerProvider(this.applicationProvider);
    analyticsTrackerProvider = !(analyticsTracker instanceof DoubleCheck) ? DoubleCheck.provider(analyticsTracker) : analyticsTracker;
  }

  /**
   * Sets the application's injector.
   */
  @Override
  public void inject(CasaApplication instance) {
    // androidInjector builds a new dispatcher on every call, so each inject replaces the field
    // with a fresh instance over the same nine factory providers.
    instance.dispatchingAndroidInjector = androidInjector();
  }

  /**
   * Keys are exact classes, so only objects whose runtime class is one of these nine can be
   * dispatched. The raw Provider casts are needed because the fields are declared
   * Provider<Object>. ImmutableMap's builder throws on a duplicate key, so adding a second entry
   * for an existing class would fail at build time.
   */
  public final DispatchingAndroidInjector<Object> androidInjector() {
    Map<Class<?>, Provider<AndroidInjector.Factory<?>>> map = ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(9)
        .put(Casa.class, (Provider) this.casaInjectorFactoryProvider)
        .put(MyBroadcastReceiver.class, (Provider) myBroadcastReceiverInjectorFactoryProvider)
        .put(GcmListenerService.class, (Provider) gcmListenerServiceInjectorFactoryProvider)
        .put(EmptyViewRenderer.class, (Provider) emptyViewRendererInjectorFactoryProvider)
        .put(AllUnitRenderer.class, (Provider) allUnitRendererInjectorFactoryProvider)
        .put(ChildUnitRenderer.class, (Provider) childUnitRendererInjectorFactoryProvider)
        .put(GroupUnitRenderer.class, (Provider) groupUnitRendererInjectorFactoryProvider)
        .put(NearbyUniRenderer.class, (Provider) nearbyUniRendererInjectorFactoryProvider)
        .put(SingleUnitRenderer.class, (Provider) singleUnitRendererInjectorFactoryProvider)
        .build();
    // The second argument is the string-keyed map, which is empty here, so lookup goes through the
    // class-keyed map alone.
    return DispatchingAndroidInjector_Factory.newInstance(map, ImmutableMap.of());
  }

  /**
   * Entry point for building the component: the returned factory's create runs the AppComponent
   * constructor with a null marker.
   */
  public static ApplicationBinding.Factory factory() {
    return new Factory(null);
  }

  /**
   * The constructor argument is discarded. inject works on whatever object it is passed, so one
   * injector could be applied to any SingleUnitRenderer.
   */
  public final class SingleUnitRendererInjector implements AndroidInjector {
    public SingleUnitRendererInjector(SingleUnitRenderer renderer) {}

    @Override
    public void inject(Object input) {
      SingleUnitRenderer renderer = (SingleUnitRenderer) input;
      VariantRegistry registry = AppComponent.this.deviceProfilesProvider.get();
      // A null input passes the cast but fails here with a NullPointerException. This happens
      // after the registry provider has already been asked for its value.
      Objects.requireNonNull(renderer);
    }
  }

  /**
   * create casts its input, so passing anything other than a SingleUnitRenderer throws
   * ClassCastException before an injector is built. The marker argument is unused.
   */
  public final class SingleUnitRendererFactory implements AndroidInjector.Factory {
    public SingleUnitRendererFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public AndroidInjector create(Object input) {
      SingleUnitRenderer renderer = (SingleUnitRenderer) input;
      return new SingleUnitRendererInjector(renderer);
    }
  }

  /**
   * Same shape as the single-unit injector, applied to NearbyUniRenderer. The class name spells
   * Unit, while the renderer type keeps the name NearbyUniRenderer.
   */
  public final class NearbyUnitRendererInjector implements AndroidInjector {
    public NearbyUnitRendererInjector(NearbyUniRenderer renderer) {}

    @Override
    public void inject(Object input) {
      NearbyUniRenderer renderer = (NearbyUniRenderer) input;
      VariantRegistry registry = AppComponent.this.deviceProfilesProvider.get();
      Objects.requireNonNull(renderer);
    }
  }

  public final class NearbyUnitRendererFactory implements AndroidInjector.Factory {
    public NearbyUnitRendererFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public AndroidInjector create(Object input) {
      NearbyUniRenderer renderer = (NearbyUniRenderer) input;
      return new NearbyUnitRendererInjector(renderer);
    }
  }

  /**
   * Group, child and all-unit renderers follow the same pattern: cast, read the shared registry
   * provider, then reject a null input.
   */
  public final class GroupUnitRendererInjector implements AndroidInjector {
    public GroupUnitRendererInjector(GroupUnitRenderer renderer) {}

    @Override
    public void inject(Object input) {
      GroupUnitRenderer renderer = (GroupUnitRenderer) input;
      VariantRegistry registry = AppComponent.this.deviceProfilesProvider.get();
      Objects.requireNonNull(renderer);
    }
  }

  public final class GroupUnitRendererFactory implements AndroidInjector.Factory {
    public GroupUnitRendererFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public AndroidInjector create(Object input) {
      GroupUnitRenderer renderer = (GroupUnitRenderer) input;
      return new GroupUnitRendererInjector(renderer);
    }
  }

  public final class ChildUnitRendererInjector implements AndroidInjector {
    public ChildUnitRendererInjector(ChildUnitRenderer renderer) {}

    @Override
    public void inject(Object input) {
      ChildUnitRenderer renderer = (ChildUnitRenderer) input;
      VariantRegistry registry = AppComponent.this.deviceProfilesProvider.get();
      Objects.requireNonNull(renderer);
    }
  }

  public final class ChildUnitRendererFactory implements AndroidInjector.Factory {
    public ChildUnitRendererFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public AndroidInjector create(Object input) {
      ChildUnitRenderer renderer = (ChildUnitRenderer) input;
      return new ChildUnitRendererInjector(renderer);
    }
  }

  public final class AllUnitRendererInjector implements AndroidInjector {
    public AllUnitRendererInjector(AllUnitRenderer renderer) {}

    @Override
    public void inject(Object input) {
      AllUnitRenderer renderer = (AllUnitRenderer) input;
      VariantRegistry registry = AppComponent.this.deviceProfilesProvider.get();
      Objects.requireNonNull(renderer);
    }
  }

  public final class AllUnitRendererFactory implements AndroidInjector.Factory {
    public AllUnitRendererFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public AndroidInjector create(Object input) {
      AllUnitRenderer renderer = (AllUnitRenderer) input;
      return new AllUnitRendererInjector(renderer);
    }
  }

  /**
   * Unlike the other renderer injectors, this one reads nothing from the graph and never touches
   * the registry provider. A null input passes the cast without error.
   */
  public final class EmptyViewRendererInjector implements AndroidInjector {
    public EmptyViewRendererInjector(EmptyViewRenderer renderer) {}

    @Override
    public void inject(Object input) {
      EmptyViewRenderer renderer = (EmptyViewRenderer) input;
    }
  }

  public final class EmptyViewRendererFactory implements AndroidInjector.Factory {
    public EmptyViewRendererFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public AndroidInjector create(Object input) {
      EmptyViewRenderer renderer = (EmptyViewRenderer) input;
      return new EmptyViewRendererInjector(renderer);
    }
  }

  /**
   * Each inject builds a new DocumentDirectoryProvider around the shared cached VariantEntry. Two
   * services injected separately get distinct provider objects over the same entry.
   */
  public final class GcmListenerServiceInjector implements AndroidInjector {
    public GcmListenerServiceInjector(GcmListenerService service) {}

    @Override
    public void inject(Object input) {
      ((GcmListenerService) input).documentDirectoryProvider = new DocumentDirectoryProvider(AppComponent.this.variantEntryProvider.get());
    }
  }

  public final class GcmListenerServiceFactory implements AndroidInjector.Factory {
    public GcmListenerServiceFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public AndroidInjector create(Object input) {
      GcmListenerService service = (GcmListenerService) input;
      return new GcmListenerServiceInjector(service);
    }
  }

  /**
   * Works like the GCM service injector: every injection creates its own DocumentDirectoryProvider
   * from the single cached VariantEntry.
   */
  public final class MyBroadcastReceiverInjector implements AndroidInjector {
    public MyBroadcastReceiverInjector(MyBroadcastReceiver receiver) {}

    @Override
    public void inject(Object input) {
      ((MyBroadcastReceiver) input).documentDirectoryProvider = new DocumentDirectoryProvider(AppComponent.this.variantEntryProvider.get());
    }
  }

  public final class MyBroadcastReceiverFactory implements AndroidInjector.Factory {
    public MyBroadcastReceiverFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public AndroidInjector create(Object input) {
      MyBroadcastReceiver receiver = (MyBroadcastReceiver) input;
      return new MyBroadcastReceiverInjector(receiver);
    }
  }

  /**
   * Holds the providers for one Casa. Each DoubleCheck wrapper here lives in this instance, so
   * objects such as Domain or UI are shared within one Casa's graph but rebuilt for another Casa.
   * Application-level values still come from the outer component's providers.
   */
  public final class CasaSubcomponentImpl implements AndroidInjector {
    public Provider<PermissionChecker> permissionCheckerProvider;
    public Provider<Casa> casaProvider;
    public Provider<NfcAdapter> nfcAdapterProvider;
    public Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelProvidersMap;
    public Provider<ViewModelFactory> viewModelFactoryProvider;
    public Provider<DeviceRootFragment> deviceRootFragmentProvider;
    public Provider<HelpDialogFragment> helpDialogFragmentProvider;
    public Provider<Map<Class<? extends Fragment>, Provider<Fragment>>> fragmentProvidersMap;
    public Provider<ProvidingFragmentFactory> fragmentFactoryProvider;
    public Provider<Lifecycle> lifecycleProvider;
    public Provider<EventDispatcher> eventDispatcherProvider;
    public Provider<DocumentDirectoryProvider> documentDirectoryProvider;
    public Provider<Domain> domainProvider;
    public Provider<Gcm> gcmProvider;
    public Provider<FragmentManager> fragmentManagerProvider;
    public Provider<CloudConnector> cloudConnectorProvider;
    public Provider<BluetoothConnector> bluetoothConnectorProvider;
    public Provider<HueConnector> hueConnectorProvider;
    public Provider<UI> uiProvider;

    /**
     * The order mirrors the dependency graph. Lifecycle must exist before the event dispatcher,
     * the dispatcher before Domain, Domain before Gcm and the connectors, and all of those before
     * UI, because each constructor captures the provider fields already assigned.
     */
    public CasaSubcomponentImpl(Casa casa, CasaInjectorFactoryProvider marker) {
      Provider permissionChecker = new PermissionCheckerFactory(AppComponent.this.contextProvider);
      permissionCheckerProvider = !(permissionChecker instanceof DoubleCheck) ? DoubleCheck.provider(permissionChecker) : permissionChecker;
      Provider casaInstance = this.casaProvider = InstanceFactory.create(casa);
      Provider nfcAdapter = new NfcAdapterProvider(casaInstance);
      nfcAdapterProvider = !(nfcAdapter instanceof DoubleCheck) ? DoubleCheck.provider(nfcAdapter) : nfcAdapter;
      // Maps each ViewModel class to a shared INSTANCE provider. Insertion order is kept by the
      // LinkedHashMap; the expected size of 2 matches the two entries.
      LinkedHashMap viewModels = DaggerCollections.newLinkedHashMapWithExpectedSize(2);
      viewModels.put(DefaultViewModel.class, ViewModelSupplier.INSTANCE);
      viewModels.put(DeviceViewModel.class, DeviceViewModelFactory.INSTANCE);
      // The map is frozen into an InstanceFactory here. Entries added to viewModels after this
      // line would still be visible, since the same map object is held, but nothing adds any.
      Provider viewModelMap = viewModelProvidersMap = InstanceFactory.create(viewModels);
      Provider viewModelFactory = new ViewModelFactory_Factory(viewModelMap);
      if (!(viewModelFactory instanceof DoubleCheck)) {
        viewModelFactory = DoubleCheck.provider(viewModelFactory);
      }
      viewModelFactoryProvider = viewModelFactory;
      // Neither fragment provider is wrapped in DoubleCheck, so each lookup through the fragment
      // map goes to the factory itself rather than to one cached fragment.
      deviceRootFragmentProvider = new DeviceRootFragmentFactory(viewModelFactory);
      helpDialogFragmentProvider = new HelpDialogFragmentProvider(AppComponent.this.variantEntryProvider);
      LinkedHashMap fragments = DaggerCollections.newLinkedHashMapWithExpectedSize(2);
      Provider<DeviceRootFragment> deviceRootFragment = deviceRootFragmentProvider;
      // The null check runs before the put, so a missing fragment provider fails construction with
      // the message provider instead of leaving a null value in the map.
      Objects.requireNonNull(deviceRootFragment, "provider");
      fragments.put(DeviceRootFragment.class, deviceRootFragment);
      Provider<HelpDialogFragment> helpDialogFragment = helpDialogFragmentProvider;
      Objects.requireNonNull(helpDialogFragment, "provider");
      fragments.put(HelpDialogFragment.class, helpDialogFragment);
      Provider fragmentMap = fragmentProvidersMap = InstanceFactory.create(fragments);
      Provider fragmentFactory = new ProvidingFragmentFactory_Factory(fragmentMap);
      fragmentFactoryProvider = !(fragmentFactory instanceof DoubleCheck) ? DoubleCheck.provider(fragmentFactory) : fragmentFactory;
      // Built from the Casa instance, so the Lifecycle belongs to this activity's subcomponent.
      // Every later provider that takes lifecycleProvider shares it.
      Provider lifecycle = new LifecycleOwnerProvider(this.casaProvider);
      if (!(lifecycle instanceof DoubleCheck)) {
        lifecycle = DoubleCheck.provider(lifecycle);
      }
      this.lifecycleProvider = lifecycle;
      // It receives the wrapped lifecycle, not the raw provider, so the dispatcher and Domain see
      // the same Lifecycle object.
      Provider eventDispatcher = new EventDispatcherProvider(lifecycle, this.casaProvider);
      if (!(eventDispatcher instanceof DoubleCheck)) {
        eventDispatcher = DoubleCheck.provider(eventDispatcher);
      }
      eventDispatcherProvider = eventDispatcher;
      // Unlike its neighbours, this provider is stored without a DoubleCheck wrapper. It is passed to
      // both Domain and Gcm.
      DocumentDirectoryProviderFactory documentDirectoryFactory =
          (DocumentDirectoryProviderFactory) (documentDirectoryProvider = new DocumentDirectoryProviderFactory(AppComponent.this.variantEntryProvider));
      // Domain receives the cached event dispatcher and the uncached document directory factory.
      // Its own DoubleCheck wrapper makes it one instance per subcomponent.
      Provider domain = new DomainProvider(this.lifecycleProvider, this.casaProvider, documentDirectoryFactory, eventDispatcher);
      if (!(domain instanceof DoubleCheck)) {
        domain = DoubleCheck.provider(domain);
      }
      domainProvider = domain;
      // Gcm gets the wrapped Domain, so the Domain inside Gcm is the same one later stored in
      // casa.domain.
      Provider gcm = new GcmFactory(this.lifecycleProvider, this.casaProvider, domain, documentDirectoryProvider);
      gcmProvider = !(gcm instanceof DoubleCheck) ? DoubleCheck.provider(gcm) : gcm;
      Provider fragmentManager = new FragmentManagerProvider(this.casaProvider);
      fragmentManagerProvider = !(fragmentManager instanceof DoubleCheck) ? DoubleCheck.provider(fragmentManager) : fragmentManager;
      // This mixes scopes: the Bluetooth adapter and connectivity manager are application-wide,
      // while lifecycle, Casa and Domain are per-activity.
      Provider cloudConnector = new CloudConnectorFactory(this.lifecycleProvider, this.casaProvider,
          AppComponent.this.bluetoothAdapterProvider, AppComponent.this.connectivityManagerProvider, domainProvider);
      cloudConnectorProvider = !(cloudConnector instanceof DoubleCheck) ? DoubleCheck.provider(cloudConnector) : cloudConnector;
      Provider bluetoothConnector = new BluetoothConnectorFactory(this.lifecycleProvider, this.casaProvider,
          AppComponent.this.locationManagerProvider, AppComponent.this.bluetoothAdapterProvider, domainProvider);
      bluetoothConnectorProvider = !(bluetoothConnector instanceof DoubleCheck) ? DoubleCheck.provider(bluetoothConnector) : bluetoothConnector;
      // Only this connector takes the VariantEntry, read from the outer component's cached
      // provider.
      HueConnectorFactory hueConnectorFactory = new HueConnectorFactory(this.lifecycleProvider, domainProvider, AppComponent.this.variantEntryProvider);
      Provider hueConnector;
      // The Object cast lets the instanceof test compile against the factory's declared type. The
      // branch ends with the same DoubleCheck wrapping as every other provider here.
      if ((Object) hueConnectorFactory instanceof DoubleCheck) {
        hueConnector = hueConnectorFactory;
      } else {
        hueConnector = DoubleCheck.provider(hueConnectorFactory);
      }
      hueConnectorProvider = hueConnector;
      // UI is the widest consumer, built from ten providers across both scopes. Its cached
      // instance is tied to the same Domain, Gcm and connectors that inject later stores on Casa.
      Provider ui = new UIFactory(this.lifecycleProvider, this.casaProvider, fragmentManagerProvider,
          AppComponent.this.sharedPreferencesProvider, gcmProvider, domainProvider, cloudConnectorProvider,
          bluetoothConnectorProvider, hueConnector, AppComponent.this.analyticsTrackerProvider);
      uiProvider = !(ui instanceof DoubleCheck) ? DoubleCheck.provider(ui) : ui;
    }

    /**
     * Input must be a Casa, or the cast throws ClassCastException. Each get on a DoubleCheck
     * provider builds the value on first call within this subcomponent and returns the cached one
     * afterwards.
     */
    @Override
    public void inject(Object instance) {
      Casa casa = (Casa) instance;
      // A fresh DispatchingAndroidInjector is built for every Casa, over the same
      // application-level factory providers.
      casa.dispatchingAndroidInjector = AppComponent.this.androidInjector();
      casa.connectivityManager = AppComponent.this.connectivityManagerProvider.get();
      casa.permissionChecker = permissionCheckerProvider.get();
      casa.bluetoothAdapter = AppComponent.this.bluetoothAdapterProvider.get();
      casa.nfcAdapter = nfcAdapterProvider.get();
      casa.viewModelFactory = viewModelFactoryProvider.get();
      casa.providingFragmentFactory = fragmentFactoryProvider.get();
      // Getting the dispatcher and Gcm here builds and caches them in this subcomponent before UI
      // and Domain are requested, so those later gets reuse the cached instances.
      EventDispatcher dispatcher = eventDispatcherProvider.get();
      casa.deviceProfiles = AppComponent.this.deviceProfilesProvider.get();
      casa.variantEntry = AppComponent.this.variantEntryProvider.get();
      Gcm gcm = gcmProvider.get();
      casa.ui = uiProvider.get();
      casa.domain = domainProvider.get();
      casa.bluetoothConnector = bluetoothConnectorProvider.get();
      casa.cloudConnector = cloudConnectorProvider.get();
      casa.hueConnector = hueConnectorProvider.get();
    }
  }

  public final class CasaSubcomponentFactory implements AndroidInjector.Factory {
    public CasaSubcomponentFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public AndroidInjector create(Object input) {
      Casa casa = (Casa) input;
      // Each create builds a new subcomponent with its own caches, so two Casa objects do not
      // share Domain, UI or connectors.
      return new CasaSubcomponentImpl(casa, null);
    }
  }

  /**
   * Both constructors do nothing. The marker form lets factory() pass null.
   */
  public static final class Factory implements ApplicationBinding.Factory {
    public Factory(CasaInjectorFactoryProvider marker) {}

    @Override
    public ApplicationBinding create(CasaApplication application, Context context) {
      // Each call creates a separate component with its own DoubleCheck caches, so instances are
      // shared only within one component.
      return new AppComponent(application, context, null);
    }

    public Factory() {}
  }
}
