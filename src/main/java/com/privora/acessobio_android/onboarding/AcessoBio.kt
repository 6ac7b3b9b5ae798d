/*
 * Configures a core object obtained at construction and then wraps it in a capture camera. Setters
 * other than setTheme forward their value to the core at once through invokeCore, which calls a
 * method that is resolved by reflection and cached, and they return this for chaining. setTheme
 * only stores the theme; build pushes it to the core, calls two HostOrigin hooks and wraps the
 * core, so the theme must be set before build.
 */
package com.privora.acessobio_android.onboarding

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LifecycleOwner
import com.privora.acessobio_android.AcessoBioListener
import com.privora.acessobio_android.exceptions.UnicoCheckException
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraImpl
import com.privora.acessobio_android.onboarding.models.Environment
import com.privora.acessobio_android.onboarding.types.OriginType
import io.unico.sdk.capture.HostOrigin
import io.unico.sdk.capture.OriginTypeMapper
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.StartRefusals
import io.unico.sdk.capture.UnicoCheckCamera
import java.lang.reflect.Method

class AcessoBio : IAcessoBioBuilder {

    private var core: LifecycleOwner? = null
    /**
     * The default theme is a new capture-module UnicoCheckCamera; it reaches the core only in
     * build, unless setTheme replaces it first.
     */
    private var iAcessoBioTheme: IAcessoBioTheme? = UnicoCheckCamera()

    constructor(context: Context?) {
        when (context) {
            is AcessoBioListener -> {
                // Delegates to the two-argument constructor with the context as its own listener
                // and keeps only that temporary object's core; the temporary object's theme is
                // discarded.
                core = AcessoBio(context, context).core
            }
            else -> {
                // Any other context, null included, is refused with this exception.
                throw UnicoCheckException(StartRefusals.contextNotListener.onErrorAcessoBio())
            }
        }
    }

    constructor(context: Context, listener: AcessoBioListener) {
        core = UnicoCheckLoader(context, listener).load()
    }

    /**
     * Constructer utilizado apenas para testes de unidade.
     */
    @VisibleForTesting
    constructor(core: LifecycleOwner?) {
        // A null core makes every setter a no-op and makes build throw NullPointerException at
        // core!!.
        this.core = core
    }

    override fun setOrigin(originType: OriginType, description: String): IAcessoBioBuilder {
        core?.let {
            invokeCore(it, -756940718, "onErrorAcessoBio",
                arrayOf(OriginType::class.java, String::class.java), originType, description)
        }
        // Runs even without a core: the origin is mapped through OriginTypeMapper and registered
        // with HostOrigin along with the description.
        HostOrigin.onSystemClosedCameraTimeoutSession(OriginTypeMapper.onUserClosedCameraManually(originType), description)
        return this
    }

    override fun setEnvironment(environment: Environment): IAcessoBioBuilder {
        core?.let {
            invokeCore(it, 612018792, "onErrorAcessoBio", arrayOf(Environment::class.java), environment)
        }
        return this
    }

    override fun setLocale(locale: LocaleTypes): IAcessoBioBuilder {
        core?.let {
            invokeCore(it, -1976984274, "onUserClosedCameraManually", arrayOf(LocaleTypes::class.java), locale)
        }
        return this
    }

    override fun setTimeoutSession(timeoutSession: Double): IAcessoBioBuilder {
        core?.let {
            invokeCore(it, -590528504, "onUserClosedCameraManually",
                arrayOf(Long::class.javaPrimitiveType!!), timeoutSession.toLong())
        }
        return this
    }

    override fun setSmartFrame(smartFrame: Boolean): IAcessoBioBuilder {
        core?.let {
            invokeCore(it, -371936138, "onSystemChangedTypeCameraTimeoutFaceInference",
                arrayOf(Boolean::class.javaPrimitiveType!!), smartFrame)
        }
        return this
    }

    override fun setAutoCapture(autoCapture: Boolean): IAcessoBioBuilder {
        core?.let {
            invokeCore(it, 442905222, "AcessoBioListener", arrayOf(Boolean::class.javaPrimitiveType!!), autoCapture)
        }
        return this
    }

    override fun setTheme(iAcessoBioTheme: IAcessoBioTheme?): IAcessoBioBuilder {
        this.iAcessoBioTheme = iAcessoBioTheme
        return this
    }

    override fun build(): com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera {
        core?.let {
            // After setTheme(null), the null theme is passed on to the core as is.
            invokeCore(it, 2123523456, "onErrorAcessoBio", arrayOf(IAcessoBioTheme::class.java), iAcessoBioTheme)
        }
        // Both hooks run before the camera is created, even when core is null.
        HostOrigin.onErrorAcessoBio()
        HostOrigin.onSystemChangedTypeCameraTimeoutFaceInference()
        return UnicoCheckCameraImpl(core!!)
    }

    /**
     * Calls a method of the core by name. The method is resolved on the class supplied by the
     * capture module and cached under the given key; the cause of a failure is rethrown.
     */
    private fun invokeCore(
        core: LifecycleOwner,
        key: Int,
        name: String,
        parameterTypes: Array<Class<*>>,
        vararg args: Any?
    ) {
        try {
            val methods = ReflectionCache.values
            // Each key stands for one pair of name and parameter types; the same name, such as
            // onErrorAcessoBio, is used under several keys with different parameters.
            var method = methods[key]
            if (method == null) {
                method = (ReflectionCache.loadClass(72, '\u0000', 1263) as Class<*>)
                    .getMethod(name, *parameterTypes)
                methods[key] = method
            }
            (method as Method).invoke(core, *args)
        } catch (e: Throwable) {
            // Unwraps the exception thrown inside the invoked method so callers see the core's own
            // exception; a failure without a cause, such as a failed lookup, is rethrown as is.
            throw e.cause ?: e
        }
    }
}
