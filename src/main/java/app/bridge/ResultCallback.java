package app.bridge;

import android.os.Handler;
import android.os.Looper;

import com.vallanex.llq.MainActivity;

import channel.MethodResult;
import dispatch.ResultPoster;
import functions.Callback;
import lang.Unit;
import scanning.ScanResult;

import java.util.Map;
import java.util.Set;

/**
 * Kind 0 answers success at once on the calling thread, kind 1 posts the scanner error mapping to
 * the main thread, and any other kind posts the scan result there.
 */
public final class ResultCallback implements Callback {
    public final int kind;
    public final MethodResult result;

    public ResultCallback(MethodResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        MethodResult result = this.result;
        switch (this.kind) {
            case 0:
                Map map = (Map) value;
                Set mimeTypes = MainActivity.allowedMimeTypes;
                result.success(map);
                return unit;
            case 1:
                Exception e1 = (Exception) value;
                // The two-argument ErrorRunnable constructor selects the scanner error codes.
                new Handler(Looper.getMainLooper()).post(new ErrorRunnable(e1, result));
                return unit;
            default:
                ScanResult scanResult = (ScanResult) value;
                new Handler(Looper.getMainLooper()).post(new ResultPoster(result, 29, scanResult));
                return unit;
        }
    }
}
