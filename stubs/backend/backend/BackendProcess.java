// Part of the stand-in backend (see Main): starts it from tests or from the start command.
package backend;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Runs backend.Main in its own plain JVM (not inside the test JVM, whose Conscrypt provider breaks the
 * JDK's TLS server), once: if 127.0.0.1:443 already answers, that server is used. The child's output
 * goes to target/backend/server.log, the SMS codes to target/backend/sms.log (backend.sms), and it is
 * stopped when this JVM exits.
 */
public final class BackendProcess {

    /** Waits up to 300 x 100 ms. Counted, not clocked: under Robolectric System.currentTimeMillis is a fake clock. */
    private static final int START_POLLS = 300;

    private BackendProcess() {
    }

    /** Starts the backend unless the port answers already; returns when it answers. */
    public static synchronized void ensureStarted() {
        if (answers()) {
            return;
        }
        File log = new File("target/backend/server.log").getAbsoluteFile();
        log.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-Djava.awt.headless=true");
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("backend.") && !name.equals("backend.cp") && !name.equals("backend.sms")) {
                cmd.add("-D" + name + "=" + System.getProperty(name));
            }
        }
        cmd.add("-Dbackend.sms=" + smsFile().getPath());
        cmd.add("-cp");
        cmd.add(classPath());
        cmd.add("backend.Main");
        try {
            final Process process = new ProcessBuilder(cmd)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    process.destroy();
                }
            }));
            for (int polls = 0; !answers(); polls++) {
                if (!process.isAlive()) {
                    throw new IllegalStateException("backend exited with " + process.exitValue() + ", see " + log);
                }
                if (polls == START_POLLS) {
                    process.destroy();
                    throw new IllegalStateException("backend did not answer on 443 in time, see " + log);
                }
                Thread.sleep(100);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** The file the backend writes its SMS lines to. */
    public static File smsFile() {
        return new File(System.getProperty("backend.sms", "target/backend/sms.log")).getAbsoluteFile();
    }

    /** The last code sent to the phone (from the SMS file), or null if none was. */
    public static String lastSmsCode(String phone) {
        File file = smsFile();
        if (!file.exists()) {
            return null;
        }
        String code = null;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.trim().split(" ");
                if (parts.length == 3 && parts[0].equals("SMS") && parts[1].equals(phone)) {
                    code = parts[2];
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return code;
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(Main.HOST, Main.PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The child's class path: backend.cp if set, else surefire's test class path, else java.class.path
     * with the Class-Path of manifest-only jars (surefire's booter jar) spelled out.
     */
    static String classPath() {
        String cp = System.getProperty("backend.cp");
        if (cp == null || cp.isEmpty()) {
            cp = System.getProperty("surefire.test.class.path");
        }
        if (cp != null && !cp.isEmpty()) {
            return cp;
        }
        StringBuilder sb = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            append(sb, entry);
            if (entry.endsWith(".jar")) {
                for (String extra : manifestClassPath(new File(entry))) {
                    append(sb, extra);
                }
            }
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String entry) {
        if (sb.length() > 0) {
            sb.append(File.pathSeparator);
        }
        sb.append(entry);
    }

    private static List<String> manifestClassPath(File jar) {
        List<String> out = new ArrayList<>();
        try (JarFile jf = new JarFile(jar)) {
            Manifest manifest = jf.getManifest();
            String cp = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
            if (cp != null) {
                URI base = jar.getAbsoluteFile().toURI();
                for (String ref : cp.trim().split("\\s+")) {
                    out.add(Paths.get(base.resolve(ref)).toString());
                }
            }
        } catch (IOException e) {
            // not a readable jar: keep the entry as it is
        }
        return out;
    }
}
