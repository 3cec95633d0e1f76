/*
 * Main screen of the currency converter: a drawer, a swipe-to-refresh list of currency rows, a
 * numeric keypad and a rate ticker, all fed by a RateUpdater whose start and finish callbacks show
 * a shimmering loading bar and rebuild the ticker. onCreate either sends the user to the location
 * permission screen and finishes, or applies the theme, starts the updater, inflates the layout
 * and calls initViews. After the container's first layout pass, onInitialLoad marks the app opened
 * and reloadCurrencies builds the adapter from the current rates, reapplies any pending calculator
 * result and binds the keypad; the updater calls reloadCurrencies again whenever rates change. The
 * selected row and its value go to AppPrefs on pause and are restored when the list is first
 * built, while results from the calculator, settings and currency picker come back through
 * onActivityResult under request codes 0, 1 and 3.
 */
package sk.dorvaro.ccalc;

import helpers.AppUtils;
import helpers.ParamUtils;
import helpers.RoamingInfo;
import helpers.ThemeManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics.AnalyticsEvent;
import analytics.EventParam;
import analytics.EventTracker;

import com.zenrolio.foundation.android.ApplicationDelegateBase;
import com.zenrolio.foundation.android.InterstitialManager;
import com.zenrolio.foundation.android.debug.DebugMenu;
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackActivity;
import com.zenrolio.foundation.android.userinteraction.rating.EmpowerRatingScreen;
import com.google.android.material.navigation.NavigationView;

import location.LocationService;
import model.CurrencyItem;
import model.DecimalSettings;
import navigation.ActivityNavigator;
import sk.dorvaro.ccalc.flipper.Flipper;
import sk.dorvaro.ccalc.views.CurrenciesLayoutManager;
import ticker.TickerText;
import viewutils.LayoutUtils;
import viewutils.VibrationUtils;

import data.AppPrefs;
import data.RatesInfo;

/**
 * Subclasses supply initComponents, which initViews calls after the toolbar buttons, swipe refresh
 * and drawer are wired, and getThemeName, which is used only as the Theme parameter of the AppOpen
 * analytics event.
 */
@SuppressLint({"WrongViewCast", "Registered"})
public abstract class BaseMainActivity extends BaseActivity
{
    // Opened from the left edge by openDrawer and closed again after every drawer item selection
    // in onDrawerItemSelected.
    private DrawerLayout drawerLayout;

    private RecyclerView currenciesRecyclerView;
    // Built by the field initializer, before onCreate runs. The callbacks go through showLoading
    // and updateRateTicker, which use loadingView and rateFlipper; those are only assigned in
    // initViews. onUpdateStarted swaps the ticker for the shimmer, and onUpdateFinished swaps it
    // back and rebuilds the ticker with animation.
    protected RateUpdater ratesController = new RateUpdater(this,
                    new RateUpdater.RateUpdateListener()
                    {
                        @Override
                        public void onUpdateStarted()
                        {
                            showLoading(true);
                        }

                        @Override
                        public void onUpdateFinished()
                        {
                            showLoading(false);
                            showRateTicker(BaseMainActivity.this, true);
                        }
            });
    private CurrenciesAdapter currenciesAdapter;
    private View loadingView;
    // Row count handed to the ticker. reloadCurrencies reads it from AppPrefs with the resource
    // default as fallback, and adjustCurrenciesCount overwrites it with a value measured from the
    // list height.
    private int currenciesOnScreen;
    private Flipper rateFlipper;
    // Stays false until the container has been laid out once. Until then reloadCurrencies returns
    // at once, so rate changes reported earlier build no list.
    private boolean appOpened;
    // Time in System.currentTimeMillis() milliseconds of the first tap in the current run of
    // header taps; together with debugTapCount it forms the unlock gesture in handleDebugTap.
    private long lastDebugTapTime = 0;
    private int debugTapCount = 0;

    // Moves the view from one width to its left to one width to its right, forever, easing in and
    // out over 1000 ms; for a 300 px view that is -300 to +300 px. The width is read at call time,
    // so a view that has not been measured yet (width 0) goes from 0 to 0 and stays still.
    private void startShimmer(final View shimmerProgressView)
    {
        final int shimmerTranslate = -shimmerProgressView.getWidth();
        Animation anim = new TranslateAnimation(shimmerTranslate, shimmerProgressView.getWidth(), 0, 0);
        anim.setRepeatCount(Animation.INFINITE);
        Interpolator interpolator = new AccelerateDecelerateInterpolator();
        anim.setInterpolator(interpolator);
        anim.setDuration(1000);
        shimmerProgressView.startAnimation(anim);
    }

