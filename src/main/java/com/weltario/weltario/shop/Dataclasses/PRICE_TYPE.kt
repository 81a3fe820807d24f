package com.weltario.weltario.shop.Dataclasses

/**
 * Ordinals follow declaration order, so reordering changes any ordinal-based comparison.
 */
enum class PRICE_TYPE {
    CASH,           //现金
    CASH_POINT,     //现金 + 积分
    POINT_ONY       //积分
}
