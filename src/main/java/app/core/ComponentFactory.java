/*
 * Creates a logging client for each options key asked of a lazily filled instance map, choosing
 * among three client families by the type given at construction. Every branch casts the key to its
 * family's options class, builds a transport from the ML Kit application context and those
 * options, then hands the application context, the shared SharedPrefManager and the transport to
 * the client constructor.
 */
package app.core;

import android.content.Context;

import com.google.mlkit.common.sdkinternal.LazyInstanceMap;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

import commonlog.CommonLoggingClient;
import commonlog.CommonLoggingOptions;
import commonlog.CommonLoggingTransport;
import visionlog.VisionLoggingClient;
import visionlog.VisionLoggingOptions;
import visionlog.VisionLoggingTransport;

public final class ComponentFactory extends LazyInstanceMap {

    /**
     * Chooses the branch in create: 0 and 1 select their own families, and any other value,
     * negatives included, takes the default branch.
     */
    public final int type;

    public ComponentFactory(int type) {
        this.type = type;
    }

    @Override
    public final Object create(Object key) {
        switch (this.type) {
            case 0: {
                // A key of the wrong options class for this type makes the cast throw
                // ClassCastException.
                LoggingOptions options = (LoggingOptions) key;
                // Reading the static field forces the client class to be initialized
                Object sharedState = LoggingClient.sharedState;
                MlKitContext instance = MlKitContext.getInstance();
                Context applicationContext = MlKitContext.getInstance().getApplicationContext();
                LoggingTransport transport = new LoggingTransport(applicationContext, options);
                return new LoggingClient(instance.getApplicationContext(), instance.get(SharedPrefManager.class), transport);
            }
            case 1: {
                VisionLoggingOptions options = (VisionLoggingOptions) key;
                Object sharedState = VisionLoggingClient.sharedState;
                MlKitContext instance = MlKitContext.getInstance();
                Context applicationContext = MlKitContext.getInstance().getApplicationContext();
                VisionLoggingTransport transport = new VisionLoggingTransport(applicationContext, options);
                // Only this family also passes the options' name to the client.
                return new VisionLoggingClient(instance.getApplicationContext(), instance.get(SharedPrefManager.class), transport, options.name);
            }
            default: {
                CommonLoggingOptions options = (CommonLoggingOptions) key;
                Object sharedState = CommonLoggingClient.sharedState;
                MlKitContext instance = MlKitContext.getInstance();
                Context applicationContext = MlKitContext.getInstance().getApplicationContext();
                CommonLoggingTransport transport = new CommonLoggingTransport(applicationContext, options);
                return new CommonLoggingClient(instance.getApplicationContext(), instance.get(SharedPrefManager.class), transport);
            }
        }
    }
}
