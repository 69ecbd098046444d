package c.a.a.a;

import android.webkit.WebView;

/**
 * Stand-in for the outside class c.a.a.a.e (not served) that BankWebViewClient calls
 * where it means the page to open: a(view, url) loads the URL into the view.
 */
public class e {
    private static final e INSTANCE = new e();

    public static e a() {
        return INSTANCE;
    }

    public void a(WebView view, String url) {
        view.loadUrl(url);
    }
}
