package dormerix.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.StandInServer;

/** HttpRequest against the stand-in server (stubs/), through MicroEmulator's Connector. */
public class HttpRequestTest {
	private static HttpServer server;
	private static String host;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 0 lets the system pick a free port; host is built from the port actually bound.
		server = StandInServer.start(0);
		host = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop(0);
	}

	/**
	 * Keeps whichever callback fires and counts down the latch; the volatile fields make the
	 * callback's writes visible to the waiting test thread.
	 */
	private static final class Recorder implements HttpRequestResultListener {
		final CountDownLatch done = new CountDownLatch(1);
		volatile HttpResponse result;
		volatile String error;
		public void OnHttpResultAvailable(HttpResponse r) { result = r; done.countDown(); }
		public void OnHttpError(String err) { error = err; done.countDown(); }
	}

	private static Recorder post(String path) throws InterruptedException {
		HttpRequest request = new HttpRequest("", host, path);
		request.addParam("score", "1200");
		request.addParam("bonus", "35");
		Recorder listener = new Recorder();
		request.execute(listener);
		// The bounded wait fails the test instead of hanging when no callback arrives.
		assertTrue("the listener heard nothing within 10 s", listener.done.await(10, TimeUnit.SECONDS));
		return listener;
	}

	@Test
	public void twoFieldsGetTheReplyComputedFromThem() throws Exception {
		Recorder listener = post("/score");
		assertNull(listener.error);
		// Fields come back sorted by name with their sum: 35 + 1200 = 1235.
		assertEquals("bonus=35\nscore=1200\nsum=1235\n", listener.result.textData);
	}

	@Test
	public void aNon200AnswerReachesOnHttpError() throws Exception {
		Recorder listener = post("/nowhere");
		assertNull(listener.result);
		// The 404 reaches OnHttpError as the string "IOException", and no result is set.
		assertEquals("IOException", listener.error);
	}
}
