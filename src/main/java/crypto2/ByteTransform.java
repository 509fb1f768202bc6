/*
 * Declares a single byte-array transformation that may fail with GeneralSecurityException.
 */
package crypto2;

import com.google.errorprone.annotations.Immutable;

import java.security.GeneralSecurityException;

@Immutable
public interface ByteTransform {

  public byte[] transform(int maxSize, byte[] input) throws GeneralSecurityException;

}
