/*
 * Answers requests under /api/ on localhost one at a time, as handle is synchronized. Quota
 * replies give left as limit minus used minus bytes uploaded, and a refresh also bumps recounts. A
 * machine post records the JSON name, a file post stores its decoded path and body size by id, and
 * other paths get 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the storage server, which cannot be had here: one account on the JDK's HTTP server,
 * with its limit, the bytes already used from other computers, and the files uploaded to it.
 * Start: java stubs/server/StorageServer.java PORT LIMIT USED [MAX_FILE_SIZE]
 */
public class StorageServer {
  private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"");

  public final long limit;
  public final long used;
  public final long maxFileSize;
  /** Uploaded files by id: a file sent again under a new path replaces its old entry. */
  public final Map<String, String> paths = new ConcurrentHashMap<String, String>();
  public final Map<String, Long> sizes = new ConcurrentHashMap<String, Long>();
  public final AtomicInteger recounts = new AtomicInteger();
  public volatile String machineName;
  private final HttpServer server;

  public static void main(String[] args) throws IOException {
    StorageServer storage = new StorageServer(Integer.parseInt(args[0]), Long.parseLong(args[1]),
        Long.parseLong(args[2]), args.length > 3 ? Long.parseLong(args[3]) : 0);
    System.out.println("Storage server on port " + storage.getPort());
  }

  public StorageServer(int port, long limit, long used, long maxFileSize) throws IOException {
    this.limit = limit;
    this.used = used;
    this.maxFileSize = maxFileSize;
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/api/", this::handle);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    byte[] body = exchange.getRequestBody().readAllBytes();
    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
    String reply = "{}";
    if (path.equals("/api/quota/refresh")) {
      recounts.incrementAndGet();
      System.out.println("Recounted: " + getUploaded() + " bytes uploaded");
      reply = quota();
    } else if (path.equals("/api/quota")) {
      reply = quota();
    } else if (path.equals("/api/machine")) {
      Matcher name = NAME.matcher(new String(body, StandardCharsets.UTF_8));
      if (name.find()) {
        machineName = name.group(1);
        System.out.println("Machine name: " + machineName);
      }
    } else if (path.startsWith("/api/files/")) {
      String id = path.substring("/api/files/".length());
      String query = exchange.getRequestURI().getRawQuery();
      paths.put(id, URLDecoder.decode(query.substring("path=".length()), StandardCharsets.UTF_8));
      long size = body.length;
      sizes.put(id, size);
      System.out.println("Stored " + paths.get(id) + ": " + size + " bytes");
    } else {
      exchange.sendResponseHeaders(404, -1);
      return;
    }
    byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private long getUploaded() {
    return sizes.values().stream().mapToLong(Long::longValue).sum();
  }

  private String quota() {
    return "{\"storage_limit\": " + limit + ", \"storage_left\": " + (limit - used - getUploaded())
        + ", \"max_shared_folders\": 0, \"shared_folders\": 0, \"max_file_size\": " + maxFileSize
        + ", \"activity_tracking\": 0, \"use_ssl\": false}";
  }
}
