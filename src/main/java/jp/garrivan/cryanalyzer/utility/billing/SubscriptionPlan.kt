/*
 * Pairs each subscription plan with its id string so plans can be looked up by id.
 */
package jp.garrivan.cryanalyzer.utility.billing

/**
 * プラン
 */
enum class SubscriptionPlan(
    val id: String,
) {
    /** 1ヶ月 */
    MONTHLY("plan1"),
    /** 半年 */
    HALF_YEARLY("plan2");

    companion object{
        /**
         * Exact id match. Unknown or null ids return null.
         */
        fun get(id: String?): SubscriptionPlan?{
            values().forEach {
                if(it.id == id) return it
            }
            return null
        }
    }
}
