package app.bridge.dispatch;

import B.k0_2;

import K4.f_2;

import L4.n_2;
import L4.v_2;

import app.bridge.FailureRunnable;
import app.bridge.HttpSessions;
import app.bridge.ResponseRunnable;
import app.bridge.SessionEntry;
import app.bridge.SuccessRunnable;

import app.callbacks.ResultPoster;

import Y4.l_2;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.vallanex.llq.MainActivity;

import app.core.StreamUtils;
import app.core.Closeables;

import h5.h_2;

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

import u5.E_2;
import u5.G_2;

import w4.o_2;

/**
 * The kind field picks the branch in run. The four Object slots mean different things per kind,
 * and each constructor fills them in its own order.
 */
public final class BackgroundTask implements Runnable 
{
    public final int kind;
    public final Object tertiary;
    public final Object primary;
    public final Object secondary;
    public final Object quaternary;

    public BackgroundTask(MainActivity activity, Uri uri, String mimeType, l_2 callback)
    {
        this.kind = 2;
        this.primary = activity;
        this.secondary = uri;
        this.tertiary = mimeType;
        this.quaternary = callback;
    }

    public BackgroundTask(String password, byte[] salt, MainActivity activity, o_2 result)
    {
        this.kind = 1;
        this.tertiary = password;
        this.primary = salt;
        this.secondary = activity;
        this.quaternary = result;
    }

