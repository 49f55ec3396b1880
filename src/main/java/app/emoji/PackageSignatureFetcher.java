/*
 * Reads a package's signatures through getPackageInfo with GET_SIGNATURES; an unknown package
 * raises NameNotFoundException to the caller.
 */
package app.emoji;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import signing.SignatureQuery;

public final class PackageSignatureFetcher extends SignatureQuery {

  @Override
  public final Signature[] getSignatures(PackageManager packageManager, String providerPackage)
      throws PackageManager.NameNotFoundException {
    return packageManager.getPackageInfo(providerPackage, PackageManager.GET_SIGNATURES).signatures;
  }

  /**
   * kind is passed on unchanged to SignatureQuery.
   */
  public PackageSignatureFetcher(int kind) {
    super(kind);
  }
}
