/*
 * Stand-in for androidx.activity's contracts: the one contract the app uses, an activity started
 * with an Intent whose result comes back as an ActivityResult.
 */
package androidx.activity.result.contract

object ActivityResultContracts {
    class StartActivityForResult
}
