// Stand-in for the UC game SDK's result listener.
package cn.gundam.sdk.shell.open;

public interface UCCallbackListener<T> {
    void callback(int code, T result);
}
