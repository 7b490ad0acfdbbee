/*
 * Wires the app's objects for Dagger, with one KeyStorage, one RequestQueue and one DataRepository
 * per component. It hands them to the App, activities, dialogs, fragments and the VPN service
 * through their inject methods. Builder collects the MainModule and Application, and the
 * constructor then runs initialize, which creates the providers in dependency order. Each inject
 * method reads from these memoized providers, so the classes that take KeyStorage or
 * DataRepository all share the same instances. ProxyFragment instead receives a ViewModelFactory,
 * which creates MainViewModel from a map keyed by class.
 */
package com.selrivia.proxyfreevpn.di;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import com.android.volley.RequestQueue;
import com.selrivia.proxyfreevpn.App;
import com.selrivia.proxyfreevpn.App_MembersInjector;
import com.selrivia.proxyfreevpn.data.DataRepository;
import com.selrivia.proxyfreevpn.data.KeyStorage;
import com.selrivia.proxyfreevpn.screens.activities.MainActivity;
import com.selrivia.proxyfreevpn.screens.activities.MainActivity_MembersInjector;
import com.selrivia.proxyfreevpn.screens.activities.ReopenActivity;
import com.selrivia.proxyfreevpn.screens.activities.ReopenActivity_MembersInjector;
import com.selrivia.proxyfreevpn.screens.activities.StartActivity;
import com.selrivia.proxyfreevpn.screens.activities.StartActivity_MembersInjector;
import com.selrivia.proxyfreevpn.screens.dialogs.EstimateDialog;
import com.selrivia.proxyfreevpn.screens.dialogs.EstimateDialog_MembersInjector;
import com.selrivia.proxyfreevpn.screens.dialogs.WatchAdDialog;
import com.selrivia.proxyfreevpn.screens.dialogs.WatchAdDialog_MembersInjector;
import com.selrivia.proxyfreevpn.screens.fragments.ProxiesFragment;
import com.selrivia.proxyfreevpn.screens.fragments.ProxiesFragment_MembersInjector;
import com.selrivia.proxyfreevpn.screens.fragments.ProxyFragment;
import com.selrivia.proxyfreevpn.screens.fragments.ProxyFragment_MembersInjector;
import com.selrivia.proxyfreevpn.screens.fragments.SettingsFragment;
import com.selrivia.proxyfreevpn.screens.view_model.MainViewModel;
import com.selrivia.proxyfreevpn.screens.view_model.MainViewModel_Factory;
import com.selrivia.proxyfreevpn.service.SocksVpnService;
import com.selrivia.proxyfreevpn.service.SocksVpnService_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Wrapped in DoubleCheck, so the first get creates the KeyStorage and later calls return that
   * same one.
   */
  private Provider<KeyStorage> provideKeyStorageProvider;

  private Provider<DataRepository> provideRepository$app_releaseProvider;

  private Provider<RequestQueue> provideRequestQueueProvider;

  /**
   * Not wrapped in DoubleCheck, so each get creates a new MainViewModel from the shared repository
   * and key storage.
   */
  private Provider<MainViewModel> mainViewModelProvider;

  private DaggerAppComponent(MainModule mainModuleParam, Application withApplicationParam) {

    initialize(mainModuleParam, withApplicationParam);
  }

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  private Map<Class<? extends ViewModel>, Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel() {
    // MainViewModel is the only entry; the raw Provider cast lets a Provider<MainViewModel> stand
    // in for Provider<ViewModel>.
    return Collections.<Class<? extends ViewModel>, Provider<ViewModel>>singletonMap(MainViewModel.class, (Provider) mainViewModelProvider);
  }

  private ViewModelFactory getViewModelFactory() {
    // A new factory is built on each call, but it reads the same mainViewModelProvider, so only
    // the map wrapper is new.
    return new ViewModelFactory(getMapOfClassOfAndProviderOfViewModel());
  }

  private void initialize(final MainModule mainModuleParam,
      final Application withApplicationParam) {
    // Order matters: each factory keeps the provider references it receives at creation. The key
    // storage and request queue providers must therefore be assigned before the repository factory
    // takes them, and the repository before MainViewModel_Factory. Swapping these lines would pass
    // null providers.
    this.provideKeyStorageProvider =
        DoubleCheck.provider(MainModule_ProvideKeyStorageFactory.create(mainModuleParam));
    this.provideRequestQueueProvider = DoubleCheck.provider(MainModule_ProvideRequestQueueFactory.create(mainModuleParam));
    // DoubleCheck makes the repository a single instance as well; its first get also triggers the
    // first get of the request queue and key storage.
    this.provideRepository$app_releaseProvider = DoubleCheck.provider(MainModule_ProvideRepository$app_releaseFactory.create(mainModuleParam, provideRequestQueueProvider, provideKeyStorageProvider));
    this.mainViewModelProvider = MainViewModel_Factory.create(provideRepository$app_releaseProvider, provideKeyStorageProvider);
  }

  @Override
  public void inject(App app) {
    injectApp(app);
  }

  @Override
  public void inject(StartActivity activity) {
    injectStartActivity(activity);
  }

  @Override
  public void inject(SocksVpnService socksVpnService) {
    injectSocksVpnService(socksVpnService);
  }

  @Override
  public void inject(WatchAdDialog watchAdDialog) {
    injectWatchAdDialog(watchAdDialog);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
  }

  @Override
  public void inject(ProxiesFragment proxiesFragment) {
    injectProxiesFragment(proxiesFragment);
  }

  @Override
  public void inject(ReopenActivity reopenActivity) {
    injectReopenActivity(reopenActivity);
  }

  @Override
  public void inject(EstimateDialog estimateDialog) {
    injectEstimateDialog(estimateDialog);
  }

  @Override
  public void inject(ProxyFragment proxyFragment) {
    injectProxyFragment(proxyFragment);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  private App injectApp(App instance) {
    // get returns the memoized instance, so App shares its KeyStorage with every other class
    // injected here.
    App_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private StartActivity injectStartActivity(StartActivity instance) {
    StartActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private SocksVpnService injectSocksVpnService(SocksVpnService instance) {
    SocksVpnService_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    // SocksVpnService takes both KeyStorage and DataRepository, and the repository holds the same
    // KeyStorage it was built with.
    SocksVpnService_MembersInjector.injectRepository(instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private WatchAdDialog injectWatchAdDialog(WatchAdDialog instance) {
    WatchAdDialog_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private ProxiesFragment injectProxiesFragment(ProxiesFragment instance) {
    ProxiesFragment_MembersInjector.injectDataRepository(instance, provideRepository$app_releaseProvider.get());
    ProxiesFragment_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private ReopenActivity injectReopenActivity(ReopenActivity instance) {
    ReopenActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private EstimateDialog injectEstimateDialog(EstimateDialog instance) {
    EstimateDialog_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private ProxyFragment injectProxyFragment(ProxyFragment instance) {
    ProxyFragment_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    // The fragment gets a factory rather than a view model, so no MainViewModel exists until the
    // fragment asks the factory for one.
    ProxyFragment_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectRepository(instance, provideRepository$app_releaseProvider.get());
    MainActivity_MembersInjector.injectKeyStorage(instance, provideKeyStorageProvider.get());
    return instance;
  }

  private static final class Builder implements AppComponent.Builder {
    private MainModule mainModule;

    private Application withApplication;

    private Builder() {
    }

    @Override
    public Builder mainModule(MainModule module) {
      // checkNotNull refuses a null module at once, not later at build time.
      this.mainModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder withApplication(Application application) {
      this.withApplication = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // Both values are required; build throws IllegalStateException naming the missing class if
      // either setter was not called.
      Preconditions.checkBuilderRequirement(withApplication, Application.class);
      Preconditions.checkBuilderRequirement(mainModule, MainModule.class);
      return new DaggerAppComponent(mainModule, withApplication);
    }
  }
}
