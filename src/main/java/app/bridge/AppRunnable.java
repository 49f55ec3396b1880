package app.bridge;

import com.valdetec.flutter_inappwebview_android.webview.InAppWebViewManager;

/**
 * Kind 0 ends this app's own process immediately; kind 1 does nothing; any other kind calls
 * InAppWebViewManager.b().
 */
public final class AppRunnable implements Runnable {
    public final int kind;

    public AppRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            case 1:
                return;
            default:
                InAppWebViewManager.b();
                return;
        }
    }
}
