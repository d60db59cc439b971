/*
 * Serves ServiceRegistry.service to the service framework as a GBCommonApi; create() goes through
 * getCommonApi(), so both paths yield that property.
 */
package jaldalix.common.host

import com.bytedance.ttgame.tob.common.host.api.GBCommonApi
import com.bytedance.ttgame.tob.framework.service.annotation.IService
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceFactory

class GBCommonApiFactory : IServiceFactory {

    override fun create(): IService = getCommonApi()

    fun getCommonApi(): GBCommonApi = ServiceRegistry.service
}
