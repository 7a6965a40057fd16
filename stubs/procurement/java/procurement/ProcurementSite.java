/*
 * Stand-in for the procurement site web.pcc.gov.tw, which cannot be reached here: a small HTTP
 * server on 127.0.0.1 that renders the tender and award list and detail pages from its own data
 * files (tenders.tsv, awards.tsv beside this folder) for each request. start() points the JVM's
 * http.proxyHost/http.proxyPort at it, so the app's fixed addresses reach it.
 */
package procurement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves each request from rows read once from the two TSV files when the site is built: the list
 * path shows five rows per pageIndex (searchTarget=ATM picks awards), the two detail paths look a
 * row up by its id, and any other path, or an unknown id, gets a 404 page.
 */
public class ProcurementSite {
  public static final int PAGE_SIZE = 5;
  static final String DIR = "stubs/procurement/";

  /** The path and query of every request, in order. */
  public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  public final List<Map<String, String>> tenders;
  public final List<Map<String, String>> awards;
  final HttpServer server;

  public ProcurementSite() throws IOException {
    tenders = load("tenders.tsv");
    awards = load("awards.tsv");
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** Starts the site and sends the JVM's plain HTTP through it. */
  public static ProcurementSite start() throws IOException {
    ProcurementSite site = new ProcurementSite();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
    return site;
  }

  public void stop() {
    server.stop(0);
  }

  static List<Map<String, String>> load(String file) throws IOException {
    List<String> lines = Files.readAllLines(Paths.get(DIR + file), StandardCharsets.UTF_8);
    String[] keys = lines.get(0).split("\t");
    List<Map<String, String>> rows = new ArrayList<>();
    for (String line : lines.subList(1, lines.size())) {
      String[] values = line.split("\t", -1);
      Map<String, String> row = new LinkedHashMap<>();
      for (int i = 0; i < keys.length; i++) row.put(keys[i], i < values.length ? values[i] : "");
      rows.add(row);
    }
    return rows;
  }

  void handle(HttpExchange ex) throws IOException {
    URI uri = ex.getRequestURI();
    requests.add(uri.getPath() + "?" + uri.getRawQuery());
    Map<String, String> q = query(uri.getRawQuery());
    String body = null;
    if (uri.getPath().equals("/tps/pss/tender.do")) {
      boolean award = "ATM".equals(q.get("searchTarget"));
      body = list(award ? awards : tenders, award, Integer.parseInt(q.getOrDefault("pageIndex", "1")));
    } else if (uri.getPath().equals("/tps/tpam/tpam_tender_detail.do")) {
      Map<String, String> t = find(tenders, q.get("pkTpam"));
      if (t != null) body = tenderDetail(t);
    } else if (uri.getPath().equals("/tps/atm/atmAwardAction.do")) {
      Map<String, String> a = find(awards, q.get("pkAtmMain"));
      if (a != null) body = awardDetail(a);
    }
    byte[] bytes = (body == null ? "<html><body>找不到網頁</body></html>" : body).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
    ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  static Map<String, String> query(String raw) {
    Map<String, String> q = new LinkedHashMap<>();
    if (raw == null) return q;
    for (String pair : raw.split("&")) {
      int i = pair.indexOf('=');
      if (i > 0) q.put(pair.substring(0, i), pair.substring(i + 1));
    }
    return q;
  }

  static Map<String, String> find(List<Map<String, String>> rows, String id) {
    for (Map<String, String> row : rows) if (row.get("id").equals(id)) return row;
    return null;
  }

  /** Page n (from 1) of the rows; a page past the end has no rows. */
  static String list(List<Map<String, String>> rows, boolean award, int page) {
    StringBuilder sb = new StringBuilder("<html><body>\n<table class=\"tb_01\">\n");
    for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
      Map<String, String> r = rows.get(i);
      String link = award ? "../atm/atmAwardAction.do?pkAtmMain=" + r.get("id") : "../tpam/tpam_tender_detail.do?pkTpam=" + r.get("id");
      sb.append("<tr>\n<!-- 機關名稱 -->\n<td align=\"left\">").append(r.get("機關名稱")).append(award ? "" : "&nbsp;").append("</td>\n")
          .append("<!-- 標案案號&標案名稱 -->\n<td align=\"left\">\n").append(r.get("標案案號")).append("\n<br>")
          .append(award && "1".equals(r.get("更正")) ? "<font color=\"red\">(更正公告)</font>" : "")
          .append("\n<a href=\"").append(link).append("\" title=\"").append(r.get("標案名稱")).append("\">\n<u>")
          .append(r.get("標案名稱")).append("</u></a>\n</td>\n</tr>\n");
    }
    return sb.append("</table>\n</body></html>").toString();
  }

  static String rows(Map<String, String> r) {
    StringBuilder sb = new StringBuilder("<table>\n");
    for (Map.Entry<String, String> e : r.entrySet()) {
      if (e.getKey().equals("id") || e.getKey().equals("更正") || e.getKey().equals("無法決標的理由")) continue;
      sb.append("<tr>\n<th class=\"T11b\">").append(e.getKey()).append("</th>\n<td class=\"newstop\">")
          .append(e.getValue().replace("\n", "<br>")).append("</td>\n</tr>\n");
    }
    return sb.append("</table>\n").toString();
  }

  static String tenderDetail(Map<String, String> t) {
    return "<html><body>\n<div id=\"print_area\">\n" + rows(t)
        + "<div id=\"law_show\" style=\"display:none; cursor: default;text-align:left;\">法規</div>\n</div>\n</body></html>";
  }

  /** An award that could not be made has no award block, only the reason row. */
  static String awardDetail(Map<String, String> a) {
    if (!a.get("無法決標的理由").isEmpty()) {
      return "<html><body>\n<table>\n<tr><th class=\"T11b\">標案名稱</th><td>" + a.get("標案名稱") + "</td></tr>\n"
          + "<tr><th class=\"T11b\">無法決標的理由</th><td class=\"newstop\">" + a.get("無法決標的理由") + "</td></tr>\n</table>\n</body></html>";
    }
    return "<html><body>\n<!-- delimiter 機關資料 Start -->\n" + rows(a) + "<!-- delimiter 撤銷公告 End -->\n</body></html>";
  }
}
