/*
 * Unit tests for small helper classes: TaskRunner's completion count as DispatchRunnable drives
 * it, requests built by RequestFactory, the single completion of ResultFuture, and ServiceHolder
 * and LifecycleFlags reading defaults and then overrides from a FlagSource.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Test;

public class LibraryPiecesTest {

    @After
    public void clearOverrides() {
        // The last test puts overrides into this package's FlagSource and the flag readers see
        // them, so they are cleared after each test to keep the defaults for the others.
        FlagSource.forPackage("com.google.android.gms.measurement").overrides.clear();
    }

    @Test
    public void dispatchRunnableRunsTaskThenAfterTaskRunButNotAfterAThrow() {
        final TaskRunner runner = new TaskRunner();
        // A one-element array lets the anonymous task write back the count it saw.
        final int[] seen = {-1};
        new DispatchRunnable(runner, new Task() {
            public void run() { seen[0] = runner.completedTasks; }
        }).run();
        // The task saw 0 while running and the count is 1 afterwards, so the runner counts a task
        // only once it has returned.
        assertEquals(0, seen[0]);
        assertEquals(1, runner.completedTasks);

        try {
            new DispatchRunnable(runner, new Task() {
                public void run() { throw new IllegalStateException(); }
            }).run();
            fail();
        } catch (IllegalStateException expected) {
        }
        // The throwing task left the count at 1: a task that ends with an exception is not
        // counted.
        assertEquals(1, runner.completedTasks);
    }

    @Test
    public void requestFactoryBuildsPlainAndSecureRequestsOnACopyOfTheHeaders() {
        final Map headers = new HashMap();
        RequestFactory.Name host = new RequestFactory.Name("Host");
        headers.put(host, "127.0.0.1");
        RequestFactory factory = new Request(headers, false);

        Request plain = factory.toRequest();
        Request secure = (Request) factory.toSecureRequest();
        // Changed after both requests were built; the lookups below still return the old value, so
        // each request keeps its own copy of the map.
        headers.put(host, "changed");

        assertFalse(plain.secure);
        assertTrue(secure.secure);
        assertNotSame(headers, plain.getHeaders());
        // Looked up with a new Name instance, so Name keys match by their text, not by identity.
        assertEquals("127.0.0.1", plain.resolve(new RequestFactory.Name("Host")));
        assertEquals("127.0.0.1", secure.resolve(host));
    }

    @Test
    public void resultFutureCompletesOnce() throws Exception {
        ResultFuture future = ResultFuture.create();
        assertFalse(future.isDone());
        assertTrue(future.setResult("first"));
        // Once a result is set, later setResult and setFailure calls return false and leave it
        // unchanged.
        assertFalse(future.setResult("second"));
        assertFalse(future.setFailure(new RuntimeException()));
        assertEquals("first", future.get());

        ResultFuture failed = ResultFuture.create();
        RuntimeException cause = new RuntimeException("x");
        assertTrue(failed.setFailure(cause));
        assertFalse(failed.setResult("late"));
        try {
            // A failed future's get throws ExecutionException whose cause is the exact exception
            // passed to setFailure.
            failed.get();
            fail();
        } catch (ExecutionException e) {
            assertEquals(cause, e.getCause());
        }
    }

    @Test
    public void serviceHolderAndLifecycleFlagsReportDefaultsThenOverrides() {
        assertTrue(ServiceHolder.isEnabled());
        assertFalse(ServiceHolder.isActive());
        assertFalse(new LifecycleFlags().get());
        assertEquals(0L, LifecycleFlags.appInBackgroundIdFlag.get());

        FlagSource source = FlagSource.forPackage("com.google.android.gms.measurement");
        source.overrides.put("measurement.service_holder.active", Boolean.TRUE);
        source.overrides.put("measurement.lifecycle.app_in_background_parameter", Boolean.TRUE);
        assertTrue(ServiceHolder.isActive());
        assertTrue(new LifecycleFlags().get());
    }
}
