package com.welvolin.directdrive;

import com.facebook.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

/**
 * Facebook's Graph servers (graph.facebook.com), which this machine can't reach, as a test stands
 * for them: while open, the Facebook SDK's requests made with the user's access token get the
 * answers the test gives for their paths (such as "/me" and "/me/friends"), and the SDK runs them
 * on the calling thread. Closed, Graph can't be reached again. Every other https address goes to
 * the JDK's own handler.
 */
public final class FacebookGraph implements AutoCloseable {

    /** URL keeps one factory for the JVM, beyond a test's sandbox: the answers are where any copy of this class finds them. */
    private static final String ANSWERS = "facebook.graph";
    private final Executor mExecutor = Settings.getExecutor();

    /** Answers for the token given: each path followed by its JSON answer. */
    public FacebookGraph(String token, String... pathsAndAnswers) throws IOException {
        install();
        System.setProperty(ANSWERS + "?access_token", token);
        for (int i = 0; i < pathsAndAnswers.length; i += 2) {
            System.setProperty(ANSWERS + pathsAndAnswers[i], pathsAndAnswers[i + 1]);
        }
        Settings.setExecutor(Runnable::run);
    }

    @Override
    public void close() {
        System.getProperties().keySet().removeIf(key -> ((String) key).startsWith(ANSWERS + "/") || key.equals(ANSWERS + "?access_token"));
        Settings.setExecutor(mExecutor);
    }

    private static void install() throws IOException {
        if (System.getProperty(ANSWERS) != null) {
            return;
        }
        // Made before the factory, this URL holds the JDK's https handler, which URLs made from it inherit.
        final URL jdk = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return url.getHost().equals("graph.facebook.com") ? answer(url) : new URL(jdk, url.toExternalForm()).openConnection();
            }

            @Override
            protected int getDefaultPort() {
                return 443;
            }
        });
        System.setProperty(ANSWERS, "installed");
    }

    private static HttpURLConnection answer(URL url) throws IOException {
        String token = System.getProperty(ANSWERS + "?access_token");
        if (token == null) {
            throw new UnknownHostException(url.getHost());
        }
        // The SDK names the API version first: /v2.2/me.
        String path = url.getPath().replaceFirst("^/v[0-9.]+", "");
        String query = "&" + url.getQuery() + "&";
        final int status;
        final String body;
        if (!query.contains("&access_token=" + token + "&")) {
            status = 400;
            body = "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}";
        } else if (System.getProperty(ANSWERS + path) == null) {
            status = 404;
            body = "{\"error\":{\"message\":\"Unknown path components: " + path + "\",\"type\":\"OAuthException\",\"code\":2500}}";
        } else {
            status = 200;
            body = System.getProperty(ANSWERS + path);
        }
        return new HttpURLConnection(url) {
            @Override
            public void connect() {
                connected = true;
            }

            @Override
            public int getResponseCode() {
                return status;
            }

            @Override
            public OutputStream getOutputStream() {
                return new ByteArrayOutputStream();
            }

            @Override
            public InputStream getInputStream() throws IOException {
                if (status != 200) {
                    throw new IOException("HTTP " + status);
                }
                return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public InputStream getErrorStream() {
                return status == 200 ? null : new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }
}
