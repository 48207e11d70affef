/*
 * Restores a past in-app purchase. It lists owned items through BillingTaskGetPurchase, sends the
 * product's receipt to ReceiptApiServer, and stores or clears the purchase data in UserData.
 * Completion is signalled only through an optional CountDownLatch that each branch counts down
 * twice, matching LATCH_COUNT: once for the store query and once for the receipt step. A waiter
 * such as BillingTaskWaitRestorePurchase can block on it. The latch must be set before execute is
 * called, or nothing is signalled.
 */
package jp.garrivan.cryanalyzer.utility.billing;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import jp.garrivan.cryanalyzer.model.json.ReceiptResponseJson;
import jp.garrivan.cryanalyzer.utility.data.UserData;
import jp.garrivan.cryanalyzer.utility.helper.Base64Helper;
import jp.garrivan.cryanalyzer.utility.network.ReceiptApiServer;
import jp.garrivan.cryanalyzer.utility.network.ReceiptApiServerCallback;
import jp.garrivan.cryanalyzer.utility.time.Time;

public final class BillingRestorePurchase {
    /**
     * Two counts: one for the purchase query and one for the receipt step, which is the server
     * reply, the unchanged-receipt shortcut, or released directly when no receipt step runs.
     */
    public static final Integer LATCH_COUNT = 2;

    private CountDownLatch latch = null;
    public void setLatch(@NonNull CountDownLatch latch) { this.latch = latch; }


    /**
     * 購入履歴復元処理実行
     */
    public void execute() {
        BillingManager.sendAnalytics("restore_start");


        BillingTaskGetPurchase task_getPurchase = new BillingTaskGetPurchase();
        task_getPurchase.setCallback(new BillingTaskGetPurchaseCallback() {
            @Override
            public void postExecute(Integer responseCode, ArrayList<String> purchaseItems, ArrayList<String> purchaseDatas, ArrayList<String> dataSignatures) {
                // -1 is the task's initial code, left when no billing service was available; both
                // counts are released at once because no receipt step follows.
                if (responseCode == -1) {
                    // デバイスで認証サービスが利用できない場合
                    if (latch != null) {
                        latch.countDown();
                        latch.countDown();
                    }
                } else if (responseCode == 0) {
                    Boolean purchaseError = true;
                    // Takes only the first entry matching the product ID; its data and signature
                    // sit at the same index in the parallel lists.
                    for (Integer i = 0; i < purchaseItems.size(); i++) {
                        String purchaseItem = purchaseItems.get(i);
                        if (purchaseItem.equals("jp.garrivan.cryanalyzer.product1")) {
                            purchaseError = false;
                            // Purchase data is Base64 encoded before comparison and upload, so the
                            // form stored in UserData is the encoded one.
                            callApiReceipt(Base64Helper.encode(purchaseDatas.get(i)), dataSignatures.get(i));
                            break;
                        }
                    }

                    // Counts the purchase query as done; the receipt count comes from
                    // callApiReceipt, possibly later from a network callback.
                    if (latch != null) {
                        latch.countDown();
                    }

                    // Nothing matching is owned: stored data is cleared and the receipt count is
                    // released here, since no server call was made.
                    if (purchaseError) {
                        // 購入履歴無し
                        deletePurchaseData();

                        if (latch != null) {
                            latch.countDown();
                        }
                    }
                } else {
                    // サービスエラー
                    deletePurchaseData();

                    // Any code other than 0 and -1 lands here; stored data is cleared before
                    // reporting, and both counts are released below because no receipt step runs.
                    BillingManager.sendAnalytics("restore_failed");

                    if (latch != null) {
                        latch.countDown();
                        latch.countDown();
                    }
                }
            }
        });
        task_getPurchase.execute();
    }

    /**
     * Skips the server when the stored data and signature are non-empty and equal to the new ones;
     * an empty stored value always forces a request. The shortcut counts down once, as does each
     * server callback below.
     */
    private void callApiReceipt(@NonNull String purchaseData, @NonNull String dataSignature) {
        final UserData userData = new UserData();
        final String purchaseData_current = new String(userData.getPurchaseData());
        final String dataSignature_current = new String(userData.getDataSignature());

        if(!purchaseData_current.isEmpty()
                && purchaseData_current.equals(purchaseData)
                && !dataSignature_current.isEmpty()
                && dataSignature_current.equals(dataSignature)) {
            if(this.latch != null) {
                this.latch.countDown();
            }

            return;
        }

        // UTC timestamp in "yyyy-MM-dd HH:mm:ss" form, sent with the receipt.
        final String timestamp = new Time().toString("yyyy-MM-dd HH:mm:ss", Time.TimezoneType.utc);

        ReceiptApiServer.request(purchaseData, dataSignature, timestamp, true, new ReceiptApiServerCallback() {
            @Override
            public void receiptApiServerSuccess(@NonNull ReceiptResponseJson response) {
                // Only on success are data, signature and the restriction-release flag saved, so
                // the next restore of the same receipt takes the shortcut.
                userData.setPurchaseData(purchaseData);
                userData.setDataSignature(dataSignature);
                userData.setRestrictionRelease(true);
                userData.save();

                BillingManager.sendAnalytics("restore_finish");

                if(latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void receiptApiServerFailure(@NonNull ReceiptResponseJson response) {
                // A failure reported in the response body leaves stored data untouched.
                if(latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void receiptApiServerFailure(@NonNull Integer statusCode) {
                // Status 400 and 404 clear stored data and the restriction-release flag; other
                // status codes and connection failures keep what was stored.
                if(statusCode == 400 || statusCode == 404) {
                    // 不正なデータ判定
                    deletePurchaseData();
                }

                if(latch != null) {
                    latch.countDown();
                }
            }

            @Override
            public void receiptApiServerConnectionFailure() {
                if(latch != null) {
                    latch.countDown();
                }
            }
        });
    }

    private void deletePurchaseData() {
        // Empties both strings and turns restriction release off in one save; the empty strings
        // also stop callApiReceipt from taking its shortcut next time.
        UserData userData = new UserData();
        userData.setPurchaseData("");
        userData.setDataSignature("");
        userData.setRestrictionRelease(false);
        userData.save();
    }
}
