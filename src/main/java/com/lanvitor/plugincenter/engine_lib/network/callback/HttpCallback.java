/*
 * Abstract result callback: success passes decoded data, failure passes a code and a message.
 */
package com.lanvitor.plugincenter.engine_lib.network.callback;

public abstract class HttpCallback<D> {

    public abstract void onSucceed(D data);

    public abstract void onFailed(String code, String msg);

}
