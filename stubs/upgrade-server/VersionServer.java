/*
 * Stand-in for the maker's upgrade server (URL_UPGRADE in Constants/CL_Constants.java), which
 * cannot be reached here.
 *
 * Serves the files of FOLDER on 127.0.0.1:PORT by name (http://127.0.0.1:PORT/version.txt),
 * as they are: put the version to announce on the first line of FOLDER/version.txt.
 *
 *     java stubs/upgrade-server/VersionServer.java FOLDER PORT
 *
 * Point the program at it with -Dupgrade.url=http://127.0.0.1:PORT/version.txt
 */

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class VersionServer {

	public static void main(String[] _args) throws Exception {
		final File folder = new File(_args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(_args[1])), 0);
		server.createContext("/", exchange -> {
			// only the last part of the path is used, so nothing outside FOLDER is served
			File f = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (f.isFile()) {
				byte[] bytes = Files.readAllBytes(f.toPath());
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("Serving " + folder.getAbsolutePath() + " on http://127.0.0.1:" + _args[1] + "/");
	}
}
