package c5;

/**
 * A request whose reply could not be used; callbacks declare it on onFinish. Unchecked, so the
 * overrides that declare it still match RequestListener.onFinish.
 */
public class ApiException extends RuntimeException {
}
