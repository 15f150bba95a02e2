/*
 * Stand-in for the effect store server, which can't be had: a JDK-only HTTP server on this
 * machine's loopback address, serving the packages in a folder (one folder per type, filter,
 * overlay, element or caption, holding one folder per package with its package.properties).
 *   GET /catalog                 the packages of each type, as JSON
 *   GET /package/<type>/<name>   that package's folder as a zip archive
 * Start it with: java stubs/store/StoreServer.java [port, 8765] [folder, stubs/store/packages]
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StoreServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, new File(args.length > 1 ? args[1] : "stubs/store/packages"));
        System.out.println("effect store stand-in on http://127.0.0.1:" + port + "/");
    }

    public static HttpServer start(int port, File packages) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/catalog", exchange -> send(exchange, "application/json",
                catalog(packages).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/package/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            File folder = parts.length == 4 ? new File(new File(packages, parts[2]), parts[3]) : null;
            if (folder == null || !new File(folder, "package.properties").isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            send(exchange, "application/zip", zip(folder));
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static File[] sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /**
     * {"filter": [{"id", "name", "version", "items": [{"id", "key", "title", "path",
     * "files": [{"fileName", "title"}]}]}], ...}: one item per package, listing its images.
     */
    static String catalog(File packages) throws IOException {
        StringBuilder json = new StringBuilder("{");
        for (File type : sorted(packages)) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append(quote(type.getName())).append(":[");
            String groupSeparator = "";
            for (File pack : sorted(type)) {
                Properties info = new Properties();
                try (InputStream in = new FileInputStream(new File(pack, "package.properties"))) {
                    info.load(in);
                }
                String id = info.getProperty("id");
                json.append(groupSeparator).append("{\"id\":").append(id)
                        .append(",\"name\":").append(quote(pack.getName()))
                        .append(",\"version\":").append(info.getProperty("version"))
                        .append(",\"items\":[{\"id\":").append(id)
                        .append(",\"key\":").append(quote(pack.getName()))
                        .append(",\"title\":").append(quote(info.getProperty("title")))
                        .append(",\"path\":").append(quote(type.getName()))
                        .append(",\"files\":[");
                String fileSeparator = "";
                for (File file : sorted(pack)) {
                    String name = file.getName();
                    if (name.endsWith(".jpg") && !name.equals("cover.jpg")) {
                        json.append(fileSeparator).append("{\"fileName\":").append(quote(name))
                                .append(",\"title\":")
                                .append(quote(name.substring(0, name.length() - 4))).append('}');
                        fileSeparator = ",";
                    }
                }
                json.append("]}]}");
                groupSeparator = ",";
            }
            json.append(']');
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : sorted(folder)) {
                if (!file.getName().equals("package.properties")) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }
}
