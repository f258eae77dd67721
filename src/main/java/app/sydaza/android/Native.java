/*
 * Static facade over a JNI library that is loaded once, when the class is first initialized. Each
 * public method encodes its string arguments as UTF-8 byte arrays through toBytes, calls the
 * matching private native method, and decodes any byte-array reply through toText. Integers such
 * as planId and fd, and boolean results, pass through unchanged. The calls cover account screens,
 * reports, code redemption and payment, plus tunnel planning, start, swap, network following, stop
 * and logging.
 */
package app.sydaza.android;

import java.nio.charset.StandardCharsets;

/**
 * Обёртка над JNI-библиотекой: строки передаются в native как UTF-8 байты,
 * ответы возвращаются строками.
 */
public final class Native {
    static {
        // If the library cannot be loaded, class initialization throws UnsatisfiedLinkError, and
        // every later use of Native fails rather than retrying the load.
        System.loadLibrary("belyivpn");
    }

    /**
     * Instances are never created; every member is static.
     */
    private Native() {}

    /** null передаётся в native как пустая строка. */
    private static byte[] toBytes(String text) {
        // Because of this, the native side never receives a null array from this wrapper; for
        // example, "é" becomes two bytes.
        return (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Bytes that are not valid UTF-8 are decoded to the replacement character rather than raising
     * an error.
     */
    private static String toText(byte[] bytes) {
        // Отсутствующий ответ native превращается в пустую строку.
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    public static void setupEngine(String base, String version, String filesDir) {
        setup(toBytes(base), toBytes(version), toBytes(filesDir));
    }

    public static String prepareAccount(String filesDir) {
        return toText(prepare(toBytes(filesDir)));
    }

    public static String savedView(String filesDir) {
        return toText(saved(toBytes(filesDir)));
    }

    public static String screenJson(String filesDir) {
        return toText(screen(toBytes(filesDir)));
    }

    public static String refreshReportsJson(String filesDir) {
        return toText(refreshReports(toBytes(filesDir)));
    }

    public static String submitReportJson(String filesDir, String text) {
        return toText(submitReport(toBytes(filesDir), toBytes(text)));
    }

    public static String dismissReportJson(String filesDir, String id) {
        return toText(dismissReport(toBytes(filesDir), toBytes(id)));
    }

    public static String redeemCode(String filesDir, String code) {
        return toText(redeem(toBytes(filesDir), toBytes(code)));
    }

    public static String payLink(String filesDir, int planId) {
        // The plan id reaches native as a plain int, with no conversion.
        return toText(pay(toBytes(filesDir), planId));
    }

    public static boolean dropSavedCard(String filesDir) {
        // Boolean results come straight from native, with no null-to-empty mapping.
        return dropCard(toBytes(filesDir));
    }

    // --- Tunnel ---

    public static String tunnelPlan(String filesDir) {
        return toText(plan(toBytes(filesDir)));
    }

    public static boolean refreshAddresses(String runtimeJson) {
        return fetchAddresses(toBytes(runtimeJson));
    }

    public static String startTunnel(int fd, String inputJson) {
        // The descriptor number is passed as-is, with no check in Java that it is valid.
        return toText(start(fd, toBytes(inputJson)));
    }

    public static String swapTunnel(int fd) {
        return toText(swap(fd));
    }

    public static String followNetwork(String inputJson) {
        return toText(network(toBytes(inputJson)));
    }

    public static void stopTunnel() {
        // Nothing is returned, so Java code only sees the tunnel state through tunnelRunning.
        stop();
    }

    public static boolean tunnelRunning() {
        return running();
    }

    public static void logLine(String line) {
        // A null line is logged as an empty string.
        log(toBytes(line));
    }

    public static String buildNumber() {
        return toText(build());
    }

    private static native void setup(byte[] base, byte[] version, byte[] filesDir);

    private static native byte[] prepare(byte[] filesDir);

    private static native byte[] saved(byte[] filesDir);

    private static native byte[] screen(byte[] filesDir);

    private static native byte[] refreshReports(byte[] filesDir);

    private static native byte[] submitReport(byte[] filesDir, byte[] text);

    private static native byte[] dismissReport(byte[] filesDir, byte[] id);

    private static native byte[] redeem(byte[] filesDir, byte[] code);

    private static native byte[] pay(byte[] filesDir, int planId);

    private static native boolean dropCard(byte[] filesDir);

    private static native byte[] plan(byte[] filesDir);

    private static native boolean fetchAddresses(byte[] runtimeJson);

    private static native byte[] start(int fd, byte[] inputJson);

    private static native byte[] swap(int fd);

    private static native byte[] network(byte[] inputJson);

    private static native void stop();

    private static native boolean running();

    private static native void log(byte[] line);

    private static native byte[] build();
}
