package top.valvanix.blehelper.ui.common.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar

import top.valvanix.blehelper.R

/**
 * Shows the web page of the extra "url" under the title of the extra "title". With the extra
 * "can_open_in_browser" the toolbar also offers to open the page in the browser.
 */
class WebViewActivity : PixelBleBaseActivity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = intent.getStringExtra("title")
        webView = findViewById(R.id.webView)
        // Links stay in this screen.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        // A missing url (the config gave none) leaves the page blank.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (intent.getBooleanExtra("can_open_in_browser", false)) {
            menuInflater.inflate(R.menu.single_item_menu, menu)
            menu.findItem(R.id.menuAction).setTitle(R.string.open_in_browser)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuAction) {
            intent.getStringExtra("url")?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
