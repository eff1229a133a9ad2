// Stand-in for the servers the app fetches from, which can't be had here: the recommended
// keyword, the user ID, the campaign records, the product search page and the product and
// campaign images. A small HTTP server on 127.0.0.1 that computes every answer from the request
// and its data files (data/ beside this file, or the folder given second).
// Run: java stubs/StandInServer.java PORT [DATADIR]; the app reaches it with
// -Dimg_edit_free.server=http://127.0.0.1:PORT.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class StandInServer {
	static final int PER_PAGE = 24;
	static final String SJIS = "Shift_JIS";
	final Path data;

	StandInServer(Path data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get(System.getProperty("user.dir"), "stubs", "data");
		new StandInServer(data).start(port);
		System.out.println("stand-in server on http://127.0.0.1:" + port + " with " + data);
	}

	HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server;
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		try {
			if (path.endsWith("imgEdit_keyword.txt")) {
				send(ex, 200, "text/plain", keyword().getBytes(SJIS));
			} else if (path.endsWith("chat.php") && "1".equals(query.get("mode"))) {
				send(ex, 200, "text/plain", newId().getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("room_imgEdit.php") && "2".equals(query.get("mode"))) {
				send(ex, 200, "text/plain", campaigns(base).getBytes(SJIS));
			} else if (path.startsWith("/s/")) {
				int page = Integer.parseInt(query.getOrDefault("page", "1"));
				send(ex, 200, "text/html", search(base, query.getOrDefault("field-keywords", ""), page).getBytes(SJIS));
			} else if (path.startsWith("/img/") && path.endsWith(".jpg")) {
				send(ex, 200, "image/png", image(path));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The data lines of a file: no blank lines, no # comments, fields split by |. */
	List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] fields = line.split("\\|", -1);
				for (int i = 0; i < fields.length; i++) {
					fields[i] = fields[i].trim();
				}
				rows.add(fields);
			}
		}
		return rows;
	}

	/** Today's keyword: the line for today's day of the year, round the list. */
	String keyword() throws IOException {
		List<String[]> keywords = rows("keywords.txt");
		return keywords.get(LocalDate.now().getDayOfYear() % keywords.size())[0];
	}

	static String newId() {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			id.append(chars.charAt(random.nextInt(chars.length())));
		}
		return id.toString();
	}

	/** The campaign records in RecordEntry's order, deadlines counted from today. */
	String campaigns(String base) throws IOException {
		StringBuilder out = new StringBuilder();
		for (String[] r : rows("campaigns.txt")) {
			LocalDate due = LocalDate.now().plusDays(Integer.parseInt(r[1]));
			if (out.length() > 0) {
				out.append('#');
			}
			out.append(String.join("&", r[0], due.getYear() + "/" + due.getMonthValue() + "/" + due.getDayOfMonth(),
					r[2], r[3], base + "/campaign/" + r[0], r[4], r[5], r[6], r[7]));
			for (String colour : r[8].split(",")) {
				out.append('&').append(base).append("/img/campaign-").append(r[0]).append('-').append(colour.trim()).append(".jpg");
			}
		}
		return out.toString();
	}

	/** The catalogue items whose title holds every keyword, one page of the search markup. */
	String search(String base, String keywords, int page) throws IOException {
		List<String[]> found = new ArrayList<>();
		for (String[] item : rows("catalogue.txt")) {
			boolean all = true;
			for (String word : keywords.trim().split("[ \u3000]+")) {
				all &= item[1].contains(word);
			}
			if (all) {
				found.add(item);
			}
		}
		StringBuilder html = new StringBuilder("<html><body>\n<div id=\"count\">検索結果")
				.append(String.format("%,d", found.size())).append("件中</div>\n");
		for (int i = (page - 1) * PER_PAGE; i < Math.min(found.size(), page * PER_PAGE); i++) {
			String[] item = found.get(i);
			html.append("<div class=\"item\"><a href=\"").append(base).append("/item/").append(item[0]).append("\">")
					.append("<img src=\"").append(base).append("/img/item-").append(item[0]).append('-').append(item[6])
					.append(".jpg\" alt=\"商品の詳細\"></a>\n<span class=\"newPrice\">");
			if (!item[3].equals("-")) {
				html.append("<strike>￥").append(item[3]).append("</strike> ");
			}
			html.append("<span>￥").append(item[2]).append("</span></span>\n");
			if (item[4].equals("yes")) {
				html.append("<span>通常配送無料</span>\n");
			}
			if (!item[5].equals("-")) {
				html.append("<i title=\"5つ星のうち ").append(item[5]).append("\"></i>\n");
			}
			html.append("<a>").append(item[1]).append("のみの商品を見る</a></div>\n");
		}
		return html.append("</body></html>\n").toString();
	}

	/** A plain picture from the request: a solid shape of the colour the path ends in, on white. */
	static byte[] image(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
		Color colour = new Color(Integer.parseInt(name.substring(name.lastIndexOf('-') + 1), 16));
		BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 240, 320);
		g.setColor(colour);
		g.fillRoundRect(40, 40, 160, 240, 60, 60);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
