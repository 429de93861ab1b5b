// Stand-in for the www.vitibet.com web site, which can't be reached here: it is not the real site and has no prediction engine.
package vitibet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Serves on 127.0.0.1:80 the pages that the app reads (the league menu, today's tips, the top tips of the coming
 * 7 days, a league, a match, a team), rendered from leagues.txt and matches.txt in its data folder, and two plain
 * pictures from beside this file: flag.png for every league's flag, logo.png for every team's logo. Every team and
 * match figure is computed from the played matches of matches.txt.
 */
public class VitibetSite {
    static final String SITE = "http://www.vitibet.com";
    /** the folder of flag.png and logo.png: the stand-in runs from the project's folder */
    static final Path PICTURES = Paths.get("stubs/vitibet");

    /** A line of matches.txt: day is relative to today, a played match (day below 0) has its score in g1:g2. */
    static class Match {
        int no, day, g1, g2;
        String league, time, home, away, p1, px, p2, tip, index;

        boolean played() { return day < 0; }
        boolean predicted() { return tip != null; }
        boolean has(String team) { return home.equals(team) || away.equals(team); }
        int scored(String team) { return home.equals(team) ? g1 : g2; }
        int conceded(String team) { return home.equals(team) ? g2 : g1; }
        /** 1 won, 0 drawn, -1 lost, for the team */
        int result(String team) { return Integer.signum(scored(team) - conceded(team)); }
    }

    final Map<String, String[]> leagues = new LinkedHashMap<>(); // code -> code, name, flag, top (1 or 0)
    final List<Match> matches = new ArrayList<>();

    VitibetSite(Path data) throws IOException {
        for (String[] f : rows(data.resolve("leagues.txt")))
            leagues.put(f[0], f);
        for (String[] f : rows(data.resolve("matches.txt"))) {
            Match m = new Match();
            m.no = matches.size();
            m.league = f[0];
            m.day = Integer.parseInt(f[1]);
            m.time = f[2];
            m.home = f[3];
            m.away = f[4];
            if (f.length > 5) {
                String[] g = f[5].split(":");
                m.g1 = Integer.parseInt(g[0]);
                m.g2 = Integer.parseInt(g[1]);
            }
            if (f.length > 10) {
                m.p1 = f[6];
                m.px = f[7];
                m.p2 = f[8];
                m.tip = f[9];
                m.index = f[10];
            }
            matches.add(m);
        }
    }

    static List<String[]> rows(Path file) throws IOException {
        return Files.readAllLines(file).stream().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#"))
                .map(l -> l.split("\\s*\\|\\s*")).collect(Collectors.toList());
    }

