package app.inject;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;

import androidx.fragment.app.FragmentManager;

import app.factory.ProvidingFragmentFactory;
import app.factory.ProvidingFragmentFactory_Factory;
import app.core.di.graph.factory.ViewModelFactory;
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
import app.core.di.graph.provider.VariantEntryProvider;
import app.ble.gateway.core.BluetoothConnectorFactory;
import app.cloud.callback.CloudConnectorFactory;
import app.hue.HueConnectorFactory;
import app.gcm.GcmFactory;
import app.model.DomainProvider;
import app.model.EventDispatcherProvider;
import app.model.VariantRegistry;
import app.core.pages.UIFactory;
import app.ui.wiring.DefaultViewModel;
import app.core.ui.DefaultViewModelFactory;
import app.ui.help.factory.HelpDialogFragmentProvider;
import h.a.i.h.a.drag.DeviceRootFragmentFactory;
import h.a.i.h.a.drag.DeviceViewModel;
import app.core.ui.main.devices.view.DeviceViewModelFactory;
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

import f.o.w;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class AppComponent implements ApplicationBinding {

  /**
   * Each of these nine fields is registered under its class in androidInjector(); adding a field
   * here means adding a matching builder.a call and raising the expected size of 9 there.
   */
  public k.a.a<Object> casaInjectorFactoryProvider = new CasaInjectorFactoryProvider(this);
  public k.a.a<Object> myBroadcastReceiverInjectorFactoryProvider = new MyBroadcastReceiverInjectorFactoryProvider(this);
  public k.a.a<Object> gcmListenerServiceInjectorFactoryProvider = new GcmListenerServiceInjectorFactoryProvider(this);
  public k.a.a<Object> emptyViewRendererInjectorFactoryProvider = new EmptyViewRendererInjectorFactoryProvider(this);
  public k.a.a<Object> allUnitRendererInjectorFactoryProvider = new AllUnitRendererInjectorFactoryProvider(this);
  public k.a.a<Object> childUnitRendererInjectorFactoryProvider = new ChildUnitRendererInjectorFactoryProvider(this);
  public k.a.a<Object> groupUnitRendererInjectorFactoryProvider = new GroupUnitRendererInjectorFactoryProvider(this);
  public k.a.a<Object> nearbyUniRendererInjectorFactoryProvider = new NearbyUniRendererInjectorFactoryProvider(this);
  public k.a.a<Object> singleUnitRendererInjectorFactoryProvider = new SingleUnitRendererInjectorFactoryProvider(this);
  public k.a.a<CasaApplication> applicationProvider;
  public k.a.a<ConnectivityManager> connectivityManagerProvider;
  public k.a.a<Context> contextProvider;
  public k.a.a<BluetoothManager> bluetoothManagerProvider;
  public k.a.a<BluetoothAdapter> bluetoothAdapterProvider;
  public k.a.a<i.e.a.a> appServiceProvider;
  public k.a.a<VariantRegistry> deviceProfilesProvider;
  public k.a.a<VariantRegistry.VariantEntry> variantEntryProvider;
  public k.a.a<SharedPreferences> sharedPreferencesProvider;
  public k.a.a<LocationManager> locationManagerProvider;
  public k.a.a<i.b.a.c.b.c> analyticsTrackerProvider;

  /**
   * The marker argument is never read; Factory.create passes null.
   */
  public AppComponent(CasaApplication application, Context context, CasaInjectorFactoryProvider marker) {
    // The application and context instances are held directly and are not wrapped in j.b.b like
    // the providers below.
    j.b.c applicationInstance = (j.b.c) (this.applicationProvider = new j.b.c(application));
    k.a.a connectivityManager = new ConnectivityManagerProvider(applicationInstance);
    Object uninitialized = j.b.b.c;
    // Each provider is wrapped in a double-check cache unless it already is one
    connectivityManagerProvider = !(connectivityManager instanceof j.b.b) ? new j.b.b(connectivityManager) : connectivityManager;
    contextProvider = new j.b.c(context);
    // Providers are created in dependency order. For example, the Bluetooth adapter is built from
    // the wrapped manager provider, and device profiles are built from the wrapped app service
    // provider.
    k.a.a bluetoothManager = new BluetoothManagerProvider(this.applicationProvider);
    if (!(bluetoothManager instanceof j.b.b)) {
      bluetoothManager = new j.b.b(bluetoothManager);
    }
    bluetoothManagerProvider = bluetoothManager;
    // Takes the local after wrapping, so the adapter provider depends on the wrapped manager
    // provider, not the raw one.
    k.a.a bluetoothAdapter = new BluetoothAdapterProvider(bluetoothManager);
    bluetoothAdapterProvider = !(bluetoothAdapter instanceof j.b.b) ? new j.b.b(bluetoothAdapter) : bluetoothAdapter;
    k.a.a appService = new AppServiceProvider(this.applicationProvider);
    if (!(appService instanceof j.b.b)) {
      appService = new j.b.b(appService);
    }
    appServiceProvider = appService;
    k.a.a deviceProfiles = new DeviceProfilesProvider(appService);
    if (!(deviceProfiles instanceof j.b.b)) {
      deviceProfiles = new j.b.b(deviceProfiles);
    }
    deviceProfilesProvider = deviceProfiles;
    // Depends on deviceProfiles, so it must stay after that assignment.
    k.a.a variantEntry = new VariantEntryProvider(deviceProfiles);
    variantEntryProvider = !(variantEntry instanceof j.b.b) ? new j.b.b(variantEntry) : variantEntry;
    k.a.a sharedPreferences = new SharedPreferencesProvider(this.applicationProvider);
    sharedPreferencesProvider = !(sharedPreferences instanceof j.b.b) ? new j.b.b(sharedPreferences) : sharedPreferences;
    k.a.a locationManager = new LocationManagerProvider(this.applicationProvider);
    locationManagerProvider = !(locationManager instanceof j.b.b) ? new j.b.b(locationManager) : locationManager;
    k.a.a analyticsTracker = new AnalyticsTrackerProvider(this.applicationProvider);
    analyticsTrackerProvider = !(analyticsTracker instanceof j.b.b) ? new j.b.b(analyticsTracker) : analyticsTracker;
  }

  /**
   * Any instance other than a CasaApplication fails the cast with ClassCastException.
   */
  @Override
  public void a(Object instance) {
    ((CasaApplication) instance).dispatchingAndroidInjector = androidInjector();
  }

  /**
   * Builds a new map on every call. The application and every injected Casa each get their own
   * injector map.
   */
  public final j.a.c<Object> androidInjector() {
    // 9 must equal the number of builder.a calls below.
    i.b.a.d.a.d(9, "expectedSize");
    i.b.b.b.f_2.a builder = new i.b.b.b.f_2.a<>(9);
    builder.a(Casa.class, this.casaInjectorFactoryProvider);
    builder.a(MyBroadcastReceiver.class, myBroadcastReceiverInjectorFactoryProvider);
    builder.a(GcmListenerService.class, gcmListenerServiceInjectorFactoryProvider);
    builder.a(EmptyViewRenderer.class, emptyViewRendererInjectorFactoryProvider);
    builder.a(AllUnitRenderer.class, allUnitRendererInjectorFactoryProvider);
    builder.a(ChildUnitRenderer.class, childUnitRendererInjectorFactoryProvider);
    builder.a(GroupUnitRenderer.class, groupUnitRendererInjectorFactoryProvider);
    builder.a(NearbyUniRenderer.class, nearbyUniRendererInjectorFactoryProvider);
    builder.a(SingleUnitRenderer.class, singleUnitRendererInjectorFactoryProvider);
    builder.c = true;
    int size = builder.b;
    Object[] keysAndValues = builder.a_4;
    i.b.b.b.m map;
    if (size == 0) {
      // With no entries, the shared static m.p is returned and no table is built.
      map = (i.b.b.b.m) i.b.b.b.m.p;
    } else {
      Object hashTable = null;
      if (size == 1) {
        i.b.a.d.a.c(keysAndValues[0], keysAndValues[1]);
        // A single entry needs no hash table, so null is passed in its place.
        map = new i.b.b.b.m<>(null, keysAndValues, 1);
      } else {
        i.b.a.d.a.g(size, keysAndValues.length >> 1);
        int tableLimit = i.b.b.b.g_2.l;
        int max = Math.max(size, 2);
        int tableSize;
        if (max < 751619276) {
          // Gives the smallest power of two not below max. For max 9, highestOneBit(8) is 8,
          // shifted to 16. For max 2 it gives 2.
          tableSize = Integer.highestOneBit(max - 1) << 1;
          while (true) {
            double scaled = tableSize;
            // The table is doubled until it is at most 70% full. With 9 entries, 16 * 0.7 = 11.2
            // is not below 9, so 16 is kept. With 12 entries, 11.2 < 12, so it grows to 32.
            if (!(scaled * 0.7 < max)) {
              break;
            }
            tableSize <<= 1;
          }
        } else {
          // Beyond that bound the table is fixed at 2^30 slots, and 2^30 or more entries are
          // rejected.
          tableSize = 1073741824;
          if (!(max < 1073741824)) {
            throw new IllegalArgumentException("collection too large");
          }
        }
        // Open-addressing hash table of key indexes, sized to the smallest fitting element type
        if (size == 1) {
          i.b.a.d.a.c(keysAndValues[0], keysAndValues[1]);
        } else {
          // tableSize is a power of two, so masking with tableSize - 1 maps any hash into range.
          int mask = tableSize - 1;
          // The element type is chosen by table size. Up to 128 slots the table holds at most 89
          // entries (70%), so the largest key index, 176, fits below the empty marker 255.
          if (tableSize <= 128) {
            byte[] byteTable = new byte[tableSize];
            hashTable = byteTable;
            // -1 reads back as 255 through the 0xff mask and marks an empty slot.
            Arrays.fill(byteTable, (byte) -1);
            int entry = 0;
            while (entry < size) {
              // Keys sit at even positions and values at the following odd position. With 9
              // entries the key indexes run 0, 2, ..., 16.
              int keyIndex = entry * 2 + 0;
              Object key = keysAndValues[keyIndex];
              // keyIndex is even, so keyIndex ^ 1 is keyIndex + 1, the value slot.
              Object value = keysAndValues[keyIndex ^ 1];
              i.b.a.d.a.c(key, value);
              int bucket = i.b.a.d.a.l0(key.hashCode());
              while (true) {
                bucket &= mask;
                int existing = byteTable[bucket] & 0xff;
                if (existing == 255) {
                  byteTable[bucket] = (byte) keyIndex;
                  entry++;
                  break;
                }
                // The same key registered twice makes construction throw, rather than one binding
                // replacing the other.
                if (keysAndValues[existing].equals(key)) {
                  throw i.b.b.b.m.d(key, value, keysAndValues, existing);
                }
                // Collisions probe the next slot, wrapping through the mask. This always ends,
                // because the table is never more than 70% full.
                bucket++;
              }
            }
          } else if (tableSize <= 32768) {
            short[] shortTable = new short[tableSize];
            hashTable = shortTable;
            Arrays.fill(shortTable, (short) -1);
            int entry = 0;
            while (entry < size) {
              int keyIndex = entry * 2 + 0;
              Object key = keysAndValues[keyIndex];
              Object value = keysAndValues[keyIndex ^ 1];
              i.b.a.d.a.c(key, value);
              int bucket = i.b.a.d.a.l0(key.hashCode());
              while (true) {
                bucket &= mask;
                int existing = shortTable[bucket] & 0xffff;
                if (existing == 65535) {
                  shortTable[bucket] = (short) keyIndex;
                  entry++;
                  break;
                }
                if (keysAndValues[existing].equals(key)) {
                  throw i.b.b.b.m.d(key, value, keysAndValues, existing);
                }
                bucket++;
              }
            }
          } else {
            // Larger tables store raw int indexes, with -1 as the empty marker.
            int[] intTable = new int[tableSize];
            hashTable = intTable;
            Arrays.fill(intTable, -1);
            int entry = 0;
            while (entry < size) {
              int keyIndex = entry * 2 + 0;
              Object key = keysAndValues[keyIndex];
              Object value = keysAndValues[keyIndex ^ 1];
              i.b.a.d.a.c(key, value);
              int bucket = i.b.a.d.a.l0(key.hashCode());
              while (true) {
                bucket &= mask;
                int existing = intTable[bucket];
                if (existing == -1) {
                  intTable[bucket] = keyIndex;
                  entry++;
                  break;
                }
                if (keysAndValues[existing].equals(key)) {
                  throw i.b.b.b.m.d(key, value, keysAndValues, existing);
                }
                bucket++;
              }
            }
          }
        }
        // The map is built from the probe table, the interleaved key/value array and the entry
        // count.
        map = new i.b.b.b.m<>(hashTable, keysAndValues, size);
      }
    }
    i.b.b.b.f_2 emptyMap = i.b.b.b.m.p;
    // The second argument is always the shared empty m.p.
    return new j.a.c<>(map, emptyMap);
  }

  /**
   * Each create call on the returned Factory builds a separate AppComponent with its own
   * providers.
   */
  public static ApplicationBinding.Module factory() {
    return new Factory(null);
  }

  public final class SingleUnitRendererInjector implements j.a.a {
    public SingleUnitRendererInjector(SingleUnitRenderer renderer) {}

    @Override
    public void a(Object input) {
      SingleUnitRenderer renderer = (SingleUnitRenderer) input;
      VariantRegistry registry = AppComponent.this.deviceProfilesProvider.get();
      // A null renderer is rejected with NullPointerException.
      Objects.requireNonNull(renderer);
    }
  }

  public final class SingleUnitRendererFactory implements j.a.a.a_2 {
    public SingleUnitRendererFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public j.a.a a(Object input) {
      SingleUnitRenderer renderer = (SingleUnitRenderer) input;
      return new SingleUnitRendererInjector(renderer);
    }
  }

  public final class NearbyUnitRendererInjector implements j.a.a {
    public NearbyUnitRendererInjector(NearbyUniRenderer renderer) {}

    @Override
    public void a(Object input) {
      NearbyUniRenderer renderer = (NearbyUniRenderer) input;
      VariantRegistry registry = AppComponent.this.deviceProfilesProvider.get();
      Objects.requireNonNull(renderer);
    }
  }

  public final class NearbyUnitRendererFactory implements j.a.a.a_2 {
    public NearbyUnitRendererFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public j.a.a a(Object input) {
      NearbyUniRenderer renderer = (NearbyUniRenderer) input;
      return new NearbyUnitRendererInjector(renderer);
    }
  }

  public final class GroupUnitRendererInjector implements j.a.a {
    public GroupUnitRendererInjector(GroupUnitRenderer renderer) {}

    @Override
    public void a(Object input) {
      GroupUnitRenderer renderer = (GroupUnitRenderer) input;
      VariantRegistry registry = AppComponent.this.deviceProfilesProvider.get();
      Objects.requireNonNull(renderer);
    }
  }

  public final class GroupUnitRendererFactory implements j.a.a.a_2 {
    public GroupUnitRendererFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public j.a.a a(Object input) {
      GroupUnitRenderer renderer = (GroupUnitRenderer) input;
      return new GroupUnitRendererInjector(renderer);
    }
  }

  public final class ChildUnitRendererInjector implements j.a.a {
    public ChildUnitRendererInjector(ChildUnitRenderer renderer) {}

    @Override
    public void a(Object input) {
      ChildUnitRenderer renderer = (ChildUnitRenderer) input;
      VariantRegistry registry = AppComponent.this.deviceProfilesProvider.get();
      Objects.requireNonNull(renderer);
    }
  }

  public final class ChildUnitRendererFactory implements j.a.a.a_2 {
    public ChildUnitRendererFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public j.a.a a(Object input) {
      ChildUnitRenderer renderer = (ChildUnitRenderer) input;
      return new ChildUnitRendererInjector(renderer);
    }
  }

  public final class AllUnitRendererInjector implements j.a.a {
    public AllUnitRendererInjector(AllUnitRenderer renderer) {}

    @Override
    public void a(Object input) {
      AllUnitRenderer renderer = (AllUnitRenderer) input;
      VariantRegistry registry = AppComponent.this.deviceProfilesProvider.get();
      Objects.requireNonNull(renderer);
    }
  }

  public final class AllUnitRendererFactory implements j.a.a.a_2 {
    public AllUnitRendererFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public j.a.a a(Object input) {
      AllUnitRenderer renderer = (AllUnitRenderer) input;
      return new AllUnitRendererInjector(renderer);
    }
  }

  public final class EmptyViewRendererInjector implements j.a.a {
    public EmptyViewRendererInjector(EmptyViewRenderer renderer) {}

    @Override
    public void a(Object input) {
      // This only checks the type; no fields are set on this renderer.
      EmptyViewRenderer renderer = (EmptyViewRenderer) input;
    }
  }

  public final class EmptyViewRendererFactory implements j.a.a.a_2 {
    public EmptyViewRendererFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public j.a.a a(Object input) {
      EmptyViewRenderer renderer = (EmptyViewRenderer) input;
      return new EmptyViewRendererInjector(renderer);
    }
  }

  public final class GcmListenerServiceInjector implements j.a.a {
    public GcmListenerServiceInjector(GcmListenerService service) {}

    @Override
    public void a(Object input) {
      ((GcmListenerService) input).documentDirectoryProvider = new DocumentDirectoryProvider(AppComponent.this.variantEntryProvider.get());
    }
  }

  public final class GcmListenerServiceFactory implements j.a.a.a_2 {
    public GcmListenerServiceFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public j.a.a a(Object input) {
      GcmListenerService service = (GcmListenerService) input;
      return new GcmListenerServiceInjector(service);
    }
  }

  public final class MyBroadcastReceiverInjector implements j.a.a {
    public MyBroadcastReceiverInjector(MyBroadcastReceiver receiver) {}

    @Override
    public void a(Object input) {
      ((MyBroadcastReceiver) input).documentDirectoryProvider = new DocumentDirectoryProvider(AppComponent.this.variantEntryProvider.get());
    }
  }

  public final class MyBroadcastReceiverFactory implements j.a.a.a_2 {
    public MyBroadcastReceiverFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public j.a.a a(Object input) {
      MyBroadcastReceiver receiver = (MyBroadcastReceiver) input;
      return new MyBroadcastReceiverInjector(receiver);
    }
  }

  /**
   * Holds the providers for one Casa. Its fields are created fresh for each Casa, while
   * AppComponent.this providers are shared by all of them.
   */
  public final class CasaSubcomponentImpl implements j.a.a {
    public k.a.a<PermissionChecker> permissionCheckerProvider;
    public k.a.a<Casa> casaProvider;
    public k.a.a<NfcAdapter> nfcAdapterProvider;
    public k.a.a<Map<Class<? extends w>, k.a.a<w>>> viewModelProvidersMap;
    public k.a.a<ViewModelFactory> viewModelFactoryProvider;
    public k.a.a<DeviceRootFragment> deviceRootFragmentProvider;
    public k.a.a<HelpDialogFragment> helpDialogFragmentProvider;
    public k.a.a<Map<Class<? extends f.l.b.l_2>, k.a.a<f.l.b.l_2>>> fragmentProvidersMap;
    public k.a.a<ProvidingFragmentFactory> fragmentFactoryProvider;
    public k.a.a<f.o.f_2> lifecycleProvider;
    public k.a.a<EventDispatcher> eventDispatcherProvider;
    public k.a.a<DocumentDirectoryProvider> documentDirectoryProvider;
    public k.a.a<Domain> domainProvider;
    public k.a.a<Gcm> gcmProvider;
    public k.a.a<FragmentManager> fragmentManagerProvider;
    public k.a.a<CloudConnector> cloudConnectorProvider;
    public k.a.a<BluetoothConnector> bluetoothConnectorProvider;
    public k.a.a<HueConnector> hueConnectorProvider;
    public k.a.a<UI> uiProvider;

    public CasaSubcomponentImpl(Casa casa, CasaInjectorFactoryProvider marker) {
      k.a.a permissionChecker = new PermissionCheckerFactory(AppComponent.this.contextProvider);
      Object uninitialized = j.b.b.c;
      permissionCheckerProvider = !(permissionChecker instanceof j.b.b) ? new j.b.b(permissionChecker) : permissionChecker;
      j.b.c casaInstance = (j.b.c) (this.casaProvider = new j.b.c(casa));
      k.a.a nfcAdapter = new NfcAdapterProvider(casaInstance);
      nfcAdapterProvider = !(nfcAdapter instanceof j.b.b) ? new j.b.b(nfcAdapter) : nfcAdapter;
      // Both view model bindings are keyed by class; a key put a second time would replace the
      // first.
      LinkedHashMap viewModels = i.b.a.d.a.R(2);
      viewModels.put(DefaultViewModel.class, DefaultViewModelFactory.INSTANCE);
      viewModels.put(DeviceViewModel.class, DeviceViewModelFactory.INSTANCE);
      j.b.d viewModelMap = (j.b.d) (viewModelProvidersMap = new j.b.d(viewModels, null));
      k.a.a viewModelFactory = new ViewModelFactory_Factory(viewModelMap);
      if (!(viewModelFactory instanceof j.b.b)) {
        viewModelFactory = new j.b.b(viewModelFactory);
      }
      viewModelFactoryProvider = viewModelFactory;
      // Uses the local after wrapping, so fragments share the wrapped view model factory provider.
      deviceRootFragmentProvider = new DeviceRootFragmentFactory(viewModelFactory);
      helpDialogFragmentProvider = new HelpDialogFragmentProvider(AppComponent.this.variantEntryProvider);
      LinkedHashMap fragments = i.b.a.d.a.R(2);
      k.a.a<DeviceRootFragment> deviceRootFragment = deviceRootFragmentProvider;
      // Both fragment providers are assigned just above, so these checks pass. Moving the
      // assignments below them would throw NullPointerException with message "provider".
      Objects.requireNonNull(deviceRootFragment, "provider");
      fragments.put(DeviceRootFragment.class, deviceRootFragment);
      k.a.a<HelpDialogFragment> helpDialogFragment = helpDialogFragmentProvider;
      Objects.requireNonNull(helpDialogFragment, "provider");
      fragments.put(HelpDialogFragment.class, helpDialogFragment);
      j.b.d fragmentMap = (j.b.d) (fragmentProvidersMap = new j.b.d(fragments, null));
      k.a.a fragmentFactory = new ProvidingFragmentFactory_Factory(fragmentMap);
      fragmentFactoryProvider = !(fragmentFactory instanceof j.b.b) ? new j.b.b(fragmentFactory) : fragmentFactory;
      k.a.a lifecycle = new LifecycleOwnerProvider(this.casaProvider);
      if (!(lifecycle instanceof j.b.b)) {
        lifecycle = new j.b.b(lifecycle);
      }
      this.lifecycleProvider = lifecycle;
      // The event dispatcher depends on the lifecycle provider, so it must be created after it.
      k.a.a eventDispatcher = new EventDispatcherProvider(lifecycle, this.casaProvider);
      if (!(eventDispatcher instanceof j.b.b)) {
        eventDispatcher = new j.b.b(eventDispatcher);
      }
      eventDispatcherProvider = eventDispatcher;
      // Unlike its neighbours, this provider is stored without a j.b.b wrapper. It is passed to
      // both Domain and Gcm.
      DocumentDirectoryProviderFactory documentDirectoryFactory =
          (DocumentDirectoryProviderFactory) (documentDirectoryProvider = new DocumentDirectoryProviderFactory(AppComponent.this.variantEntryProvider));
      // Domain needs lifecycle, casa, document directory and dispatcher, all of which are assigned
      // above.
      k.a.a domain = new DomainProvider(this.lifecycleProvider, this.casaProvider, documentDirectoryFactory, eventDispatcher);
      if (!(domain instanceof j.b.b)) {
        domain = new j.b.b(domain);
      }
      domainProvider = domain;
      // Gcm is built from the domain provider, so it must follow it.
      k.a.a gcm = new GcmFactory(this.lifecycleProvider, this.casaProvider, domain, documentDirectoryProvider);
      gcmProvider = !(gcm instanceof j.b.b) ? new j.b.b(gcm) : gcm;
      k.a.a fragmentManager = new FragmentManagerProvider(this.casaProvider);
      fragmentManagerProvider = !(fragmentManager instanceof j.b.b) ? new j.b.b(fragmentManager) : fragmentManager;
      // Both connectors combine Casa-level providers with application-level Bluetooth,
      // connectivity and location providers, and need domainProvider first.
      k.a.a cloudConnector = new CloudConnectorFactory(this.lifecycleProvider, this.casaProvider,
          AppComponent.this.bluetoothAdapterProvider, AppComponent.this.connectivityManagerProvider, domainProvider);
      cloudConnectorProvider = !(cloudConnector instanceof j.b.b) ? new j.b.b(cloudConnector) : cloudConnector;
      k.a.a bluetoothConnector = new BluetoothConnectorFactory(this.lifecycleProvider, this.casaProvider,
          AppComponent.this.locationManagerProvider, AppComponent.this.bluetoothAdapterProvider, domainProvider);
      bluetoothConnectorProvider = !(bluetoothConnector instanceof j.b.b) ? new j.b.b(bluetoothConnector) : bluetoothConnector;
      HueConnectorFactory hueConnectorFactory = new HueConnectorFactory(this.lifecycleProvider, domainProvider, AppComponent.this.variantEntryProvider);
      k.a.a hueConnector;
      if ((Object) hueConnectorFactory instanceof j.b.b) {
        hueConnector = hueConnectorFactory;
      } else {
        hueConnector = new j.b.b(hueConnectorFactory);
      }
      hueConnectorProvider = hueConnector;
      // UI depends on nearly every provider above, so it is built last. It receives the same
      // hueConnector object that is stored in the field.
      k.a.a ui = new UIFactory(this.lifecycleProvider, this.casaProvider, fragmentManagerProvider,
          AppComponent.this.sharedPreferencesProvider, gcmProvider, domainProvider, cloudConnectorProvider,
          bluetoothConnectorProvider, hueConnector, AppComponent.this.analyticsTrackerProvider);
      uiProvider = !(ui instanceof j.b.b) ? new j.b.b(ui) : ui;
    }

    @Override
    public void a(Object instance) {
      Casa casa = (Casa) instance;
      // This builds a new injector map, separate from the one held by the application.
      casa.dispatchingAndroidInjector = AppComponent.this.androidInjector();
      casa.connectivityManager = AppComponent.this.connectivityManagerProvider.get();
      casa.permissionChecker = permissionCheckerProvider.get();
      casa.bluetoothAdapter = AppComponent.this.bluetoothAdapterProvider.get();
      casa.nfcAdapter = nfcAdapterProvider.get();
      casa.viewModelFactory = viewModelFactoryProvider.get();
      casa.providingFragmentFactory = fragmentFactoryProvider.get();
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

  public final class CasaSubcomponentFactory implements j.a.a.a_2 {
    public CasaSubcomponentFactory(CasaInjectorFactoryProvider marker) {}

    @Override
    public j.a.a a(Object input) {
      Casa casa = (Casa) input;
      // A new subcomponent is made per Casa instance, so Casa-level objects are never shared
      // between two Casa instances.
      return new CasaSubcomponentImpl(casa, null);
    }
  }

  public static final class Factory implements ApplicationBinding.Module {
    public Factory(CasaInjectorFactoryProvider marker) {}

    @Override
    public ApplicationBinding create(CasaApplication application, Context context) {
      // The marker is unused, and each call returns an independent graph.
      return new AppComponent(application, context, null);
    }

    public Factory() {}
  }
}
