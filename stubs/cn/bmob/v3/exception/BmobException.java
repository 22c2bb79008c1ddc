package cn.bmob.v3.exception;

/**
 * Stand-in for the Bmob SDK: the error a query or a download ends with.
 */
public class BmobException extends Exception {

    /** The table file is missing or not a JSON array of objects. */
    public static final int TABLE_UNREADABLE = 101;
    /** The download failed before any HTTP status was read. */
    public static final int IO_ERROR = 9015;

    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "BmobException{errorCode=" + errorCode + ", message=" + getMessage() + "}";
    }
}
