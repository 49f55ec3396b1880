/*
 * Runnable that answers a MethodChannel.Result with a fixed outcome chosen by kind, meant to be
 * posted to the UI thread. Kind 0 reports notImplemented, kind 1 the DERIVE_FAILED error used when
 * key derivation fails, and any other kind a NETWORK_REGION error whose message comes from
 * LocalizedText.translate.
 */
package app.bridge.dispatch;

import app.core.LocalizedText;

import io.flutter.plugin.common.MethodChannel;

public final class ResultReporterTask implements Runnable 
{
    public final MethodChannel.Result reporter;
    public final int kind;

    public ResultReporterTask(MethodChannel.Result result, int kind)
    {
        this.kind = kind;
        this.reporter = result;
    }

    @Override
    public final void run()
    {
        MethodChannel.Result reporter = this.reporter;

        switch (kind)
        {
            case 0:
            {
                reporter.notImplemented();
                return;
            }
            case 1:
            {
                reporter.error("DERIVE_FAILED", "Credential derivation failed", null);
                return;
            }
            default:
            {
                reporter.error("NETWORK_REGION", LocalizedText.translate("\u5f53\u524d\u7f51\u7edc\u5730\u533a\u5339\u914d\u5931\u8d25", "Could not match the current network region"), null);
            }
        }
    }
}