    // Holds either the saved instance state from initViews or a one-entry bundle built from a
    // calculator result. restoreCalculatorResult reads its "calculator" and "calculatorSelected"
    // keys and then clears it, so a result is applied only once.
    private Bundle pendingCalculatorState;

    // The upgrade item is hidden when upgrades are disabled, the rating item follows
    // isRatingEnabled, and the debug item is shown here only if DebugMenu is already enabled;
    // later changes arrive through the lifecycle-bound listener below. Header taps feed the unlock
    // gesture in handleDebugTap.
    private void setupNavigationDrawer()
    {
        NavigationView navigationView = findViewById(R.id.navigationView);
        View header = navigationView.getHeaderView(0);
        header.setOnClickListener(v -> handleDebugTap(v));

        Menu m = navigationView.getMenu();

        if (!isUpgradeEnabled())
        {
            m.findItem(R.id.drawer_upgrade).setVisible(false);
        }

        m.findItem(R.id.drawer_rating).setVisible(isRatingEnabled());

        if (DebugMenu.isEnabled())
        {
            m.findItem(R.id.drawer_debug).setVisible(true);
        }

        // Ties the DebugMenu listener to this activity's lifecycle: it is added in the observer's
        // onCreate and removed in onDestroy, so the debug item follows later unlocks without the
        // listener outliving the activity.
        getLifecycle().addObserver(new DefaultLifecycleObserver()
        {
            // The captured menu m is the drawer's own menu, so changing visibility here updates
            // the drawer directly.
            private final DebugMenu.Listener listener = visible -> updateDebugItem(m, visible);

            private void updateDebugItem(Menu m, boolean visible)
            {
                m.findItem(R.id.drawer_debug).setVisible(visible);
            }

            @Override
            public void onCreate(@NonNull LifecycleOwner owner)
            {
                DebugMenu.addListener(listener);
            }

            @Override
            public void onDestroy(@NonNull LifecycleOwner owner)
            {
                DebugMenu.removeListener(listener);
            }
        });

        navigationView.setNavigationItemSelectedListener(item -> onDrawerItemSelected(item));
    }

    // Static bridge used by the anonymous keypad and adapter listeners. It returns null until
    // setupCurrenciesList has had rates and built the adapter.
    static CurrenciesAdapter getAdapter(BaseMainActivity baseMainActivity)
    {
        return baseMainActivity.currenciesAdapter;
    }

    // Static bridge for the same listeners. It returns null until initViews has looked up the
    // list.
    static RecyclerView getRecyclerView(BaseMainActivity baseMainActivity)
    {
        return baseMainActivity.currenciesRecyclerView;
    }

    // Uses one pixel dimension for both the slingshot distance and the distance that triggers a
    // refresh, so the pull range and the trigger point match. The spinner colour is the theme's
    // colorPrimary, resolved with resolveRefs set to true so that typedValue.data holds the final
    // colour int rather than a reference.
    private void setupSwipeRefresh()
    {
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        // Adjust sensitivity
        int swipeTriggerDistance = getResources().getDimensionPixelSize(R.dimen.swipeDistanceToTriggerSync);
        swipeRefreshLayout.setSlingshotDistance(swipeTriggerDistance);
        swipeRefreshLayout.setDistanceToTriggerSync(swipeTriggerDistance);
        // style
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        @ColorInt int primaryColor = typedValue.data;
        swipeRefreshLayout.setColorSchemeColors(primaryColor);
        // listener
        swipeRefreshLayout.setOnRefreshListener(() -> onSwipeRefresh(swipeRefreshLayout));
    }

    // Static bridge that lets the updater listener in the field initializer call the private
    // updateRateTicker.
    static void showRateTicker(BaseMainActivity baseMainActivity, boolean animate)
    {
        baseMainActivity.updateRateTicker(animate);
    }

    // Returns without touching the ticker when there are no rates or the rate set has no
    // currencies. Otherwise it resets the flipper and passes it the adapter's currency count and
    // currenciesOnScreen, unless the ticker is hidden in prefs. It always sets the provider
    // sentence from R.string.rates_text and calls setup, animated when asked.
    private void updateRateTicker(boolean animate)
    {
        if (ratesController.getRates() == null ||
            ratesController.getRates().getCurrencies().isEmpty())
        {
            return;
        }

        rateFlipper.reset();

        if (!AppPrefs.isRateTickerHidden())
        {
            rateFlipper.setCurrencies(currenciesAdapter.getCurrenciesCount(), currenciesOnScreen);
        }

        String providerName = AppUtils.getProviderName(AppPrefs.getProvider(), this);
        String text = getResources().getString(R.string.rates_text, providerName);

        rateFlipper.setContent(new TickerText(text));
        rateFlipper.setup(animate);
    }

