/*
 * Classifies a URL as an OAuth sign-in page from its host, query parameters and path. Separately,
 * it opens a given URL in a Custom Tab.
 */
package com.alrodex.dashdelivaries

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

object OAuthManager {

    // Known OAuth provider domains
    private val OAUTH_DOMAINS = listOf(
        "accounts.google.com",
        "appleid.apple.com",
        "login.microsoftonline.com",
        "github.com/login/oauth",
        "auth0.com",
        "okta.com"
    )

    // Common OAuth authorization URL path patterns
    private val OAUTH_PATH_KEYWORDS = listOf(
        "/oauth",
        "/oauth2",
        "/authorize",
        "/dialog/oauth"
    )

    /**
     * Checks run in order and the first match returns true. First, a listed domain or any
     * subdomain of it, such as mail.accounts.google.com. Next, client_id together with
     * response_type or redirect_uri in the query. Then an oauth or authorize path, and finally an
     * OAuth path on Facebook, Twitter or X hosts. A URL without a host returns false. Matching
     * ignores case because host, path and query are lowercased first.
     */
    fun isOAuthUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val host = uri.host?.lowercase() ?: return false
        val path = uri.path?.lowercase() ?: ""
        val query = uri.query?.lowercase() ?: ""

        // Check known OAuth provider domains
        if (OAUTH_DOMAINS.any { domain -> host == domain || host.endsWith(".$domain") }) {
            return true
        }

        // Check for OAuth parameters in the query string
        if (query.contains("client_id=") && (query.contains("response_type=") || query.contains("redirect_uri="))) {
            return true
        }

        // Check for common OAuth paths
        if (path.contains("/oauth") || path.contains("/authorize") || path.contains("/login/oauth")) {
            return true
        }

        // Facebook / Twitter / X specific
        if (host.contains("facebook.com") || host.contains("twitter.com") || host.contains("x.com")) {
            if (OAUTH_PATH_KEYWORDS.any { path.contains(it) }) {
                return true
            }
        }

        return false
    }

    /**
     * Builds a Custom Tab with default settings. Failures such as no installed browser are printed
     * and swallowed, so the caller gets no signal.
     */
    fun launchCustomTab(context: Context, url: String) {
        try {
            val builder = CustomTabsIntent.Builder()
            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(context, Uri.parse(url))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
