/*
 * Sends JSON-over-HTTP requests to the storage server and returns each reply as a map. Each public
 * call goes through request, which builds the URL from getBaseUrl, writes an optional body and
 * fails with RemoteServerException on any transport, status or parse problem. refreshQuota passes
 * the reply on to Quota, and the other methods return it or ignore it.
 */
package com.elrador.remote;

import com.elrador.configuration.whitelabel.GeneralConfig;
import com.elrador.exceptions.RemoteServerException;
import com.elrador.file.Quota;
import com.elrador.file.RemoteFile;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The client of the storage server. Replies are JSON objects.
 */
public class ServerAPI {
  /**
   * The Java system property that names another server host[:port], for instance zumo.server.
   */
  public static final String SERVER_PROPERTY = GeneralConfig.getFlavor() + ".server";

  private static ServerAPI instance;

  public static synchronized ServerAPI getInstance() {
    if (instance == null) {
      instance = new ServerAPI();
    }
    return instance;
  }

  /**
   * https unless the quota turns SSL off, on GeneralConfig's server unless SERVER_PROPERTY is set.
   */
  public static String getBaseUrl() {
    // Quota is read on every call, so the scheme follows the stored quota setting at the moment of
    // each request.
    return (Quota.getQuota().getUseSSL() ? "https://" : "http://")
        + System.getProperty(SERVER_PROPERTY, GeneralConfig.getServer());
  }

  public Map<String, Object> getQuota() throws RemoteServerException {
    return request("GET", "/api/quota", null);
  }

  /**
   * The server recounts the account's usage; the recounted figures are stored in the Quota.
   */
  public void refreshQuota() throws RemoteServerException {
    Quota.setQuotaData(request("POST", "/api/quota/refresh", null));
  }

  public void updateMachineInfo(Map<String, Object> info) throws RemoteServerException {
    // The map is serialized by json-simple and sent as UTF-8 bytes.
    request("POST", "/api/machine", JSONObject.toJSONString(info).getBytes(StandardCharsets.UTF_8));
  }

  public void upload(RemoteFile file, byte[] data) throws RemoteServerException {
    // The path goes in the query string form-encoded, so "/pc/a b.txt" becomes "%2Fpc%2Fa+b.txt".
    request("PUT", "/api/files/" + file.getId() + "?path="
        + URLEncoder.encode(file.getRemotePath(), StandardCharsets.UTF_8), data);
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> request(String method, String path, byte[] body)
      throws RemoteServerException {
    try {
      // A new connection is opened for every request.
      HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
      connection.setRequestMethod(method);
      if (body != null) {
        // setDoOutput must come before getOutputStream, which would otherwise refuse to give a
        // stream for writing.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
          out.write(body);
        }
      }
      // Any status other than 200 counts as failure, including other 2xx codes.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new RemoteServerException(method + " " + path + " answered "
            + connection.getResponseCode());
      }
      try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
        // The reply body is parsed as JSON and handed back as the map of its top-level object.
        return (Map<String, Object>) new JSONParser().parse(reader);
      }
    } catch (IOException | ParseException e) {
      // Network and parse errors alike are wrapped, naming the method and path.
      throw new RemoteServerException(method + " " + path + " failed", e);
    }
  }
}
