/*
 * Lists hex strings that SignatureChecker decodes and compares against the SHA-1 digest of the
 * app's signing certificate.
 */
package com.mimevel;

class KnownSignatures {

    public static final String[] KNOWN_HASHES = new String[] {
            "b3068b8be21c563554b596691d3dac2343c16568",
            "b95c9fa378bcaada80d3497a0c1c228ee87a9cc5",
    };

}
