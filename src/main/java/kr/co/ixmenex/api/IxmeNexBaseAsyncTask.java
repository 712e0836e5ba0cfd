package kr.co.ixmenex.api;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * One request of the reward flow: onPreExecute, then call, then onSuccessfulResult or
 * onUnsuccessfulResult by the reply's NetworkResult. Any exception on the way goes to onException.
 */
public abstract class IxmeNexBaseAsyncTask<T extends Map<String, String>> implements Callable<T> {

    public void onPreExecute() throws Exception {
    }

    public abstract void onSuccessfulResult(T result);

    public abstract void onUnsuccessfulResult(T result);

    public abstract void onException(Exception e);

    /**
     * The whole task as a Runnable, for an executor.
     */
    public FutureTask<T> future() {
        return new FutureTask<T>(new Callable<T>() {
            @Override
            public T call() throws Exception {
                try {
                    onPreExecute();
                    T result = IxmeNexBaseAsyncTask.this.call();
                    if (NetworkResult.from(result).isSuccess()) {
                        onSuccessfulResult(result);
                    } else {
                        onUnsuccessfulResult(result);
                    }
                    return result;
                } catch (Exception e) {
                    onException(e);
                    throw e;
                }
            }
        });
    }

    public void execute() {
        new Thread(future()).start();
    }
}