    // Runs the measurement only when no count is saved yet and the settings mode is 1, which the
    // code treats as online. It divides the list height by one row height and clamps the result to
    // the first and last entries of R.array.currencies_on_screen. The result is then saved,
    // reported and stored in the field.
    private void adjustCurrenciesCount(RecyclerView recyclerView)
    {
        boolean isOnline = CurrencyConverterApplication.getInstance()
                                                       .getSettings()
                                                       .getMode() == 1;

        if (AppPrefs.isCountSet() || !isOnline)
        {
            return;
        }

        int itemHeight = getResources().getDimensionPixelSize(R.dimen.button_height_container);
        // Integer division drops a partly visible row: a 1500 px list with 140 px rows gives 10,
        // not 10.7. If the array runs from 3 to 8, the 10 is then clamped down to 8.
        int currenciesOnScreen = recyclerView.getHeight() / itemHeight;
        String[] itemsOnScreenStrings = getResources().getStringArray(R.array.currencies_on_screen);

        // Both bounds are parsed from the string array, so the first and last entries must be
        // numbers and their order defines the allowed range.
        int min = Integer.parseInt(itemsOnScreenStrings[0]);
        int max = Integer.parseInt(itemsOnScreenStrings[itemsOnScreenStrings.length - 1]);

        if (currenciesOnScreen < min)
        {
            currenciesOnScreen = min;
        }
        else if (currenciesOnScreen > max)
        {
            currenciesOnScreen = max;
        }

        AppPrefs.setCurrenciesOnScreen(currenciesOnScreen);
        ApplicationDelegateBase.getAnalytics()
                               .track(new AnalyticsEvent("CurrenciesOnScreenSetOnFirstAppOpen",
                                                         EventParam.ofInt("Count",
                                                                          currenciesOnScreen)));

        this.currenciesOnScreen = currenciesOnScreen;

        // When the adapter already holds rows, the rates are reapplied in a posted task, which
        // runs after the current work on the UI thread.
        if (ratesController.getRates() != null && currenciesAdapter != null)
        {
            recyclerView.post(this::refreshAdapterRates);
        }

        // Persists the count set above; without this commit the measured value would not be
        // written.
        AppPrefs.commit();
    }

    // Handles three cases. With no rates it does nothing. If the adapter already exists, it posts
    // applyRates with the new rates. Otherwise it builds the list once: layout manager, spacing
    // decoration, adapter with its listeners, the first-open row count, and the saved selection.
    private void setupCurrenciesList()
    {
        RatesInfo.Rates rates = ratesController.getRates();
        if (rates == null)
        {
            return;
        }

        if (currenciesAdapter != null)
        {
            currenciesRecyclerView.post(() -> applyRates(rates));
            return;
        }

        //Layout manager
        int spacingSize = getResources().getDimensionPixelOffset(R.dimen.list_item_margin);
        currenciesRecyclerView.getItemAnimator()
                              .v(0);
        currenciesRecyclerView.setLayoutManager(new CurrenciesLayoutManager(this, RecyclerView.VERTICAL, false));
        currenciesRecyclerView.addItemDecoration(new SpacingDecoration(spacingSize));

        //Adapter
        currenciesAdapter = new CurrenciesAdapter(this, rates);
        currenciesAdapter.setActionListener(new CurrenciesAdapter.CurrencyActionListener()
        {
            // Before opening the graph, the currently selected row's code is saved as the chosen
            // currency. The analytics value pairs the selected code with the tapped one, for
            // example "EUR/USD" when EUR is selected and USD is tapped.
            @Override
            public void onCurrencyClick(int position, CurrencyItem currencyItem)
            {
                Intent in = new Intent(BaseMainActivity.this, GraphActivity.class);
                in.putExtra("EXTRA_CURRENCY_CODE", currencyItem.getCode());

                CurrencyItem selectedCurrency = getAdapter(BaseMainActivity.this).getSelectedCurrency();
                AppPrefs.setCurrency(selectedCurrency.getCode());

                ApplicationDelegateBase.getAnalytics()
                                       .track(new AnalyticsEvent("GraphOpen",
                                                                 EventParam.ofString("Currency",
                                                                                     selectedCurrency.getCode() +
                                                                                     "/" +
                                                                                     currencyItem.getCode())));

                InterstitialManager.getInstance()
                                   .showAd();
                startActivity(in);
            }

            // Opens the currency list in select-only mode under request code 3. The row position
            // travels as EXTRA_CURRENCY_BUTTON_ID and comes back in onActivityResult to decide
            // which row to replace.
            @Override
            public void onCurrencyLongClick(int position, CurrencyItem currencyItem)
            {
                Intent in = new Intent(BaseMainActivity.this, CurrencyListActivity.class);
                in.putExtra("EXTRA_CURRENCY_BUTTON_ID", position);
                in.putExtra("EXTRA_CURRENCY_SELECTED_INITIALLY", currencyItem.getCode());
                in.putExtra("EXTRA_ONLY_SELECT", true);
                InterstitialManager.getInstance()
                                   .showAd();
                startActivityForResult(in, 3);
            }
        });
        currenciesRecyclerView.setAdapter(currenciesAdapter);

        // count
        adjustCurrenciesCount(currenciesRecyclerView);

        // restore state
        int selectedPosition = AppPrefs.getSelectedPosition();
        String selectedValue = AppPrefs.getSelectedValue();
        // NO_POSITION is -1. A saved position restores the saved value, and a fresh install starts
        // on row 0 with the value "1".
        if (selectedPosition != RecyclerView.NO_POSITION)
        {
            currenciesAdapter.setCurrency(selectedPosition, selectedValue);
        }
        else
        {
            int position = 0;
            String value = "1";
            currenciesAdapter.setCurrency(position, value);
        }
    }

