/*
 * Forwards each error, notImplemented and success call to a Handler bound to the main looper.
 * Whichever thread calls these methods, the posted runnables run on the main thread in posting
 * order. Mode 0 selects one set of runnable types per call, and any other mode selects another.
 */
package app.bridge.dispatch;

import app.bits.DialogCancelListener;

import app.delivery.ValueRelay;
import app.relay.ErrorRelay;
import app.support.HandlerTask;

import android.os.Handler;
import android.os.Looper;

import x4.o_2;

public final class MainThreadResultHandler implements o_2 
{
    public final Handler handler;
    public final w4.o_2 reporter;
    public final int mode;

    /**
     * Both branches make the same assignments; the mode only matters when a call is forwarded.
     */
    public MainThreadResultHandler(w4.o_2 result, int mode)
    {
        this.mode = mode;
        switch (mode)
        {
            case 1:
            {
                this.reporter = result;
                Handler handler = new Handler(Looper.getMainLooper());
                this.handler = handler;
                break;
            }
            default:
            {
                Handler handler = new Handler(Looper.getMainLooper());
                this.handler = handler;
                this.reporter = result;
            }
        }
    }

    @Override
    public final void error(String code, String message, Object details)
    {
        switch (mode)
        {
            case 0:
            {
                Handler handler = this.handler;
                BackgroundTask task = new BackgroundTask(this, code, message, details, 0);
                handler.post(task);
                return;
            }
            default:
            {
                Handler handler = this.handler;
                ErrorRelay runnable = new ErrorRelay(this, code, message, details, 0);
                handler.post(runnable);
            }
        }
    }

    @Override
    public final void notImplemented()
    {
        switch (mode)
        {
            case 0:
            {
                Handler handler = this.handler;
                w4.o_2 result = this.reporter;
                // Only this path hands the reporter straight to the runnable; every other path
                // passes this handler itself.
                ResultReporterTask task = new ResultReporterTask(result, 0);
                handler.post(task);
                return;
            }
            default:
            {
                Handler handler = this.handler;
                HandlerTask runnable = new HandlerTask(9, this);
                handler.post(runnable);
            }
        }
    }

    @Override
    public final void success(Object result)
    {
        switch (mode)
        {
            case 0:
            {
                Handler handler = this.handler;
                DialogCancelListener listener = new DialogCancelListener(this, 21, result);
                handler.post(listener);
                return;
            }
            default:
            {
                Handler handler = this.handler;
                // The value is captured now but delivered later, so a mutable value changed in
                // between arrives changed.
                ValueRelay runnable = new ValueRelay(this, result, 4, false);
                handler.post(runnable);
            }
        }
    }
}
