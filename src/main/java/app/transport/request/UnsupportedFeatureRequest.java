package app.transport.request;

import Q2.f_2;
import Q2.m_2;
import Q2.r_2;
import Q2.v_2;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public final class UnsupportedFeatureRequest extends r_2
{
    public final j3.j_2 callback;
    public final f_2 key;

    public UnsupportedFeatureRequest(f_2 callback, j3.j_2 source)
    {
        // Always built with verb 4. The f_2 argument is the key of the listener to unregister.
        super(4);
        this.callback = source;
        this.key = callback;
    }

    /**
     * Always answers false, and b always answers null, whatever request.f holds under the key.
     */
    @Override
    public final boolean a(m_2 request)
    {
        v_2 entry = (v_2)request.f.get(key);
        return false;
    }

    @Override
    public final O2.c_2[] b(m_2 request)
    {
        v_2 entry = (v_2)request.f.get(key);
        return null;
    }

    @Override
    public final void c(Status status)
    {
        P2.d_2 exception = new P2.d_2(status);
        j3.j_2 source = this.callback;
        source.c(exception);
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
            executeRequest(request);
        }
        catch (DeadObjectException exception)
        {
            // Unlike FeatureCallTask, a dead connection is reported to the callback first and then
            // rethrown.
            c(r_2.g(exception));
            throw exception;
        }
        catch (RemoteException exception)
        {
            c(r_2.g(exception));
        }
        catch (RuntimeException exception)
        {
            j3.j_2 callback = this.callback;
            callback.c(exception);
        }
    }

    /**
     * Intentionally empty.
     */
    @Override
    public final void f(B.v_2 task, boolean value)
    {
        // no-op
    }

    /**
     * Drops the entry under the key from request.f and completes callback.a with TRUE when one was
     * registered, FALSE otherwise.
     */
    public final void executeRequest(m_2 request)
    {
        v_2 entry = (v_2)request.f.remove(key);
        j3.j_2 callback = this.callback;
        callback.a.k(entry != null);
    }
}