    /** Starts the site on 127.0.0.1:80 with the data in the given folder; stop it with stop(0). */
    public static HttpServer start(Path data) throws IOException {
        VitibetSite site = new VitibetSite(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", site::answer);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/vitibet"));
        System.out.println("www.vitibet.com stand-in serving on http://127.0.0.1:80/");
    }

    void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getQuery();
        if (query != null)
            for (String kv : query.split("&"))
                q.put(kv.substring(0, Math.max(0, kv.indexOf('='))), kv.substring(kv.indexOf('=') + 1));
        byte[] body = null;
        String type = "text/html";
        try {
            if (path.matches(".*\\.(png|gif|jpg)")) {
                body = Files.readAllBytes(PICTURES.resolve(path.startsWith("/flags/") ? "flag.png" : "logo.png"));
                type = "image/png";
            } else if (path.equals("/index.php")) {
                String page = page(q);
                if (page != null)
                    body = ("<html><body>" + menu() + page + "</body></html>").getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            body = null;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null)
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        ex.close();
    }

    String page(Map<String, String> q) {
        String clanek = q.getOrDefault("clanek", "");
        switch (clanek) {
            case "quicktips": return todaysTips();
            case "quicktips_toptips": return topTips();
            case "tipy": return leagues.containsKey(q.get("liga")) ? league(q.get("liga")) : null;
            case "analyzy": return match(matches.get(Integer.parseInt(q.get("zapas"))));
            case "profil": return matches.stream().anyMatch(m -> m.has(q.get("tym"))) ? team(q.get("tym")) : null;
            default: return null;
        }
    }

    // ------------------------------------------------------------------ links and cells

    static String h(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String leagueUrl(String code) {
        return SITE + "/index.php?clanek=tipy&sekce=fotbal&liga=" + code + "&lang=en";
    }

    static String teamCell(String team, String cls) {
        return "<td" + (cls == null ? "" : " class=\"" + cls + "\"") + "><a href=\""
                + h("./index.php?clanek=profil&sekce=fotbal&tym=" + team + "&lang=en") + "\">" + h(team) + "</a></td>";
    }

    static String matchCell(Match m) {
        return "<td><a href=\"" + h("index.php?clanek=analyzy&sekce=fotbal&zapas=" + m.no + "&lang=en")
                + "\">analysis</a></td>";
    }

    static String logo(String team) {
        return "<td><img src=\"./logos/" + team.replace(" ", "%20") + ".png\"></td>";
    }

    static String td(Object... cells) {
        StringBuilder s = new StringBuilder();
        for (Object c : cells)
            s.append("<td>").append(h(String.valueOf(c))).append("</td>");
        return s.toString();
    }

    static String date(int day) {
        return LocalDate.now().plusDays(day).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    /** predicted score (3 cells), 1 / X / 2 (3 cells), tip, index */
    static String prediction(Match m) {
        return td(m.g1, ":", m.g2, m.p1 + "%", m.px + "%", m.p2 + "%", m.tip, m.index);
    }

    String leagueRow(String code, int span) {
        String[] l = leagues.get(code);
        return "<tr><td class=\"odseknutiligy\" colspan=\"" + span + "\"><span><img src=\"flags/" + l[2] + "\"> "
                + h(l[1]) + "</span></td></tr>";
    }

    List<Match> coming(Predicate<Match> which) {
        return matches.stream().filter(m -> !m.played() && m.day < 7 && which.test(m))
                .sorted(Comparator.comparingInt((Match m) -> m.day).thenComparing(m -> m.time))
                .collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ pages

    /** top leagues, the kokos marker, then the other leagues */
    String menu() {
        StringBuilder s = new StringBuilder("<ul id=\"primarne\">");
        for (String top : new String[] {"1", "0"}) {
            for (String[] l : leagues.values())
                if (l[3].equals(top))
                    s.append("<li><a href=\"").append(h(leagueUrl(l[0]))).append("\"><img src=\"./flags/")
                            .append(l[2]).append("\"> ").append(h(l[1])).append("</a></li>");
            if (top.equals("1"))
                s.append("<kokos></kokos>");
        }
        return s.append("</ul>").toString();
    }

    /** today's matches by league; a match with no prediction yet has only its time and teams */
    String todaysTips() {
        StringBuilder s = new StringBuilder("<table class=\"tabulkaquick\">");
        for (String code : leagues.keySet()) {
            List<Match> today = coming(m -> m.day == 0 && m.league.equals(code));
            if (!today.isEmpty())
                s.append(leagueRow(code, 12));
            for (Match m : today) {
                s.append("<tr><td class=\"standardbunka\">").append(m.time).append("</td>")
                        .append(teamCell(m.home, null)).append(teamCell(m.away, null));
                if (m.predicted())
                    s.append(prediction(m)).append(matchCell(m));
                s.append("</tr>");
            }
        }
        return s.append("</table>").toString();
    }

    /** the predicted matches of today and the next 6 days */
    String topTips() {
        StringBuilder s = new StringBuilder("<table class=\"tabulkaquick\">");
        for (Match m : coming(Match::predicted))
            s.append("<tr><td class=\"standardbunka\">").append(date(m.day)).append("</td>")
                    .append(td(leagues.get(m.league)[1])).append(teamCell(m.home, null))
                    .append(teamCell(m.away, null)).append(prediction(m)).append(matchCell(m)).append("</tr>");
        return s.append("</table>").toString();
    }

    /** a league's predicted coming matches; none: no rows at all */
    String league(String code) {
        List<Match> list = coming(m -> m.predicted() && m.league.equals(code));
        StringBuilder s = new StringBuilder("<table class=\"tabulkaquick\">");
        if (!list.isEmpty())
            s.append(leagueRow(code, 14));
        for (Match m : list)
            s.append("<tr><td class=\"standardbunka\">").append(date(m.day)).append("</td>").append(td(m.time))
                    .append(teamCell(m.home, null)).append(teamCell(m.away, null)).append(td("-"))
                    .append(prediction(m)).append(matchCell(m)).append("</tr>");
        return s.append("</table>").toString();
    }

    /** a team's played matches, the latest first; which: all, home or away */
    List<Match> played(String team, String which) {
        return matches.stream()
                .filter(m -> m.played() && (which.equals("home") ? m.home.equals(team)
                        : which.equals("away") ? m.away.equals(team) : m.has(team)))
                .sorted(Comparator.comparingInt((Match m) -> -m.day)).collect(Collectors.toList());
    }

    static String avg(int sum, int n) {
        return String.format(Locale.ROOT, "%.2f", n == 0 ? 0.0 : (double) sum / n);
    }

    static String share(int k, int n) {
        return (n == 0 ? 0 : Math.round(100.0 * k / n)) + " %";
    }

    static String table(String cls, String... rows) {
        return "<table class=\"" + cls + "\"><tr>" + String.join("</tr><tr>", rows) + "</tr></table>";
    }

    static int points(String team, List<Match> list) {
        return list.stream().mapToInt(m -> m.result(team) > 0 ? 3 : m.result(team) == 0 ? 1 : 0).sum();
    }

    static String form(String team, List<Match> list) {
        return list.stream().limit(5).map(m -> m.result(team) > 0 ? "W" : m.result(team) < 0 ? "L" : "D")
                .collect(Collectors.joining());
    }

    /** goals scored per match of each side */
    static String goals(String a, List<Match> la, String b, List<Match> lb) {
        return table("malypismonasedym", td(avg(la.stream().mapToInt(m -> m.scored(a)).sum(), la.size()),
                avg(lb.stream().mapToInt(m -> m.scored(b)).sum(), lb.size())));
    }

    /** goals conceded | per match, of each side */
    static String defence(String a, List<Match> la, String b, List<Match> lb) {
        int ca = la.stream().mapToInt(m -> m.conceded(a)).sum(), cb = lb.stream().mapToInt(m -> m.conceded(b)).sum();
        return table("malypismonasedym", td(ca, avg(ca, la.size()), cb, avg(cb, lb.size())));
    }

    /** each side's last five matches, their scores coloured by the side's result */
    static String lastMatches(String a, List<Match> la, String b, List<Match> lb) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < Math.min(5, Math.max(la.size(), lb.size())); i++)
            rows.add(lastMatch(a, la, i) + lastMatch(b, lb, i));
        return table("malypismonasedym", rows.toArray(new String[0]));
    }

    /** the team's i-th last match and its score, or two empty cells */
    static String lastMatch(String team, List<Match> l, int i) {
        if (i >= l.size())
            return "<td></td><td></td>";
        Match m = l.get(i);
        int r = m.result(team);
        return td(m.home + " - " + m.away) + "<td style=\"color:" + (r > 0 ? "green" : r < 0 ? "red" : "blue")
                + "\">" + m.g1 + ":" + m.g2 + "</td>";
    }

    static String heading(String home, String away) {
        return table("nadpisy", td(home, away));
    }

    /** points won, as a share of the points played for */
    static long power(String team, List<Match> l) {
        return Math.round(100.0 * points(team, l) / Math.max(1, 3 * l.size()));
    }

    String match(Match m) {
        String a = m.home, b = m.away;
        List<Match> aAll = played(a, "all"), bAll = played(b, "all"), aHome = played(a, "home"),
                bHome = played(b, "home"), aAway = played(a, "away"), bAway = played(b, "away");
        return "<div id=\"analyzy-vlevo\">"
                + "<table class=\"tabulkazapas\"><tr>" + logo(a) + td(a, b) + logo(b) + "</tr><tr>"
                + td(m.predicted() ? m.g1 + " : " + m.g2 : "-") + "</tr></table>"
                + table("index", td("Index " + m.index), td(m.p1 + "%", m.px + "%", m.p2 + "%"))
                + table("malypismonasedym", td("Power", power(a, aAll), "Power", power(b, bAll)),
                        td("Form", form(a, aAll), "Form", form(b, bAll)))
                + heading("Total: " + a, "Total: " + b) + goals(a, aAll, b, bAll) + defence(a, aAll, b, bAll)
                + heading("Home: " + a, "Home: " + b) + goals(a, aHome, b, bHome) + defence(a, aHome, b, bHome)
                + heading("Away: " + a, "Away: " + b) + goals(a, aAway, b, bAway) + defence(a, aAway, b, bAway)
                + heading("Last matches: " + a, "Last matches: " + b)
                + heading("Last home: " + a, "Last away: " + b)
                + lastMatches(a, aAll, b, bAll) + lastMatches(a, aHome, b, bAway) + "</div>";
    }

    /** the figures of one tab: all, home or away matches */
    static String tab(String team, List<Match> l, int no) {
        int n = l.size(), w = 0, d = 0, s = 0, c = 0, under = 0, scoredIn = 0, concededIn = 0;
        for (Match m : l) {
            w += m.result(team) > 0 ? 1 : 0;
            d += m.result(team) == 0 ? 1 : 0;
            s += m.scored(team);
            c += m.conceded(team);
            under += m.g1 + m.g2 < 3 ? 1 : 0;
            scoredIn += m.scored(team) > 0 ? 1 : 0;
            concededIn += m.conceded(team) > 0 ? 1 : 0;
        }
        return "<div id=\"profil-statistika-" + no + "\">"
                + table("tabulka", td("Matches", n), td("Points", points(team, l)),
                        td("Wins", w + " / " + n, share(w, n)), td("Draws", d + " / " + n, share(d, n)),
                        td("Losses", n - w - d + " / " + n, share(n - w - d, n)))
                + table("tabulka", td("Form", form(team, l)))
                + table("tabulka", td("Goals scored", s, avg(s, n)), td("Goals received", c, avg(c, n)),
                        td("Goals total", s + c, avg(s + c, n)), td("Under 2.5", under + " / " + n, share(under, n)),
                        td("Over 2.5", n - under + " / " + n, share(n - under, n)))
                + table("tabulka", td("Team scored"), td("Yes", scoredIn + " / " + n, share(scoredIn, n)),
                        td("No", n - scoredIn + " / " + n, share(n - scoredIn, n)), td("Team conceded"),
                        td("Yes", concededIn + " / " + n, share(concededIn, n)),
                        td("No", n - concededIn + " / " + n, share(n - concededIn, n)))
                + "</div>";
    }

    String team(String team) {
        StringBuilder s = new StringBuilder("<table class=\"profilnadpis\"><tr>" + logo(team) + td(team)
                + "</tr></table>");
        String[] tabs = {"all", "home", "away"};
        for (int i = 0; i < 3; i++)
            s.append(tab(team, played(team, tabs[i]), i));
        s.append("<div id=\"profil-odehrano\"><table>");
        String own = "nazevtymuodehranoprofilzvyrazneny";
        for (Match m : played(team, "all")) {
            int r = m.result(team);
            s.append("<tr>").append(td(date(m.day))).append(teamCell(m.home, m.home.equals(team) ? own : null))
                    .append(teamCell(m.away, m.away.equals(team) ? own : null)).append(td(m.g1, ":", m.g2))
                    .append(td(leagues.get(m.league)[1])).append("<td bgcolor=\"")
                    .append(r > 0 ? "green" : r < 0 ? "red" : "lightblue").append("\"></td></tr>");
        }
        return s.append("</table></div>").toString();
    }
}
