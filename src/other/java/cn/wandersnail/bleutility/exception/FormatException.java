/*
 * Checked exception carrying an optional message and cause, both possibly null, each constructor
 * passing them straight to Exception.
 */
package cn.wandersnail.bleutility.exception;

import annotations.Nullable2;

public final class FormatException extends Exception {
    public FormatException() {}

    public FormatException(@Nullable2 String message) {
        super(message);
    }

    public FormatException(@Nullable2 String message, @Nullable2 Throwable cause) {
        super(message, cause);
    }

    public FormatException(@Nullable2 Throwable cause) {
        super(cause);
    }
}
