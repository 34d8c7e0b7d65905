/*
 * Builds and holds the app's object graph and injects the App, 32 fragment types and BaseActivity.
 * The builder takes the App instance and builds a new AppModule; the private constructor then runs
 * initialize, which creates one provider per dependency in the order each needs. Module objects
 * (HTTP client, the four APIs, the repositories, Gson, Realm, Context) and the ViewModelFactory
 * are created at most once per component and reused. ViewModels are created anew on each request.
 * A DispatchingAndroidInjector, rebuilt on every call from a class-keyed map of subcomponent
 * factories, routes each injection to a per-class subcomponent that sets the target's members.
 */
package com.briveto.qrpay.di;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.briveto.qrpay.App;
import com.briveto.qrpay.data.IRepository;
import com.briveto.qrpay.data.local.ICacheRepository;
import com.briveto.qrpay.data.network.IApiRepository;
import com.briveto.qrpay.data.network.api.LoginApi;
import com.briveto.qrpay.data.network.api.MasterpassApi;
import com.briveto.qrpay.data.network.api.ServiceApi;
import com.briveto.qrpay.data.network.api.VendingApi;
import com.briveto.qrpay.di.ActivityBuilder_ContributeBaseActivity.BaseActivitySubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeAddCard3dsFragment.Wallet3dsFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeAddMasterpassCardFragment.AddMasterpassCardFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeAddMyCardFragment.AddTokenCardFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeAuthFragment.AuthFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeBillsListFragment.BillsListFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeConnectMasterpassWalletFragment.ConnectMasterpassWalletFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeCreateMasterpassWalletFragment.CreateMasterpassWalletFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeMailFragment.MailFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeMainFragment.MainFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributePhoneFragment.PhoneFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributePickWalletCardFragment.PickWalletCardFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributePinChangeConfirmFragment.PinChangeConfirmFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributePinChangeFragment.PinChangeFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributePinConfirmFragment.PinConfirmFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributePinCreateFragment.PinCreateFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeReceiveEnterFragment.ReceiveFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeRestoreConfirmFragment.RestoreConfirmFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeRestorePinFragment.RestorePinFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeScannerFragment.ScannerFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeServiceInfoFragment.ServiceInfoFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeServicePaymentFragment.ServicePaymentFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeSettingsFragment.SettingsFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeBillDetailsFragment.BillDetailsFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeSplashFragment.SplashFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeTokenCardListFragment.TokenCardWalletFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeTransferEnterFragment.TransferFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeValidationFragment.ValidationFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeServicePayment3dsFragment.ServicePayment3dsFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeVendingPaymentFragment.VendingPaymentFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeVendingStatusFragment.VendingStatusFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeMasterpassWalletFragment.MasterpassWalletFragmentSubcomponent;
import com.briveto.qrpay.di.FragmentBuilder_ContributeWalletMainFragment.WalletMainFragmentSubcomponent;
import com.briveto.qrpay.ui.BaseActivity;
import com.briveto.qrpay.ui.BaseActivity_MembersInjector;
import com.briveto.qrpay.ui.login.common.AuthFragment;
import com.briveto.qrpay.ui.login.common.AuthFragment_MembersInjector;
import com.briveto.qrpay.ui.login.common.PhoneFragment;
import com.briveto.qrpay.ui.login.common.PhoneFragment_MembersInjector;
import com.briveto.qrpay.ui.login.common.SplashFragment;
import com.briveto.qrpay.ui.login.common.SplashFragment_MembersInjector;
import com.briveto.qrpay.ui.login.register.MailFragment;
import com.briveto.qrpay.ui.login.register.MailFragment_MembersInjector;
import com.briveto.qrpay.ui.login.register.PinConfirmFragment;
import com.briveto.qrpay.ui.login.register.PinConfirmFragment_MembersInjector;
import com.briveto.qrpay.ui.login.register.PinCreateFragment;
import com.briveto.qrpay.ui.login.register.ValidationFragment;
import com.briveto.qrpay.ui.login.register.ValidationFragment_MembersInjector;
import com.briveto.qrpay.ui.login.restore.RestoreConfirmFragment;
import com.briveto.qrpay.ui.login.restore.RestoreConfirmFragment_MembersInjector;
import com.briveto.qrpay.ui.login.restore.RestorePinFragment;
import com.briveto.qrpay.ui.login.restore.RestorePinFragment_MembersInjector;
import com.briveto.qrpay.ui.login.viewmodel.LoginViewModel;
import com.briveto.qrpay.ui.login.viewmodel.LoginViewModel_Factory;
import com.briveto.qrpay.ui.main.MainFragment;
import com.briveto.qrpay.ui.main.MainFragment_MembersInjector;
import com.briveto.qrpay.ui.main.viewmodel.MainViewModel;
import com.briveto.qrpay.ui.main.viewmodel.MainViewModel_Factory;
import com.briveto.qrpay.ui.payment.services.PickWalletCardFragment;
import com.briveto.qrpay.ui.payment.services.PickWalletCardFragment_MembersInjector;
import com.briveto.qrpay.ui.payment.services.ServiceInfoFragment;
import com.briveto.qrpay.ui.payment.services.ServiceInfoFragment_MembersInjector;
import com.briveto.qrpay.ui.payment.services.ServicePayment3dsFragment;
import com.briveto.qrpay.ui.payment.services.ServicePayment3dsFragment_MembersInjector;
import com.briveto.qrpay.ui.payment.services.ServicePaymentFragment;
import com.briveto.qrpay.ui.payment.services.ServicePaymentFragment_MembersInjector;
import com.briveto.qrpay.ui.payment.services.billsList.BillDetailsFragment;
import com.briveto.qrpay.ui.payment.services.billsList.BillDetailsFragment_MembersInjector;
import com.briveto.qrpay.ui.payment.services.billsList.BillsListFragment;
import com.briveto.qrpay.ui.payment.services.billsList.BillsListFragment_MembersInjector;
import com.briveto.qrpay.ui.payment.services.receive.ReceiveFragment;
import com.briveto.qrpay.ui.payment.services.receive.ReceiveFragment_MembersInjector;
import com.briveto.qrpay.ui.payment.services.transfer.TransferFragment;
import com.briveto.qrpay.ui.payment.services.transfer.TransferFragment_MembersInjector;
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel;
import com.briveto.qrpay.ui.payment.services.viewmodel.ServicesViewModel_Factory;
import com.briveto.qrpay.ui.payment.vending.VendingPaymentFragment;
import com.briveto.qrpay.ui.payment.vending.VendingPaymentFragment_MembersInjector;
import com.briveto.qrpay.ui.payment.vending.VendingStatusFragment;
import com.briveto.qrpay.ui.payment.vending.VendingStatusFragment_MembersInjector;
import com.briveto.qrpay.ui.payment.vending.viewmodel.VendingViewModel;
import com.briveto.qrpay.ui.payment.vending.viewmodel.VendingViewModel_Factory;
import com.briveto.qrpay.ui.scanner.ScannerFragment;
import com.briveto.qrpay.ui.scanner.ScannerFragment_MembersInjector;
import com.briveto.qrpay.ui.scanner.viewmodel.ScannerViewModel;
import com.briveto.qrpay.ui.scanner.viewmodel.ScannerViewModel_Factory;
import com.briveto.qrpay.ui.settings.PinChangeConfirmFragment;
import com.briveto.qrpay.ui.settings.PinChangeConfirmFragment_MembersInjector;
import com.briveto.qrpay.ui.settings.PinChangeFragment;
import com.briveto.qrpay.ui.settings.PinChangeFragment_MembersInjector;
import com.briveto.qrpay.ui.settings.SettingsFragment;
import com.briveto.qrpay.ui.settings.SettingsFragment_MembersInjector;
import com.briveto.qrpay.ui.settings.viewmodel.SettingsViewModel;
import com.briveto.qrpay.ui.settings.viewmodel.SettingsViewModel_Factory;
import com.briveto.qrpay.ui.wallet.Wallet3dsFragment;
import com.briveto.qrpay.ui.wallet.WalletMainFragment;
import com.briveto.qrpay.ui.wallet.WalletMainFragment_MembersInjector;
import com.briveto.qrpay.ui.wallet.masterpasas.AddMasterpassCardFragment;
import com.briveto.qrpay.ui.wallet.masterpasas.AddMasterpassCardFragment_MembersInjector;
import com.briveto.qrpay.ui.wallet.masterpasas.ConnectMasterpassWalletFragment;
import com.briveto.qrpay.ui.wallet.masterpasas.ConnectMasterpassWalletFragment_MembersInjector;
import com.briveto.qrpay.ui.wallet.masterpasas.CreateMasterpassWalletFragment;
import com.briveto.qrpay.ui.wallet.masterpasas.MasterpassWalletFragment;
import com.briveto.qrpay.ui.wallet.masterpasas.MasterpassWalletFragment_MembersInjector;
import com.briveto.qrpay.ui.wallet.tokencard.AddTokenCardFragment;
import com.briveto.qrpay.ui.wallet.tokencard.AddTokenCardFragment_MembersInjector;
import com.briveto.qrpay.ui.wallet.tokencard.TokenCardWalletFragment;
import com.briveto.qrpay.ui.wallet.tokencard.TokenCardWalletFragment_MembersInjector;
import com.briveto.qrpay.ui.wallet.viewmodel.WalletViewModel;
import com.briveto.qrpay.ui.wallet.viewmodel.WalletViewModel_Factory;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import io.realm.Realm;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * The raw casts in the two map builders store a Provider of one specific subcomponent Factory, or
 * of one ViewModel subclass, under a value type its generic signature would not match; this
 * suppression keeps those unchecked conversions quiet.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerAppComponent implements AppComponent {
  // Yields the Context that AppModule derives from the App seed. It is assigned in initialize
  // after the API providers and before provideCacheRepositoryProvider, the only provider that
  // consumes it, and is cached once per component.
  private Provider<Context> provideContextProvider;

  // This is the first of 33 subcomponent-factory provider fields, ending with
  // baseActivitySubcomponentFactoryProvider. Each one returns a brand-new, stateless factory on
  // every get(). They are read only in getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf, so
  // adding an injectable class needs a field, a factory class, a subcomponent class and a map
  // entry.
  private Provider<SplashFragmentSubcomponent.Factory> splashFragmentSubcomponentFactoryProvider;

  private Provider<PhoneFragmentSubcomponent.Factory> phoneFragmentSubcomponentFactoryProvider;

  private Provider<ValidationFragmentSubcomponent.Factory> validationFragmentSubcomponentFactoryProvider;

  // Feeds PinCreateFragment's entry in the injector map. The subcomponent it eventually yields
  // sets no members on that fragment.
  private Provider<PinCreateFragmentSubcomponent.Factory> pinCreateFragmentSubcomponentFactoryProvider;

  private Provider<PinConfirmFragmentSubcomponent.Factory> pinConfirmFragmentSubcomponentFactoryProvider;

  private Provider<AuthFragmentSubcomponent.Factory> authFragmentSubcomponentFactoryProvider;

  private Provider<MailFragmentSubcomponent.Factory> mailFragmentSubcomponentFactoryProvider;

  private Provider<RestorePinFragmentSubcomponent.Factory> restorePinFragmentSubcomponentFactoryProvider;

  private Provider<RestoreConfirmFragmentSubcomponent.Factory> restoreConfirmFragmentSubcomponentFactoryProvider;

  private Provider<MainFragmentSubcomponent.Factory> mainFragmentSubcomponentFactoryProvider;

  private Provider<ScannerFragmentSubcomponent.Factory> scannerFragmentSubcomponentFactoryProvider;

  private Provider<SettingsFragmentSubcomponent.Factory> settingsFragmentSubcomponentFactoryProvider;

  private Provider<PinChangeFragmentSubcomponent.Factory> pinChangeFragmentSubcomponentFactoryProvider;

  private Provider<PinChangeConfirmFragmentSubcomponent.Factory> pinChangeConfirmFragmentSubcomponentFactoryProvider;

  private Provider<AddMasterpassCardFragmentSubcomponent.Factory> addMasterpassCardFragmentSubcomponentFactoryProvider;

  private Provider<ConnectMasterpassWalletFragmentSubcomponent.Factory> connectMasterpassWalletFragmentSubcomponentFactoryProvider;

  // Feeds CreateMasterpassWalletFragment's entry. Unlike most fragment subcomponents, the one
  // behind it injects only the AndroidInjector and no ViewModelFactory.
  private Provider<CreateMasterpassWalletFragmentSubcomponent.Factory> createMasterpassWalletFragmentSubcomponentFactoryProvider;

  private Provider<MasterpassWalletFragmentSubcomponent.Factory> masterpassWalletFragmentSubcomponentFactoryProvider;

  private Provider<PickWalletCardFragmentSubcomponent.Factory> pickWalletCardFragmentSubcomponentFactoryProvider;

  private Provider<WalletMainFragmentSubcomponent.Factory> walletMainFragmentSubcomponentFactoryProvider;

  private Provider<AddTokenCardFragmentSubcomponent.Factory> addTokenCardFragmentSubcomponentFactoryProvider;

  // Feeds Wallet3dsFragment's entry. As with PinCreateFragment, the subcomponent reached through
  // it leaves the fragment's fields untouched.
  private Provider<Wallet3dsFragmentSubcomponent.Factory> wallet3dsFragmentSubcomponentFactoryProvider;

  private Provider<TokenCardWalletFragmentSubcomponent.Factory> tokenCardWalletFragmentSubcomponentFactoryProvider;

  private Provider<VendingStatusFragmentSubcomponent.Factory> vendingStatusFragmentSubcomponentFactoryProvider;

  private Provider<VendingPaymentFragmentSubcomponent.Factory> vendingPaymentFragmentSubcomponentFactoryProvider;

  private Provider<ServiceInfoFragmentSubcomponent.Factory> serviceInfoFragmentSubcomponentFactoryProvider;

  private Provider<ServicePaymentFragmentSubcomponent.Factory> servicePaymentFragmentSubcomponentFactoryProvider;

  private Provider<ServicePayment3dsFragmentSubcomponent.Factory> servicePayment3dsFragmentSubcomponentFactoryProvider;

  private Provider<ReceiveFragmentSubcomponent.Factory> receiveFragmentSubcomponentFactoryProvider;

  private Provider<TransferFragmentSubcomponent.Factory> transferFragmentSubcomponentFactoryProvider;

  private Provider<BillsListFragmentSubcomponent.Factory> billsListFragmentSubcomponentFactoryProvider;

  private Provider<BillDetailsFragmentSubcomponent.Factory> billDetailsFragmentSubcomponentFactoryProvider;

  // This is the single entry in the map that targets an activity rather than a fragment. Its
  // subcomponent injects the cache repository instead of the ViewModelFactory.
  private Provider<BaseActivitySubcomponent.Factory> baseActivitySubcomponentFactoryProvider;

  // Wraps the App passed to the builder, so every get() returns that same object. Only
  // provideContextProvider reads it.
  private Provider<App> seedInstanceProvider;

  // One OkHttpClient per component. It is handed, as a provider rather than a client, to all four
  // API providers, so the client is built when the first API object is requested and then shared
  // by the other three.
  private Provider<OkHttpClient> provideClientProvider;

  // This is the first of four API providers, each built from AppModule with the shared client. All
  // four are combined into provideApiRepositoryProvider and are not read anywhere else in this
  // class.
  private Provider<LoginApi> provideLoginApiProvider;

  private Provider<VendingApi> provideVendingApiProvider;

  private Provider<ServiceApi> provideServicePaymentApiProvider;

  private Provider<MasterpassApi> provideMasterpassApiProvider;

  // Single network repository assembled from the login, vending, service-payment and Masterpass
  // API providers. It is consumed only by provideRepositoryProvider.
  private Provider<IApiRepository> provideApiRepositoryProvider;

  // One Gson instance per component. Both the cache repository and the top-level repository
  // receive this same object, because the provider caches its first result.
  private Provider<Gson> provideGsonProvider;

  // Realm instance obtained once through AppModule and then reused for the life of the component.
  // The cache repository is its only consumer here.
  private Provider<Realm> provideRealmInstanceProvider;

  // Cache repository built from Context, Gson and Realm. The same cached instance goes both into
  // IRepository and into every BaseActivity injection, so both paths see one shared cache object.
  private Provider<ICacheRepository> provideCacheRepositoryProvider;

  // Top-level repository that combines the network and cache repositories. Six ViewModel providers
  // take this one shared instance as their sole dependency.
  private Provider<IRepository> provideRepositoryProvider;

  // This is the first of six ViewModel providers that are not cached. Each get() builds a new
  // LoginViewModel around the shared repository, and the same applies to the Main, Settings,
  // Wallet, Vending and Services providers below.
  private Provider<LoginViewModel> loginViewModelProvider;

  private Provider<MainViewModel> mainViewModelProvider;

  private Provider<SettingsViewModel> settingsViewModelProvider;

  private Provider<WalletViewModel> walletViewModelProvider;

  private Provider<VendingViewModel> vendingViewModelProvider;

  private Provider<ServicesViewModel> servicesViewModelProvider;

  // Provider of the seven-entry map from ViewModel class to ViewModel provider. Its values are the
  // providers themselves, so no ViewModel is built until the factory asks one of them for an
  // instance.
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  // One ViewModelFactory per component, built from the ViewModel map. The same instance is
  // injected into each of the 29 fragments whose subcomponent sets a ViewModelFactory.
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  // Reached only through Builder.build. Running initialize here means every provider field is
  // non-null before inject can be called on this component or on any subcomponent.
  private DaggerAppComponent(AppModule appModuleParam, App seedInstance) {
    initialize(appModuleParam, seedInstance);

  }

  // Entry point for building the component. The returned builder must receive the App through
  // seedInstance before build, or build fails.
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  // Builds a fresh map on each call, with a capacity of 33: the 32 fragment classes plus
  // BaseActivity. Each key is the exact class a DispatchingAndroidInjector looks up, and each
  // value is the provider of that class's subcomponent factory. The map is assembled from the
  // fields at call time, so it relies on initialize having already run.
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
      ) {
    // For example, injecting a SplashFragment finds SplashFragment.class here.
    // splashFragmentSubcomponentFactoryProvider.get() yields a new
    // SplashFragmentSubcomponentFactory, create(fragment) yields a SplashFragmentSubcomponentImpl,
    // and its inject sets the fragment's members. A class absent from this map has no entry to
    // resolve.
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(33).put(SplashFragment.class, (Provider) splashFragmentSubcomponentFactoryProvider).put(PhoneFragment.class, (Provider) phoneFragmentSubcomponentFactoryProvider).put(ValidationFragment.class, (Provider) validationFragmentSubcomponentFactoryProvider).put(PinCreateFragment.class, (Provider) pinCreateFragmentSubcomponentFactoryProvider).put(PinConfirmFragment.class, (Provider) pinConfirmFragmentSubcomponentFactoryProvider).put(AuthFragment.class, (Provider) authFragmentSubcomponentFactoryProvider).put(MailFragment.class, (Provider) mailFragmentSubcomponentFactoryProvider).put(RestorePinFragment.class, (Provider) restorePinFragmentSubcomponentFactoryProvider).put(RestoreConfirmFragment.class, (Provider) restoreConfirmFragmentSubcomponentFactoryProvider).put(MainFragment.class, (Provider) mainFragmentSubcomponentFactoryProvider).put(ScannerFragment.class, (Provider) scannerFragmentSubcomponentFactoryProvider).put(SettingsFragment.class, (Provider) settingsFragmentSubcomponentFactoryProvider).put(PinChangeFragment.class, (Provider) pinChangeFragmentSubcomponentFactoryProvider).put(PinChangeConfirmFragment.class, (Provider) pinChangeConfirmFragmentSubcomponentFactoryProvider).put(AddMasterpassCardFragment.class, (Provider) addMasterpassCardFragmentSubcomponentFactoryProvider).put(ConnectMasterpassWalletFragment.class, (Provider) connectMasterpassWalletFragmentSubcomponentFactoryProvider).put(CreateMasterpassWalletFragment.class, (Provider) createMasterpassWalletFragmentSubcomponentFactoryProvider).put(MasterpassWalletFragment.class, (Provider) masterpassWalletFragmentSubcomponentFactoryProvider).put(PickWalletCardFragment.class, (Provider) pickWalletCardFragmentSubcomponentFactoryProvider).put(WalletMainFragment.class, (Provider) walletMainFragmentSubcomponentFactoryProvider).put(AddTokenCardFragment.class, (Provider) addTokenCardFragmentSubcomponentFactoryProvider).put(Wallet3dsFragment.class, (Provider) wallet3dsFragmentSubcomponentFactoryProvider).put(TokenCardWalletFragment.class, (Provider) tokenCardWalletFragmentSubcomponentFactoryProvider).put(VendingStatusFragment.class, (Provider) vendingStatusFragmentSubcomponentFactoryProvider).put(VendingPaymentFragment.class, (Provider) vendingPaymentFragmentSubcomponentFactoryProvider).put(ServiceInfoFragment.class, (Provider) serviceInfoFragmentSubcomponentFactoryProvider).put(ServicePaymentFragment.class, (Provider) servicePaymentFragmentSubcomponentFactoryProvider).put(ServicePayment3dsFragment.class, (Provider) servicePayment3dsFragmentSubcomponentFactoryProvider).put(ReceiveFragment.class, (Provider) receiveFragmentSubcomponentFactoryProvider).put(TransferFragment.class, (Provider) transferFragmentSubcomponentFactoryProvider).put(BillsListFragment.class, (Provider) billsListFragmentSubcomponentFactoryProvider).put(BillDetailsFragment.class, (Provider) billDetailsFragmentSubcomponentFactoryProvider).put(BaseActivity.class, (Provider) baseActivitySubcomponentFactoryProvider).build();
  }

  // Creates a new DispatchingAndroidInjector on every call, pairing the class-keyed map with an
  // empty string-keyed map, so lookups are by class alone. It is called once for the App and once
  // per fragment or activity injection, and each call rebuilds the 33-entry map. Every instance
  // resolves the same classes to the same kind of subcomponent.
  private DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
    return DispatchingAndroidInjector_Factory.<Object>newInstance(getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  // Assigns every provider field. The order matters wherever one provider is passed into another's
  // factory: the field value is captured at that moment. If, say, provideClientProvider were
  // assigned after the four API providers, they would capture null and fail on their first get().
  // The subcomponent factory providers have no such dependency, because they are read only later,
  // when the map is built.
  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam, final App seedInstance) {
    // A Provider with no caching: each get() returns a new SplashFragmentSubcomponentFactory. It
    // is an inner class, so the factory and the subcomponent it creates can reach this component's
    // fields through DaggerAppComponent.this. The same pattern repeats for every subcomponent
    // factory below.
    this.splashFragmentSubcomponentFactoryProvider = new Provider<SplashFragmentSubcomponent.Factory>() {
      @Override
      public SplashFragmentSubcomponent.Factory get() {
        return new SplashFragmentSubcomponentFactory();
      }
    };
    this.phoneFragmentSubcomponentFactoryProvider = new Provider<PhoneFragmentSubcomponent.Factory>() {
      @Override
      public PhoneFragmentSubcomponent.Factory get() {
        return new PhoneFragmentSubcomponentFactory();
      }
    };
    this.validationFragmentSubcomponentFactoryProvider = new Provider<ValidationFragmentSubcomponent.Factory>() {
      @Override
      public ValidationFragmentSubcomponent.Factory get() {
        return new ValidationFragmentSubcomponentFactory();
      }
    };
    // The factory returned here leads to PinCreateFragmentSubcomponentImpl, whose inject method
    // has an empty body.
    this.pinCreateFragmentSubcomponentFactoryProvider = new Provider<PinCreateFragmentSubcomponent.Factory>() {
      @Override
      public PinCreateFragmentSubcomponent.Factory get() {
        return new PinCreateFragmentSubcomponentFactory();
      }
    };
    this.pinConfirmFragmentSubcomponentFactoryProvider = new Provider<PinConfirmFragmentSubcomponent.Factory>() {
      @Override
      public PinConfirmFragmentSubcomponent.Factory get() {
        return new PinConfirmFragmentSubcomponentFactory();
      }
    };
    this.authFragmentSubcomponentFactoryProvider = new Provider<AuthFragmentSubcomponent.Factory>() {
      @Override
      public AuthFragmentSubcomponent.Factory get() {
        return new AuthFragmentSubcomponentFactory();
      }
    };
    this.mailFragmentSubcomponentFactoryProvider = new Provider<MailFragmentSubcomponent.Factory>() {
      @Override
      public MailFragmentSubcomponent.Factory get() {
        return new MailFragmentSubcomponentFactory();
      }
    };
    this.restorePinFragmentSubcomponentFactoryProvider = new Provider<RestorePinFragmentSubcomponent.Factory>() {
      @Override
      public RestorePinFragmentSubcomponent.Factory get() {
        return new RestorePinFragmentSubcomponentFactory();
      }
    };
    this.restoreConfirmFragmentSubcomponentFactoryProvider = new Provider<RestoreConfirmFragmentSubcomponent.Factory>() {
      @Override
      public RestoreConfirmFragmentSubcomponent.Factory get() {
        return new RestoreConfirmFragmentSubcomponentFactory();
      }
    };
    // A new MainFragmentSubcomponentFactory on every get(). Because the factories hold no state,
    // creating one per lookup changes nothing observable apart from allocation.
    this.mainFragmentSubcomponentFactoryProvider = new Provider<MainFragmentSubcomponent.Factory>() {
      @Override
      public MainFragmentSubcomponent.Factory get() {
        return new MainFragmentSubcomponentFactory();
      }
    };
    this.scannerFragmentSubcomponentFactoryProvider = new Provider<ScannerFragmentSubcomponent.Factory>() {
      @Override
      public ScannerFragmentSubcomponent.Factory get() {
        return new ScannerFragmentSubcomponentFactory();
      }
    };
    this.settingsFragmentSubcomponentFactoryProvider = new Provider<SettingsFragmentSubcomponent.Factory>() {
      @Override
      public SettingsFragmentSubcomponent.Factory get() {
        return new SettingsFragmentSubcomponentFactory();
      }
    };
    this.pinChangeFragmentSubcomponentFactoryProvider = new Provider<PinChangeFragmentSubcomponent.Factory>() {
      @Override
      public PinChangeFragmentSubcomponent.Factory get() {
        return new PinChangeFragmentSubcomponentFactory();
      }
    };
    this.pinChangeConfirmFragmentSubcomponentFactoryProvider = new Provider<PinChangeConfirmFragmentSubcomponent.Factory>() {
      @Override
      public PinChangeConfirmFragmentSubcomponent.Factory get() {
        return new PinChangeConfirmFragmentSubcomponentFactory();
      }
    };
    this.addMasterpassCardFragmentSubcomponentFactoryProvider = new Provider<AddMasterpassCardFragmentSubcomponent.Factory>() {
      @Override
      public AddMasterpassCardFragmentSubcomponent.Factory get() {
        return new AddMasterpassCardFragmentSubcomponentFactory();
      }
    };
    this.connectMasterpassWalletFragmentSubcomponentFactoryProvider = new Provider<ConnectMasterpassWalletFragmentSubcomponent.Factory>() {
      @Override
      public ConnectMasterpassWalletFragmentSubcomponent.Factory get() {
        return new ConnectMasterpassWalletFragmentSubcomponentFactory();
      }
    };
    // Leads to a subcomponent that sets only the AndroidInjector on
    // CreateMasterpassWalletFragment.
    this.createMasterpassWalletFragmentSubcomponentFactoryProvider = new Provider<CreateMasterpassWalletFragmentSubcomponent.Factory>() {
      @Override
      public CreateMasterpassWalletFragmentSubcomponent.Factory get() {
        return new CreateMasterpassWalletFragmentSubcomponentFactory();
      }
    };
    this.masterpassWalletFragmentSubcomponentFactoryProvider = new Provider<MasterpassWalletFragmentSubcomponent.Factory>() {
      @Override
      public MasterpassWalletFragmentSubcomponent.Factory get() {
        return new MasterpassWalletFragmentSubcomponentFactory();
      }
    };
    this.pickWalletCardFragmentSubcomponentFactoryProvider = new Provider<PickWalletCardFragmentSubcomponent.Factory>() {
      @Override
      public PickWalletCardFragmentSubcomponent.Factory get() {
        return new PickWalletCardFragmentSubcomponentFactory();
      }
    };
    this.walletMainFragmentSubcomponentFactoryProvider = new Provider<WalletMainFragmentSubcomponent.Factory>() {
      @Override
      public WalletMainFragmentSubcomponent.Factory get() {
        return new WalletMainFragmentSubcomponentFactory();
      }
    };
    this.addTokenCardFragmentSubcomponentFactoryProvider = new Provider<AddTokenCardFragmentSubcomponent.Factory>() {
      @Override
      public AddTokenCardFragmentSubcomponent.Factory get() {
        return new AddTokenCardFragmentSubcomponentFactory();
      }
    };
    // Leads to Wallet3dsFragmentSubcomponentImpl, whose inject method sets no members.
    this.wallet3dsFragmentSubcomponentFactoryProvider = new Provider<Wallet3dsFragmentSubcomponent.Factory>() {
      @Override
      public Wallet3dsFragmentSubcomponent.Factory get() {
        return new Wallet3dsFragmentSubcomponentFactory();
      }
    };
    this.tokenCardWalletFragmentSubcomponentFactoryProvider = new Provider<TokenCardWalletFragmentSubcomponent.Factory>() {
      @Override
      public TokenCardWalletFragmentSubcomponent.Factory get() {
        return new TokenCardWalletFragmentSubcomponentFactory();
      }
    };
    this.vendingStatusFragmentSubcomponentFactoryProvider = new Provider<VendingStatusFragmentSubcomponent.Factory>() {
      @Override
      public VendingStatusFragmentSubcomponent.Factory get() {
        return new VendingStatusFragmentSubcomponentFactory();
      }
    };
    this.vendingPaymentFragmentSubcomponentFactoryProvider = new Provider<VendingPaymentFragmentSubcomponent.Factory>() {
      @Override
      public VendingPaymentFragmentSubcomponent.Factory get() {
        return new VendingPaymentFragmentSubcomponentFactory();
      }
    };
    this.serviceInfoFragmentSubcomponentFactoryProvider = new Provider<ServiceInfoFragmentSubcomponent.Factory>() {
      @Override
      public ServiceInfoFragmentSubcomponent.Factory get() {
        return new ServiceInfoFragmentSubcomponentFactory();
      }
    };
    this.servicePaymentFragmentSubcomponentFactoryProvider = new Provider<ServicePaymentFragmentSubcomponent.Factory>() {
      @Override
      public ServicePaymentFragmentSubcomponent.Factory get() {
        return new ServicePaymentFragmentSubcomponentFactory();
      }
    };
    this.servicePayment3dsFragmentSubcomponentFactoryProvider = new Provider<ServicePayment3dsFragmentSubcomponent.Factory>() {
      @Override
      public ServicePayment3dsFragmentSubcomponent.Factory get() {
        return new ServicePayment3dsFragmentSubcomponentFactory();
      }
    };
    this.receiveFragmentSubcomponentFactoryProvider = new Provider<ReceiveFragmentSubcomponent.Factory>() {
      @Override
      public ReceiveFragmentSubcomponent.Factory get() {
        return new ReceiveFragmentSubcomponentFactory();
      }
    };
    this.transferFragmentSubcomponentFactoryProvider = new Provider<TransferFragmentSubcomponent.Factory>() {
      @Override
      public TransferFragmentSubcomponent.Factory get() {
        return new TransferFragmentSubcomponentFactory();
      }
    };
    this.billsListFragmentSubcomponentFactoryProvider = new Provider<BillsListFragmentSubcomponent.Factory>() {
      @Override
      public BillsListFragmentSubcomponent.Factory get() {
        return new BillsListFragmentSubcomponentFactory();
      }
    };
    this.billDetailsFragmentSubcomponentFactoryProvider = new Provider<BillDetailsFragmentSubcomponent.Factory>() {
      @Override
      public BillDetailsFragmentSubcomponent.Factory get() {
        return new BillDetailsFragmentSubcomponentFactory();
      }
    };
    // This is the only factory provider whose subcomponent targets an activity. Through it,
    // BaseActivity receives its injector and the cache repository.
    this.baseActivitySubcomponentFactoryProvider = new Provider<BaseActivitySubcomponent.Factory>() {
      @Override
      public BaseActivitySubcomponent.Factory get() {
        return new BaseActivitySubcomponentFactory();
      }
    };
    // Every get() returns the builder's App unchanged. InstanceFactory.create rejects null, but
    // Builder.seedInstance has already checked for that.
    this.seedInstanceProvider = InstanceFactory.create(seedInstance);
    // The DoubleCheck wrapper makes AppModule's client method run at most once, on the first
    // get(). Later calls, even from other threads, return that first client.
    this.provideClientProvider = DoubleCheck.provider(AppModule_ProvideClientFactory.create(appModuleParam));
    // Receives provideClientProvider itself rather than a client, which is why this line must
    // follow the one above. The same applies to the vending, service-payment and Masterpass
    // providers on the next three lines.
    this.provideLoginApiProvider = DoubleCheck.provider(AppModule_ProvideLoginApiFactory.create(appModuleParam, provideClientProvider));
    this.provideVendingApiProvider = DoubleCheck.provider(AppModule_ProvideVendingApiFactory.create(appModuleParam, provideClientProvider));
    this.provideServicePaymentApiProvider = DoubleCheck.provider(AppModule_ProvideServicePaymentApiFactory.create(appModuleParam, provideClientProvider));
    this.provideMasterpassApiProvider = DoubleCheck.provider(AppModule_ProvideMasterpassApiFactory.create(appModuleParam, provideClientProvider));
    // Depends on all four API providers, so it must come after them. Building the network
    // repository triggers each API's construction and, through them, the single shared client.
    this.provideApiRepositoryProvider = DoubleCheck.provider(AppModule_ProvideApiRepositoryFactory.create(appModuleParam, provideLoginApiProvider, provideVendingApiProvider, provideServicePaymentApiProvider, provideMasterpassApiProvider));
    // The Context is derived from seedInstanceProvider, so it is ultimately based on the App given
    // to the builder. It is cached like the other module objects.
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam, seedInstanceProvider));
    this.provideGsonProvider = DoubleCheck.provider(AppModule_ProvideGsonFactory.create(appModuleParam));
    // Takes only the module, with no provider arguments. AppModule alone decides how the Realm is
    // opened, and the result is kept for reuse.
    this.provideRealmInstanceProvider = DoubleCheck.provider(AppModule_ProvideRealmInstanceFactory.create(appModuleParam));
    this.provideCacheRepositoryProvider = DoubleCheck.provider(AppModule_ProvideCacheRepositoryFactory.create(appModuleParam, provideContextProvider, provideGsonProvider, provideRealmInstanceProvider));
    // Combines the network repository, the cache repository and the same cached Gson the cache
    // repository received. It must follow 484 and 488, whose fields it captures.
    this.provideRepositoryProvider = DoubleCheck.provider(AppModule_ProvideRepositoryFactory.create(appModuleParam, provideApiRepositoryProvider, provideCacheRepositoryProvider, provideGsonProvider));
    // Not wrapped in DoubleCheck, so each get() builds a new LoginViewModel. The following five
    // lines follow the same rule for the other repository-backed ViewModels.
    this.loginViewModelProvider = LoginViewModel_Factory.create(provideRepositoryProvider);
    this.mainViewModelProvider = MainViewModel_Factory.create(provideRepositoryProvider);
    this.settingsViewModelProvider = SettingsViewModel_Factory.create(provideRepositoryProvider);
    this.walletViewModelProvider = WalletViewModel_Factory.create(provideRepositoryProvider);
    this.vendingViewModelProvider = VendingViewModel_Factory.create(provideRepositoryProvider);
    this.servicesViewModelProvider = ServicesViewModel_Factory.create(provideRepositoryProvider);
    // Seven entries keyed by ViewModel class. ScannerViewModel_Factory.create() takes no arguments
    // and is placed inline, because ScannerViewModel depends on nothing from this graph and has no
    // field of its own. A ViewModel class not listed here cannot be resolved through this map.
    this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(7)
        .put(LoginViewModel.class, (Provider) loginViewModelProvider)
        .put(MainViewModel.class, (Provider) mainViewModelProvider)
        .put(ScannerViewModel.class, (Provider) ScannerViewModel_Factory.create())
        .put(SettingsViewModel.class, (Provider) settingsViewModelProvider)
        .put(WalletViewModel.class, (Provider) walletViewModelProvider)
        .put(VendingViewModel.class, (Provider) vendingViewModelProvider)
        .put(ServicesViewModel.class, (Provider) servicesViewModelProvider)
        .build();
    // Built last because it needs the map provider, which in turn needs all six ViewModel provider
    // fields. The DoubleCheck wrapper gives each fragment the same ViewModelFactory.
    this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
  }

  // Entry point for injecting the Application object once the component has been built.
  @Override
  public void inject(App app) {
    injectApp(app);
  }

  // Stores a fresh DispatchingAndroidInjector in the DaggerApplication's injector field.
  // Activities and fragments built on the dagger.android base classes then obtain their injection
  // through the App's injector, which resolves them via the class map above.
  private App injectApp(App instance) {
    DaggerApplication_MembersInjector.injectAndroidInjector(instance, getDispatchingAndroidInjectorOfObject());
    return instance;
  }

  // Collects the App instance before the component is built. It keeps no other inputs: build
  // always creates its own AppModule.
  private static final class Builder extends AppComponent.Builder {
    /**
     * Stays null until seedInstance is called. build checks it before constructing the component.
     */
    private App seedInstance;

    /**
     * Records the App to be bound into the graph. A later call replaces the earlier value.
     */
    @Override
    public void seedInstance(App app) {
      // A null App fails here with a NullPointerException, at the point of the call rather than
      // later in build.
      this.seedInstance = Preconditions.checkNotNull(app);
    }

    /**
     * Each call creates a new component with a new AppModule. Two builds from one builder
     * therefore produce two independent graphs, each with its own client, repositories and Realm.
     */
    @Override
    public AppComponent build() {
      // Throws if seedInstance was never called, so a component without its App cannot be built.
      Preconditions.checkBuilderRequirement(seedInstance, App.class);
      return new DaggerAppComponent(new AppModule(), seedInstance);
    }
  }

  // Creates the subcomponent for one SplashFragment. A null fragment is rejected with a
  // NullPointerException, but the fragment itself is not kept, because the subcomponent's
  // constructor ignores it and inject receives the target again.
  private final class SplashFragmentSubcomponentFactory implements SplashFragmentSubcomponent.Factory {
    @Override
    public SplashFragmentSubcomponent create(SplashFragment instance) {
      Preconditions.checkNotNull(instance);
      return new SplashFragmentSubcomponentImpl(instance);
    }
  }

  private final class PhoneFragmentSubcomponentFactory implements PhoneFragmentSubcomponent.Factory {
    @Override
    public PhoneFragmentSubcomponent create(PhoneFragment instance) {
      Preconditions.checkNotNull(instance);
      return new PhoneFragmentSubcomponentImpl(instance);
    }
  }

  // Same contract as the Splash factory: the non-null check on the fragment is the only work done
  // before the stateless subcomponent is created.
  private final class ValidationFragmentSubcomponentFactory implements ValidationFragmentSubcomponent.Factory {
    @Override
    public ValidationFragmentSubcomponent create(ValidationFragment instance) {
      Preconditions.checkNotNull(instance);
      return new ValidationFragmentSubcomponentImpl(instance);
    }
  }

  private final class PinCreateFragmentSubcomponentFactory implements PinCreateFragmentSubcomponent.Factory {
    @Override
    public PinCreateFragmentSubcomponent create(PinCreateFragment instance) {
      Preconditions.checkNotNull(instance);
      return new PinCreateFragmentSubcomponentImpl(instance);
    }
  }

  private final class PinConfirmFragmentSubcomponentFactory implements PinConfirmFragmentSubcomponent.Factory {
    @Override
    public PinConfirmFragmentSubcomponent create(PinConfirmFragment instance) {
      Preconditions.checkNotNull(instance);
      return new PinConfirmFragmentSubcomponentImpl(instance);
    }
  }

  private final class AuthFragmentSubcomponentFactory implements AuthFragmentSubcomponent.Factory {
    @Override
    public AuthFragmentSubcomponent create(AuthFragment instance) {
      Preconditions.checkNotNull(instance);
      return new AuthFragmentSubcomponentImpl(instance);
    }
  }

  private final class MailFragmentSubcomponentFactory implements MailFragmentSubcomponent.Factory {
    @Override
    public MailFragmentSubcomponent create(MailFragment instance) {
      Preconditions.checkNotNull(instance);
      return new MailFragmentSubcomponentImpl(instance);
    }
  }

  private final class RestorePinFragmentSubcomponentFactory implements RestorePinFragmentSubcomponent.Factory {
    @Override
    public RestorePinFragmentSubcomponent create(RestorePinFragment instance) {
      Preconditions.checkNotNull(instance);
      return new RestorePinFragmentSubcomponentImpl(instance);
    }
  }

  private final class RestoreConfirmFragmentSubcomponentFactory implements RestoreConfirmFragmentSubcomponent.Factory {
    @Override
    public RestoreConfirmFragmentSubcomponent create(RestoreConfirmFragment instance) {
      Preconditions.checkNotNull(instance);
      return new RestoreConfirmFragmentSubcomponentImpl(instance);
    }
  }

  // DispatchingAndroidInjector calls create with the fragment being injected and then calls inject
  // on the result with that same fragment.
  private final class MainFragmentSubcomponentFactory implements MainFragmentSubcomponent.Factory {
    @Override
    public MainFragmentSubcomponent create(MainFragment instance) {
      Preconditions.checkNotNull(instance);
      return new MainFragmentSubcomponentImpl(instance);
    }
  }

  private final class ScannerFragmentSubcomponentFactory implements ScannerFragmentSubcomponent.Factory {
    @Override
    public ScannerFragmentSubcomponent create(ScannerFragment instance) {
      Preconditions.checkNotNull(instance);
      return new ScannerFragmentSubcomponentImpl(instance);
    }
  }

  private final class SettingsFragmentSubcomponentFactory implements SettingsFragmentSubcomponent.Factory {
    @Override
    public SettingsFragmentSubcomponent create(SettingsFragment instance) {
      Preconditions.checkNotNull(instance);
      return new SettingsFragmentSubcomponentImpl(instance);
    }
  }

  private final class PinChangeFragmentSubcomponentFactory implements PinChangeFragmentSubcomponent.Factory {
    @Override
    public PinChangeFragmentSubcomponent create(PinChangeFragment instance) {
      Preconditions.checkNotNull(instance);
      return new PinChangeFragmentSubcomponentImpl(instance);
    }
  }

  private final class PinChangeConfirmFragmentSubcomponentFactory implements PinChangeConfirmFragmentSubcomponent.Factory {
    @Override
    public PinChangeConfirmFragmentSubcomponent create(PinChangeConfirmFragment instance) {
      Preconditions.checkNotNull(instance);
      return new PinChangeConfirmFragmentSubcomponentImpl(instance);
    }
  }

  // Like every other fragment factory, this one keeps no reference to the fragment or to earlier
  // subcomponents, so each injection of an AddMasterpassCardFragment starts from a new
  // subcomponent.
  private final class AddMasterpassCardFragmentSubcomponentFactory implements AddMasterpassCardFragmentSubcomponent.Factory {
    @Override
    public AddMasterpassCardFragmentSubcomponent create(AddMasterpassCardFragment instance) {
      Preconditions.checkNotNull(instance);
      return new AddMasterpassCardFragmentSubcomponentImpl(instance);
    }
  }

  private final class ConnectMasterpassWalletFragmentSubcomponentFactory implements ConnectMasterpassWalletFragmentSubcomponent.Factory {
    @Override
    public ConnectMasterpassWalletFragmentSubcomponent create(ConnectMasterpassWalletFragment instance) {
      Preconditions.checkNotNull(instance);
      return new ConnectMasterpassWalletFragmentSubcomponentImpl(instance);
    }
  }

  private final class CreateMasterpassWalletFragmentSubcomponentFactory implements CreateMasterpassWalletFragmentSubcomponent.Factory {
    @Override
    public CreateMasterpassWalletFragmentSubcomponent create(CreateMasterpassWalletFragment instance) {
      Preconditions.checkNotNull(instance);
      return new CreateMasterpassWalletFragmentSubcomponentImpl(instance);
    }
  }

  private final class MasterpassWalletFragmentSubcomponentFactory implements MasterpassWalletFragmentSubcomponent.Factory {
    @Override
    public MasterpassWalletFragmentSubcomponent create(MasterpassWalletFragment instance) {
      Preconditions.checkNotNull(instance);
      return new MasterpassWalletFragmentSubcomponentImpl(instance);
    }
  }

  private final class PickWalletCardFragmentSubcomponentFactory implements PickWalletCardFragmentSubcomponent.Factory {
    @Override
    public PickWalletCardFragmentSubcomponent create(PickWalletCardFragment instance) {
      Preconditions.checkNotNull(instance);
      return new PickWalletCardFragmentSubcomponentImpl(instance);
    }
  }

  private final class WalletMainFragmentSubcomponentFactory implements WalletMainFragmentSubcomponent.Factory {
    @Override
    public WalletMainFragmentSubcomponent create(WalletMainFragment instance) {
      Preconditions.checkNotNull(instance);
      return new WalletMainFragmentSubcomponentImpl(instance);
    }
  }

  private final class AddTokenCardFragmentSubcomponentFactory implements AddTokenCardFragmentSubcomponent.Factory {
    @Override
    public AddTokenCardFragmentSubcomponent create(AddTokenCardFragment instance) {
      Preconditions.checkNotNull(instance);
      return new AddTokenCardFragmentSubcomponentImpl(instance);
    }
  }

  // The non-null check still applies here, even though the Wallet3dsFragment subcomponent that
  // follows sets nothing.
  private final class Wallet3dsFragmentSubcomponentFactory implements Wallet3dsFragmentSubcomponent.Factory {
    @Override
    public Wallet3dsFragmentSubcomponent create(Wallet3dsFragment instance) {
      Preconditions.checkNotNull(instance);
      return new Wallet3dsFragmentSubcomponentImpl(instance);
    }
  }

  private final class TokenCardWalletFragmentSubcomponentFactory implements TokenCardWalletFragmentSubcomponent.Factory {
    @Override
    public TokenCardWalletFragmentSubcomponent create(TokenCardWalletFragment instance) {
      Preconditions.checkNotNull(instance);
      return new TokenCardWalletFragmentSubcomponentImpl(instance);
    }
  }

  private final class VendingStatusFragmentSubcomponentFactory implements VendingStatusFragmentSubcomponent.Factory {
    @Override
    public VendingStatusFragmentSubcomponent create(VendingStatusFragment instance) {
      Preconditions.checkNotNull(instance);
      return new VendingStatusFragmentSubcomponentImpl(instance);
    }
  }

  private final class VendingPaymentFragmentSubcomponentFactory implements VendingPaymentFragmentSubcomponent.Factory {
    @Override
    public VendingPaymentFragmentSubcomponent create(VendingPaymentFragment instance) {
      Preconditions.checkNotNull(instance);
      return new VendingPaymentFragmentSubcomponentImpl(instance);
    }
  }

  private final class ServiceInfoFragmentSubcomponentFactory implements ServiceInfoFragmentSubcomponent.Factory {
    @Override
    public ServiceInfoFragmentSubcomponent create(ServiceInfoFragment instance) {
      Preconditions.checkNotNull(instance);
      return new ServiceInfoFragmentSubcomponentImpl(instance);
    }
  }

  private final class ServicePaymentFragmentSubcomponentFactory implements ServicePaymentFragmentSubcomponent.Factory {
    @Override
    public ServicePaymentFragmentSubcomponent create(ServicePaymentFragment instance) {
      Preconditions.checkNotNull(instance);
      return new ServicePaymentFragmentSubcomponentImpl(instance);
    }
  }

  private final class ServicePayment3dsFragmentSubcomponentFactory implements ServicePayment3dsFragmentSubcomponent.Factory {
    @Override
    public ServicePayment3dsFragmentSubcomponent create(ServicePayment3dsFragment instance) {
      Preconditions.checkNotNull(instance);
      return new ServicePayment3dsFragmentSubcomponentImpl(instance);
    }
  }

  private final class ReceiveFragmentSubcomponentFactory implements ReceiveFragmentSubcomponent.Factory {
    @Override
    public ReceiveFragmentSubcomponent create(ReceiveFragment instance) {
      Preconditions.checkNotNull(instance);
      return new ReceiveFragmentSubcomponentImpl(instance);
    }
  }

  private final class TransferFragmentSubcomponentFactory implements TransferFragmentSubcomponent.Factory {
    @Override
    public TransferFragmentSubcomponent create(TransferFragment instance) {
      Preconditions.checkNotNull(instance);
      return new TransferFragmentSubcomponentImpl(instance);
    }
  }

  private final class BillsListFragmentSubcomponentFactory implements BillsListFragmentSubcomponent.Factory {
    @Override
    public BillsListFragmentSubcomponent create(BillsListFragment instance) {
      Preconditions.checkNotNull(instance);
      return new BillsListFragmentSubcomponentImpl(instance);
    }
  }

  private final class BillDetailsFragmentSubcomponentFactory implements BillDetailsFragmentSubcomponent.Factory {
    @Override
    public BillDetailsFragmentSubcomponent create(BillDetailsFragment instance) {
      Preconditions.checkNotNull(instance);
      return new BillDetailsFragmentSubcomponentImpl(instance);
    }
  }

  // Activity counterpart of the fragment factories. A null BaseActivity is rejected in create, and
  // the rest of the work happens in BaseActivitySubcomponentImpl.inject.
  private final class BaseActivitySubcomponentFactory implements BaseActivitySubcomponent.Factory {
    @Override
    public BaseActivitySubcomponent create(BaseActivity instance) {
      Preconditions.checkNotNull(instance);
      return new BaseActivitySubcomponentImpl(instance);
    }
  }

  // Holds no fields. Every dependency comes from the enclosing component through
  // DaggerAppComponent.this, so injecting many SplashFragments shares the cached module objects
  // and ViewModelFactory.
  private final class SplashFragmentSubcomponentImpl implements SplashFragmentSubcomponent {
    private SplashFragmentSubcomponentImpl(SplashFragment fragment) {
    }

    @Override
    public void inject(SplashFragment fragment) {
      injectSplashFragment(fragment);
    }

    /**
     * Sets two members. The first is a freshly built DispatchingAndroidInjector, through which
     * this fragment's own children can be resolved from the same class map. The second is the
     * component's single ViewModelFactory. The fragment is returned only to support chaining;
     * inject discards the result.
     */
    private SplashFragment injectSplashFragment(SplashFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      SplashFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class PhoneFragmentSubcomponentImpl implements PhoneFragmentSubcomponent {
    private PhoneFragmentSubcomponentImpl(PhoneFragment fragment) {
    }

    @Override
    public void inject(PhoneFragment fragment) {
      injectPhoneFragment(fragment);
    }

    /**
     * Same two steps as SplashFragment. viewModelFactoryProvider.get() returns the instance
     * created on the first request, so PhoneFragment and SplashFragment hold the same factory
     * object.
     */
    private PhoneFragment injectPhoneFragment(PhoneFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      PhoneFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class ValidationFragmentSubcomponentImpl implements ValidationFragmentSubcomponent {
    private ValidationFragmentSubcomponentImpl(ValidationFragment fragment) {
    }

    @Override
    public void inject(ValidationFragment fragment) {
      injectValidationFragment(fragment);
    }

    /**
     * Each call to getDispatchingAndroidInjectorOfObject here builds a new 33-entry map and
     * injector, so repeated injections of ValidationFragment never share an injector instance.
     */
    private ValidationFragment injectValidationFragment(ValidationFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      ValidationFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class PinCreateFragmentSubcomponentImpl implements PinCreateFragmentSubcomponent {
    private PinCreateFragmentSubcomponentImpl(PinCreateFragment fragment) {
    }

    /**
     * The body is empty, so this subcomponent leaves PinCreateFragment's fields as they were: it
     * receives neither an AndroidInjector nor a ViewModelFactory.
     */
    @Override
    public void inject(PinCreateFragment fragment) {
    }
  }

  private final class PinConfirmFragmentSubcomponentImpl implements PinConfirmFragmentSubcomponent {
    private PinConfirmFragmentSubcomponentImpl(PinConfirmFragment fragment) {
    }

    @Override
    public void inject(PinConfirmFragment fragment) {
      injectPinConfirmFragment(fragment);
    }

    /**
     * Injector first, then the shared ViewModelFactory, matching the pattern for the other
     * fragment subcomponents in this component.
     */
    private PinConfirmFragment injectPinConfirmFragment(PinConfirmFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      PinConfirmFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class AuthFragmentSubcomponentImpl implements AuthFragmentSubcomponent {
    private AuthFragmentSubcomponentImpl(AuthFragment fragment) {
    }

    @Override
    public void inject(AuthFragment fragment) {
      injectAuthFragment(fragment);
    }

    /**
     * The ViewModelFactory given to AuthFragment is backed by the seven-entry map, so it can
     * resolve only those seven ViewModel classes.
     */
    private AuthFragment injectAuthFragment(AuthFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      AuthFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class MailFragmentSubcomponentImpl implements MailFragmentSubcomponent {
    private MailFragmentSubcomponentImpl(MailFragment fragment) {
    }

    @Override
    public void inject(MailFragment fragment) {
      injectMailFragment(fragment);
    }

    /**
     * Both members come from the enclosing component at inject time, not at subcomponent creation
     * time, so the subcomponent needs no constructor state.
     */
    private MailFragment injectMailFragment(MailFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      MailFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class RestorePinFragmentSubcomponentImpl implements RestorePinFragmentSubcomponent {
    private RestorePinFragmentSubcomponentImpl(RestorePinFragment fragment) {
    }

    @Override
    public void inject(RestorePinFragment fragment) {
      injectRestorePinFragment(fragment);
    }

    /**
     * Identical pattern for RestorePinFragment: a fresh injector, then the single cached
     * ViewModelFactory.
     */
    private RestorePinFragment injectRestorePinFragment(RestorePinFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      RestorePinFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class RestoreConfirmFragmentSubcomponentImpl implements RestoreConfirmFragmentSubcomponent {
    private RestoreConfirmFragmentSubcomponentImpl(RestoreConfirmFragment fragment) {
    }

    @Override
    public void inject(RestoreConfirmFragment fragment) {
      injectRestoreConfirmFragment(fragment);
    }

    /**
     * The factory injected here is the same object passed to every other fragment that receives a
     * ViewModelFactory. Any ViewModel it creates comes from an uncached provider in the map.
     */
    private RestoreConfirmFragment injectRestoreConfirmFragment(RestoreConfirmFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      RestoreConfirmFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class MainFragmentSubcomponentImpl implements MainFragmentSubcomponent {
    private MainFragmentSubcomponentImpl(MainFragment fragment) {
    }

    @Override
    public void inject(MainFragment fragment) {
      injectMainFragment(fragment);
    }

    /**
     * Sets MainFragment's injector and ViewModelFactory. The map includes MainViewModel, whose
     * provider builds a new instance, backed by the shared repository, on every get().
     */
    private MainFragment injectMainFragment(MainFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      MainFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class ScannerFragmentSubcomponentImpl implements ScannerFragmentSubcomponent {
    private ScannerFragmentSubcomponentImpl(ScannerFragment fragment) {
    }

    @Override
    public void inject(ScannerFragment fragment) {
      injectScannerFragment(fragment);
    }

    /**
     * ScannerFragment receives the same factory. ScannerViewModel's map entry needs no repository,
     * unlike the other six entries.
     */
    private ScannerFragment injectScannerFragment(ScannerFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      ScannerFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class SettingsFragmentSubcomponentImpl implements SettingsFragmentSubcomponent {
    private SettingsFragmentSubcomponentImpl(SettingsFragment fragment) {
    }

    @Override
    public void inject(SettingsFragment fragment) {
      injectSettingsFragment(fragment);
    }

    /**
     * Two members, as for most fragments. The settings-related ViewModel in the factory's map
     * wraps the one shared repository.
     */
    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      SettingsFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class PinChangeFragmentSubcomponentImpl implements PinChangeFragmentSubcomponent {
    private PinChangeFragmentSubcomponentImpl(PinChangeFragment fragment) {
    }

    @Override
    public void inject(PinChangeFragment fragment) {
      injectPinChangeFragment(fragment);
    }

    /**
     * PinChangeFragment is injected the same way as the settings screen: a fresh injector plus the
     * shared ViewModelFactory.
     */
    private PinChangeFragment injectPinChangeFragment(PinChangeFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      PinChangeFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class PinChangeConfirmFragmentSubcomponentImpl implements PinChangeConfirmFragmentSubcomponent {
    private PinChangeConfirmFragmentSubcomponentImpl(PinChangeConfirmFragment fragment) {
    }

    @Override
    public void inject(PinChangeConfirmFragment fragment) {
      injectPinChangeConfirmFragment(fragment);
    }

    /**
     * Same two-member injection for PinChangeConfirmFragment. Nothing here depends on
     * PinChangeFragment having been injected first.
     */
    private PinChangeConfirmFragment injectPinChangeConfirmFragment(PinChangeConfirmFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      PinChangeConfirmFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class AddMasterpassCardFragmentSubcomponentImpl implements AddMasterpassCardFragmentSubcomponent {
    private AddMasterpassCardFragmentSubcomponentImpl(AddMasterpassCardFragment fragment) {
    }

    @Override
    public void inject(AddMasterpassCardFragment fragment) {
      injectAddMasterpassCardFragment(fragment);
    }

    /**
     * The first of the Masterpass-related subcomponents. It sets the injector and the
     * ViewModelFactory, which can supply WalletViewModel among its seven entries.
     */
    private AddMasterpassCardFragment injectAddMasterpassCardFragment(
        AddMasterpassCardFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      AddMasterpassCardFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class ConnectMasterpassWalletFragmentSubcomponentImpl implements ConnectMasterpassWalletFragmentSubcomponent {
    private ConnectMasterpassWalletFragmentSubcomponentImpl(ConnectMasterpassWalletFragment fragment) {
    }

    @Override
    public void inject(ConnectMasterpassWalletFragment fragment) {
      injectConnectMasterpassWalletFragment(fragment);
    }

    /**
     * Injects the same two members into ConnectMasterpassWalletFragment. Both values come from the
     * enclosing component at the moment inject runs.
     */
    private ConnectMasterpassWalletFragment injectConnectMasterpassWalletFragment(
        ConnectMasterpassWalletFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      ConnectMasterpassWalletFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class CreateMasterpassWalletFragmentSubcomponentImpl implements CreateMasterpassWalletFragmentSubcomponent {
    private CreateMasterpassWalletFragmentSubcomponentImpl(CreateMasterpassWalletFragment fragment) {
    }

    @Override
    public void inject(CreateMasterpassWalletFragment fragment) {
      injectCreateMasterpassWalletFragment(fragment);
    }

    /**
     * Sets only the AndroidInjector. CreateMasterpassWalletFragment receives no ViewModelFactory
     * from this component, unlike the other Masterpass fragments.
     */
    private CreateMasterpassWalletFragment injectCreateMasterpassWalletFragment(
        CreateMasterpassWalletFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }
  }

  private final class MasterpassWalletFragmentSubcomponentImpl implements MasterpassWalletFragmentSubcomponent {
    private MasterpassWalletFragmentSubcomponentImpl(MasterpassWalletFragment fragment) {
    }

    @Override
    public void inject(MasterpassWalletFragment fragment) {
      injectMasterpassWalletFragment(fragment);
    }

    /**
     * Restores the usual two-member injection, setting both the injector and the shared
     * ViewModelFactory on MasterpassWalletFragment.
     */
    private MasterpassWalletFragment injectMasterpassWalletFragment(
        MasterpassWalletFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      MasterpassWalletFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class PickWalletCardFragmentSubcomponentImpl implements PickWalletCardFragmentSubcomponent {
    private PickWalletCardFragmentSubcomponentImpl(PickWalletCardFragment fragment) {
    }

    @Override
    public void inject(PickWalletCardFragment fragment) {
      injectPickWalletCardFragment(fragment);
    }

    /**
     * PickWalletCardFragment is injected with a fresh injector and the single ViewModelFactory.
     * Which ViewModel it later asks for is decided outside this class.
     */
    private PickWalletCardFragment injectPickWalletCardFragment(PickWalletCardFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      PickWalletCardFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class WalletMainFragmentSubcomponentImpl implements WalletMainFragmentSubcomponent {
    private WalletMainFragmentSubcomponentImpl(WalletMainFragment fragment) {
    }

    @Override
    public void inject(WalletMainFragment fragment) {
      injectWalletMainFragment(fragment);
    }

    /**
     * Same pattern for WalletMainFragment. Its injector lets child fragments of the wallet screens
     * resolve their subcomponents through the same 33-entry map.
     */
    private WalletMainFragment injectWalletMainFragment(WalletMainFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      WalletMainFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class AddTokenCardFragmentSubcomponentImpl implements AddTokenCardFragmentSubcomponent {
    private AddTokenCardFragmentSubcomponentImpl(AddTokenCardFragment fragment) {
    }

    @Override
    public void inject(AddTokenCardFragment fragment) {
      injectAddTokenCardFragment(fragment);
    }

    /**
     * AddTokenCardFragment gets the injector and the shared ViewModelFactory, just like the
     * Masterpass card screen.
     */
    private AddTokenCardFragment injectAddTokenCardFragment(AddTokenCardFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      AddTokenCardFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class Wallet3dsFragmentSubcomponentImpl implements Wallet3dsFragmentSubcomponent {
    private Wallet3dsFragmentSubcomponentImpl(Wallet3dsFragment fragment) {
    }

    /**
     * Empty body: Wallet3dsFragment receives no members from this subcomponent, mirroring
     * PinCreateFragment's case.
     */
    @Override
    public void inject(Wallet3dsFragment fragment) {
    }
  }

  private final class TokenCardWalletFragmentSubcomponentImpl implements TokenCardWalletFragmentSubcomponent {
    private TokenCardWalletFragmentSubcomponentImpl(TokenCardWalletFragment fragment) {
    }

    @Override
    public void inject(TokenCardWalletFragment fragment) {
      injectTokenCardWalletFragment(fragment);
    }

    /**
     * Two-member injection for TokenCardWalletFragment: the injector first, then the
     * component-wide ViewModelFactory.
     */
    private TokenCardWalletFragment injectTokenCardWalletFragment(TokenCardWalletFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      TokenCardWalletFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class VendingStatusFragmentSubcomponentImpl implements VendingStatusFragmentSubcomponent {
    private VendingStatusFragmentSubcomponentImpl(VendingStatusFragment fragment) {
    }

    @Override
    public void inject(VendingStatusFragment fragment) {
      injectVendingStatusFragment(fragment);
    }

    /**
     * VendingStatusFragment receives the shared factory. The VendingViewModel entry in its map
     * builds a new ViewModel on each provider call.
     */
    private VendingStatusFragment injectVendingStatusFragment(VendingStatusFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      VendingStatusFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class VendingPaymentFragmentSubcomponentImpl implements VendingPaymentFragmentSubcomponent {
    private VendingPaymentFragmentSubcomponentImpl(VendingPaymentFragment fragment) {
    }

    @Override
    public void inject(VendingPaymentFragment fragment) {
      injectVendingPaymentFragment(fragment);
    }

    /**
     * Same injection as VendingStatusFragment. Both fragments hold references to one
     * ViewModelFactory object.
     */
    private VendingPaymentFragment injectVendingPaymentFragment(VendingPaymentFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      VendingPaymentFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class ServiceInfoFragmentSubcomponentImpl implements ServiceInfoFragmentSubcomponent {
    private ServiceInfoFragmentSubcomponentImpl(ServiceInfoFragment fragment) {
    }

    @Override
    public void inject(ServiceInfoFragment fragment) {
      injectServiceInfoFragment(fragment);
    }

    /**
     * ServiceInfoFragment gets a fresh injector plus the single ViewModelFactory, whose map
     * includes ServicesViewModel.
     */
    private ServiceInfoFragment injectServiceInfoFragment(ServiceInfoFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      ServiceInfoFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class ServicePaymentFragmentSubcomponentImpl implements ServicePaymentFragmentSubcomponent {
    private ServicePaymentFragmentSubcomponentImpl(ServicePaymentFragment fragment) {
    }

    @Override
    public void inject(ServicePaymentFragment fragment) {
      injectServicePaymentFragment(fragment);
    }

    /**
     * Identical two-step injection for ServicePaymentFragment. No ordering between service
     * fragments is required, because each reads only component-level providers.
     */
    private ServicePaymentFragment injectServicePaymentFragment(ServicePaymentFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      ServicePaymentFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class ServicePayment3dsFragmentSubcomponentImpl implements ServicePayment3dsFragmentSubcomponent {
    private ServicePayment3dsFragmentSubcomponentImpl(ServicePayment3dsFragment fragment) {
    }

    @Override
    public void inject(ServicePayment3dsFragment fragment) {
      injectServicePayment3dsFragment(fragment);
    }

    /**
     * Unlike Wallet3dsFragment, ServicePayment3dsFragment receives both the injector and the
     * ViewModelFactory.
     */
    private ServicePayment3dsFragment injectServicePayment3dsFragment(
        ServicePayment3dsFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      ServicePayment3dsFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class ReceiveFragmentSubcomponentImpl implements ReceiveFragmentSubcomponent {
    private ReceiveFragmentSubcomponentImpl(ReceiveFragment fragment) {
    }

    @Override
    public void inject(ReceiveFragment fragment) {
      injectReceiveFragment(fragment);
    }

    /**
     * ReceiveFragment is injected with the standard pair of members from the enclosing component.
     */
    private ReceiveFragment injectReceiveFragment(ReceiveFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      ReceiveFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class TransferFragmentSubcomponentImpl implements TransferFragmentSubcomponent {
    private TransferFragmentSubcomponentImpl(TransferFragment fragment) {
    }

    @Override
    public void inject(TransferFragment fragment) {
      injectTransferFragment(fragment);
    }

    /**
     * TransferFragment receives the same pair. The factory is the cached instance, and the
     * injector is new for this call.
     */
    private TransferFragment injectTransferFragment(TransferFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      TransferFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class BillsListFragmentSubcomponentImpl implements BillsListFragmentSubcomponent {
    private BillsListFragmentSubcomponentImpl(BillsListFragment fragment) {
    }

    @Override
    public void inject(BillsListFragment fragment) {
      injectBillsListFragment(fragment);
    }

    /**
     * BillsListFragment gets the usual injector and shared ViewModelFactory.
     */
    private BillsListFragment injectBillsListFragment(BillsListFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      BillsListFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class BillDetailsFragmentSubcomponentImpl implements BillDetailsFragmentSubcomponent {
    private BillDetailsFragmentSubcomponentImpl(BillDetailsFragment fragment) {
    }

    @Override
    public void inject(BillDetailsFragment fragment) {
      injectBillDetailsFragment(fragment);
    }

    /**
     * Last fragment subcomponent. BillDetailsFragment is injected exactly like BillsListFragment,
     * so both hold the same factory instance.
     */
    private BillDetailsFragment injectBillDetailsFragment(BillDetailsFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      BillDetailsFragment_MembersInjector.injectViewModelFactory(instance, DaggerAppComponent.this.viewModelFactoryProvider.get());
      return instance;
    }
  }

  // Activity subcomponent: like the fragment ones it holds no state, but what it injects differs.
  private final class BaseActivitySubcomponentImpl implements BaseActivitySubcomponent {
    private BaseActivitySubcomponentImpl(BaseActivity activity) {
    }

    @Override
    public void inject(BaseActivity activity) {
      injectBaseActivity(activity);
    }

    /**
     * Sets the activity's AndroidInjector through the AppCompat activity injector, then the cached
     * ICacheRepository. That is the same object IRepository was built with, so cache state written
     * through the activity is visible to the ViewModels' repository. The activity receives no
     * ViewModelFactory.
     */
    private BaseActivity injectBaseActivity(BaseActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, DaggerAppComponent.this.getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectCacheRepository(instance, DaggerAppComponent.this.provideCacheRepositoryProvider.get());
      return instance;
    }
  }
}
