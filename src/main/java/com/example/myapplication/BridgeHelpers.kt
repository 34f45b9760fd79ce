/*
 * Turns suspend calls returning Result or ApiResult into plain return values that throw on
 * failure; callOrThrow converts through asResult, then delegates to orThrow.
 */
package com.example.myapplication

import com.example.myapplication.util.ApiResult

/**
 * Bridge 工具：把 Result<T> 轉成「丟出例外/回傳值」的呼叫方式。
 */
object BridgeHelpers {
    /**
     * getOrThrow rethrows the failure's stored exception unchanged.
     */
    suspend fun <T> orThrow(block: suspend () -> Result<T>): T = block().getOrThrow()

    /**
     * 執行 [block]，把 [ApiResult] 轉成 [Result] 後回傳其值；失敗時丟出例外。
     */
    suspend inline fun <reified T> callOrThrow(noinline block: suspend () -> ApiResult<T>): T =
        orThrow { block().asResult() }
}
