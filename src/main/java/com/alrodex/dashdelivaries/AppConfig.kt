/*
 * Holds the app's build-time settings as compile-time constants in one singleton object: the start
 * address, bar colours, feature switches and the look of the optional floating button, bottom
 * navigation and header. Because every value is a const val, the compiler copies it into each
 * place that reads it, so changing one takes a rebuild of every user rather than a runtime update.
 * Other classes read these flags to gate behaviour; the bridge's printPage, for one, checks
 * ENABLE_PRINT_SUPPORT before doing anything.
 */
package com.alrodex.dashdelivaries

object AppConfig {
    const val APP_NAME = "Sample App"
    /**
     * Base address for root-relative links: FloatingBtnManager trims any trailing slashes from it
     * before appending a path that starts with '/'.
     */
    const val APP_URL = "https://www.sampleapp.example"
    const val APP_URL_ORIGIN = "https://www.sampleapp.example"
    /**
     * Colours here and below are hex strings in #RRGGBB form, six hex digits after the hash.
     */
    const val NAV_BAR_COLOR = "#570a8a"
    const val STATUS_BAR_COLOR = "#692fa2"
    /**
     * Several host names packed into one string and separated by commas with no spaces, so a
     * reader has to split on ',' to get the list.
     */
    const val SUPPORTED_DOMAINS = "sampleapp.example,www.sampleapp.example"
    const val ENABLE_ADMOB = false
    const val ENABLE_PULL_TO_REFRESH = true
    const val ENABLE_OAUTH_SUPPORT = false
    const val DISABLE_BACK_BUTTON = false
    const val ENABLE_FULL_SCREEN = false
    const val GOOGLE_SIGN_IN_WEB_CLIENT_ID = ""
    const val GOOGLE_SIGN_IN_CALLBACK_NAME = ""
    const val OPEN_EXTERNAL_BROWSER = true
    const val PRESS_AGAIN_TO_EXIT = true
    const val ADD_CALLBACK_ON_APP_RESUME = false
    const val DEEP_LINK_SCHEME = "sampleapp"
    const val ENABLE_IN_APP_UPDATES = false
    const val SPLASH_MODE = "full"
    const val SPLASH_LOGO_SIZE = 300
    const val ENABLE_IN_APP_REVIEWS = true
    const val ENABLE_BIOMETRICS = true
    const val BIOMETRICS_ALLOWED_DOMAINS = ""
    /**
     * Read by AppJsBridge.printPage; while false, every call from the page to print is ignored.
     */
    const val ENABLE_PRINT_SUPPORT = false
    const val ENABLE_CONTACTS_ACCESS = true
    const val ENABLE_HAPTIC_FEEDBACK = true
    const val ENABLE_PROGRESS_BAR = true
    const val TRIAL_BUILD = true;
    const val TRIAL_CHECKOUT_URL =
        "https://nativine.com/web-to-app-converter-pro?draftId=YOUR_DRAFT_ID&checkout=true&plan=pro";
    const val TRIAL_EXPIRE_AT = 1784763321125L;

    // Floating Button Config
    const val ENABLE_FLOATING_BTN = false
    const val FLOATING_BTN_URL = ""
    const val FLOATING_BTN_POSITION = "right"
    const val FLOATING_BTN_USE_CUSTOM_ICON = false
    const val FLOATING_BTN_BG_COLOR = "#FFFFFF"
    const val FLOATING_BTN_ICON_COLOR = "#808080"
    const val FLOATING_BTN_SHAPE = "Circular"

    // Bottom Nav Config
    const val ENABLE_BOTTOM_NAV = false
    /**
     * Item list kept as JSON array text; the value here is an empty array.
     */
    const val BOTTOM_NAV_ITEMS = "[]"
    const val BOTTOM_NAV_DEFAULT_COLOR = "#808080"
    const val BOTTOM_NAV_ACTIVE_COLOR = "#1A6AFF"
    const val BOTTOM_NAV_BG_COLOR = "#FFFFFF"
    const val BOTTOM_NAV_VISIBILITY_MODE = "all"
    const val BOTTOM_NAV_VISIBILITY_PATHS = ""
    const val BOTTOM_NAV_RADIUS = 8
    const val BOTTOM_NAV_SHOW_SHADOW = true

    // Header Config
    const val ENABLE_HEADER = false
    const val HEADER_PRESET = "classic"
    const val HEADER_BG_COLOR = "#FFFFFF"
    const val HEADER_TITLE_COLOR = "#0D0F14"
    const val HEADER_TITLE = ""
    const val HEADER_USE_LOGO = false
    const val HEADER_SHOW_BACK = true
    const val HEADER_SHOW_REFRESH = true
    const val HEADER_SHOW_SHARE = false
    const val HEADER_SEARCH_URL = ""
    const val HEADER_CART_URL = ""
    const val HEADER_BELL_URL = ""
    const val HEADER_PROFILE_URL = ""
    const val HEADER_INFO_URL = ""
    const val HEADER_HAMBURGER_URL = ""
    const val HEADER_HIDE_WEB_HEADER = false
    const val HEADER_HIDE_WEB_HEADER_SELECTORS = ""

    // Custom CSS & JS
    const val CUSTOM_CSS = ""
    const val CUSTOM_JS = ""

    // User Agent
    const val USER_AGENT = ""

    // Body / Web View Config
    const val ENABLE_PINCH_TO_ZOOM = true
    const val DISABLE_CACHING = false
    const val IGNORE_SSL_ERRORS = false

    // OneSignal Config
    const val ENABLE_ONESIGNAL = false
    const val ONESIGNAL_APP_ID = ""

    // Screenshot Blocker Config
    const val ENABLE_SCREENSHOT_BLOCKER = true
    const val SCREENSHOT_BLOCKER_AUTO_BLOCK = false
    const val SCREENSHOT_BLOCKER_LOCKED_PATHS = ""

    // Biometrics Config — extended
    const val BIOMETRICS_AUTO_AUTH_ON_LAUNCH = true
    const val BIOMETRICS_ALLOW_FALLBACK = true

    // Local Datastore
    const val ENABLE_LOCAL_DATASTORE = true
}
