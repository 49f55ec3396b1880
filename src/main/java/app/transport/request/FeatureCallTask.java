/*
 * Request object, built around a verb, that calls u on a nested object of its featureSpec and
 * routes every failure into callback.c. A failed Status becomes P2.k_2 when it carries c and
 * P2.d_2 otherwise; remote errors are first converted with r_2.g, and runtime errors pass through
 * unchanged. Methods a and b expose the spec's b flag and a array, and f records the callback in a
 * task's map before registering a B.v_2 entry built on it.
 */
package app.transport.request;

import Q2.h_2;
import Q2.i;
import Q2.m_2;
import Q2.r_2;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import java.util.Map;

public final class FeatureCallTask extends r_2
{
    public final j3.j_2 callback;
    public final i featureSpec;
    public final J5.b_2 errorConverter;

    public FeatureCallTask(int verb, i features, j3.j_2 callback, J5.b_2 errorConverter)
    {
        super(verb);
        // Verb 2 is refused whenever features.b is set, so a never answers true for a verb-2 task.
        if (verb == 2 && features.b)
        {
            throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }

        this.callback = callback;
        this.featureSpec = features;
        this.errorConverter = errorConverter;
    }

    @Override
    public final boolean a(m_2 request)
    {
        return featureSpec.b;
    }

    @Override
    public final O2.c_2[] b(m_2 request)
    {
        return (O2.c_2[])featureSpec.a;
    }

    @Override
    public final void c(Status status)
    {
        P2.d_2 exception;

        if (status.c != null)
        {
            exception = new P2.k_2(status);
        }
        else
        {
            exception = new P2.d_2(status);
        }

        callback.c(exception);
    }

    @Override
    public final void d(RuntimeException exception)
    {
        callback.c(exception);
    }

    @Override
    public final void e(m_2 request) throws DeadObjectException
    {
        try
        {
            // declares the remote exceptions caught below
            if (false)
            {
                throw (DeadObjectException)null;
            }
            i spec = featureSpec;
            P2.c_2 data = request.b;
            ((h_2)((i)spec.d).d).u(data, callback);
        }
        catch (DeadObjectException ex)
        {
            // A dead remote end is rethrown to the caller rather than reported, unlike the
            // RemoteException branch below.
            throw ex;
        }
        catch (RemoteException ex)
        {
            c(r_2.g(ex));
        }
        catch (RuntimeException ex)
        {
            callback.c(ex);
        }
    }

    @Override
    public final void f(B.v_2 task, boolean value)
    {
        Map map = (Map)task.a;
        j3.j_2 callback = this.callback;
        
        map.put(callback, value);
        
        B.v_2 entry = new B.v_2(task, callback, false);
        callback.a.a(entry);
    }
}
