package top.valvanix.blehelper.exception;

import v2.Nullable2;

/**
 * Desc: 格式化异常自定义
 */
public final class PixelBleFormatException extends Exception{

    public PixelBleFormatException() {
    }

    /**
     * Checked exception, so callers must catch or declare it. Every constructor accepts a null
     * message or cause.
     */
    public PixelBleFormatException(@Nullable2 String message) {
        super(message);
    }

    public PixelBleFormatException(@Nullable2 String message, @Nullable2 Throwable cause) {
        super(message, cause);
    }

    public PixelBleFormatException(@Nullable2 Throwable cause) {
        super(cause);
    }
}
