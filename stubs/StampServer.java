// A stand-in for the stamp service's web server (the stampworld_*.php pages the app reads),
// for runs and tests here. It answers from a small catalogue file and records uploaded files
// and orders under a record directory. The app reaches it as an HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8765), so its own URLs stay as they are.
// Run: java stubs/StampServer.java [port] [catalogue] [recordDir]
//      (defaults 8765, stubs/catalogue.txt, target/stub)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class StampServer {
	record Body(String group, String manuf, String name, String shape, String size, String qty,
			Map<String, String> colours, boolean test) {}
	record Seller(String nick, String city, String iso, String unit, String local, String global,
			String image, String name, boolean test) {}
	record Offer(Seller seller, Body body, List<String> colours, String price, boolean test) {}

	static final String NEST = "<stampnest>";
	static final String SHAPES = "RSCET";
	static final String[] SHAPE_NAMES = {"Rectangular", "Square", "Round", "Oval", "Triangular"};

	static final List<Body> bodies = new ArrayList<>();
	static final Map<String, Seller> sellers = new LinkedHashMap<>();
	static final List<Offer> offers = new ArrayList<>();
	static final List<String[]> params = new ArrayList<>(); // body name, key, value
	static Path recordDir;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		Path catalogue = Path.of(args.length > 1 ? args[1] : "stubs/catalogue.txt");
		recordDir = Path.of(args.length > 2 ? args[2] : "target/stub");
		load(catalogue);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", StampServer::handle);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
		server.start();
		System.out.println("StampServer listening on 127.0.0.1:" + port + " (catalogue " + catalogue
				+ ", records in " + recordDir + ")");
	}

	static void load(Path file) throws IOException {
		int n = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			n++;
			if (line.isBlank() || line.startsWith("#")) continue;
			boolean test = line.startsWith("?");
			String[] f = (test ? line.substring(1) : line).split("\\|", -1);
			for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
			if (f.length != Map.of("body", 8, "param", 4, "seller", 9, "offer", 5).getOrDefault(f[0], -1))
				throw new IOException(file + ":" + n + ": bad entry: " + line);
			switch (f[0]) {
				case "body" -> {
					Map<String, String> colours = new LinkedHashMap<>();
					for (String c : f[7].split("\\s*,\\s*")) {
						String[] kv = c.split("\\s*=\\s*");
						if (kv.length != 2) throw new IOException(file + ":" + n + ": bad colour: " + c);
						colours.put(kv[0], kv[1]);
					}
					bodies.add(new Body(f[1], f[2], f[3], f[4], f[5], f[6], colours, test));
				}
				case "param" -> params.add(new String[] {f[1], f[2], f[3]});
				case "seller" -> sellers.put(f[1], new Seller(f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], test));
				default -> {
					Body b = body(f[2], true);
					if (b == null || !sellers.containsKey(f[1]))
						throw new IOException(file + ":" + n + ": unknown seller or body: " + line);
					offers.add(new Offer(sellers.get(f[1]), b, List.of(f[3].split("\\s*,\\s*")), f[4], test));
				}
			}
		}
	}

	// Body names are compared with spaces and underscores alike, as the app sends them with underscores.
	static Body body(String name, boolean dbg) {
		for (Body b : bodies)
			if (b.name.replace(' ', '_').equals(name.replace(' ', '_')) && (dbg || !b.test)) return b;
		return null;
	}

	// The visible offers of body b, in colour (null: any) by a seller in iso (empty: anywhere).
	static List<Offer> offersOf(Body b, String colour, String iso, boolean dbg) {
		List<Offer> res = new ArrayList<>();
		for (Offer o : offers)
			if (o.body == b && (dbg || !(o.test || o.seller.test || o.body.test))
					&& (colour == null || o.colours.contains(colour))
					&& (iso.isEmpty() || o.seller.iso.equalsIgnoreCase(iso))) res.add(o);
		return res;
	}

	static void handle(HttpExchange ex) throws IOException {
		StringBuilder out = new StringBuilder();
		int status;
		try {
			status = answer(ex, out);
		} catch (RuntimeException | IOException e) { // a bad %-escape in the query is an IllegalArgumentException
			status = e instanceof IllegalArgumentException ? 400 : 500;
			out.setLength(0);
			out.append("<MSG>error: ").append(e).append('\n');
		}
		byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
		try (ex) { // closing the exchange closes its body stream
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(status, bytes.length);
			ex.getResponseBody().write(bytes);
		}
	}

	static int answer(HttpExchange ex, StringBuilder out) throws IOException {
		URI uri = ex.getRequestURI();
		String page = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
		List<String[]> q = new ArrayList<>();
		if (uri.getRawQuery() != null)
			for (String p : uri.getRawQuery().split("&")) {
				if (p.isEmpty()) continue;
				int i = p.indexOf('=');
				q.add(new String[] {decode(i < 0 ? p : p.substring(0, i)), decode(i < 0 ? "" : p.substring(i + 1))});
			}
		int status = 200;
		switch (page) {
			case "stampworld_server.php" -> {
				String host = uri.getHost() != null ? uri.getAuthority() : ex.getRequestHeaders().getFirst("Host");
				out.append("http://").append(host).append("/\n");
			}
			case "stampworld_q.php" -> list(q, out);
			case "stampworld_b.php" -> {
				Body b = body(get(q, "body"), true);
				for (String[] p : params)
					if (b != null && p[0].equals(b.name)) out.append(NEST).append(p[1]).append(';').append(p[2]).append('\n');
			}
			case "stampworld_c.php" -> {
				boolean dbg = get(q, "dbg").equals("t");
				Body b = body(get(q, "body"), dbg);
				if (b != null)
					b.colours.forEach((code, drawable) -> {
						if (!offersOf(b, code, get(q, "state"), dbg).isEmpty())
							out.append(NEST).append(code).append(';').append(drawable).append('\n');
					});
			}
			case "stampworld_s.php" -> {
				boolean dbg = get(q, "dbg").equals("t");
				Body b = body(get(q, "body"), dbg);
				List<Offer> found = b == null ? List.of() : offersOf(b, get(q, "bodycolor"), get(q, "iso"), dbg);
				for (Offer o : found) {
					Seller s = o.seller;
					out.append(NEST).append(String.join(";", s.nick, s.city, s.iso.toLowerCase(), o.price, s.unit,
							s.local, s.global, s.unit, s.image, s.name)).append('\n');
				}
				out.append("<MSG>").append(found.size()).append(found.size() == 1 ? " offer" : " offers").append(" found\n");
			}
			case "stampworld_f.php" -> {
				String name = get(q, "f");
				write(recordDir.resolve("files").resolve(name), get(q, "line") + "\n", StandardOpenOption.APPEND);
				out.append("<MSG>line stored in ").append(name).append('\n');
			}
			case "stampworld_order.php" -> {
				String code = get(q, "code");
				StringBuilder rec = new StringBuilder();
				int items = 0;
				for (String[] p : q) {
					rec.append(p[0]).append('=').append(p[1]).append('\n');
					if (p[0].matches("body\\d+")) items++;
				}
				write(recordDir.resolve("orders").resolve(code + ".txt"), rec.toString(), StandardOpenOption.TRUNCATE_EXISTING);
				out.append("<MSG>order received, ").append(items).append(items == 1 ? " item" : " items").append('\n');
			}
			default -> { status = 404; out.append("not found\n"); }
		}
		return status;
	}

	// stampworld_q.php: manufacturers (manuf=manuf), shapes (no shape) or bodies (shape=L) of a group.
	static void list(List<String[]> q, StringBuilder out) {
		boolean dbg = get(q, "dbg").equals("t");
		String manuf = get(q, "manuf"), shape = get(q, "shape");
		boolean all = manuf.equals("manuf") || manuf.equals("unknown_union");
		List<Body> found = new ArrayList<>();
		for (Body b : bodies)
			if (b.group.equalsIgnoreCase(get(q, "grp")) && (dbg || !b.test) && (all || b.manuf.equalsIgnoreCase(manuf))
					&& !offersOf(b, null, get(q, "state"), dbg).isEmpty()) found.add(b);
		if (manuf.equals("manuf")) {
			LinkedHashSet<String> names = new LinkedHashSet<>();
			for (Body b : found) names.add(b.manuf);
			for (String m : names) out.append(NEST).append(m).append('\n');
		} else if (shape.isEmpty()) {
			for (int i = 0; i < SHAPES.length(); i++)
				for (Body b : found)
					if (b.shape.equals(SHAPES.substring(i, i + 1))) { out.append(NEST).append(SHAPE_NAMES[i]).append('\n'); break; }
			// any other shape goes by its own code
			found.stream().map(Body::shape).filter(c -> !SHAPES.contains(c)).distinct().forEach(c -> out.append(NEST).append(c).append('\n'));
		} else {
			for (Body b : found)
				if (b.shape.equals(shape))
					out.append(NEST).append(b.name).append("; ").append(b.size).append("mm  ").append(b.qty).append('\n');
		}
	}

	static void write(Path file, String text, StandardOpenOption mode) throws IOException {
		Files.createDirectories(file.getParent());
		Files.writeString(file, text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.WRITE, mode);
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static String get(List<String[]> q, String name) {
		for (String[] p : q) if (p[0].equals(name)) return p[1];
		return "";
	}
}