    // Turns each keypad button id into a KeyEvent key code and hands it to the adapter. The
    // decimal button sends KEYCODE_COMMA and is also tracked. Any other id becomes -1, which is
    // still passed to handleKey. After the key, the adapter's selected position goes to the list,
    // and the phone vibrates if vibration is enabled.
    private View.OnClickListener keypadClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int btnID = view.getId();

            int button;

            switch (btnID)
            {
                case R.id.mainNumber1:
                    button = KeyEvent.KEYCODE_1;
                    break;
                case R.id.mainNumber2:
                    button = KeyEvent.KEYCODE_2;
                    break;
                case R.id.mainNumber3:
                    button = KeyEvent.KEYCODE_3;
                    break;
                case R.id.mainNumber4:
                    button = KeyEvent.KEYCODE_4;
                    break;
                case R.id.mainNumber5:
                    button = KeyEvent.KEYCODE_5;
                    break;
                case R.id.mainNumber6:
                    button = KeyEvent.KEYCODE_6;
                    break;
                case R.id.mainNumber7:
                    button = KeyEvent.KEYCODE_7;
                    break;
                case R.id.mainNumber8:
                    button = KeyEvent.KEYCODE_8;
                    break;
                case R.id.mainNumber9:
                    button = KeyEvent.KEYCODE_9;
                    break;
                case R.id.mainNumber0:
                    button = KeyEvent.KEYCODE_0;
                    break;
                case R.id.mainNumberPoint:
                    button = KeyEvent.KEYCODE_COMMA;
                    ApplicationDelegateBase.getAnalytics()
                                           .track(new AnalyticsEvent("DecimalClick"));
                    break;
                case R.id.mainDelete:
                    button = KeyEvent.KEYCODE_DEL;
                    break;
                default:
                    button = -1;
            }