    /**
     * The second argument goes to tertiary and the third to secondary. Kind 0 from
     * MainThreadResultHandler depends on this order.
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
            case 0:
            {
                MainThreadResultHandler owner = (MainThreadResultHandler)primary;
                o_2 result = owner.reporter;
                result.error((String)tertiary, (String)secondary, quaternary);
                return;
            }
            case 1:
            {
                String password = (String)tertiary;
                byte[] salt = (byte[])primary;
                Activity activity = (MainActivity)secondary;
                o_2 result = (o_2)quaternary;
                
                Set allowedMimeTypes = MainActivity.allowedMimeTypes;
                
                try
                {
                    // PBKDF2 with 600000 iterations and a 256-bit length gives a 32-byte key.
                    PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 600000, 256);
                    byte[] key;
                    try
                    {
                        key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
                    }
                    finally
                    {
                        // The password copy in the spec is cleared even when key generation
                        // throws.
                        spec.clearPassword();
                    }
                    
                    // The key is only ever delivered on the UI thread.
                    activity.runOnUiThread(new SuccessRunnable(result, key, 0));
                }
                catch (Exception exception)
                {
                    // Any failure is reported only as kind 1, including a null password or a
                    // missing algorithm.
                    activity.runOnUiThread(new ResultReporterTask(result, 1));
                }

                return;
            }
            case 2:
            {
                Uri uri = (Uri)secondary;
                Set allowedMimeTypes = MainActivity.allowedMimeTypes;
                MainActivity activity = (MainActivity)primary;
                Map map = null;
                
                try
                {
                    // The name falls back to the display name, then the last path segment, then
                    // "document".
                    String name = activity.queryDisplayName(uri);
                    if (name == null)
                    {
                        String lastPathSegment = uri.getLastPathSegment();
                        if (lastPathSegment != null)
                        {
                            name = h_2.y(lastPathSegment, '/', lastPathSegment);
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
                        mimeType = h_2.B(h_2.z(candidate, ';')).toString().toLowerCase(Locale.ROOT);
                        if (mimeType.length() <= 0)
                        {
                            mimeType = null;
                        }
                    }
                    // With no usable supplied type and no resolver type, mimeType becomes "".
                    // After that, only the extension check can admit the file.
                    if (mimeType == null)
                    {
                        String type = activity.getContentResolver().getType(uri);
                        if (type != null)
                        {
                            mimeType = type.toLowerCase(Locale.ROOT);
                        }
                        else
                        {
                            mimeType = "";
                        }
                    }
                    
                    String extension = h_2.y(name, '.', "").toLowerCase(Locale.ROOT);
                    
                    // One match is enough: either the MIME type or the lowercased extension must
                    // be in its allow-set.
                    if (MainActivity.allowedMimeTypes.contains(mimeType) || MainActivity.allowedExtensions.contains(extension))
                    {
                        File directory = new File(activity.getCacheDir(), "opened_web_documents");
                        
                        if (directory.exists() || directory.mkdirs())
                        {
                            // The masked hash below is unsigned. A hashCode of -1 appears as
                            // 4294967295, so the name never holds a minus sign.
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
                            // Only content and file URIs are read. Any other scheme leaves input
                            // null, and the callback gets null.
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
                                    // On a copy error the output is closed with the error
                                    // attached, then the input, and the error is rethrown. On
                                    // success the output closes before the input.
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
                                
                                // The result map is built only if the cached file exists. Its URI
                                // uses the "<package>.fileprovider" authority.
                                if (file.exists())
                                {
                                    String contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file).toString();
                                    f_2[] pairs = new f_2[3];
                                    pairs[0] = new f_2("uri", contentUri);
                                    pairs[1] = new f_2("name", name);
                                    pairs[2] = new f_2("mimeType", mimeType);
                                    map = v_2.e(pairs);
                                }
                            }
                        }
                    }
                }
                catch (Exception exception)
                {
                    // the callback receives null on failure
                }
                
                // Posted on every path, with map null after rejection or any exception.
                l_2 callback = (l_2)quaternary;
                activity.runOnUiThread(new ResultPoster(callback, 5, map));
                return;
            }
            case 3:
            {
                SessionEntry session = (SessionEntry)primary;
                String id = (String)tertiary;
                Activity activity = (MainActivity)secondary;
                o_2 result = (o_2)quaternary;
                
                try
                {
                    E_2 response = session.call.c();
                    // The response is stored on the session before the cancellation check.
                    session.response = response;
                    // If the id was removed or now maps to another session, the response is
                    // closed. The failure path then runs.
                    if (HttpSessions.sessions.get(id) != session)
                    {
                        response.close();
                        throw new IllegalStateException("Download cancelled");
                    }
                    
                    Iterable names = response.f.i();
                    int capacity = v_2.c(n_2.i(names));
                    // The capacity is never below 16.
                    Map headers = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                    for (String headerName : (Iterable<String>)names)
                    {
                        String key = headerName.toLowerCase(Locale.ROOT);
                        // Names are lowercased, so a later name differing only in case replaces
                        // the earlier entry. Multiple values are joined with ", ".
                        headers.put(key, L4.l_2.t(response.f.l(headerName), ", ", null, null, null, 62));
                    }
                    
                    Integer statusCode = response.d;
                    G_2 body = response.g;
                    // Reported as 0 when the response has no body.
                    long contentLength = body != null ? body.b() : 0L;
                    
                    f_2[] pairs = new f_2[3];
                    pairs[0] = new f_2("statusCode", statusCode);
                    pairs[1] = new f_2("headers", headers);
                    pairs[2] = new f_2("contentLength", Long.valueOf(contentLength));
                    Map map = v_2.e(pairs);
                    
                    activity.runOnUiThread(new ResponseRunnable(result, map, 0));
                }
                catch (Exception exception)
                {
                    // Any failure, cancellation included, drops the session by id before reporting
                    // on the UI thread.
                    HttpSessions.remove(id);
                    activity.runOnUiThread(new FailureRunnable(result, exception, 0));
                }
                return;
            }
            case 4:
            {
                t.p_2 p2 = (t.p_2)primary;
                p2.a.onCaptureCompleted((CameraCaptureSession)this.tertiary, (CaptureRequest)this.secondary, (TotalCaptureResult)this.quaternary);
                return;
            }
            case 5:
            {
                k0_2 key = (k0_2)this.secondary;
                C.r_2 result = (C.r_2)this.quaternary;
                int code = y.g_2.d(key);
                
                O.p_2 p2 = (O.p_2)primary;
                
                p2.b(code, result);
                return;
            }
            case 6:
            {
                t.p_2 p2 = (t.p_2)this.primary;
                p2.a.onCaptureFailed((CameraCaptureSession)this.tertiary, (CaptureRequest)this.secondary, (CaptureFailure)this.quaternary);
                return;
            }
            default:
            {
                k0_2 key = (k0_2)this.secondary;
                J5.b_2 result = (J5.b_2)this.quaternary;
                ((O.p_2)this.primary).c(y.g_2.d(key), result);
            }
        }
    }
}
