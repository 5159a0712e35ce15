/*
 * Test support. Robolectric builds a new PhoneApp, which starts Koin, for every test while Koin's
 * context is static: this rule stops Koin after each test. Make it the outermost rule,
 * `@get:Rule(order = 0) val stopKoin = StopKoinRule()`, so that it also runs when the compose
 * rule fails to launch the activity.
 */
package cn.com.garmerio.psr_boss_assistant.support

import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin

class StopKoinRule : ExternalResource() {
    override fun after() {
        stopKoin()
    }
}
