/*
 * Interface for producing a TokenResult on demand, taking no inputs.
 */
package fr.daltevio.holicensingmobilesdk.business;

import app.licensing3.TokenResult;

public interface TokenGenerator {
    TokenResult generateToken();
}
