/*
 * Shows an "about" page in a WebView. The page can be app release notes, firmware release notes, a
 * bundled raw HTML page with templates, a direct link or a server about page. setupViews picks the
 * source from aboutInfo, firmwareIndex and pageName, in that order. It publishes the WebView to
 * Casa.instance.ui, and onDestroyView clears it again. Bundled HTML runs through expandTemplates,
 * which calls resolveTemplateToken for each ${...} token. After each load, the WebViewClient sets
 * the title and shows or clears the back button, and onClick walks the WebView history before
 * leaving the page.
 */
package app.ui.handlers;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AboutFragment extends BasePage {
    /**
     * Firmware version index counted from one. Only values above zero select firmware release
     * notes, and setupViews passes firmwareIndex - 1 to Utils.formatVersion.
     */
    public int firmwareIndex;
    /**
     * When set, the page shows app release notes and wins over firmwareIndex and pageName. Its
     * "forced" value can block going back.
     */
    public JSONObject aboutInfo;
    /**
     * Either a full URL starting with "http", loaded as is, or a camelCase name that is looked up
     * as a raw resource and otherwise fetched from the server's about folder.
     */
    public String pageName;
    public WebView webView;

    @Override
    public boolean setupDialogButtons(boolean z) {
        ActionBarHost actionBarHost;
        // The toolbar changes only when the base class reports the buttons configured and a host
        // exists. Before setupViews has run, the title falls back to the generic about title.
        boolean configured = super.setupDialogButtons(z);
        if (configured && (actionBarHost = getActionBarHost()) != null) {
            actionBarHost.clear(false, this);
            WebView webView = this.webView;
            actionBarHost.setTitle(webView != null ? webView.getTitle() : Utils.getString(Casa.instance, R.string.about_title));
            actionBarHost.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back",
                    Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, isBackAllowed());
        }
        return configured;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the shared reference set at the end of setupViews, so the destroyed view's WebView
        // is no longer reachable through the UI object.
        Casa.instance.ui.webView = null;
    }

    /**
     * Maps one ${key} match to its replacement. A key ending in .png becomes a quoted asset file
     * name, preferring a vendor-prefixed copy. Any other key is read as the string resource of
     * that name, and that text is expanded again, so resources may themselves hold tokens. Text
     * that is not a full ${...} token comes back unchanged.
     */
    public final String resolveTemplateToken(MatchResult r) {
        String token = r.group();
        if (token.startsWith("${") && !token.isEmpty() && token.charAt(token.length() - 1) == '}') {
            String key = token.substring(2, token.length() - 1);
            if (key.endsWith(".png")) {
                String fileName = key.replaceAll("-", "_");
                int vendorId = Casa.instance.variantEntry.key.index;
                if (vendorId > 0) {
                    String vendorFileName = String.format(Locale.US, "%02d_%s", Integer.valueOf(vendorId), fileName);
                    // Opening and closing the asset only tests that it exists. For vendor 3,
                    // logo-big.png becomes 03_logo_big.png when that asset is present and
                    // logo_big.png otherwise. Vendor 0 never gets a prefix.
                    try {
                        Casa.instance.getAssets().open(vendorFileName).close();
                        fileName = vendorFileName;
                    } catch (IOException e) {
                        // no vendor-specific asset, keep the default one
                    }
                }
                return "\"" + fileName + "\"";
            }
            Casa activity = Casa.instance;
            token = expandTemplates(Utils.getString(activity, activity.getResources().getIdentifier(key, "string", "veldenia.tridonic")));
        }
        return token;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void setupViews() {
        View view = getView();
        if (view == null) {
            return;
        }
        view.setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        this.webView = (WebView) view.findViewById(R.id.about);
        int vendorId = Casa.instance.variantEntry.key.index;
        Casa.instance.ui.setVendor(vendorId);
        Configuration configuration = Casa.instance.getResources().getConfiguration();
        // Falls back to "en" when there is no configuration, or when the locale list is empty on
        // API 24 and above. Older APIs read the single locale field.
        String languageOrDefault = "en";
        if (configuration != null) {
            if (Build.VERSION.SDK_INT < 24) {
                languageOrDefault = configuration.locale.getLanguage();
            } else {
                LocaleList locales = configuration.getLocales();
                if (!locales.isEmpty()) {
                    languageOrDefault = locales.get(0).getLanguage();
                }
            }
        }
        String serverUrl = Casa.instance.config.getServerUrl();
        JSONObject aboutInfo = this.aboutInfo;
        String url = null;
        String html;
        if (aboutInfo != null) {
            url = String.format(Locale.UK, "%s/about/releasenotes.html?l=%s&platform=android&version=%s&vendor=%d", serverUrl, languageOrDefault, Casa.instance.getVersionName(), Integer.valueOf(vendorId));
            html = null;
        } else {
            int index = this.firmwareIndex;
            if (index > 0) {
                // firmwareIndex 1 asks for the notes of Utils.formatVersion(0).
                url = String.format(Locale.UK, "%s/about/releasenotes.html?l=%s&platform=firmware&version=%s&vendor=%d", serverUrl, languageOrDefault, Utils.formatVersion(index - 1), Integer.valueOf(vendorId));
                html = null;
            } else {
                String page = this.pageName;
                if (page != null) {
                    if (!page.startsWith("http")) {
                        String name = this.pageName;
                        if (name != null) {
                            // Each capital letter gets an underscore before it and the name is
                            // lower-cased, so privacyPolicy looks up the raw resource
                            // privacy_policy.
                            String resourceName = name.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.US);
                            Casa activity = Casa.instance;
                            int identifier = activity.getResources().getIdentifier(resourceName, "raw", "veldenia.tridonic");
                            // getIdentifier returns 0 when no resource has that name, and the page
                            // is then fetched from the server. A failed read leads there too.
                            if (identifier > 0) {
                                try {
                                    byte[] bytes = Utils.readAll(Casa.instance.getResources().openRawResource(identifier));
                                    html = new String(bytes, StandardCharsets.UTF_8);
                                } catch (Exception e) {
                                    html = null;
                                }
                            } else {
                                html = null;
                            }
                        } else {
                            html = null;
                        }
                        // no bundled page, load it from the server
                        if (html == null) {
                            url = String.format(Locale.UK, "%s/about/%s.html?l=%s&platform=android&version=%s&vendor=%d", serverUrl, this.pageName, languageOrDefault, Casa.instance.getVersionName(), Integer.valueOf(vendorId));
                        }
                    } else {
                        url = this.pageName;
                        html = null;
                    }
                } else {
                    // With no aboutInfo, no firmware index and no page name, the server's about
                    // index page is shown.
                    url = String.format(Locale.UK, "%s/about/?l=%s&platform=android&vendor=%d", serverUrl, languageOrDefault, Integer.valueOf(vendorId));
                    html = null;
                }
            }
        }
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        if (url != null) {
            CasaLog.info(this + "url=" + url);
            this.webView.loadUrl(url);
        } else {
            // Only the bundled-HTML path reaches here, since every other branch sets url. The
            // asset base URL lets template image names load from the app assets.
            this.webView.loadDataWithBaseURL("file:///android_asset/", expandTemplates(html), "text/html", "utf-8", null);
        }
        // Kept for onPageFinished. A null value means the page came from bundled HTML.
        final String initialUrl = url;
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                super.onPageFinished(view, finishedUrl);
                ActionBarHost actionBarHost = AboutFragment.this.getActionBarHost();
                if (AboutFragment.this.webView != null && Casa.instance != null && Casa.instance.ui != null && actionBarHost != null) {
                    actionBarHost.setTitle(AboutFragment.this.webView.getTitle());
                    String startUrl = initialUrl;
                    // Bundled HTML never shows the back button here. A URL page shows it only once
                    // a load finishes at a URL other than the starting one, and isBackAllowed is
                    // passed along with it.
                    if (startUrl == null || Objects.equals(startUrl, finishedUrl)) {
                        actionBarHost.clearBackButton();
                    } else {
                        CasaLog.info("set back aurl=" + finishedUrl + " url=" + initialUrl);
                        actionBarHost.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), AboutFragment.this, AboutFragment.this.isBackAllowed());
                    }
                }
            }
        });
        // The tag links the WebView back to this fragment, and the UI object keeps the WebView
        // until onDestroyView.
        this.webView.setTag(this);
        Casa.instance.ui.webView = this.webView;
    }

    @Override
    public void onClick(View btn) {
        // For release notes, the page is left and the closure is reported with aboutInfo.
        // Otherwise back first steps through WebView history and leaves the page only when there
        // is none.
        if (btn.getTag() == "back" && isBackAllowed()) {
            if (this.aboutInfo != null) {
                Utils.navigate(Casa.instance, parentPage, this);
                Casa.instance.ui.onAboutClosed(this.aboutInfo);
            } else if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                Utils.navigate(Casa.instance, parentPage, this);
            }
        }
    }

    public boolean isBackAllowed() {
        JSONObject jSONObject = this.aboutInfo;
        // Back is blocked only when aboutInfo exists and its "forced" value is true. A missing key
        // counts as false.
        return jSONObject == null || !jSONObject.optBoolean("forced", false);
    }

    public final String expandTemplates(CharSequence s) {
        // A token is ${ followed by letters, digits, @, dot, underscore or hyphen, then }. Names
        // with other characters are left in the text untouched.
        Matcher matcher = Pattern.compile("[$][{][a-zA-Z0-9@._-]+[}]").matcher(s);
        StringBuffer stringBuffer = new StringBuffer();
        while (matcher.find()) {
            // If resolving throws, nothing is appended for this match. The token text stays in the
            // output and is copied by the next appendReplacement or appendTail.
            try {
                matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(resolveTemplateToken(matcher)));
            } catch (Exception e) {
                CasaLog.error(this + " replace: " + e, e);
            }
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CasaLog.info(this + "onCreateView ");
        return inflater.inflate(R.layout.about, container, false);
    }

    @Override
    public String toString() {
        return super.toString() + "{activity=" + getActivity() + "} ";
    }
}
