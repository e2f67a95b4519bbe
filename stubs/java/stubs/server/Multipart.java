// Stand-in helper for the maker's web API and the Twitter API: reads and writes the multipart/form-data
// bodies they exchange (device data and profile uploads, the profile answer, status updates with media).
package stubs.server;

import org.apache.commons.fileupload.MultipartStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private Multipart() {
    }

    /** Part name to part bytes, or null when the content type names no boundary. */
    static Map<String, byte[]> parse(String contentType, byte[] body) throws IOException {
        int i = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (i < 0) {
            return null;
        }
        String boundary = contentType.substring(i + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        MultipartStream stream = new MultipartStream(new ByteArrayInputStream(body), boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        boolean next = stream.skipPreamble();
        while (next) {
            Matcher m = NAME.matcher(stream.readHeaders());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            stream.readBodyData(bos);
            if (m.find()) {
                parts.put(m.group(1), bos.toByteArray());
            }
            next = stream.readBoundary();
        }
        return parts;
    }

    /** A JSON part and, when bytes are given, a binary part, closed by the final boundary. */
    static byte[] build(String boundary, String jsonName, String json, String binaryName, byte[] binary) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + jsonName + "\"\r\n"
                + "Content-Type: application/json;charset=utf-8\r\n\r\n");
        out.writeBytes(json.getBytes(StandardCharsets.UTF_8));
        write(out, "\r\n");
        if (binary != null) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + binaryName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\n");
            out.writeBytes(binary);
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.UTF_8));
    }
}
