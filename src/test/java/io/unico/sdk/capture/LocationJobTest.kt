package io.unico.sdk.capture

import android.content.Context
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The location module's registrations build its use case, which hands on what its repository reads; a read that fails gives no location. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LocationJobTest {

    @Test
    fun theModulesUseCaseBuildsAndAFailedReadGivesNoLocation() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        ServiceLocator.inject(LocationServiceProvider(context))
        // The module names its system service by a hidden string; the test hands the manager in.
        ServiceLocator.register(LocationManager::class) { context.getSystemService(LocationManager::class.java)!! }
        val useCase = ServiceLocator.resolve<LocationUseCase>()
        // The provider the source asks for is a hidden string too, so no location is read.
        assertNull(runBlocking { useCase!!.load() })

        val read = LocationInfo(1.0, 2.0, null, null, null, null, null, null, null)
        ServiceLocator.register(LocationRepository::class) { object : LocationRepository { override suspend fun load() = read } }
        assertSame(read, runBlocking { LocationUseCaseFactory().load() })
    }
}
