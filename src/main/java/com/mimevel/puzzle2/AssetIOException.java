/*
 * Wraps an IOException from reading puzzle assets as an unchecked exception.
 */
package com.mimevel.puzzle2;

import java.io.IOException;

public class AssetIOException extends RuntimeException {
    AssetIOException(IOException cause) {
        super(cause);
    }
}
