/*
 * Builds a capture component, returned as a LifecycleOwner, from objects resolved through
 * ServiceLocator and objects constructed here. load first decodes a text suffix, then registers
 * modules and per-type factories, resolves and wraps the component's dependencies, and finally
 * creates the component reflectively through a constructor cached in ReflectionCache.values.
 * resolve works only after registerInjections has run, because it reads nothing but the locator.
 * The companion's counters are shared mutable state: the decode and registration helpers read and
 * write them, and their parity decides whether each helper returns or throws.
 */
package com.privora.acessobio_android.onboarding

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.lifecycle.LifecycleOwner

import com.privora.acessobio_android.AcessoBioListener
import com.privora.acessobio_android.activities.SelfieXActivity
import com.facetec.sdk.FaceTecCustomization

import io.unico.sdk.capture.BackgroundColors
import io.unico.sdk.capture.BioManagerBridge
import io.unico.sdk.capture.BioManagerContract
import io.unico.sdk.capture.BioManagerWrapper
import io.unico.sdk.capture.BaseComponent
import io.unico.sdk.capture.CameraActivityBridge
import io.unico.sdk.capture.CameraActivityContract
import io.unico.sdk.capture.CameraBioManagerHolder
import io.unico.sdk.capture.CameraListener
import io.unico.sdk.capture.CameraOpener
import io.unico.sdk.capture.CameraReadyModule
import io.unico.sdk.capture.CaptureInjection
import io.unico.sdk.capture.ContextModule
import io.unico.sdk.capture.CursorModule
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.DefaultStarter
import io.unico.sdk.capture.DimensionConverter
import io.unico.sdk.capture.DocumentCameraOpener
import io.unico.sdk.capture.DocumentErrorHandler
import io.unico.sdk.capture.DocumentStarterBridge
import io.unico.sdk.capture.DocumentStarterContract
import io.unico.sdk.capture.DocumentSuccessHandler
import io.unico.sdk.capture.EnvironmentSettingsFetcher
import io.unico.sdk.capture.InjectedService
import io.unico.sdk.capture.FocusNavigationModule
import io.unico.sdk.capture.FlaggedCaptureInjection
import io.unico.sdk.capture.ServiceModule as InjectionModule
import io.unico.sdk.capture.InjectionHolder
import io.unico.sdk.capture.InstanceStateRestorer
import io.unico.sdk.capture.LoaderController
import io.unico.sdk.capture.LoaderDependencies
import io.unico.sdk.capture.LoaderControllerContract
import io.unico.sdk.capture.ListComponent
import io.unico.sdk.capture.LoaderModule
import io.unico.sdk.capture.LocaleTypes
import io.unico.sdk.capture.MenuItemHandler
import io.unico.sdk.capture.MotionEventModule
import io.unico.sdk.capture.OpenModules
import io.unico.sdk.capture.PackageInfoChecker
import io.unico.sdk.capture.PictureInPictureActions
import io.unico.sdk.capture.PopupErrorBridge
import io.unico.sdk.capture.PopupErrorColors
import io.unico.sdk.capture.PopupErrorContract
import io.unico.sdk.capture.ProgressBarColors
import io.unico.sdk.capture.SdkInjections
import io.unico.sdk.capture.SelfieCameraPreparer
import io.unico.sdk.capture.ServiceLocator
import io.unico.sdk.capture.SharedComponent
import io.unico.sdk.capture.SimpleComponent
import io.unico.sdk.capture.TaskModules
import io.unico.sdk.capture.TitleModules
import io.unico.sdk.capture.UnicoCheckCameraOpener
import io.unico.sdk.capture.UnicoCheckCameraOpenerSelfie
import io.unico.sdk.capture.WindowFocusState
import io.unico.sdk.capture.WindowInsetsModules

import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.nio.ByteBuffer

import kotlin.NotImplementedError

/**
 * The stored Context and listener are the first two constructor arguments of the component that
 * load builds; the Context also feeds the package lookups and the locator registrations.
 */
class UnicoCheckLoader(private val context: Context, private val listener: AcessoBioListener) {

