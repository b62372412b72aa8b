/*
 * Checked exception for formatting failures. Each of its four constructors passes an optional
 * message, cause, or both straight to Exception, so callers must declare or catch it.
 */
package top.valvanix.blehelper.exception;

import androidx.annotation.Nullable;

/**
 * Desc: 格式化异常自定义
 */
public final class PixelBleFormatException extends Exception{

    public PixelBleFormatException() {
    }

    public PixelBleFormatException(@Nullable String message) {
        super(message);
    }

    public PixelBleFormatException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    public PixelBleFormatException(@Nullable Throwable cause) {
        super(cause);
    }
}
