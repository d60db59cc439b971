package com.ss.android.dypay.base.login

/**
 * A signed-in pay session of a merchant's app: how it signed in, and the cashier settings it
 * brought (pay_embed_silent: the seconds within which a second launch is refused).
 */
class TradeSession(val loginType: Int?, val settingFacade: SettingFacade?) {
    class SettingFacade(val pay_embed_silent: Int?)
}
