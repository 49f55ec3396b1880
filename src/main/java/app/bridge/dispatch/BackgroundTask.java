/*
 * Runs one of three blocking jobs off the main thread and posts the outcome back through the
 * activity's runOnUiThread. The jobs are: deriving a key from a password and salt; copying a
 * document behind a content or file URI into the app cache and exposing it through FileProvider;
 * or executing a prepared HTTP call and reporting its status, headers and length. The kind set by
 * the constructor selects the branch in run. The four Object slots hold different types per kind,
 * so a constructor and its branch must agree on what each slot holds. Each branch catches
 * Exception and turns it into an error or a null result.
 */
package app.bridge.dispatch;

import app.bridge.ErrorRunnable;
import app.bridge.HttpSessions;
import app.bridge.MapSuccessRunnable;
import app.bridge.SessionEntry;
import app.bridge.SuccessRunnable;

import app.callbacks.ResultPoster;

import android.app.Activity;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.vallanex.llq.MainActivity;

import app.core.StreamUtils;
import app.core.Closeables;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class BackgroundTask implements Runnable 
{
    /**
     * Selects the branch in run: 1 is key derivation, 2 is the document copy, 3 is the HTTP call.
     */
    public final int kind;
    /**
     * Slot contents depend on kind: kind 1 keeps the password here, kind 2 the caller's MIME type,
     * kind 3 the session id.
     */
    public final Object tertiary;
    public final Object primary;
    public final Object secondary;
    public final Object quaternary;

    /**
     * Kind 2: the callback later receives a map with uri, name and mimeType on success, or null on
     * any failure or rejection.
     */
    public BackgroundTask(MainActivity activity, Uri uri, String mimeType, Function1 callback)
    {
        this.kind = 2;
        this.primary = activity;
        this.secondary = uri;
        this.tertiary = mimeType;
        this.quaternary = callback;
    }

    /**
     * Kind 1: result later receives the derived key bytes, or a DERIVE_FAILED error via
     * ResultReporterTask kind 1.
     */
    public BackgroundTask(String password, byte[] salt, MainActivity activity, MethodChannel.Result result)
    {
        this.kind = 1;
        this.tertiary = password;
        this.primary = salt;
        this.secondary = activity;
        this.quaternary = result;
    }

    /**
     * The second argument goes to tertiary and the third to secondary. Kind 3 from
     * MethodCallRouter depends on this order.
     */
    public BackgroundTask(Object first, Object second, Object third, Object fourth, int kind)
    {
        this.kind = kind;
        this.primary = first;
        this.tertiary = second;
        this.secondary = third;
        this.quaternary = fourth;
    }

    @Override
    public final void run()
    {
        switch (kind)
        {
            case 1:
            {
                String password = (String)tertiary;
                byte[] salt = (byte[])primary;
                Activity activity = (MainActivity)secondary;
                MethodChannel.Result result = (MethodChannel.Result)quaternary;
                
                
                try
                {
                    // PBKDF2 with 600000 iterations and a 256-bit key length, so getEncoded yields
                    // 32 bytes.
                    PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 600000, 256);
                    byte[] key;
                    try
                    {
                        key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
                    }
                    finally
                    {
                        // Wipes the spec's internal copy of the password chars whether or not
                        // derivation succeeded; the String itself is not cleared.
                        spec.clearPassword();
                    }
                    
                    // Both outcomes are posted to the UI thread so the MethodChannel result is
                    // answered there, not on this worker.
                    activity.runOnUiThread(new SuccessRunnable(result, key, 0));
                }
                catch (Exception exception)
                {
                    activity.runOnUiThread(new ResultReporterTask(result, 1));
                }

                return;
            }
            case 2:
            {
                Uri uri = (Uri)secondary;
                MainActivity activity = (MainActivity)primary;
                Map map = null;
                
                try
                {
                    // When no display name is found, the part of the last path segment after its
                    // final '/' is used, so 'primary:Download/report.pdf' gives 'report.pdf'; with
                    // no segment the name is 'document'.
                    String name = activity.queryDisplayName(uri);
                    if (name == null)
                    {
                        String lastPathSegment = uri.getLastPathSegment();
                        if (lastPathSegment != null)
                        {
                            name = StringsKt.substringAfterLast(lastPathSegment, '/', lastPathSegment);
                        }
                        if (name == null)
                        {
                            name = "document";
                        }
                    }
                    
                    String candidate = (String)tertiary;
                    String mimeType = null;
                    if (candidate != null)
                    {
                        // Drops parameters, spaces and case, so ' Application/PDF; charset=binary'
                        // becomes 'application/pdf'. A blank result counts as missing, so the
                        // resolver's type is tried instead.
                        mimeType = StringsKt.trim((CharSequence)StringsKt.substringBefore(candidate, ';', candidate)).toString().toLowerCase(Locale.ROOT);
                        if (mimeType.length() <= 0)
                        {
                            mimeType = null;
                        }
                    }
                    if (mimeType == null)
                    {
                        String type = activity.getContentResolver().getType(uri);
                        if (type != null)
                        {
                            mimeType = type.toLowerCase(Locale.ROOT);
                        }
                        else
                        {
                            // From here on mimeType is never null, so the set lookup and the
                            // result map below always get a string.
                            mimeType = "";
                        }
                    }
                    
                    // Text after the last dot, lower-cased: 'Scan.JPG' gives 'jpg', and a name
                    // without a dot gives an empty extension.
                    String extension = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
                    
                    // A listed MIME type or a listed extension is enough on its own; when neither
                    // matches, map stays null and the callback gets null.
                    if (MainActivity.allowedMimeTypes.contains(mimeType) || MainActivity.allowedExtensions.contains(extension))
                    {
                        File directory = new File(activity.getCacheDir(), "opened_web_documents");
                        
                        // The copy only proceeds when the cache subdirectory already exists or
                        // could be created.
                        if (directory.exists() || directory.mkdirs())
                        {
                            String fileName = MainActivity.sanitizeFileName(name, mimeType);
                            
                            // cache file named by time, unsigned URI hash and the sanitized name
                            File file = new File(directory, System.currentTimeMillis() + "_"
                                    + String.valueOf(uri.toString().hashCode() & 0xffffffffL) + "_" + fileName);
                            
                            String scheme = uri.getScheme();
                            if (scheme != null)
                            {
                                scheme = scheme.toLowerCase(Locale.ROOT);
                            }
                            
                            InputStream input;
                            // Only content and file schemes are read; any other scheme, or a file
                            // URI without a path, leaves input null and the result null.
                            if ("content".equals(scheme))
                            {
                                input = activity.getContentResolver().openInputStream(uri);
                            }
                            else if ("file".equals(scheme))
                            {
                                String path = uri.getPath();
                                
                                if (path != null)
                                    input = new FileInputStream(new File(path));
                                else
                                    input = null;
                            }
                            else
                            {
                                input = null;
                            }
                            
                            if (input != null)
                            {
                                try
                                {
                                    // If the copy fails, the output is closed with the error
                                    // attached and the error is rethrown; the outer handler then
                                    // closes the input the same way. On success the output is
                                    // closed before the input.
                                    FileOutputStream output = new FileOutputStream(file);
                                    try
                                    {
                                        StreamUtils.copy(input, output);
                                    }
                                    catch (Throwable copyError)
                                    {
                                        Closeables.closeFinally(output, copyError);
                                        throw copyError;
                                    }
                                    output.close();
                                }
                                catch (Throwable writeError)
                                {
                                    Closeables.closeFinally(input, writeError);
                                    throw writeError;
                                }
                                
                                input.close();
                                
                                if (file.exists())
                                {
                                    // getUriForFile throws IllegalArgumentException when the file
                                    // lies outside the provider's configured paths for this
                                    // authority, which ends in a null result through the catch
                                    // below.
                                    String contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file).toString();
                                    Pair[] pairs = new Pair[3];
                                    pairs[0] = new Pair("uri", contentUri);
                                    pairs[1] = new Pair("name", name);
                                    pairs[2] = new Pair("mimeType", mimeType);
                                    // mimeType may be an empty string here when neither the caller
                                    // nor the resolver supplied one.
                                    map = MapsKt.mapOf(pairs);
                                }
                            }
                        }
                    }
                }
                catch (Exception exception)
                {
                    // the callback receives null on failure
                }
                
                Function1 callback = (Function1)quaternary;
                // Reached after success and after any caught exception, so a rejected or failed
                // copy still answers the callback, with null.
                activity.runOnUiThread(new ResultPoster(callback, 5, map));
                return;
            }
            case 3:
            {
                SessionEntry session = (SessionEntry)primary;
                String id = (String)tertiary;
                Activity activity = (MainActivity)secondary;
                MethodChannel.Result result = (MethodChannel.Result)quaternary;
                
                try
                {
                    // Blocks this thread until the response headers arrive; the response is kept
                    // on the session so its body can be read or closed later.
                    Response response = session.call.execute();
                    session.response = response;
                    // If the session was removed or replaced while the call ran, the response is
                    // closed and the thrown error takes the catch path, which closes the session
                    // and reports an error.
                    if (HttpSessions.sessions.get(id) != session)
                    {
                        response.close();
                        throw new IllegalStateException("Download cancelled");
                    }
                    
                    Set<String> names = response.headers().names();
                    // The map is sized from the header count via mapCapacity, but never below 16.
                    int capacity = MapsKt.mapCapacity(names.size());
                    Map headers = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                    for (String headerName : names)
                    {
                        // Keys are lower-cased and repeated headers joined, so two Set-Cookie
                        // lines 'a=1' and 'b=2' give set-cookie mapped to 'a=1, b=2'.
                        String key = headerName.toLowerCase(Locale.ROOT);
                        headers.put(key, String.join(", ", response.headers().values(headerName)));
                    }
                    
                    // Any status code, including 404 or 500, is reported as success; only
                    // exceptions become errors.
                    Integer statusCode = response.code();
                    ResponseBody body = response.body();
                    // Is 0 when there is no body and -1 from OkHttp when the length is unknown;
                    // the body itself is not read here.
                    long contentLength = body != null ? body.contentLength() : 0L;
                    
                    Pair[] pairs = new Pair[3];
                    pairs[0] = new Pair("statusCode", statusCode);
                    pairs[1] = new Pair("headers", headers);
                    pairs[2] = new Pair("contentLength", Long.valueOf(contentLength));
                    Map map = MapsKt.mapOf(pairs);
                    
                    activity.runOnUiThread(new MapSuccessRunnable(result, map, 0));
                }
                catch (Exception exception)
                {
                    // Runs for cancellation as well as network failures, before the error is
                    // posted.
                    HttpSessions.closeSession(id);
                    activity.runOnUiThread(new ErrorRunnable(result, exception, 0));
                }
                return;
            }
        }
    }
}
