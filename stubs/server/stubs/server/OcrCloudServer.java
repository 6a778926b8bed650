// Stands in for the OCR/translation cloud at manifest meta-data OCR_URL (the Baidu AI cloud paths that
// app.ocr.api.BaiduOcrService and the Baidu OCR SDK call): access tokens, text OCR through Debian's
// `tesseract` CLI (English), ID cards as the image's top and bottom halves, and a plain translation
// (dst = src: no translation package is served here).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class OcrCloudServer {
    private static OcrCloudServer running;

    /** Every access token this server has issued. */
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicLong logId = new AtomicLong(System.currentTimeMillis());
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;

    public static synchronized OcrCloudServer start(int port) throws IOException {
        if (running != null && running.server.getAddress().getPort() == port) {
            return running;
        }
        OcrCloudServer cloud = new OcrCloudServer();
        cloud.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        cloud.server.createContext("/", cloud::handle);
        cloud.server.start();
        running = cloud;
        return cloud;
    }

    public synchronized void stop() {
        server.stop(0);
        synchronized (OcrCloudServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /** One text line found by tesseract and its box in image pixels. */
    static class Line {
        String text = "";
        int left, top, width, height;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> query = BackendServer.parseForm(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
        Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                ? BackendServer.parseForm(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
        Map<String, Object> answer = new LinkedHashMap<>();
        int status = 200;

        if (path.equals("/oauth/2.0/token")) {
            form.putAll(query);
            String id = form.get("client_id");
            String secret = form.get("client_secret");
            // Any non-empty client id and secret are accepted, and the same pair always gets the
            // same token, unlike the Baidu cloud, which checks them against a registered
            // application.
            if (id == null || id.isEmpty() || secret == null || secret.isEmpty()) {
                status = 401;
                answer.put("error", "invalid_client");
                answer.put("error_description", "unknown client id");
            } else {
                String token = "24." + BackendServer.hex("SHA-256", id + ":" + secret);
                tokens.add(token);
                answer.put("access_token", token);
                answer.put("expires_in", 2592000);
            }
        } else if (!tokens.contains(query.getOrDefault("access_token", ""))) {
            answer.put("error_code", 110);
            answer.put("error_msg", "Access token invalid or no longer valid");
        } else if (path.equals("/rest/2.0/ocr/v1/accurate") || path.equals("/rest/2.0/ocr/v1/handwriting")) {
            List<Line> lines = recognize(Base64.getMimeDecoder().decode(form.get("image")));
            List<Object> words = new ArrayList<>();
            for (Line line : lines) {
                words.add(Map.of("words", line.text));
            }
            answer.put("log_id", logId.incrementAndGet());
            answer.put("words_result_num", words.size());
            answer.put("words_result", words);
        } else if (path.equals("/rest/2.0/ocr/v1/doc_analysis_office") || path.equals("/rest/2.0/ocr/v1/form")) {
            List<Line> lines = recognize(Base64.getMimeDecoder().decode(form.get("image")));
            List<Object> results = new ArrayList<>();
            for (Line line : lines) {
                Map<String, Object> location = new LinkedHashMap<>();
                location.put("left", line.left);
                location.put("top", line.top);
                location.put("width", line.width);
                location.put("height", line.height);
                Map<String, Object> word = new LinkedHashMap<>();
                word.put("word", line.text);
                word.put("words_location", location);
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("words_type", "print");
                result.put("words", word);
                results.add(result);
            }
            answer.put("log_id", logId.incrementAndGet());
            answer.put("results_num", results.size());
            answer.put("results", results);
        } else if (path.equals("/rest/2.0/ocr/v1/multi_idcard")) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(form.get("image"))));
            int w = image.getWidth();
            int h = image.getHeight();
            answer.put("log_id", logId.incrementAndGet());
            answer.put("words_result_num", 2);
            answer.put("words_result", List.of(card(0, w, h / 2), card(h / 2, w, h - h / 2)));
        } else if (path.equals("/rpc/2.0/mt/texttrans/v1")) {
            JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> lines = new ArrayList<>();
            for (String line : request.get("q").getAsString().split("\\r?\\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line);
                }
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("from", request.get("from").getAsString());
            result.put("to", request.get("to").getAsString());
            result.put("trans_result", pairs(lines));
            answer.put("result", result);
            answer.put("log_id", logId.incrementAndGet());
        } else if (path.equals("/file/2.0/mt/pictrans/v1")) {
            Map<String, byte[]> parts = parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
            List<String> lines = new ArrayList<>();
            for (Line line : recognize(parts.get("image"))) {
                lines.add(line.text);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("from", new String(parts.get("from"), StandardCharsets.UTF_8));
            data.put("to", new String(parts.get("to"), StandardCharsets.UTF_8));
            data.put("content", pairs(lines));
            data.put("sumSrc", String.join("\n", lines));
            data.put("sumDst", String.join("\n", lines));
            answer.put("error_code", "0");
            answer.put("error_msg", "success");
            answer.put("data", data);
        } else {
            status = 404;
            answer.put("error_code", 3);
            answer.put("error_msg", "Unsupported openapi method");
        }

        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static Map<String, Object> card(int top, int width, int height) {
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("left", 0);
        location.put("top", top);
        location.put("width", width);
        location.put("height", height);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("card_location", location);
        info.put("direction", 0);
        return Map.of("card_info", info);
    }

    /** Plain translation: each line is its own translation. */
    private static List<Object> pairs(List<String> lines) {
        List<Object> list = new ArrayList<>();
        for (String line : lines) {
            Map<String, Object> pair = new LinkedHashMap<>();
            pair.put("src", line);
            pair.put("dst", line);
            list.add(pair);
        }
        return list;
    }

    /**
     * Runs `tesseract img stdout -l eng tsv` and joins the words of each text line; the line's box
     * is tesseract's line-level (level 4) box.
     */
    static List<Line> recognize(byte[] image) throws IOException {
        File file = File.createTempFile("ocr", ".img");
        try {
            Files.write(file.toPath(), image);
            Process process = new ProcessBuilder("tesseract", file.getPath(), "stdout", "-l", "eng", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            String tsv = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            List<Line> lines = new ArrayList<>();
            Line line = null;
            for (String row : tsv.split("\n")) {
                String[] cols = row.split("\t", -1);
                if (cols.length < 12 || !cols[0].matches("\\d+")) {
                    continue;
                }
                if (cols[0].equals("4")) {
                    line = new Line();
                    line.left = Integer.parseInt(cols[6]);
                    line.top = Integer.parseInt(cols[7]);
                    line.width = Integer.parseInt(cols[8]);
                    line.height = Integer.parseInt(cols[9]);
                    lines.add(line);
                } else if (cols[0].equals("5") && line != null && !cols[11].trim().isEmpty()) {
                    line.text = line.text.isEmpty() ? cols[11].trim() : line.text + " " + cols[11].trim();
                }
            }
            lines.removeIf(l -> l.text.isEmpty());
            return lines;
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            file.delete();
        }
    }

    /** Splits a multipart/form-data body into its parts' bytes by field name. */
    static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        // ISO-8859-1 maps each byte to one char, so the part bytes come back unchanged
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary.replace("\"", "")))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String content = part.substring(headerEnd + 4, part.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