    /**
     * Each call registers the modules again and returns a new instance from newInstance; only the
     * constructor lookup is reused. If the locator has no service for a requested type, resolve
     * throws NotImplementedError before any reflection starts.
     */
    fun load(): LifecycleOwner {
        val decoded = arrayOfNulls<Any>(1)
        // Reads 28 characters from encodedChars starting at offset 87 with a zero key, and writes
        // the result into slot 0 of the one-element array.
        decodeString(0.toChar(), 87, 28, decoded)
        // The interned text is used only as the tail of the NotImplementedError messages built in
        // resolve.
        val suffix = (decoded[0] as String).intern()
        // This must come before every resolve call below, since those lookups depend on the
        // registrations made here.
        registerInjections(context)

        // FlaggedCaptureInjection, LoaderController, CameraBioManagerHolder and PopupErrorColors
        // are each resolved twice in this method; loadSdkInjections registers all four with
        // registerFactory rather than registerSingleton.
        val menuItemHandler = resolve<MenuItemHandler>(suffix)
        val customization = FaceTecCustomization()
        val customization1 = FaceTecCustomization()
        val customization2 = FaceTecCustomization()
        val cameraOpener = UnicoCheckCameraOpener(context)
        // The three separate FaceTecCustomization objects and the camera opener are the only
        // inputs of the selfie opener, which fills the SelfieCameraPreparer parameter.
        val selfieOpener = UnicoCheckCameraOpenerSelfie(customization, customization1, customization2, cameraOpener)
        val gestureExclusion = resolve<FlaggedCaptureInjection>(suffix)
        val controller = resolve<LoaderController>(suffix)
        val bioManager = resolve<CameraBioManagerHolder>(suffix)
        val bioManagerBridge = BioManagerBridge(bioManager)
        val popupErrors = resolve<PopupErrorColors>(suffix)
        val popupErrorBridge = PopupErrorBridge(popupErrors)
        val packageGestureExclusion = resolve<FlaggedCaptureInjection>(suffix)
        val packageManager: PackageManager = context.packageManager
        val packageName: String = context.packageName
        // The checker gets the host app's own package manager and package name, and
        // EnvironmentSettingsFetcher reads its settings through it.
        val packageChecker = PackageInfoChecker(packageGestureExclusion, packageManager, packageName)
        val settingsFetcher = EnvironmentSettingsFetcher(packageChecker)
        val activityPopupErrors = resolve<PopupErrorColors>(suffix)
        val activityController = resolve<LoaderController>(suffix)
        val cameraActivityBridge = CameraActivityBridge(settingsFetcher, activityPopupErrors, activityController)
        val selfieActivity = SelfieXActivity()
        val intent = Intent()
        // The SelfieXActivity is built with its plain constructor and an empty Intent; it reaches
        // the component only through the error handler, starter and bridge chain.
        val documentErrorHandler = DocumentErrorHandler(selfieActivity, intent)
        val defaultStarter = DefaultStarter(documentErrorHandler)
        val documentStarterBridge = DocumentStarterBridge(defaultStarter)
        val wrappedBioManager = resolve<CameraBioManagerHolder>(suffix)
        val bioManagerWrapper = BioManagerWrapper(wrappedBioManager)
        val contextModule = resolve<ContextModule>(suffix)
        val pictureInPictureActions = resolve<PictureInPictureActions>(suffix)
        val localeTypes = LocaleTypes()
        val focusables = resolve<LoaderDependencies>(suffix)
        val windowFocus = resolve<WindowFocusState>(suffix)
        val repository = resolve<SdkInjections>(suffix)
        val sdk = resolve<InjectionHolder>(suffix)

        // The capture component's class is loaded at runtime and built through its constructor.
        try {
            // The 18 arguments must match the 18 parameter types below one to one and in order.
            // The bridges fill the Contract-typed slots, and localeTypes fills the
            // ProgressBarColors slot.
            val arguments = arrayOf<Any?>(
                context,
                listener,
                menuItemHandler,
                selfieOpener,
                gestureExclusion,
                controller,
                bioManagerBridge,
                popupErrorBridge,
                cameraActivityBridge,
                documentStarterBridge,
                bioManagerWrapper,
                contextModule,
                pictureInPictureActions,
                localeTypes,
                focusables,
                windowFocus,
                repository,
                sdk
            )
            val cache = ReflectionCache.values
            // On a miss the constructor is looked up once and stored under the same fixed key, so
            // later loads skip getDeclaredConstructor.
            var constructor = cache[2066517709]
            if (constructor == null) {
                constructor = (ReflectionCache.loadClass(72, 0.toChar(), 1263) as Class<*>).getDeclaredConstructor(
                    Context::class.java,
                    AcessoBioListener::class.java,
                    MenuItemHandler::class.java,
                    SelfieCameraPreparer::class.java,
                    FlaggedCaptureInjection::class.java,
                    LoaderControllerContract::class.java,
                    BioManagerContract::class.java,
                    PopupErrorContract::class.java,
                    CameraActivityContract::class.java,
                    DocumentStarterContract::class.java,
                    BioManagerWrapper::class.java,
                    ContextModule::class.java,
                    PictureInPictureActions::class.java,
                    ProgressBarColors::class.java,
                    LoaderDependencies::class.java,
                    WindowFocusState::class.java,
                    SdkInjections::class.java,
                    InjectionHolder::class.java
                )
                cache[2066517709] = constructor
            }
            // The spread array becomes the constructor's arguments. A result that is not a
            // LifecycleOwner fails the cast with ClassCastException.
            return (constructor as Constructor<*>).newInstance(*arguments) as LifecycleOwner
        } catch (e: Throwable) {
            // Errors thrown by the constructor arrive wrapped, so the cause is rethrown to show
            // the component's own exception. A Throwable with no cause is rethrown as it is.
            throw e.cause ?: e
        }
    }

