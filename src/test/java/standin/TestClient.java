package standin;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.client.StandInClient;

/** The one stand-in client the tests share, started on the test thread, which is the UI thread. */
public final class TestClient {
	private static StandInClient client;

	private TestClient() {
	}

	public static synchronized StandInClient get() {
		if (client == null) {
			try {
				client = StandInClient.start();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return client;
	}
}
