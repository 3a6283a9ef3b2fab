package cz.fenviren.ecoparkingcz.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.backup.ExportUtils;
import cz.fenviren.ecoparkingcz.core.backup.ExportedPreferences;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.StoragePreferenceFragment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebViewActivity extends BaseActivity implements FolderChooserDialog.FolderCallback  {
    private static Context context;
    private WebView webView;
    private Map<String, String> mHeader = new ConcurrentHashMap<String, String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        context=this;
       Intent i=getIntent();
       if(i.getStringExtra(App.getStr(R.string.back_up))!=null){PrefUtils.setExternalStorage(i.getStringExtra(App.getStr(R.string.back_up)));
           PrefUtils.setExportDestination(BackupPreferenceFragment.ExportDestination.EXTERNAL);
           new Export().start();
       }
      else if(i.getStringExtra(App.getStr(R.string.bimport))!=null){
           try {
               AppStorage.loadBackup(ExportUtils.importDatabaseFile(i.getStringExtra(App.getStr(R.string.bimport))), new BackupPreferenceFragment());
           }
           catch (Exception ex){}
           new Export().start();

         }
        else if(i.getStringExtra(App.getStr(R.string.get_preferences))!=null){
             ExportedPreferences mExportedPreferences = new ExportedPreferences();
     mExportedPreferences.load();
         Intent installIntent = InstallActivity.getContext().getPackageManager().getLaunchIntentForPackage("com.example.companion");
installIntent.putExtra("preferences", mExportedPreferences);
                  installIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                InstallActivity.getContext().startActivity(installIntent);
                System.exit(0);

         }
        else {PrefUtils.setLoggedUser(null);}

           webView = findViewById(R.id.webView);
           TextView hwd=findViewById(R.id.hwid_value);
        TextView licence=findViewById(R.id.licence_value);

        hwd.setText(PrefUtils.getFakeHwid());
        licence.setText(PrefUtils.getLicenceKey());
       licence.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
           public boolean onLongClick(View v) {
               new FolderChooserDialog.Builder(context)
                       .chooseButton(R.string.md_choose_label)  // changes label of the choose button
                       .tag("optional-identifier")  // optional tag; helpful for special dialogs
                       .show((WebViewActivity) context);
               return false;
           }
       });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);

        webView.setWebChromeClient(new WebViewActivity.MyWebChromeClient());
        webView.setWebViewClient(new WebViewActivity.MyWebViewClient());
       try { String url=StoragePreferenceFragment.getUrlForView();
           if (url!=null) {  webView.loadUrl(url);}
        else {webView.loadUrl("https://support.pos-vendor.example/");}}
       catch (Exception ex){
           webView.loadUrl("https://support.pos-vendor.example/");
       }
       }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(App.getContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if ("www.pos-vendor.example".equals(Uri.parse(url).getHost())) {
                // This is my website, so do not override; let my WebView load the page
                return false;
            }

            // Otherwise, the link is not for a page on my mSite, so launch another Activity that handles URLs
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }
}

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            setProgress(progress * 1000);
        }
    }
    @Override
    public void onFolderSelection(FolderChooserDialog dialog, File folder) {
        PrefUtils.setExternalStorage(folder.getAbsolutePath());
        PrefUtils.setExportDestination(BackupPreferenceFragment.ExportDestination.EXTERNAL);
        new Export().start();
    }

    @Override
    public void onFolderChooserDismissed(FolderChooserDialog dialog) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
   @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
       return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.exit(0);
    }
    public class Export extends Thread {
        @Override
        public void run() {
            try {
                  ExportUtils.makeNewBackUp(PrefUtils.getExportDestination());
                 ( (WebViewActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(App.getContext(), "Záloha č. 1 udělána" , Toast.LENGTH_SHORT).show();
                    }
                });
                ExportUtils.exportDBQuickPartly();
                ( (WebViewActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(App.getContext(), "Záloha č. 2 po částech hotova" , Toast.LENGTH_SHORT).show();
                    }
                });
                ExportUtils.exportDB(PrefUtils.getExportDestination());
            } catch (Exception e) {

            }
                    ( (WebViewActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(App.getContext(), "Záloha č. 3 stará udělána" , Toast.LENGTH_SHORT).show();
                            WebViewActivity.this.onBackPressed();
                        }
                    });

super.run();
        }
    }
}
