// Stands in for the server that receives the debug image upload ("Send Bmp OTA", ImageUploader):
// a small HTTP receiver on this machine (localhost) at a free port, which the JVM's http proxy (http.proxyHost,
// http.proxyPort) points the upload to the placeholder host at. It reads the 8-digit length, the
// description and the model each after a 4-digit length, and the frame as hex text, keeps them and
// answers 200. Registered with "--impl phone.UploadServer" it runs from the MIDlet's start.
package phone;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import org.microemu.microedition.ImplementationInitialization;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UploadServer implements ImplementationInitialization, HttpHandler {
    /** The last upload received. */
    public static volatile String description, model;
    public static volatile byte[] frame;
    private static HttpServer server;

    /** Starts the receiver and points the http proxy at it. */
    public static void start() throws IOException {
        InetAddress localhost = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(localhost, 0), 0);
        server.createContext("/", new UploadServer());
        server.start();
        System.setProperty("http.proxyHost", localhost.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Stops the receiver; the proxy still points at its port, where nothing answers now. */
    public static void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        int length = Integer.parseInt(read(in, 8));
        String description = read(in, Integer.parseInt(read(in, 4)));
        String model = read(in, Integer.parseInt(read(in, 4)));
        String hex = read(in, length - 8 - description.length() - model.length());
        byte[] frame = new byte[hex.length() / 2];
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        UploadServer.description = description;
        UploadServer.model = model;
        UploadServer.frame = frame;
        System.out.println("UploadServer: " + frame.length + " bytes, \"" + description + "\", " + model);
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private static String read(DataInputStream in, int length) throws IOException {
        byte[] text = new byte[length];
        in.readFully(text);
        return new String(text, "ISO-8859-1");
    }

    public void registerImplementation(Map parameters) {
        try {
            start();
        } catch (IOException e) {
            throw new RuntimeException("cannot start the upload receiver", e);
        }
    }

    public void notifyMIDletStart() { }
    public void notifyMIDletDestroyed() { }
}
