/*
 * Callback pair: onResult on success, onError with a failed Result.
 */
package cz.eltelio.stopnito.api.listener;

public interface ResultListener {

    public void onError(Result error);

    public void onResult(Result result);
}