            CurrenciesAdapter adapter = getAdapter(BaseMainActivity.this);
            adapter.handleKey(button);
            getRecyclerView(BaseMainActivity.this).s1(adapter.getSelectedPosition());
            vibrateIfEnabled();
        }
    };
    // Only a long press on delete does anything: it posts a reset of the whole input. Every long
    // press vibrates and returns true, which consumes the event so the normal click for that press
    // does not also fire.
    private View.OnLongClickListener keypadLongClickListener = new View.OnLongClickListener()
    {
        private void clearInput()
        {
            getAdapter(BaseMainActivity.this).reset();
        }

        @Override
        public boolean onLongClick(View v)
        {
            switch (v.getId())
            {
                case R.id.mainDelete:
                    getRecyclerView(BaseMainActivity.this).post(() -> clearInput());
                    break;
            }

            vibrateIfEnabled();
            return true;
        }
    };

    // Called on every reloadCurrencies that has an adapter. setOnClickListener replaces any
    // earlier listener, so calling it again only reattaches the same listeners. The scroll-to-top
    // button is null-checked because a layout may not contain it, while the calculator button is
    // expected in every layout.
    private void bindClickListeners()
    {
        /* Adding Click listeners to all buttons */
        for (int btnID: new int[]{
                R.id.mainNumber1,
                R.id.mainNumber2,
                R.id.mainNumber3,
                R.id.mainNumber4,
                R.id.mainNumber5,
                R.id.mainNumber6,
                R.id.mainNumber7,
                R.id.mainNumber8,
                R.id.mainNumber9,
                R.id.mainNumber0,
                R.id.mainNumberPoint,
                R.id.mainDelete
        })
        {
            findViewById(btnID).setOnClickListener(keypadClickListener);
        }
        findViewById(R.id.mainDelete).setOnLongClickListener(keypadLongClickListener);

        View scrollToTop = findViewById(R.id.mainScrollToTop);
        if (scrollToTop != null)
        {
            scrollToTop.setOnClickListener(this::onScrollToTopClick);
        }
        findViewById(R.id.mainOpenCalculator).setOnClickListener(this::openCalculator);
    }

    // Counts header taps only while unlocking is allowed and the debug menu is not already
    // enabled. The first tap stores the time and sets the count to 1. Each later tap within 2000
    // ms of that first tap adds one, and the fourth (count 4, which is over 3) unlocks. The stored
    // time changes only when a run restarts, so the window is measured from the first tap, not the
    // last.
    private void handleDebugTap(View view)
    {
        if (DebugMenu.unlockAllowed && !DebugMenu.isEnabled())
        {
            // A tap after the 2000 ms window starts a new count.
            if (debugTapCount == 0 || System.currentTimeMillis() - lastDebugTapTime >= 2000)
            {
                lastDebugTapTime = System.currentTimeMillis();
                debugTapCount = 1;
            }
            else
            {
                debugTapCount++;

                if (System.currentTimeMillis() - lastDebugTapTime < 2000)
                {
                    if (debugTapCount > 3)
                    {
                        DebugMenu.unlock(DebugMenu.unlockAllowed);
                    }
                }
            }
        }
    }

    // After any item, including ids not listed here, the drawer is closed. Returning true tells
    // NavigationView the selection was handled.
    private boolean onDrawerItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case R.id.drawer_settings:
                openSettings();
                break;
            case R.id.drawer_currencies:
                ApplicationDelegateBase.getAnalytics()
                                       .track(new AnalyticsEvent("CurrencyListClick"));
                InterstitialManager.getInstance()
                                   .showAd();
                startActivity(new Intent(this, CurrencyListActivity.class));
                break;
            case R.id.drawer_rating:
                openRating();
                break;
            case R.id.drawer_upgrade:
                ApplicationDelegateBase.getAnalytics()
                                       .track(new AnalyticsEvent("UpgradeClick"));
                AppUtils.openUpgrade(this);
                break;
            case R.id.drawer_feedback:
                openFeedback();
                break;
            case R.id.drawer_about:
                openAbout();
                break;
            case R.id.drawer_debug:
                DebugMenu.show(this);
                break;
        }

        drawerLayout.closeDrawer(Gravity.LEFT);
        return true;
    }

    // Hides the swipe spinner at once; any progress is then shown by the loading bar through the
    // updater callbacks. refreshRates does nothing while no rates are loaded.
    private void onSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout)
    {
        swipeRefreshLayout.setRefreshing(false);
        refreshRates("On click");
    }

    // Reloads rows from the updater's current rates without moving the list, unlike applyRates,
    // which uses rates captured earlier and then passes the selected position to the list.
    private void refreshAdapterRates()
    {
        currenciesAdapter.setRates(ratesController.getRates());
    }

    private void applyRates(RatesInfo.Rates rates)
    {
        currenciesAdapter.setRates(rates);
        currenciesRecyclerView.s1(currenciesAdapter.getSelectedPosition());
    }

    // Sends the selected row's current value to the calculator. The result returns under request
    // code 0 and is applied in onActivityResult.
    private void openCalculator(View view)
    {
        vibrateIfEnabled();
        ApplicationDelegateBase.getAnalytics()
                               .track(new AnalyticsEvent("CalculatorOpen"));
        Intent in = new Intent(BaseMainActivity.this, CalculatorActivity.class);
        in.putExtra("EXTRA_CURRENCY_VALUE", currenciesAdapter.getValue());
        InterstitialManager.getInstance()
                           .showAd();
        startActivityForResult(in, 0);
    }

    private void resetAdapter()
    {
        currenciesAdapter.reset();
    }

    // The reset is posted to the list, so it runs after the current event has finished.
    private void onScrollToTopClick(View view)
    {
        currenciesRecyclerView.post(() -> resetAdapter());
    }

    private void updateCurrencyAt(int i, CurrencyItem newCurrency)
    {
        currenciesAdapter.setCurrencyAt(i, newCurrency);
    }

    // Checks isRatingEnabled again on every open, not only in setupNavigationDrawer, so the rating
    // item's visibility is current each time the drawer is shown.
    private void openDrawer(View view)
    {
        drawerLayout.openDrawer(Gravity.LEFT);
        NavigationView navigationView = findViewById(R.id.navigationView);
        MenuItem item = navigationView.getMenu()
                                      .findItem(R.id.drawer_rating);
        item.setVisible(isRatingEnabled());
    }

    private void onRefreshClick(View view)
    {
        refreshRates("On click");
    }

    // Called after a view is completely laid out.
    private void onInitialLoad(boolean firstEntry)
    {
        // Must be set before reloadCurrencies, which otherwise returns at once.
        appOpened = true;
        reloadCurrencies();
        // The ticker animates and rates are refreshed only on a fresh start; a recreation after
        // onSaveInstanceState shows the ticker without animation and keeps the loaded rates.
        updateRateTicker(firstEntry);

        if (firstEntry)
        {
            refreshRates("On app open");
        }
    }

    // Sends one event per row with its currency code and zero-based position. Nothing is sent if
    // the adapter is still null or empty.
    private void trackCurrenciesOnOpen()
    {
        if (currenciesAdapter != null)
        {
            int currenciesCount = currenciesAdapter.getItemCount();
            if (currenciesCount > 0)
            {
                EventTracker tracker = ApplicationDelegateBase.getAnalytics();
                for (int position = 0; position < currenciesCount; position++)
                {
                    tracker.track(new AnalyticsEvent("CurrencyOnAppOpen",
                                                     EventParam.ofString("Currency",
                                                                         currenciesAdapter.getCurrencyAt(position)
                                                                                          .getCode()),
                                                     EventParam.ofInt("Position", position)));
                }
            }
        }
    }

    // Applies the stored value only when the bundle has the "calculator" key, so a plain
    // saved-state bundle without it is ignored. clear() empties the bundle so the next
    // reloadCurrencies does not apply the same result again.
    private void restoreCalculatorResult()
    {
        if (pendingCalculatorState != null && pendingCalculatorState.containsKey("calculator"))
        {
            currenciesAdapter.setCurrency(pendingCalculatorState.getInt("calculatorSelected"),
                                          pendingCalculatorState.getString("calculator"));
            pendingCalculatorState.clear();
        }
    }

    private boolean shouldRequestLocation()
    {
        return !AppPrefs.isLocationDisabled();
    }

    // In the permission path, super.onCreate is still called, as every Activity requires; no
    // layout is set, the transition is suppressed with (0, 0) and the activity finishes. In the
    // main path, the theme is set before super.onCreate and setContentView so the inflated views
    // pick it up, and the rate updater is started before any view exists.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if (shouldRequestLocation())
        {
            super.onCreate(savedInstanceState);

            Intent intent = new Intent(this, LocationPermissionActivity.class);
            InterstitialManager.getInstance()
                               .showAd();
            startActivity(intent);

            overridePendingTransition(0, 0);
            finish();
        }
        else
        {
            setupBase();
            AppPrefs.initialize();
            ratesController.start();
            applyTheme();

            super.onCreate(savedInstanceState);
            final int layoutId = R.layout.activity_main_base;
            setContentView(layoutId);

            initViews(savedInstanceState);
        }
    }

    // Called during view setup so subclasses can initialize their own components
    protected abstract void initComponents();
    // Used only as the Theme parameter of the AppOpen event.
    protected abstract String getThemeName();

    // Reports the display and rate settings in a single event. The system font scale falls back to
    // 1 when the setting is absent, and the row count falls back to the resource default.
    protected void trackAppOpen()
    {
        float fontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1);
        int currenciesOnScreen = AppPrefs.getCurrenciesOnScreen(getString(R.string.currencies_on_screen_default));
        // decimal
        DecimalSettings decimal = AppPrefs.getDecimal();
        // rates and vibrate
        boolean hideRates = AppPrefs.isRateTickerHidden();
        boolean vibrate = AppPrefs.isVibrateEnabled();

        ApplicationDelegateBase.getAnalytics()
                               .track(new AnalyticsEvent("AppOpen",
                                                         ParamUtils.of("currencies_on_screen",
                                                                       currenciesOnScreen),
                                                         ParamUtils.of("edittext_decimal",
                                                                       decimal.getValue()),
                                                         ParamUtils.of("hide_rates", hideRates),
                                                         ParamUtils.of("vibrate", vibrate),
                                                         EventParam.ofString("Providers",
                                                                             ratesController.getProvider()
                                                                                            .toString()),
                                                         EventParam.ofString("Theme", getThemeName()),
                                                         EventParam.ofFloat("Font size", fontScale),
                                                         EventParam.ofBoolean("Roaming settings",
                                                                              RoamingInfo.getRoamingSettings(this)),
                                                         EventParam.ofBoolean("Roaming status",
                                                                              RoamingInfo.getRoamingStatus(this))));
    }

    // Passes the country code from the permission screen to the updater before requesting a
    // location. It then finds the views, wires the toolbar, swipe refresh and drawer, and lets the
    // subclass add its parts. The first load waits until the container is laid out, so
    // adjustCurrenciesCount divides a real list height and not zero.
    protected void initViews(Bundle savedInstanceState)
    {
        String countryCode = getIntent().getStringExtra("EXTRA_LOCATION_COUNTRY_CODE");
        ratesController.setLocationCountry(countryCode);
        LocationService.getInstance()
                       .requestLocation();

        rateFlipper = findViewById(R.id.rateFlipper);
        loadingView = findViewById(R.id.loadingProgressView);
        final View container = findViewById(R.id.container);

        drawerLayout = findViewById(R.id.drawerLayout);
        currenciesRecyclerView = findViewById(R.id.currencies);

        findViewById(R.id.toolbarSettingButton).setOnClickListener(this::openDrawer);
        findViewById(R.id.toolbarRefreshButton).setOnClickListener(this::onRefreshClick);
        setupSwipeRefresh();
        setupNavigationDrawer();

        initComponents();

        // A fresh launch has no bundle and gives true. A recreation whose bundle carries the flag
        // set in onSaveInstanceState gives false, which skips the animated ticker and the rate
        // refresh.
        final boolean firstEntry = savedInstanceState == null ||
                                   !savedInstanceState.getBoolean("EXTRA_DISABLE_UPDATE_ON_RESTART", false);

        // save bundle
        pendingCalculatorState = savedInstanceState;
        // From here on, each rate change rebuilds or updates the list through reloadCurrencies.
        ratesController.setOnRatesChanged(this::reloadCurrencies);

        // Open events are skipped on the very first launch.
        if (!ActivityNavigator.isFirstLaunch(this))
        {
            trackAppOpen();
            trackCurrenciesOnOpen();
        }

        LayoutUtils.runWhenLaidOut(container, () -> onInitialLoad(firstEntry));
    }

    // Does nothing until a rate set exists. Otherwise it tracks the trigger and online state, then
    // asks the updater to fetch the same rate ids it already holds.
    protected void refreshRates(String eventType)
    {
        if (ratesController.getRates() != null)
        {
            ApplicationDelegateBase.getAnalytics()
                                   .track(new AnalyticsEvent("RatesUpdate",
                                                             EventParam.ofString("Type", eventType),
                                                             EventParam.ofBoolean("Online",
                                                                                  AppUtils.isOnline(this))));
            ratesController.updateRates(ratesController.getRates()
                                                       .getRateIds(), true);
        }
    }

    // Stores the selected row and its typed value, which setupCurrenciesList reads back when it
    // next builds the adapter. Nothing is saved while the adapter is null.
    protected void saveCurrencies()
    {
        if (currenciesAdapter != null)
        {
            AppPrefs.setSelectedPosition(currenciesAdapter.getSelectedPosition());
            AppPrefs.setSelectedValue(currenciesAdapter.getValue());
        }
    }

    public void openFeedback()
    {
        ApplicationDelegateBase.getAnalytics()
                               .track(new AnalyticsEvent("FeedbackClick"));
        FeedbackActivity.start(this, null);
    }

    // Only has an effect when called before the layout is inflated, as onCreate does.
    public void applyTheme()
    {
        setTheme(ThemeManager.getCurrentTheme().themeResId);
    }

    // Showing swaps the ticker for the shimmering bar. Hiding removes the animation and swaps them
    // back. INVISIBLE keeps each view's space, so the toolbar area does not shift when they swap.
    protected void showLoading(final boolean show)
    {
        if (show)
        {
            loadingView.setVisibility(View.VISIBLE);
            rateFlipper.setVisibility(View.INVISIBLE);
            startShimmer(loadingView);
        }
        else
        {
            loadingView.setAnimation(null);
            loadingView.setVisibility(View.INVISIBLE);
            rateFlipper.setVisibility(View.VISIBLE);
        }
    }

    public void openAbout()
    {
        ApplicationDelegateBase.getAnalytics()
                               .track(new AnalyticsEvent("AboutOpen"));
        InterstitialManager.getInstance()
                           .showAd();
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void openSettings()
    {
        ApplicationDelegateBase.getAnalytics()
                               .track(new AnalyticsEvent("SettingsOpen"));
        InterstitialManager.getInstance()
                           .showAd();
        startActivityForResult(new Intent(this, SettingsActivity.class), 1);
    }


    // setupCurrenciesList runs first, so the list is built or given the latest rates before any
    // result is applied. Code 0 carries the calculator value in the intent action; it is set on
    // the selected row and also kept in pendingCalculatorState, so reloadCurrencies reapplies it.
    // Code 1 reacts to the settings flags, and code 3 replaces one row with the picked currency.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        setupCurrenciesList();

        //Result from CalculatorActivity
        if (requestCode == 0 && resultCode == Activity.RESULT_OK)
        {
            if (data.getAction()
                    .length() > 0)
            {
                currenciesAdapter.setCurrency(currenciesAdapter.getSelectedPosition(), data.getAction());
                pendingCalculatorState = new Bundle(1);
                pendingCalculatorState.putString("calculator", data.getAction());
                pendingCalculatorState.putInt("calculatorSelected", currenciesAdapter.getSelectedPosition());
            }
        }

        if (requestCode == 1 && data != null)
        {
            if (data.getBooleanExtra("EXTRA_CHANGE_CURRENCIES_COUNT_ON_SCREEN", false) ||
                data.getBooleanExtra("EXTRA_CHANGE_DECIMAL_PORTION", false))
            {
                refreshRates("After settings");
            }

            if (data.getBooleanExtra("EXTRA_CHANGE_HIDE_RATE_TICKER", false))
            {
                // Clears the flipper text only when it has a next view, before updateRateTicker
                // rebuilds it with the new hidden or shown setting.
                if (rateFlipper.getNextView() != null)
                {
                    rateFlipper.setText("");
                }
                updateRateTicker(true);
            }

            if (data.getBooleanExtra("EXTRA_CHANGE_RATE_PROVIDER", false))
            {
                ApplicationDelegateBase.getAnalytics()
                                       .track(new AnalyticsEvent("RateProvidersChange",
                                                                 EventParam.ofString("Providers",
                                                                                     ratesController.getProvider()
                                                                                                    .toString())));

                refreshRates("After settings");
            }

            if (data.getBooleanExtra("EXTRA_CHANGE_SHOW_GRAPHS", false))
            {
                // Turning graphs on or off switches to MainActivity with a fade instead of
                // updating this screen in place.
                ActivityNavigator.navigate(this, MainActivity.class, ActivityNavigator.Transition.FADE);
            }
        }

        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null)
        {
            int adapterItemPosition = data.getIntExtra("EXTRA_CURRENCY_BUTTON_ID", -1);
            // -1 is the default when the picker returned no position; nothing is changed then.
            if (adapterItemPosition == -1)
            {
                return;
            }
            String newCurrencyCode = data.getStringExtra("EXTRA_CURRENCY_SELECTED");
            CurrencyItem oldCurrency = currenciesAdapter.getCurrencyAt(adapterItemPosition);
            CurrencyItem newCurrency = ratesController.getRates()
                                                      .getCurrency(newCurrencyCode);
            final int i = adapterItemPosition;
            // The row update is posted to the list, but the preference write below happens at
            // once.
            currenciesRecyclerView.post(() -> updateCurrencyAt(i, newCurrency));

            // the position is stored with an offset of 100
            AppPrefs.setCurrencyAt(adapterItemPosition + 100, newCurrency.getCode());

            // Reports only a real change. Position is one-based in analytics, so row 0 is sent as
            // 1.
            if (!TextUtils.equals(oldCurrency.getCode(), newCurrencyCode))
            {
                ApplicationDelegateBase.getAnalytics()
                                       .track(new AnalyticsEvent("CurrencyChange",
                                                                 EventParam.ofInt("Position",
                                                                                  adapterItemPosition + 1),
                                                                 EventParam.ofString("From",
                                                                                     oldCurrency.getCode()),
                                                                 EventParam.ofString("To",
                                                                                     newCurrencyCode)));
            }
        }

    }

    // The rating screen may take the back press; only when it was not shown does the normal back
    // handling run.
    @Override
    public void onBackPressed()
    {
        boolean wasShown = EmpowerRatingScreen.tryShow(this, null, false);
        if (!wasShown)
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Saving on every pause keeps the selection and value in AppPrefs even if the process is
        // later killed.
        saveCurrencies();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Marks the state so that the recreated activity's initViews computes firstEntry as false.
        outState.putBoolean("EXTRA_DISABLE_UPDATE_ON_RESTART", true);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Starts in onStart and stops in onStop, so session timing covers only the time the screen
        // is visible.
        SessionTracker.start();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        SessionTracker.stop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Stops the updater that onCreate started in the main path.
        ratesController.stop();
    }

    // Also registered as the updater's onRatesChanged callback. It rereads the row count, then
    // builds or updates the list. With an adapter in place it reapplies any calculator result
    // before binding the keys and saving, so the saved value already includes that result.
    public void reloadCurrencies()
    {
        if (!appOpened)
        {
            return;
        }

        currenciesOnScreen = AppPrefs.getCurrenciesOnScreen(getString(R.string.currencies_on_screen_default));
        setupCurrenciesList();
        // Without rates there is no adapter yet; the keys and the calculator button are bound
        // once the rates arrive and this runs again.
        if (currenciesAdapter == null)
        {
            return;
        }
        restoreCalculatorResult();
        bindClickListeners();
        saveCurrencies();
    }

    protected void vibrateIfEnabled()
    {
        if (AppPrefs.isVibrateEnabled())
        {
            // A short 50 ms pulse, used for every keypad press, long press and calculator open.
            VibrationUtils.vibrate(this, 50);
        }
    }
}
