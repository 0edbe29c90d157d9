package dormerix.system;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The README's example: posts two fields with the game's HttpRequest, through MicroEmulator's
 * Connector, to the stand-in server (stubs/) at /score and then to a path it does not serve, and
 * prints what the listener receives. Start the stand-in first; -Dstandin=URL names another place.
 */
public class HttpExample {
	public static void main(String[] args) throws InterruptedException {
		String host = System.getProperty("standin", "http://127.0.0.1:8765");
		send(host, "/score");
		send(host, "/nowhere");
	}

	/**
	 * Returns only after this request's answer or 10 s, so the two posts run in turn.
	 */
	static void send(String host, String path) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		HttpRequest request = new HttpRequest("", host, path);
		request.addParam("score", "1200");
		request.addParam("bonus", "35");
		System.out.println("POST " + host + path + " score=1200 bonus=35");
		request.execute(new HttpRequestResultListener() {
			public void OnHttpResultAvailable(HttpResponse result) {
				System.out.print("OnHttpResultAvailable (" + result.contentType + "):\n" + result.textData);
				done.countDown();
			}
			public void OnHttpError(String err) {
				System.out.println("OnHttpError: " + err);
				done.countDown();
			}
		});
		// Either callback counts down once.
		if (!done.await(10, TimeUnit.SECONDS)) System.out.println("no answer within 10 s");
	}
}
