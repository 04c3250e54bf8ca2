/*
 * Wires the app's dependencies as Koin modules, which are gathered into appModules at the end. The
 * data flows from the API and Room singletons through the single BradabexRepository, into the
 * use-case factories, and then into the view models. TV providers are factories of one interface
 * type, so each is picked by a string qualifier. Each get<T>() call is resolved when its
 * definition is first requested, so every module that a definition reaches into has to be loaded
 * with it.
 */
package com.bradabex.viggoandroidtvlauncher

import androidx.room.Room
import com.example.hotopentv.HotOpenTV
import com.bradabex.viggoandroidtvlauncher.dao.TvDao
import com.bradabex.viggoandroidtvlauncher.dao.TvDatabase
import com.bradabex.viggoandroidtvlauncher.interfaces.TranslationApiInterface
import com.bradabex.viggoandroidtvlauncher.network.TranslationApiClient
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiClient
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiInterface
import com.bradabex.viggoandroidtvlauncher.network.BradabexRepository
import com.bradabex.viggoandroidtvlauncher.network.BradabexRepositoryImpl
import com.bradabex.viggoandroidtvlauncher.tv.HotFmProvider
import com.bradabex.viggoandroidtvlauncher.tv.HotTvProvider
import com.bradabex.viggoandroidtvlauncher.tv.TVProvider
import com.bradabex.viggoandroidtvlauncher.tv.BradabexTvProvider
import com.bradabex.viggoandroidtvlauncher.ui.eCommerce.BasketViewModel
import com.bradabex.viggoandroidtvlauncher.ui.eCommerce.BasketViewModelImpl
import com.bradabex.viggoandroidtvlauncher.ui.eCommerce.ECommerceViewModel
import com.bradabex.viggoandroidtvlauncher.ui.eCommerce.ECommerceViewModelImpl
import com.bradabex.viggoandroidtvlauncher.ui.eCommerce.SharedViewModel
import com.bradabex.viggoandroidtvlauncher.ui.eCommerce.SharedViewModelImpl
import com.bradabex.viggoandroidtvlauncher.ui.flights.FlightsViewModel
import com.bradabex.viggoandroidtvlauncher.ui.flights.FlightsViewModelImpl
import com.bradabex.viggoandroidtvlauncher.usecase.ConfirmOrderUseCase
import com.bradabex.viggoandroidtvlauncher.usecase.CreateOrderUseCase
import com.bradabex.viggoandroidtvlauncher.usecase.GetAirportsUseCase
import com.bradabex.viggoandroidtvlauncher.usecase.GetArrivalsUseCase
import com.bradabex.viggoandroidtvlauncher.usecase.GetDeparturesUseCase
import com.bradabex.viggoandroidtvlauncher.usecase.GetProvidersUseCase
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModelImpl
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Every view model is built from use-case factories, so SharedViewModel and BasketViewModel each
 * get their own CreateOrderUseCase, but both wrap the same repository.
 */
val viewModelModule = module {
    viewModel<MainViewModel>{
        MainViewModelImpl(androidApplication())
    }
    viewModel<ECommerceViewModel> {
       val gpuc = get<GetProvidersUseCase>()
        ECommerceViewModelImpl(gpuc)
    }
    viewModel<SharedViewModel> {
        val couc = get<CreateOrderUseCase>()
        SharedViewModelImpl(couc)
    }
    viewModel<BasketViewModel> {
        val couc = get<CreateOrderUseCase>()
        BasketViewModelImpl(couc)
    }
    // The constructor arguments are positional: airports, then departures, then arrivals. Two of
    // them share the same type prefix, so swapping two of these lines could still compile only if
    // the types matched.
    viewModel<FlightsViewModel> {
        val gauc: GetAirportsUseCase = get<GetAirportsUseCase>()
        val gduc: GetDeparturesUseCase = get<GetDeparturesUseCase>()
        val gauc1: GetArrivalsUseCase = get<GetArrivalsUseCase>()
        FlightsViewModelImpl(gauc, gduc, gauc1)
    }
}

val databaseModule = module {
    // The file name is fixed here, so renaming it makes Room open a new, empty database file.
    val databaseName = "tv_database.db"
    // fallbackToDestructiveMigration lets Room drop and rebuild every table when the schema
    // version changes without a migration, so all stored TV data is lost in that case.
    single <TvDatabase>{
        Room.databaseBuilder(
            androidApplication(),
            TvDatabase::class.java,
            databaseName
        )
            .fallbackToDestructiveMigration()
            .build()
    }
    // The DAO comes from the single database instance, so all injected DAOs share one connection
    // pool.
    single<TvDao>{get<TvDatabase>().getTvDao()}
    // The repository is declared in databaseModule, but it needs BradabexApiInterface from
    // apiModule, so loading databaseModule without apiModule fails when the repository is first
    // injected.
    single<BradabexRepository> { val vai = get<BradabexApiInterface>()
        BradabexRepositoryImpl(vai)
    }
}

/**
 * All three providers are registered as TVProvider, so a caller must pass named() with one of
 * these strings to choose which implementation it gets.
 */
val BRADABEX_TV_PROVIDER = "bradabex_provider"
val HOT_TV_PROVIDER = "hot_provider"
val HOT_FM_PROVIDER = "hot_fm_provider"

val providerModule = module {
    factory<TVProvider> (named(BRADABEX_TV_PROVIDER)) { BradabexTvProvider( androidContext() ) }
    // HotOpenTV is a factory, so the Hot TV and Hot FM providers each receive a separate HotOpenTV
    // instance. A new one is also built every time a provider is injected.
    factory<TVProvider> (named(HOT_TV_PROVIDER)) { HotTvProvider( get<HotOpenTV>(), androidContext() ) }
    factory<TVProvider> (named(HOT_FM_PROVIDER)) { HotFmProvider( get<HotOpenTV>(), androidContext() ) }

    factory { HotOpenTV(androidApplication()) }
}

/**
 * Use cases are factories, so each injection gets a new instance, but they all wrap the single
 * BradabexRepository.
 */
val useCases = module {
    factory { CreateOrderUseCase( get<BradabexRepository>() ) }
    factory { GetProvidersUseCase( get<BradabexRepository>() ) }
    factory { ConfirmOrderUseCase( get<BradabexRepository>() ) }
    factory { GetAirportsUseCase(get<BradabexRepository>()) }
    factory { GetDeparturesUseCase(get<BradabexRepository>()) }
    factory { GetArrivalsUseCase(get<BradabexRepository>()) }
}

val apiModule = module {
    single<BradabexApiInterface> {
        // The !! makes a null client throw when BradabexApiInterface is first injected. A single is
        // built lazily, so the failure comes then, not at startup.
        BradabexApiClient.getClient(
            NetUtils.RequestTipe.SIMPLE,
            NetUtils.ConverterTipe.GSON
        )!!
    }
    // The same lazy !! failure applies here, and it uses the same request and converter options as
    // the Bradabex client.
    single<TranslationApiInterface> {
        TranslationApiClient.getClient(
            NetUtils.RequestTipe.SIMPLE,
            NetUtils.ConverterTipe.GSON
        )!!
    }
}


/**
 * Here we can add all the necessary modules needed by our application
 */
val appModules = arrayListOf<Module>(
    databaseModule,
    providerModule,
    apiModule,
    viewModelModule,
    useCases
)
