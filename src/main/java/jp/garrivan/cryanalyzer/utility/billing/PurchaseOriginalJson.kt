package jp.garrivan.cryanalyzer.utility.billing

/**
 * Google Billing Clientの購入情報
 * @param orderId 購入時にGoogle Playによって提供されるID。（必須）
 * @param packageName 購入を行ったアプリのパッケージ。（必須）
 * @param productId 購入するアイテムのID。（必須）
 * @param purchaseTime 購入時間。（必須）
 * @param purchaseState 購入の状態 0:購入済み/1:キャンセル済み/2:保留中。（必須）
 * @param developerPayload 開発側のトランザクションに関するレコードを保持するための引数。
 * @param purchaseToken 購入をユーザーで検証するために使用されるトークン。（必須）
 * @param quantity 購入したアイテムの数。同じアイテムの複数購入。（任意項目）
 * @param autoRenewing định kỳ mua hàng. (任意項目)
 * @param acknowledged 承認をBillingに通知するための識別子。(任意項目)
 */
data class PurchaseOriginalJson(
    var orderId: String,
    var packageName: String,
    var productId: String,
    var purchaseTime: Long,
    var purchaseState: Int,
    var developerPayload: String?,
    var purchaseToken: String,
    var quantity: Int?,
    var autoRenewing: Boolean?,
    var acknowledged: Boolean?,
)
