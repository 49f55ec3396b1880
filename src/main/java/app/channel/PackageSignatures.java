/*
 * Subclass whose f looks up a package by name and returns its signatures using GET_SIGNATURES; an
 * unknown name throws NameNotFoundException.
 */
package app.channel;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class PackageSignatures extends K2.g_2 {
    public PackageSignatures(int kind) { super(kind); }

    @Override
    public final Signature[] f(PackageManager pm, String name) throws PackageManager.NameNotFoundException {
        return pm.getPackageInfo(name, PackageManager.GET_SIGNATURES).signatures;
    }
}
