/*
 * Blocks a background thread on the restore latch until it reaches zero, then calls the listener
 * on the main thread.
 */
package jp.garrivan.cryanalyzer.utility.billing;

import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;

public final class BillingTaskWaitRestorePurchase extends AsyncTask<CountDownLatch, Void, Void> {
    private BillingTaskWaitRestorePurchaseCallback callback = null;
    public void setCallback(BillingTaskWaitRestorePurchaseCallback callback) { this.callback = callback; }

    @Override
    protected Void doInBackground(CountDownLatch... args) {
        CountDownLatch latch = args[0];
        // With a null latch the task ends at once and the listener fires right away.
        if(latch == null) {
            return null;
        }

        try {
            // Interruption is swallowed, so the listener can fire before the restore has finished.
            latch.await();
        } catch (InterruptedException e) {
            // 処理なし
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void arg) {
        super.onPostExecute(arg);
        if(this.callback != null) {
            this.callback.postExecute();
        }
    }
}
