package com.app.aiimglarger.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * STAND-IN for the online PhotoAI and enlarge servers, which cannot be had here: a small HTTP
 * server on loopback that does the work the app asks of it. It opens the AES-GCM sealed
 * {@code data_enc} request, processes the uploaded image by job type (0, 13, 14: enlarge by
 * {@code scaleRadio}; 1, 2: enhance; 3: retouch), moves each task from waiting through
 * processing to success (or failed for an image it cannot read) and serves the result PNG at the
 * URL that the status call reports.
 * Endpoints: {@code /api/PhotoAI/upload|status}, {@code /api/upscale/upload|status}, {@code /result/<code>.png}.
 */
public final class PhotoAIStubServer implements AutoCloseable {
  private static final class Task {
    volatile String status = "waiting";
    volatile byte[] result;
  }

  private final Gson gson = new Gson();
  private final Map<String, Task> tasks = new ConcurrentHashMap<>();
  private final ExecutorService workers = Executors.newSingleThreadExecutor();
  private final SecretKeySpec key;
  private final HttpServer server;

  private PhotoAIStubServer(int port, String keyBase64) throws IOException {
    System.setProperty("java.awt.headless", "true");
    key = new SecretKeySpec(Base64.getDecoder().decode(keyBase64), "AES");
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/api/", this::handleApi);
    server.createContext("/result/", this::handleResult);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
  }

  /** Starts on [port] of loopback (0 picks a free one). */
  public static PhotoAIStubServer start(int port, String keyBase64) throws IOException {
    return new PhotoAIStubServer(port, keyBase64);
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @Override
  public void close() {
    server.stop(0);
    workers.shutdownNow();
  }

  private void handleApi(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      JsonObject request = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
      if (request == null || !request.has("data_enc")) {
        send(exchange, 400, error("missing data_enc"));
        return;
      }
      JsonObject payload = gson.fromJson(open(request.get("data_enc").getAsString()), JsonObject.class);
      if (path.endsWith("/upload")) {
        send(exchange, 200, upload(payload));
      } else if (path.endsWith("/status")) {
        send(exchange, 200, status(payload));
      } else {
        send(exchange, 404, error("unknown endpoint " + path));
      }
    } catch (Exception e) {
      send(exchange, 400, error("invalid request: " + e.getMessage()));
    }
  }

  private JsonObject upload(JsonObject payload) {
    String code = UUID.randomUUID().toString().replace("-", "");
    Task task = new Task();
    tasks.put(code, task);
    int type = payload.get("type").getAsInt();
    JsonElement scale = payload.get("scaleRadio");
    int scaleRadio = scale == null || scale.isJsonNull() ? 2 : scale.getAsInt();
    byte[] image = Base64.getDecoder().decode(payload.get("image").getAsString());
    workers.execute(() -> {
      task.status = "processing";
      try {
        BufferedImage input = ImageIO.read(new ByteArrayInputStream(image));
        BufferedImage output = input == null ? null : process(input, type, scaleRadio);
        if (output == null) {
          task.status = "failed";
          return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(output, "png", out);
        task.result = out.toByteArray();
        task.status = "success";
      } catch (Exception e) {
        task.status = "failed";
      }
    });
    JsonObject answer = new JsonObject();
    answer.addProperty("code", code);
    return answer;
  }

  private JsonObject status(JsonObject payload) {
    String code = payload.get("code").getAsString();
    Task task = tasks.get(code);
    JsonObject answer = new JsonObject();
    answer.addProperty("status", task == null ? "removed" : task.status);
    answer.addProperty("url", task != null && "success".equals(task.status) ? baseUrl() + "/result/" + code + ".png" : "");
    return answer;
  }

  private void handleResult(HttpExchange exchange) throws IOException {
    String name = exchange.getRequestURI().getPath().substring("/result/".length());
    Task task = tasks.get(name.replace(".png", ""));
    if (task == null || task.result == null) {
      send(exchange, 404, error("no result"));
      return;
    }
    exchange.getResponseHeaders().set("Content-Type", "image/png");
    exchange.sendResponseHeaders(200, task.result.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(task.result);
    }
  }

  private String open(String sealed) throws Exception {
    byte[] bytes = Base64.getDecoder().decode(sealed);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Arrays.copyOf(bytes, 12)));
    return new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
  }

  static BufferedImage process(BufferedImage input, int type, int scaleRadio) {
    switch (type) {
      case 0: case 13: case 14: return enlarge(input, Math.max(1, scaleRadio));
      case 1: case 2: return enhance(input);
      case 3: return retouch(input);
      default: return null;
    }
  }

  /** Bicubic resampling to scale times the size. */
  static BufferedImage enlarge(BufferedImage input, int scale) {
    BufferedImage out = new BufferedImage(input.getWidth() * scale, input.getHeight() * scale, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = out.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    g.drawImage(input, 0, 0, out.getWidth(), out.getHeight(), null);
    g.dispose();
    return out;
  }

  /** Contrast stretch around mid grey plus an unsharp mask. */
  static BufferedImage enhance(BufferedImage input) {
    BufferedImage blurred = boxBlur(input);
    BufferedImage out = new BufferedImage(input.getWidth(), input.getHeight(), BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < input.getHeight(); y++) {
      for (int x = 0; x < input.getWidth(); x++) {
        int p = input.getRGB(x, y), b = blurred.getRGB(x, y);
        int[] c = new int[3];
        for (int i = 0; i < 3; i++) {
          int shift = 16 - 8 * i;
          int v = (p >> shift) & 0xFF, bv = (b >> shift) & 0xFF;
          double sharp = v + 0.8 * (v - bv);
          c[i] = clamp((sharp - 128) * 1.2 + 128);
        }
        out.setRGB(x, y, (p & 0xFF000000) | (c[0] << 16) | (c[1] << 8) | c[2]);
      }
    }
    return out;
  }

  /** Skin smoothing: the image blended half and half with its blur. */
  static BufferedImage retouch(BufferedImage input) {
    BufferedImage blurred = boxBlur(input);
    BufferedImage out = new BufferedImage(input.getWidth(), input.getHeight(), BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < input.getHeight(); y++) {
      for (int x = 0; x < input.getWidth(); x++) {
        int p = input.getRGB(x, y), b = blurred.getRGB(x, y);
        int rgb = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
          rgb |= clamp((((p >> shift) & 0xFF) + ((b >> shift) & 0xFF)) / 2.0) << shift;
        }
        out.setRGB(x, y, (p & 0xFF000000) | rgb);
      }
    }
    return out;
  }

  private static BufferedImage boxBlur(BufferedImage input) {
    int w = input.getWidth(), h = input.getHeight();
    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        int r = 0, g = 0, b = 0, n = 0;
        for (int dy = -1; dy <= 1; dy++) {
          for (int dx = -1; dx <= 1; dx++) {
            int xx = Math.min(w - 1, Math.max(0, x + dx)), yy = Math.min(h - 1, Math.max(0, y + dy));
            int p = input.getRGB(xx, yy);
            r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF; n++;
          }
        }
        out.setRGB(x, y, (input.getRGB(x, y) & 0xFF000000) | ((r / n) << 16) | ((g / n) << 8) | (b / n));
      }
    }
    return out;
  }

  private static int clamp(double v) {
    return (int) Math.max(0, Math.min(255, Math.round(v)));
  }

  private JsonObject error(String message) {
    JsonObject answer = new JsonObject();
    answer.addProperty("error", message);
    return answer;
  }

  private void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
    byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
