package jaldalix.optional.cloudgame

/**
 * Maps the cashier's pay answer (code of the VM's pay reply) to the pay result code of the SDK:
 * 0 paid, -2 cancelled by the player, -3 not paid, -1 any other failure.
 */
class PayResultMapper private constructor() {

    fun mapCode(code: Int): Int = when (code) {
        VM_PAID -> SDK_SUCCESS
        VM_CANCELLED -> SDK_CANCEL
        VM_UNPAID -> SDK_UNPAID
        else -> SDK_FAIL
    }

    companion object {
        const val VM_PAID = 0
        const val VM_CANCELLED = 1
        const val VM_UNPAID = 2

        const val SDK_SUCCESS = 0
        const val SDK_FAIL = -1
        const val SDK_CANCEL = -2
        const val SDK_UNPAID = -3

        val instance = PayResultMapper()
    }
}
