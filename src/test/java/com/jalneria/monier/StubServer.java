/*
 * Starts a Python stub server once per test JVM and keeps the JSON files it is given as its data
 * directory. start() creates target/stub-data, writes a default weather file and config file,
 * launches stubs/server.py with that directory, registers a shutdown hook to end the process, and
 * then polls port 80 on localhost until a connection opens. Tests can call writeWeather and
 * writeConfig at any time after that to replace a file wholesale and change what later requests
 * are answered with.
 */
package com.jalneria.monier;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Runs stubs/server.py for the tests, once per test run, answering from target/stub-data.
 */
public final class StubServer {

    public static final File WEATHER_FILE = new File("target/stub-data/weather.json");
    private static final File CONFIG_FILE = new File("target/stub-data/config.json");
    private static Process sProcess;

    public static synchronized void start() throws Exception {
        // A non-null process means an earlier test already started the server. Because the method
        // is synchronized, two callers cannot both launch one.
        if (sProcess != null) {
            return;
        }
        WEATHER_FILE.getParentFile().mkdirs();
        // The defaults are written before the launch so both files exist when the process starts:
        // city "0" with empty weather and zero readings, and version code 1 named "1.0".
        writeWeather("0", "", 0, 0, 0, 0);
        writeConfig(1, "1.0");
        sProcess = new ProcessBuilder("python3", "stubs/server.py", WEATHER_FILE.getParent()).inheritIO().start();
        // Nothing else stops the process, so the hook ends it when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(sProcess::destroy));
        // Tries up to 100 times, 100 ms apart, which is about ten seconds in all. The first
        // connection that opens ends the wait, and try-with-resources closes the socket at once.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stubs/server.py did not start");
    }

    /** The only city the server knows from now on, read now. */
    public static void writeWeather(String cityId, String weather, float temperature, float wind, float humidity,
            float pm25) throws IOException {
        // Locale.US keeps the decimal separator a dot, so the floats stay valid JSON; for example,
        // -7.5f is written as -7.5 and 0 as 0.0.
        write(WEATHER_FILE, String.format(Locale.US,
                "{\"%s\": {\"weather\": \"%s\", \"temperature\": %s, \"wind\": %s, \"humidity\": %s, \"pm25\": %s}}",
                cityId, weather, temperature, wind, humidity, pm25));
    }

    public static void writeConfig(int versionCode, String versionName) throws IOException {
        write(CONFIG_FILE, String.format(Locale.US,
                "{\"versionCode\": %d, \"versionName\": \"%s\", \"downloadUrl\": \"http://api.alarm-backend.example/runclock-%s.apk\"}",
                versionCode, versionName, versionName));
    }

    private static void write(File file, String text) throws IOException {
        // Files.write with no options creates or truncates the file, so each call replaces the
        // whole previous contents.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
