/*
 * Stand-in for the SDK's backend (the maker's user and ad server, which cannot be had here): a
 * small HTTP server on 127.0.0.1 that speaks the SDK's protocol (signed, AES-encrypted form posts;
 * AES-encrypted JSON answers), keeps its users in memory, and serves a generated video and icon.
 * Its AES key and IV are its own copy of the server's.
 */
package com.garrezo.minisdk.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BackendServer {

    private static final byte[] KEY = "KEY_PLACEHOLDER!".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "IV_PLACEHOLDER__".getBytes(StandardCharsets.US_ASCII);

    private final HttpServer server;
    private final String appKey;
    private final Gson gson = new Gson();
    private final Set<String> users = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private final byte[] video = new byte[6000];
    private final byte[] icon;
    private int adFreq;
    private int showRate;
    private int failStatus;
    private boolean failRanges;
    private int rangeDelay;

    /**
     * Starts the server on 127.0.0.1 and a free port; requests are signed with appKey.
     */
    public BackendServer(String appKey) throws IOException {
        this.appKey = appKey;
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31 + i / 7);
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, Color.ORANGE.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        icon = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The daily reward video cap sent as ad_freq. */
    public void setAdFreq(int adFreq) {
        this.adFreq = adFreq;
    }

    /** The interstitial rate sent as show_rate. */
    public void setShowRate(int showRate) {
        this.showRate = showRate;
    }

    /** While not 0, every API request and video range is answered with this HTTP status. */
    public void setFailStatus(int failStatus) {
        this.failStatus = failStatus;
    }

    /** While true, ranged video requests and the icon break off halfway. */
    public void setFailRanges(boolean failRanges) {
        this.failRanges = failRanges;
    }

    /** While not 0, a range that starts at byte N is answered after rangeDelay * N / 2000 ms. */
    public void setRangeDelay(int rangeDelay) {
        this.rangeDelay = rangeDelay;
    }

    public byte[] getVideo() {
        return video.clone();
    }

    /** The requests so far, one line each: method, path and decrypted fields. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.equals("video.mp4")) {
                serveVideo(exchange);
            } else if (path.equals("icon.png")) {
                log(exchange.getRequestMethod() + " icon.png");
                if (failRanges) {
                    breakOff(exchange, 200, icon);
                    return;
                }
                send(exchange, 200, icon, null);
            } else {
                serveApi(exchange, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0], null);
        }
    }

    private void serveVideo(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        log(exchange.getRequestMethod() + " video.mp4" + (range == null ? "" : " " + range));
        if (range == null) {
            send(exchange, 200, video, null);
            return;
        }
        String[] bounds = range.substring("bytes=".length()).split("-");
        int start = Integer.parseInt(bounds[0]);
        int end = Math.min(Integer.parseInt(bounds[1]), video.length - 1);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(video, start, part, 0, part.length);
        pause((long) rangeDelay * start / 2000);
        if (failStatus != 0) {
            send(exchange, failStatus, new byte[0], null);
        } else if (failRanges) {
            breakOff(exchange, 206, part);
        } else {
            send(exchange, 206, part, "bytes " + start + "-" + end + "/" + video.length);
        }
    }

    /** The connection breaks off halfway through the body, a tenth of a second after its start. */
    private static void breakOff(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body, 0, body.length / 2);
        exchange.getResponseBody().flush();
        pause(100);
        exchange.close();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serveApi(HttpExchange exchange, String path) throws Exception {
        String data = readForm(exchange.getRequestBody()).get("data");
        String query = new String(cipher(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        StringBuilder unsigned = new StringBuilder();
        for (String pair : query.split("&")) {
            String name = pair.substring(0, pair.indexOf('='));
            fields.put(name, URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8"));
            if (!name.equals("sign")) {
                unsigned.append(unsigned.length() == 0 ? "" : "&").append(pair);
            }
        }
        boolean signed = md5(unsigned + appKey).equals(fields.get("sign"));
        log(exchange.getRequestMethod() + " " + path + " " + fields + (signed ? " (sign ok)" : " (BAD SIGN)"));
        if (failStatus != 0) {
            send(exchange, failStatus, new byte[0], null);
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("msg", "ok");
        if (!signed) {
            answer.put("code", 1001);
            answer.put("msg", "sign error");
        } else if (path.equals("Auth/getUniqueUser")) {
            answer.put("data", newUser());
        } else if (path.equals("Auth/login")) {
            if (isUser(fields.get("userid"))) {
                answer.put("data", user(fields.get("userid")));
            } else {
                answer.put("code", 1002);
                answer.put("msg", "unknown user");
            }
        } else if (path.equals("Advert/getAdvert")) {
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("direction", Integer.parseInt(fields.get("screen")));
            config.put("adwords_id", 1);
            config.put("wide", 1280);
            config.put("high", 720);
            config.put("show_rate", showRate);
            config.put("code_id", "stub_code_id");
            config.put("reward_name", "coin");
            config.put("reward_nums", 10);
            answer.put("data", config);
        } else if (path.equals("Advert/getAdCreative")) {
            Map<String, Object> ad = new LinkedHashMap<>();
            ad.put("id", "1");
            ad.put("video", getUrl() + "video.mp4");
            ad.put("pic", getUrl() + "icon.png");
            ad.put("creative_title", "Stub Game");
            ad.put("blurb", "A game from the stand-in server");
            ad.put("url", getUrl() + "landing");
            answer.put("data", ad);
        }
        byte[] body = Base64.getEncoder().encode(cipher(Cipher.ENCRYPT_MODE, gson.toJson(answer).getBytes(StandardCharsets.UTF_8)));
        send(exchange, 200, body, null);
    }

    private synchronized Map<String, Object> newUser() {
        String userId = "u" + (users.size() + 1) + "-" + UUID.randomUUID().toString().substring(0, 8);
        users.add(userId);
        return user(userId);
    }

    private synchronized boolean isUser(String userId) {
        return users.contains(userId);
    }

    private Map<String, Object> user(String userId) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userid", userId);
        user.put("sessionid", UUID.randomUUID().toString());
        user.put("ad_freq", adFreq);
        return user;
    }

    private synchronized void log(String line) {
        requests.add(line);
        System.out.println("[backend] " + line);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] cipher(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(data);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentRange) throws IOException {
        if (contentRange != null) {
            exchange.getResponseHeaders().set("Content-Range", contentRange);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
