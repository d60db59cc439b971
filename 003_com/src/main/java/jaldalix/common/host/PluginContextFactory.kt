/*
 * Serves ServiceRegistry.service to the service framework as an IPluginContext; create() goes
 * through getPluginContext(), so the same property backs both factories.
 */
package jaldalix.common.host

import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext
import com.bytedance.ttgame.tob.framework.service.annotation.IService
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceFactory

class PluginContextFactory : IServiceFactory {

    override fun create(): IService = getPluginContext()

    fun getPluginContext(): IPluginContext = ServiceRegistry.service
}
