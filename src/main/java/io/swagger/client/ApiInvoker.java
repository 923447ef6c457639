package io.swagger.client;

import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POSTs one model as JSON and reads the answer back, blocking the calling thread.
 * The server lives at the URL held by the system property "comptadroid.api.url",
 * http://localhost:8080 by default.
 */
public class ApiInvoker {
  public static final String BASE_PATH_PROPERTY = "comptadroid.api.url";
  public static final String DEFAULT_BASE_PATH = "http://localhost:8080";

  private Map<String, String> defaultHeaderMap = new LinkedHashMap<String, String>();

  public void addDefaultHeader(String key, String value) {
    defaultHeaderMap.put(key, value);
  }

  /**
   * A non-2xx answer throws its HTTP status with the body as message; a connection or JSON
   * failure throws 500. An empty answer gives null.
   */
  public <T> T invokeAPI(String path, Object body, Class<T> cls) throws ApiException {
    // Read on every call, so setting the property later redirects the next call without a new
    // invoker.
    String basePath = System.getProperty(BASE_PATH_PROPERTY, DEFAULT_BASE_PATH);
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(basePath + path).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      connection.setRequestProperty("Accept", "application/json");
      // Applied after the fixed headers, so a default header with the same name replaces them.
      for (Map.Entry<String, String> header : defaultHeaderMap.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }

      OutputStream out = connection.getOutputStream();
      out.write(JsonUtil.serialize(body).getBytes(StandardCharsets.UTF_8));
      out.close();

      int status = connection.getResponseCode();
      boolean success = status >= 200 && status < 300;
      // Failure bodies come from the error stream, which can be null; read then gives an empty
      // message.
      String response = read(success ? connection.getInputStream() : connection.getErrorStream());
      connection.disconnect();

      if (!success) {
        throw new ApiException(status, response);
      }
      // An empty 2xx body returns null rather than being parsed, so callers must allow for null.
      if (response.isEmpty()) {
        return null;
      }
      return JsonUtil.deserializeToObject(response, cls);
    } catch (IOException | JsonParseException e) {
      // A transport or parse failure becomes 500, the same code as a server-side 500.
      throw new ApiException(500, e.getMessage());
    }
  }

  /**
   * Reads to the end as UTF-8 and closes the stream.
   */
  private static String read(InputStream in) throws IOException {
    if (in == null) {
      return "";
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) != -1) {
      bytes.write(buffer, 0, n);
    }
    in.close();
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }
}
