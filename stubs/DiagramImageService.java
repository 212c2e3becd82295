/*
 * Stand-in for the diagram image service that DiagramTemplateExtractor downloads thumbnails and
 * previews from. The real service renders diagrams; this one is not a renderer: it answers every
 * GET /view/<id>.png?size=template or ?size=large with a blank PNG, the two sizes differing, and
 * anything else with 404. It serves on loopback only.
 *
 * Start: java stubs/DiagramImageService.java <port>
 */

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

public class DiagramImageService {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            byte[] body = new byte[0];
            int status = 404;
            if ("GET".equals(exchange.getRequestMethod()) && path.matches("/view/[^/]+\\.png")
                    && (query.equals("size=template") || query.equals("size=large"))) {
                body = blankPng(query.equals("size=large") ? 800 : 200, query.equals("size=large") ? 600 : 150);
                status = 200;
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
            exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Diagram image service stand-in on http://127.0.0.1:" + args[0] + "/view/");
    }

    private static byte[] blankPng(int width, int height) throws java.io.IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
