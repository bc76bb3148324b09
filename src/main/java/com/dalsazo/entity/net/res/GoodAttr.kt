/*
 * Bundles six integer ids: branch, flaw, grade, maturity, merit and spec.
 */
package com.dalsazo.entity.net.res

data class GoodAttr(
    val branch_id: Int,
    val flaw_id: Int,
    val grade_id: Int,
    val maturity_id: Int,
    val merit_id: Int,
    val spec_id: Int
)
