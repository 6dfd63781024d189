/*
 * A callback told only that an asynchronous job has finished.
 */
package kr.co.callalin.npaccount.listener;

public interface AsyncEmptyCallback {
    void onComplete();
}
