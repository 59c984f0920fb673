/*
 * Stand-in for afinal's AjaxCallBack (no registry serves afinal): what FinalHttp reports of a
 * transfer, on the UI thread. Each step does nothing unless overridden.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