    /**
     * Because T is reified, T::class serves both as the locator key and as the target of a checked
     * cast, so a wrong registered type fails here with ClassCastException.
     */
    private inline fun <reified T : Any> resolve(suffix: String): T {
        // With a suffix S, a missing LoaderController gives the message "LoaderController"
        // followed by S; a null simpleName is written as "null".
        val instance = ServiceLocator.get(T::class)
            ?: throw NotImplementedError(T::class.simpleName + suffix)
        return instance as T
    }

    companion object {
        /**
         * decodeName reads this table only after it has written its first byte, so a one-byte name
         * never touches it.
         */
        private var decodeBytes: ByteArray? = byteArrayOf()
        private var decodeBase = 117

        // Counters for the opaque branch checks.
        private var decodeCounterA = 0
        /**
         * Nothing in this class writes decodeCounterB, so decodeString always sees 1: the turns
         * are 1 + 55 = 56 and 1 + 65 = 66, both even.
         */
        private var decodeCounterB = 1
        private var stateCounterA = 0
        private var stateCounterB = 1

        /**
         * get fills all 1050 slots from index 0. It builds each char from two consecutive bytes of
         * the ISO-8859-1 encoding, in ByteBuffer's default big-endian order.
         */
        private var encodedChars: CharArray = CharArray(1050).also {
            ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1)).asCharBuffer().get(it, 0, 1050)
        }
        /**
         * The key goes unchanged into every mixValue call, whichever character is being decoded.
         */
        private var decodeKey = 5111891730526858859L

        private fun registerInjections(context: Context) {
            // The 14 modules are passed in this order, with CursorModule listed twice as two
            // separate instances. The first entry carries a lambda that runs loadSdkInjections
            // with the same Context.
            ServiceLocator.loadModules(
                listOf(
                    InjectionModule { loadSdkInjections(context) },
                    ContextModule(context),
                    FocusNavigationModule(),
                    WindowInsetsModules.module(),
                    LoaderModule,
                    TaskModules.module(),
                    MotionEventModule(),
                    CursorModule(),
                    TitleModules.module(),
                    OpenModules.module(),
                    CameraListener,
                    CursorModule(),
                    CameraOpener(),
                    CameraReadyModule()
                )
            )
            // stateCounterA starts even and stateCounterB odd, and each helper keeps that rule
            // when it returns. For example, B = 1 gives 1 + 91 = 92, which is even, so this method
            // returns and stores 92 in A. Taking the remainder by 128 never changes parity.
            val turn = stateCounterB + 91
            stateCounterA = turn % 128
            if (turn % 2 == 0) {
                return
            }
            // This is reached only if stateCounterB is even, which the parity rule above does not
            // allow.
            throw ArithmeticException("/ by zero")
        }

        /**
         * Each registration ties a type to a lambda. CaptureInjection, SimpleComponent,
         * SharedComponent, InstanceStateRestorer and BaseComponent go through registerSingleton,
         * and the rest go through registerFactory.
         */
        private fun loadSdkInjections(context: Context) {
            // The lambda returns the Context captured by this call, so a later registration with
            // another Context supplies that one instead.
            ServiceLocator.registerFactory(Context::class) { context }
            ServiceLocator.registerFactory(InjectedService::class) { InjectedServiceFactory() }
            ServiceLocator.registerSingleton(CaptureInjection::class) { CaptureInjectionFactory() }
            ServiceLocator.registerFactory(FlaggedCaptureInjection::class) { FlaggedCaptureInjectionFactory() }
            ServiceLocator.registerFactory(DocumentSuccessHandler::class) { DocumentSuccessHandler() }
            ServiceLocator.registerFactory(DimensionConverter::class) { DimensionConverter() }
            ServiceLocator.registerFactory(PopupErrorColors::class) { PopupErrorColors() }
            // This lambda looks up PopupErrorColors in the locator each time it runs, so it
            // depends on the registration just above.
            ServiceLocator.registerFactory(PopupErrorBridge::class) {
                PopupErrorBridge(ServiceLocator.get(PopupErrorColors::class) as PopupErrorColors)
            }
            ServiceLocator.registerFactory(CameraBioManagerHolder::class) { CameraBioManagerHolder() }
            ServiceLocator.registerFactory(BackgroundColors::class) { BackgroundColors() }
            ServiceLocator.registerFactory(LoaderController::class) { LoaderController() }
            ServiceLocator.registerFactory(ListComponent::class) { ListComponentFactory() }
            ServiceLocator.registerSingleton(SimpleComponent::class) { SimpleComponentFactory() }
            ServiceLocator.registerSingleton(SharedComponent::class) { SharedComponentFactory() }
            ServiceLocator.registerSingleton(InstanceStateRestorer::class) { InstanceStateRestorer(context) }
            ServiceLocator.registerFactory(DocumentCameraOpener::class) { DocumentCameraOpenerFactory() }
            ServiceLocator.registerSingleton(BaseComponent::class) { BaseComponentFactory() }
            ServiceLocator.registerFactory(LoaderDependencies::class) { LoaderDependenciesFactory() as LoaderDependencies }
            ServiceLocator.registerFactory(SdkInjections::class) { SdkInjectionsFactory() }
            ServiceLocator.registerFactory(InjectionHolder::class) { InjectionHolderFactory() }
            // With A even, for example 92, the turn is 92 + 57 = 149, which is odd, so this method
            // returns and stores 149 % 128 = 21 in stateCounterB. That value is odd, as the parity
            // rule needs.
            val turn = stateCounterA + 57
            stateCounterB = turn % 128
            if (turn % 2 != 0) {
                return
            }
            throw NullPointerException()
        }

        // Decodes a string from the encoded character table.
        private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // The first pass turns each encoded char into a long through mapChar and mixValue, and
            // the second pass narrows each long to a char. The loops advance state.index only
            // through advance, never directly.
            val state = CipherState()
            val mixed = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val turn = decodeCounterB + 55
                decodeCounterA = turn % 128
                // Because the turn is 56, the even branch reads encodedChars[offset + index]. For
                // offset 87 and length 28 that covers indices 87 to 114.
                val encoded = if (turn % 2 != 0) encodedChars[offset * index] else encodedChars[offset + index]
                val mapped = mapChar(encoded)
                // Each value depends on the mapped char, its position, decodeKey and the key char,
                // so equal encoded chars at different positions can decode differently.
                mixed[index] = mixValue(mapped, state.index.toLong(), decodeKey, key)
                advance(state)
            }
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val turn = decodeCounterB + 65
                decodeCounterA = turn % 128
                // toInt().toChar() keeps only the low 16 bits of each mixed long.
                chars[index] = mixed[index].toInt().toChar()
                advance(state)
                if (turn % 2 != 0) {
                    // With turn 66 this branch never runs, so every slot of chars is filled before
                    // the String is built.
                    throw NullPointerException()
                }
            }
            out[0] = String(chars)
        }

        /**
         * Looks up a static one-int method on a class from ReflectionCache.loadClass, with its
         * name built by decodeName, caches it, and calls it with the char's code. The result must
         * be a boxed Long.
         */
        private fun mapChar(encoded: Char): Long {
            try {
                val cache = ReflectionCache.values
                var method = cache[-885876667]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(376, 36, 31242.toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-885876667] = method
                }
                // The null receiver means the target has to be static, or invoke fails.
                return (method as Method).invoke(null, encoded.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Calls a cached static method that takes three longs and an int, passing the seed char as
         * its int code, and returns its Long result.
         */
        private fun mixValue(value: Long, index: Long, key: Long, seed: Char): Long {
            try {
                val cache = ReflectionCache.values
                var method = cache[1900452394]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(64, 39, 0.toChar()) as Class<*>
                    method = owner.getMethod(
                        "",
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[1900452394] = method
                }
                return (method as Method).invoke(null, value, index, key, seed.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Calls a cached static method with two Object parameters, passing the same CipherState to
         * both; decodeString relies on this call to move state.index forward.
         */
        private fun advance(state: CipherState) {
            try {
                val cache = ReflectionCache.values
                var method = cache[-895814892]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(640, 45, 12841.toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 1, 0, name)
                    // Any::class.java matches parameters declared as Object, which is what lets a
                    // CipherState be passed in both slots.
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-895814892] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * The byte count is 1 - 2 * first, so first = 0 gives exactly one byte. The first byte is
         * 6 * second + 98, and each later byte subtracts the next table entry from the byte before
         * it. The bytes are read back as ISO-8859-1, one char per byte.
         */
        private fun decodeName(first: Short, second: Short, third: Byte, out: Array<Any?>) {
            var source = third * 4 + 4
            var value = second * 6 + 98
            val length = 1 - first * 2
            val table = decodeBytes
            val bytes = ByteArray(length)
            var index = 0
            // When the table is null, the starting byte and the read position are both recomputed
            // from the length and the old position.
            if (table == null) {
                val next = source + 1
                value = length + -source
                source = next
            }
            while (true) {
                bytes[index] = value.toByte()
                // The index is checked before the table is read, so reading stops as soon as
                // length bytes have been written.
                if (++index == length) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val step = table!![source]
                source++
                value += -step
            }
        }
    }
}
