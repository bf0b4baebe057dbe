/*
 * Stand-in for the exam board's web service, which can't be had here. It serves, on 127.0.0.1 only,
 * from the records in stubs/examboard-data.txt:
 *   .../GetHallTicketOrCenter?type=0|1&value=...  (GET query or POST form) a JSON array of one object
 *   .../GetHallTicketType?pregno=N                 the student's hall ticket as a small PDF, 404 if unknown
 *   /photos/NAME                                   a centre's photo, a plain solid PNG
 * Run from the project root: java stubs/ExamBoardServer.java [port]   (default 8080)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ExamBoardServer {

    private static final String[] CENTRE_KEYS = {"centrecode", "centrename", "centreaddress", "districtname",
            "mandal", "latitude", "longitude", "centrephoto"};

    private final Map<String, String[]> centres = new HashMap<>();
    private final Map<String, String[]> students = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Exam board stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the stand-in on 127.0.0.1 at port (0 picks a free one); the caller stops it. */
    public static HttpServer start(int port) throws IOException {
        ExamBoardServer board = new ExamBoardServer();
        for (String line : Files.readAllLines(Paths.get("stubs", "examboard-data.txt"))) {
            String[] fields = line.split("\\|", -1);
            if (fields[0].equals("centre")) {
                board.centres.put(fields[1], fields);
            } else if (fields[0].equals("student")) {
                board.students.put(fields[1], fields);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                board.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (path.endsWith("/GetHallTicketOrCenter")) {
            String photoBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/photos/";
            send(exchange, 200, "application/json", lookUp(params.get("type"), params.get("value"), photoBase));
        } else if (path.endsWith("/GetHallTicketType") && students.containsKey(params.get("pregno"))) {
            String[] student = students.get(params.get("pregno"));
            String[] centre = centres.get(student[4]);
            send(exchange, 200, "application/pdf", pdf("Hall Ticket", "Hall Ticket Number: " + student[1],
                    "Name: " + student[2], "Father's Name: " + student[3], "Centre: " + centre[1] + " " + centre[2],
                    "Address: " + centre[3] + ", " + centre[5] + ", " + centre[4]));
        } else if (path.startsWith("/photos/") && hasPhoto(path.substring(8))) {
            BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
            Color colour = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
            for (int x = 0; x < 320; x++) {
                for (int y = 0; y < 200; y++) {
                    image.setRGB(x, y, colour.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] lookUp(String type, String value, String photoBase) {
        value = value == null ? "" : value.trim();
        Map<String, String> reply = new LinkedHashMap<>();
        String[] student = "0".equals(type) ? students.get(value) : null;
        String[] centre = "1".equals(type) ? centres.get(value) : student != null ? centres.get(student[4]) : null;
        if (centre == null) {
            reply.put("errormessage", "0".equals(type) ? "No student with hall ticket number " + value
                    : "1".equals(type) ? "No centre with code " + value : "Unknown type " + type);
        } else {
            reply.put("errormessage", "");
            for (int i = 0; i < CENTRE_KEYS.length; i++) {
                reply.put(CENTRE_KEYS[i], centre[i + 1]);
            }
            if (!centre[8].isEmpty()) {
                reply.put("centrephoto", photoBase + centre[8]);
            }
            if (student != null) {
                reply.put("name", student[2]);
                reply.put("fathername", student[3]);
                reply.put("hallticketno", student[1]);
            }
        }
        StringBuilder json = new StringBuilder("[{");
        for (Map.Entry<String, String> entry : reply.entrySet()) {
            json.append(json.length() > 2 ? "," : "").append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
        }
        return json.append("}]").toString().getBytes(StandardCharsets.UTF_8);
    }

    private boolean hasPhoto(String name) {
        for (String[] centre : centres.values()) {
            if (!centre[8].isEmpty() && centre[8].equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }

    /** A one-page PDF showing lines in Helvetica. */
    private static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 72 760 Td 22 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
