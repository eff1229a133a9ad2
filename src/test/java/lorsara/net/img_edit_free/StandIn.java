/*
 * Starts the server script as a separate java process on a free port, over a temp copy of
 * stubs/data with the named files overwritten. It waits until the port accepts connections, then
 * sets the img_edit_free.server property. close clears the property and stops the process, so the
 * class is meant for try-with-resources.
 */
package lorsara.net.img_edit_free;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Runs stubs/StandInServer.java on a free local port and points the app's fetches at it. */
class StandIn implements AutoCloseable {
	final Process process;

	/** Serves stubs/data, with the named data files replaced by the given texts. */
	StandIn(String... fileAndText) throws Exception {
		Path data = Files.createTempDirectory("stand-in");
		for (File f : new File("stubs/data").listFiles()) {
			Files.copy(f.toPath(), data.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
		}
		for (int i = 0; i < fileAndText.length; i += 2) {
			// Arguments come in file and text pairs, and an odd count throws here.
			Files.write(data.resolve(fileAndText[i]), fileAndText[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		process = new ProcessBuilder(java, "stubs/StandInServer.java", String.valueOf(port), data.toString())
				.inheritIO().start();
		// The loop tries up to 300 times at 100 ms, about 30 seconds. If the port never answers,
		// the constructor still returns normally.
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		System.setProperty("img_edit_free.server", "http://127.0.0.1:" + port);
	}

	@Override
	public void close() {
		System.clearProperty("img_edit_free.server");
		process.destroy();
	}
}
