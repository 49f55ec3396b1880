package app.bridge;

/**
 * Kind 0 ends this app's own process immediately; any other kind does nothing.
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
            default:
                return;
        }
    }
}
